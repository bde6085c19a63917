/*
 * Exposes three POST endpoints under /guidance that each take the same GuidanceInfoDeptVo JSON
 * body, pass it unchanged to GuidanceService and wrap whatever the service returns in
 * BaseResponse.success. The controller does no validation or error handling of its own, so any
 * exception from the service leaves the method without a BaseResponse wrapper.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.guidance.GuidanceInfoDeptVo;
import com.tormeria.wisdommedical.pojo.vo.guidance.GuidanceInfoRespVo;
import com.tormeria.wisdommedical.service.guidance.GuidanceService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 智能导诊接口
 */
@RestController
@RequestMapping(value = "/guidance")
@Api(tags = "智能导诊API")
public class GuidanceController {

    private static final Logger log = LoggerFactory.getLogger(GuidanceController.class);

    @Autowired
    private GuidanceService guidanceService;

    @ApiOperation("查询身体部位列表")
    @RequestMapping(value = "/getBodyParts", method = RequestMethod.POST)
    public BaseResponse getBodyParts(@RequestBody GuidanceInfoDeptVo guidanceInfoDeptVo) {
        return BaseResponse.success(guidanceService.getBodyParts(guidanceInfoDeptVo));
    }

    /**
     * Uses the same body type as getBodyParts; which of its fields matter for each call is decided
     * inside GuidanceService.
     */
    @ApiOperation("查询身体部位的症状列表")
    @RequestMapping(value = "/getSymptoms", method = RequestMethod.POST)
    public BaseResponse getSymptoms(@RequestBody GuidanceInfoDeptVo guidanceInfoDeptVo) {
        return BaseResponse.success(guidanceService.getSymptoms(guidanceInfoDeptVo));
    }

    /**
     * Unlike the two endpoints above, which return a raw BaseResponse, this one declares its
     * payload as a list of GuidanceInfoRespVo.
     */
    @ApiOperation("根据身体症状查询相应的科室")
    @RequestMapping(value = "/getDept", method = RequestMethod.POST)
    public BaseResponse<List<GuidanceInfoRespVo>> getDept(@RequestBody GuidanceInfoDeptVo guidanceInfoDeptVo) {
        return BaseResponse.success(guidanceService.getDept(guidanceInfoDeptVo));
    }

}
