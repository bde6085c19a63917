/*
 * Declares an OpenFeign client whose implementation Spring generates, sending the inherited
 * ScheduleApi calls over HTTP.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.api.ScheduleApi;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.stereotype.Component;

/**
 * Because url is set, requests go straight to this host and port instead of a lookup by name.
 */
@FeignClient(name = "ScheduleApi",
        url = "http://127.0.0.1:9098/")
@Component
public interface TestApi extends ScheduleApi {

}
