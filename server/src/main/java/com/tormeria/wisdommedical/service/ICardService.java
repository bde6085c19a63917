/*
 * Declares card account operations that return BaseResponse results: recharge, account and
 * recharge-record lookups, pay-status write-backs for health registration, appointments and
 * outpatient payment, a refund keyed by trade number, and two handlers for a ResponseNotifyRestVo
 * payment notification. The status methods declare InHospitalException, and
 * queryCardPayStatusSubAppoint adds AppointmentException, so callers must catch or rethrow them.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.card.QueryAccountInfoResVo;
import com.tormeria.his.pojo.vo.card.RechargeRecordItemResVo;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.pojo.vo.HealthRegisteredReqVo;
import com.tormeria.wisdommedical.pojo.vo.QueryCardPayStatusReqVo;
import com.tormeria.wisdommedical.pojo.vo.RechargeCardReqVo;
import com.tormeria.wisdommedical.pojo.vo.RechargeCardToHosReqVo;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateStatusVoReq;
import com.tormeria.wisdommedical.pojo.vo.WisdomRechargeRecordReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.QueryOutPatientPayStatusReqVO;

import java.util.List;

/**
 * Several methods return a raw BaseResponse, so their payload type is not checked at compile time.
 * Only queryCardAccount, rechargeRecord and iCardRefund declare a typed payload.
 */
public interface ICardService {

    /**
     * 医保卡充值
     * @param rechargeCardReqVo
     * @return
     */
    BaseResponse recharge(RechargeCardReqVo rechargeCardReqVo);

    /**
     * 查询就诊卡体检登记返回交费
     * @return
     */
    BaseResponse queryCardPayStatusHealth(HealthRegisteredReqVo healthRegisteredReqVo)throws InHospitalException;

    /**
     * 查询就诊卡住院号查询
     * @param rechargeCardToHosReqVo
     * @return
     */
    BaseResponse<QueryAccountInfoResVo> queryCardAccount(RechargeCardToHosReqVo rechargeCardToHosReqVo);

    /**
     * 查询就诊卡预约挂号回写
     * @param updateStatusVoReq
     * @return
     * @throws InHospitalException
     */
    BaseResponse queryCardPayStatusAppoint(UpdateStatusVoReq updateStatusVoReq) throws InHospitalException;

    /**
     * 查询就诊卡预约挂号回写
     * @param updateStatusVoReq
     * @return
     * @throws InHospitalException
     * @throws AppointmentException
     */
    BaseResponse queryCardPayStatusSubAppoint(UpdateStatusVoReq updateStatusVoReq) throws InHospitalException, AppointmentException;

    /**
     * 查询就诊卡门诊缴费回写
     * @param reqVO
     * @return
     */
    public BaseResponse queryCardPayStatusOutPatient(QueryOutPatientPayStatusReqVO reqVO) throws InHospitalException;


    /**
     * This is the general pay-status query, told apart from the health, appointment and outpatient
     * variants by its QueryCardPayStatusReqVo parameter. Like them, it can throw
     * InHospitalException.
     */
    BaseResponse queryCardPayStatus(QueryCardPayStatusReqVo queryCardPayStatusReqVo) throws InHospitalException;

    /**
     * 智慧互联获取充值记录
     * @param recordReqVo
     * @return
     */
    BaseResponse<List<RechargeRecordItemResVo>> rechargeRecord(WisdomRechargeRecordReqVo recordReqVo);

    /**
     * Identifies the payment to refund by the outTradeNo string alone.
     */
    BaseResponse<String> iCardRefund(String outTradeNo);

    /**
     * The return type is void, so the handler can signal failure only by throwing or through side
     * effects.
     */
    void rechargeCardPaySuccessToDayRegistion(ResponseNotifyRestVo paramsMap);

    /**
     * Takes the same notification type as rechargeCardPaySuccessToDayRegistion, so the caller
     * chooses which of the two runs.
     */
    void rechargeCardPaySuccessToOutPatient(ResponseNotifyRestVo paramsMap);
}
