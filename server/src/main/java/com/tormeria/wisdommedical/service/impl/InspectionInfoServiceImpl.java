package com.tormeria.wisdommedical.service.impl;

import org.springframework.stereotype.Service;

/**
 * 检查信息
 */
@Service
public class InspectionInfoServiceImpl {
}
