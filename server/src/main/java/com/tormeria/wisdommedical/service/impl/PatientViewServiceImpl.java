/*
 * Builds a link into a 360-degree patient view platform for a given doctor and patient. The doctor
 * record is looked up by operator id. When the request lacks an ID card number, it is filled from
 * the card record looked up by patient id. Sixteen slash-separated fields are then SM4-encrypted
 * with the configured key, and the hex ciphertext is appended to the platform base address. A
 * lookup or encryption that throws yields an error response carrying the exception message.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.symmetric.SM4;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.mapper.PatientViewMapper;
import com.tormeria.wisdommedical.model.PatientViewEntity;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PatientViewReqVO;
import com.tormeria.wisdommedical.service.PatientViewService;

import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class PatientViewServiceImpl implements PatientViewService {
    private static final Logger log = LoggerFactory.getLogger(PatientViewServiceImpl.class);
    //平台地址
    private String  url = "http://pat.hospital.example:8051/360-panorama/";
    //安全密钥
    @Value("${patientView.secretKey}")
    private String  secretKey;
    /**
     * Supplies the doctor record, with employee and department codes, and the patient's card
     * record.
     */
    @Autowired
    private PatientViewMapper patientViewMapper;

    @Override
    @ApiOperation(value = "获取360患者平台地址",notes = "获取360患者平台地址")
    public BaseResponse<String> getPatientViewUrl(PatientViewReqVO patientViewReqVO){
        try{
            //去查询当前操作人员的工号
            PatientViewEntity ucDocterById = patientViewMapper.getUcDocterById(patientViewReqVO.getOperatorId());
            // Without a doctor record for the operator id the method stops here, before any
            // patient lookup.
            if (BeanUtil.isEmpty(ucDocterById)) {
                return BaseResponse.error("暂无查询到当前医生的工号 请在综管端维护");
            }
            //查询当前患者的身份证号
            if (StrUtil.isBlank(patientViewReqVO.getPatientIdCard())){
                try{
                    log.info("当前患者PatientId={}",patientViewReqVO.getPatientId());
                    PatientViewEntity cardServiceByPatientId = patientViewMapper.getCardServiceByPatientId(patientViewReqVO.getPatientId());
                    log.info("已查询到当前患者身份证号, PatientId={}", patientViewReqVO.getPatientId());
                    patientViewReqVO.setPatientIdCard(cardServiceByPatientId.getCardNo());
                }catch (Exception e){
                    log.error("查询患者身份证号码出现严重错误");
                    e.printStackTrace();
                    return BaseResponse.error(e.getMessage());
                }
            }
            //医生工号/患者的身份证号/就诊类型/患者PATID/就诊流水号/医保卡号/就诊卡号/病历号/模块/院区编码/-1/科室代码/browser/1/1/1
            SM4 sm4 = SmUtil.sm4(secretKey.getBytes());
            // Field order matters. String concatenation turns a null field into the text "null",
            // so the positions of later fields never shift.
            String sm4url = sm4.encryptHex(ucDocterById.getEmplCode() + "/" + patientViewReqVO.getPatientIdCard() + "/"
                    + patientViewReqVO.getVisitType() + "/" + patientViewReqVO.getPatientPatid() + "/"
                    + patientViewReqVO.getVisitSerialNumber() + "/" + patientViewReqVO.getMedicalInsuranceCardNumber() + "/"
                    + patientViewReqVO.getHospitalCardNumber() + "/" + patientViewReqVO.getMedicalRecordNumber() + "/"
                    + patientViewReqVO.getModuleNumber() + "/" + patientViewReqVO.getBranchCode()+"/"
                    + "-1/" + ucDocterById.getDeptCode() + "/browser/1/1/1");
            //生成360平台地址
            log.info("生成360平台地址, PatientId={}", patientViewReqVO.getPatientId());
            log.info("加密后的url{}", url + sm4url);
            // The base address already ends in a slash, so the hex ciphertext is appended
            // directly.
            return BaseResponse.success(url + sm4url);
        }catch (Exception e){
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }
    }


    /**
     * Manual round trip: encrypts a sample path with the key given as the first argument, then
     * prints the resulting link and the decrypted text, each after a base address.
     */
    public static void main(String[] args) {
        SM4 sm4 = SmUtil.sm4(args[0].getBytes());
        String s = sm4.encryptHex("10001/00000000000000000X/2/0/0/0/0/0/patientProfile/02/-1/0000000/browser/1/1/1");
        System.out.println("https://pat.hospital.example:8051/360-panorama/" + s);
        System.out.println("https://pat.hospital.example/360-panorama/"+sm4.decryptStr(s));
    }
}
