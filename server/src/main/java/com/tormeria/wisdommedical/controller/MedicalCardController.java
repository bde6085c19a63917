/*
 * Exposes one POST endpoint that fetches an electronic health card QR code through
 * MedicalCardService and returns its FrontResponse. Any exception from the service is logged and
 * turned into a FrontResponse error instead of propagating to the caller.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ActiveQrCodeResVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.ActiveQrCodeReqVO;
import com.tormeria.wisdommedical.service.MedicalCardService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 电子健康卡相关
 */
@RestController
@Api(tags = "电子健康卡业务api")
@RequestMapping("/api/v1/card")
public class MedicalCardController {

    private static final Logger log = LoggerFactory.getLogger(MedicalCardController.class);

    @Autowired
    private MedicalCardService medicalCardService;


    /**
     * 获取电子健康码
     */
    @ApiOperation(value = "获取电子健康码",
            notes = "获取电子健康码")
    @PostMapping("/getActiveQrCode")
    @DisableAuthConfig
    public FrontResponse<ActiveQrCodeResVO> getActiveQrCode(@RequestBody ActiveQrCodeReqVO activeQrCodeReqVO) {
        try {
            return medicalCardService.getActiveQrCode(activeQrCodeReqVO);
        } catch (Exception e) {
            log.error("获取电子健康码异常:{}", e);
            // Besides the log entry, the stack trace is also written to standard error.
            e.printStackTrace();
        }
        // Reached only when the service threw. Code "0" is the same value that
        // DrugInformationController treats as a failed FrontResponse.
        return FrontResponse.error("", "0", "获取电子健康码异常!!");
    }

}
