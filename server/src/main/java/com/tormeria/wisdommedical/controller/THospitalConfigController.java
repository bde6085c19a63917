/*
 * Serves a POST lookup of hospital configuration: the validated request body goes to
 * THospitalConfigService.selectHospitalConfig, and the BaseResponse it builds is returned
 * unchanged.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.THospitalConfig;
import com.tormeria.wisdommedical.service.THospitalConfigService;
import com.tormeria.wisdommedical.vo.GetHospitalConfigVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName :   THospitalConfigController
 * @Description : 医院配置接口
 */

@Api(tags = "医院配置api")
@RestController
@RequestMapping("config")
public class THospitalConfigController {

    @Resource
    private THospitalConfigService tHospitalConfigService;
    @ApiOperation("查询医院配置")
    @PostMapping("selectHospitalConfig")
    public BaseResponse<THospitalConfig> selectHospitalConfig(@Valid @RequestBody GetHospitalConfigVo getHospitalConfigVo){
        // No BindingResult follows the @Valid parameter, so an invalid body makes Spring throw a
        // validation exception before the service is reached.
        return tHospitalConfigService.selectHospitalConfig(getHospitalConfigVo);
    }
}
