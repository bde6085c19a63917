/*
 * Feign client that inherits its endpoints from DepartmentApi and sends them to the base URL in
 * property cloudDoctorUrl.
 */
package com.tormeria.wisdommedical.service.client;

import com.garretro.api.DepartmentApi;

import org.springframework.cloud.openfeign.FeignClient;

@FeignClient(name = "doctoruser-service-api", url = "${cloudDoctorUrl}")
public interface DepartmentClient extends DepartmentApi {
}
