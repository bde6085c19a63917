/*
 * Registers a Spring bean for CheckInfoService; the class adds no methods of its own.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.wisdommedical.service.CheckInfoService;

import org.springframework.stereotype.Service;

@Service
public class CheckInfoServiceImpl  implements CheckInfoService {


}
