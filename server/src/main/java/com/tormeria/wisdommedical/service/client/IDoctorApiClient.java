/*
 * Declares a Feign client that Spring Cloud OpenFeign implements at runtime; it inherits the calls
 * declared in DoctorApi and adds one POST that fetches a doctor's personnel record.
 */
package com.tormeria.wisdommedical.service.client;

import com.garretro.api.DoctorApi;
import com.garretro.api.pojo.base.dto.doctor.QueryPersonnelInfoReq;
import com.garretro.api.pojo.base.vo.doctor.PersonnelInfo;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.ApiOperation;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Because url is set from the cloudDoctorUrl property, requests go straight to that address rather
 * than being resolved by service name.
 */
@FeignClient(name = "byh-doctor-basedata",url = "${cloudDoctorUrl}")
public interface IDoctorApiClient extends DoctorApi {

    /**
     * The request object is serialized into the POST body for /personnel/detail under the base
     * URL, and the reply is read into a BaseResponse wrapping PersonnelInfo.
     */
    @ApiOperation("查询医生人事信息")
    @RequestMapping(value = "/personnel/detail",method = RequestMethod.POST)
    BaseResponse<PersonnelInfo> queryPersonnelInfo(@RequestBody QueryPersonnelInfoReq queryPersonnelInfoReq);
}
