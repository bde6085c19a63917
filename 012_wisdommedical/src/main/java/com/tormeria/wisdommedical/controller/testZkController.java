/*
 * Declares a REST controller under /testzk/ that holds an injected appointment-record mapper and
 * has no request handlers; its main method prints a slice of a fixed time-range string.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;

import io.swagger.annotations.Api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "测试controller")
@RequestMapping(value = "/testzk/")
public class testZkController {

    private static final Logger log = LoggerFactory.getLogger(testZkController.class);

    @Autowired
    AppointmentRecordMapper appointmentRecordMapper;

    public static void main(String[] args) {
        String test = "08:00-11:00";
        // For "08:00-11:00" (length 11), substring(6, 8) keeps indices 6 and 7, so this prints
        // "11", the hour of the end time.
        System.out.println(test.substring(6,test.length()-3));
    }

}
