/*
 * Forwards patient medical record and prescription queries to a fixed HTTP service. The request
 * object is serialised to JSON, posted to URL plus an endpoint name, and the reply text is parsed
 * straight into a BaseResponse. Any exception along the way is printed and replaced by a fixed
 * error response for that query.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.MedicalRecordReqVo;
import com.tormeria.wisdommedical.service.MedicalRecordService;
import com.tormeria.wisdommedical.util.HttpUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class MedicalRecordServiceImpl implements MedicalRecordService {

    private static final Logger log = LoggerFactory.getLogger(MedicalRecordServiceImpl.class);

    /**
     * Base address; each method appends "/" and its endpoint name, for example URL +
     * "/getMedicalRecord".
     */
    static final String URL = "http://10.7.0.142:9098/medicalrecord";

    /**
     *  查询病历信息
     */
    @Override
    public BaseResponse getMedicalRecord(MedicalRecordReqVo medicalRecordReqVo) {
        try{
            String result = HttpUtils.post((this.URL+ "/" + "getMedicalRecord"), JSON.toJSONString(medicalRecordReqVo));
            BaseResponse baseResponse = JSON.parseObject(result, BaseResponse.class);
            return baseResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; error replies from the remote service are returned as
        // parsed.
        return BaseResponse.error("查询患者病历信息失败");
    }

    /**
     *  查询处方信息
     */
    @Override
    public BaseResponse getMedicalPrescription(MedicalRecordReqVo medicalRecordReqVo) {
        try{
            String result = HttpUtils.post((this.URL + "/" + "getMedicalPrescription"), JSON.toJSONString(medicalRecordReqVo));
            BaseResponse baseResponse = JSON.parseObject(result, BaseResponse.class);
            return baseResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BaseResponse.error("查询患者处方信息失败");

    }

}
