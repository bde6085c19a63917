/*
 * Registers a patient with the medical consortium service and keeps the returned user id and token
 * locally. The single endpoint first looks the user up through MedicalConsortiumMapper and returns
 * a stored record if one is found. Otherwise it posts the patient fields to the remote create
 * endpoint. On success it stores and returns the new record, so later calls that the lookup
 * matches skip the remote call.
 */
package com.tormeria.wisdommedical.controller.medicalconsortium;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.mapper.MedicalConsortiumMapper;
import com.tormeria.wisdommedical.model.MedicalConsortiumEntity;
import com.tormeria.wisdommedical.pojo.vo.medicalconsortium.reqvo.PatientInformationReq;
import com.tormeria.wisdommedical.pojo.vo.medicalconsortium.resvo.MedicalConsortiumGeneralRes;
import com.tormeria.wisdommedical.pojo.vo.medicalconsortium.resvo.PatientInformationRes;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ Description   ：医联体相关接口
 */

@RestController
@Api(tags = "医联体相关接口")
@RequestMapping("/api/v1/medicalConsortium/")
public class MedicalConsortiumController {
    private static final Logger log = LoggerFactory.getLogger(MedicalConsortiumController.class);

    /**
     * Base URL of the consortium service, read from the ylt.url property;
     * "/patient/thirdparty/create" is appended to it directly.
     */
    @Value("${ylt.url}")
    private String yltUrl;

    @Autowired
    private MedicalConsortiumMapper medicalConsortiumMapper;

    @PostMapping("getPatientInformation")
    @ApiOperation(value = "获取医联体用户基本信息",notes = "获取医联体用户基本信息")
    public BaseResponse<MedicalConsortiumEntity>  getPatientInformation(@RequestBody PatientInformationReq patientInformationReq  ){

        // Copies the matching properties from the request so that one entity serves as the lookup
        // key and, once userId, token and createTime are filled in, as the row that is inserted.
        MedicalConsortiumEntity medicalConsortiumEntity = BeanUtil.copyProperties(patientInformationReq, MedicalConsortiumEntity.class);

        MedicalConsortiumEntity existingMedicalConsortiumEntity = medicalConsortiumMapper.queryByUser(medicalConsortiumEntity);

        // A found record is returned as is, without contacting the remote service or renewing its
        // token.
        if(!BeanUtil.isEmpty(existingMedicalConsortiumEntity) ){
            return BaseResponse.success(existingMedicalConsortiumEntity);
        }

        // Only these seven fields go to the remote service, which HttpUtil.post sends as form
        // parameters; the log line below prints the whole request object instead.
        Map<String,Object> map = new HashMap<>();
        map.put("hospitalCode",patientInformationReq.getHospitalCode());
        map.put("username",patientInformationReq.getUsername());
        map.put("certificateType",patientInformationReq.getCertificateType());
        map.put("identitycard",patientInformationReq.getIdentitycard());
        map.put("sex",patientInformationReq.getSex());
        map.put("mobileZone",patientInformationReq.getMobileZone());
        map.put("telecom",patientInformationReq.getTelecom());
        log.info("请求医联体新增患者入参->{},请求地址->{}",JSON.toJSONString(patientInformationReq),yltUrl+"/patient/thirdparty/create");
        String s = HttpUtil.post(yltUrl + "/patient/thirdparty/create", map);

        log.info("请求医联体新增患者出参->{}", JSON.toJSONString(s));

        // The anonymous TypeReference subclass keeps the nested generic type, so data is parsed
        // into PatientInformationRes rather than a plain JSON object.
        MedicalConsortiumGeneralRes<PatientInformationRes> patientInformationResMedicalConsortiumGeneralRes = JSON.parseObject(s, new TypeReference<MedicalConsortiumGeneralRes<PatientInformationRes>>() {
        });

        // An empty data part is treated as a rejection: the remote msg is relayed as the error and
        // nothing is stored.
        if(BeanUtil.isEmpty(patientInformationResMedicalConsortiumGeneralRes.getData())){
            return BaseResponse.error(patientInformationResMedicalConsortiumGeneralRes.getMsg());
        }

        medicalConsortiumEntity.setUserId(patientInformationResMedicalConsortiumGeneralRes.getData().getUserId());
        medicalConsortiumEntity.setToken(patientInformationResMedicalConsortiumGeneralRes.getData().getToken());
        // DateUtil.now() yields the current time as a string formatted yyyy-MM-dd HH:mm:ss.
        medicalConsortiumEntity.setCreateTime(DateUtil.now());

        medicalConsortiumMapper.insertUserToken(medicalConsortiumEntity);
        return BaseResponse.success(medicalConsortiumEntity);

    }


}
