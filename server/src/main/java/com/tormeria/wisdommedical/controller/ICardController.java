/*
 * Exposes the patient card and in-hospital account API under /iCard and delegates each call to
 * ICardService. Recharge, account query, record listing and refund forward straight to the
 * service. The five payment-status queries wrap the call so that a caught exception becomes an
 * error BaseResponse carrying its message instead of propagating. Those status queries and the
 * refund carry @DisableAuthConfig, while recharge, account query and record listing do not.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.card.RechargeRecordItemResVo;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.pojo.vo.HealthRegisteredReqVo;
import com.tormeria.wisdommedical.pojo.vo.QueryCardPayStatusReqVo;
import com.tormeria.wisdommedical.pojo.vo.RechargeCardReqVo;
import com.tormeria.wisdommedical.pojo.vo.RechargeCardToHosReqVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateStatusVoReq;
import com.tormeria.wisdommedical.pojo.vo.WisdomRechargeRecordReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.QueryOutPatientPayStatusReqVO;
import com.tormeria.wisdommedical.service.ICardService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName：ICardController
 * @Description:就诊卡及院内账户接口
 */
@RestController
@RequestMapping("/iCard")
@Api(tags = {"就诊卡API"})
public class ICardController {

    // Only the status-query handlers use this logger, to record the message of a caught exception
    // before it is returned to the caller.
    private static final Logger log = LoggerFactory.getLogger(ICardController.class);

    @Autowired
    private ICardService iCardService;

    /**
     * @Description 院内账户充值
     */
    @ApiOperation(value = "院内账户充值", notes = "院内账户充值")
    @PostMapping("/recharge")
    public BaseResponse recharge(@RequestBody @Valid RechargeCardReqVo rechargeCardReqVo) {
        // This handler catches nothing, so any exception from the service reaches Spring's
        // exception handling.
        BaseResponse recharge = iCardService.recharge(rechargeCardReqVo);
        return recharge;
    }

    /**
     * @Description 院内账户充值结果查询(医保挂号)
     */
    @ApiOperation(value = "院内账户充值结果查询(医保挂号)", notes = "院内账户充值结果查询(医保挂号)")
    @PostMapping("/queryCardPayStatusHealth")
    @DisableAuthConfig
    public BaseResponse queryCardPayStatus(@RequestBody @Valid HealthRegisteredReqVo healthRegisteredReqVo) {
        // Starts as null and is replaced by the service result; on InHospitalException the early
        // return supplies the response instead, so null comes back only if the service returns
        // null.
        BaseResponse baseResponse = null;
        try {
            baseResponse = iCardService.queryCardPayStatusHealth(healthRegisteredReqVo);
        } catch (InHospitalException e) {
            // Only InHospitalException is caught here, and any other exception propagates to the
            // framework.
            log.error(e.getMessage());
            // The client receives the same message that was just logged as the error text.
            return  BaseResponse.error(e.getMessage());
        }
        return baseResponse;
    }

    /**
     * @Description 院内账户查询
     */
    @ApiOperation(value = "院内账户查询", notes = "院内账户查询")
    @PostMapping("/queryCardAccount")
    public BaseResponse queryCardAccount(@RequestBody @Valid RechargeCardToHosReqVo rechargeCardToHosReqVo) {
        BaseResponse baseResponse = iCardService.queryCardAccount(rechargeCardToHosReqVo);
        return baseResponse;
    }

    /**
     * @Description 就诊卡充值结果查询(挂号)
     */
    @ApiOperation(value = "就诊卡充值结果查询(挂号)", notes = "就诊卡充值结果查询(挂号)")
    @PostMapping("/queryCardPayStatusAppoint")
    @DisableAuthConfig
    public BaseResponse queryCardPayStatusAppoint(@RequestBody @Valid UpdateStatusVoReq updateStatusVoReq) {
        BaseResponse baseResponse = null;
        try {
            baseResponse = iCardService.queryCardPayStatusAppoint(updateStatusVoReq);
        } catch (InHospitalException e) {
            log.error(e.getMessage());
            return  BaseResponse.error(e.getMessage());
        }
        return baseResponse;
    }

