/*
 * Looks up a patient's inpatient check records by openId through InpatientCheckRecordEntityService
 * and returns only the inHospNo of the first record found.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.InpatientCheckRecordEntity;
import com.tormeria.wisdommedical.service.InpatientCheckRecordEntityService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 患者查询住院信息记录查询API
 **/
@Api(tags = " 患者查询住院信息记录查询API")
@RestController
@RequestMapping("/api/inpatientCheckRecord")
public class InpatientCheckRecordController {

    private static final Logger log = LoggerFactory.getLogger(InpatientCheckRecordController.class);

    @Autowired
    private InpatientCheckRecordEntityService inpatientCheckRecordEntityService;

    @GetMapping("/v1/checkRecord")
    @ApiOperation(value = "通过患者openId查询住院信息记录查询API",notes = "通过患者openId查询住院信息记录查询API")
    public BaseResponse<String> checkRecord(String openId){

        List<InpatientCheckRecordEntity> list=inpatientCheckRecordEntityService.selectAllByOpenIdAfter(openId);
        // Only the first element's inHospNo is used, so the order of the service's result decides
        // which record is returned. When nothing matches, the result is success with an empty
        // string rather than an error.
        if (list!=null&&list.size()>0){
            String inHospNo=list.get(0).getInHospNo();
            return BaseResponse.success(inHospNo);
        }

        return BaseResponse.success("");
    }



}
