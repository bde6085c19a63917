/*
 * Declares pay, pay-status query and refund calls that all take one MedicalPayReqVo and return a
 * raw BaseResponse.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.MedicalPayReqVo;

public interface MedicalPayService {
    /**
     * 医院微信支付逻辑处理
     * @param medicalPayReqVo
     * @return
     */
    BaseResponse medicalPay(MedicalPayReqVo medicalPayReqVo);

    /**
     * Query counterpart of medicalPay, taking the same request type.
     */
    BaseResponse queryMedicalPay(MedicalPayReqVo medicalPayReqVo);

    /**
     * 退款
     * @param medicalPayReqVo
     * @return
     */
    BaseResponse medicalRefund(MedicalPayReqVo medicalPayReqVo);
}