    /**
     * @Description 就诊卡充值结果查询(预约挂号)
     */
    @ApiOperation(value = "就诊卡充值结果查询(预约挂号)", notes = "就诊卡充值结果查询(预约挂号)")
    @PostMapping("/queryCardPayStatusSubAppoint")
    @DisableAuthConfig
    public BaseResponse queryCardPayStatusSubAppoint(@RequestBody @Valid UpdateStatusVoReq updateStatusVoReq) {
        BaseResponse baseResponse = null;
        try {
            // Unlike the other status queries, this one catches every Exception, so runtime
            // failures also become an error response built from the exception's message.
            baseResponse = iCardService.queryCardPayStatusSubAppoint(updateStatusVoReq);
        } catch (Exception e) {
            log.error(e.getMessage());
            return  BaseResponse.error(e.getMessage());
        }
        return baseResponse;
    }

    /**
     * @Description 就诊卡充值结果查询(门诊缴费)
     */
    @ApiOperation(value = "就诊卡充值结果查询(门诊缴费)", notes = "就诊卡充值结果查询(门诊缴费)")
    @PostMapping("/queryCardPayStatusOutPatient")
    @DisableAuthConfig
    public BaseResponse queryCardPayStatusOutPatient(@RequestBody @Valid QueryOutPatientPayStatusReqVO queryOutPatientPayStatusReqVO) {
        BaseResponse baseResponse = null;
        try {
            // Follows the same catch-and-convert pattern as the registration status queries, with
            // an outpatient-specific request type.
            baseResponse = iCardService.queryCardPayStatusOutPatient(queryOutPatientPayStatusReqVO);
        } catch (InHospitalException e) {
            log.error(e.getMessage());
            return  BaseResponse.error(e.getMessage());
        }
        return baseResponse;
    }

    /**
     * @Description 就诊卡充值结果查询
     */
    @ApiOperation(value = "就诊卡充值结果查询", notes = "就诊卡充值结果查询")
    @PostMapping("/queryCardPayStatus")
    @DisableAuthConfig
    public BaseResponse queryCardPayStatus(@RequestBody @Valid QueryCardPayStatusReqVo queryCardPayStatusReqVo) {
        // Shares the Java name queryCardPayStatus with the health-insurance registration handler;
        // the two are overloads told apart by parameter type and mapped to different paths.
        BaseResponse baseResponse = null;
        try {
            baseResponse = iCardService.queryCardPayStatus(queryCardPayStatusReqVo);
        } catch (InHospitalException e) {
            log.error(e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
        return baseResponse;
    }

    /**
     * @Description 就诊卡交易记录查询
     * @return 充值记录list
     */
    @ApiOperation(value = "就诊卡交易记录查询", notes = "就诊卡交易记录查询")
    @PostMapping("/rechargeRecord")
    public BaseResponse<List<RechargeRecordItemResVo>> rechargeRecord(@RequestBody @Valid WisdomRechargeRecordReqVo wisdomRechargeRecordReqVo) {
        // Returns the record list exactly as the service builds it, and no exception is caught
        // here.
        return iCardService.rechargeRecord(wisdomRechargeRecordReqVo);
    }

    /**
     * @Description 就诊卡退款
     * @return 退款结果
     */
    @ApiOperation(value = "就诊卡交易退款", notes = "就诊卡交易退款")
    @GetMapping("/iCardRefund")
    @DisableAuthConfig
    public BaseResponse<String> iCardRefund(@RequestParam("sysId") String sysId) {
        // The refund is triggered by a single required sysId query parameter on a GET request, and
        // the service supplies the String payload of the response.
        return iCardService.iCardRefund(sysId);
    }

}
