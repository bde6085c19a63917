/*
 * Exposes refund operations under /api/v1/refund and delegates the refund work to RefundService.
 * One endpoint handles a registration refund started by the reconciliation platform. Two endpoints
 * handle outpatient and inpatient refunds requested by HIS. The withdrawNumber endpoint picks the
 * refund path by order type and by which order table holds the given serial number. Another
 * endpoint lists refund records. The controller checks the bound request where validation is
 * enabled and uses mappers to classify orders. It turns selected exceptions into error responses
 * of each endpoint's own response type.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.AppointmentRefundException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.OutreachException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRefundReq;
import com.tormeria.wisdommedical.pojo.vo.RefundRequest;
import com.tormeria.wisdommedical.pojo.vo.RefundResponse;
import com.tormeria.wisdommedical.pojo.vo.outreach.GetRefundRecordRes;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachRequest;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachResponse;
import com.tormeria.wisdommedical.pojo.vo.outreach.RefundReq;
import com.tormeria.wisdommedical.pojo.vo.outreach.RefundReqVO;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.service.RefundService;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Objects;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description his平台提供的退款接口
 */
@RestController
@Api(tags = "挂号退款api")
@RequestMapping("/api/v1/refund")
public class RefundController {
    private static final Logger log = LoggerFactory.getLogger(RefundController.class);
    /**
     * Passed as the second argument to RefundService.appointmentRefund to identify the
     * reconciliation platform as the caller of appointmentRefundForAccount.
     */
    private final static int ACCOUNT_PLATFORM = 2;

    @Autowired
    private RefundService refundService;
    @Autowired
    private OutpatientPaymentService outpatientPaymentService;
    @Autowired
    private InHospitalService inHospitalService;
    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;
    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;
    @Autowired
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;
    @Autowired
    private InpatientPayorderEntityMapper inpatientPayorderEntityMapper;
    @Autowired
    private static SnowflakeIdWorker snowflakeIdWorker;
    /**
     * 对账平台发起挂号退款
     */
    @ApiOperation(value = "对账平台挂号退款", notes = "对账平台挂号退款")
    @PostMapping("appointmentRefundForAccount")
    public RefundResponse<String> appointmentRefundForAccount(@Valid @RequestBody RefundRequest<AppointmentRefundReq> refundRequest, BindingResult bindingResult) {
        // With @Valid plus a BindingResult parameter, validation failures are collected instead of
        // thrown, so the first field error's default message becomes the error reply.
        if (bindingResult.hasErrors()) {
            return RefundResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        RefundResponse<String> refundResponse = null;
        try {
            // Only AppointmentRefundException becomes an error reply, and other exceptions
            // propagate; the service's own response is returned unchanged on success.
            refundResponse = refundService.appointmentRefund(refundRequest, ACCOUNT_PLATFORM);
        } catch (AppointmentRefundException e) {
            return RefundResponse.error(e.getMessage());
        }
        return refundResponse;
    }

    /**
     * 对his平台发起门诊缴费退款
     */
    @ApiOperation(value = "向his平台提供的门诊缴费退款", notes = "向his平台提供的门诊缴费退款")
    @PostMapping("/outpatientRefundForHis")
    public OutreachResponse<String> outpatientRefundForHis(@Valid @RequestBody OutreachRequest<RefundReqVO> refundRequest, BindingResult bindingResult){
        if (bindingResult.hasErrors()){
            return OutreachResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        OutreachResponse<String> refundResponse=null;
        try {
            refundResponse=refundService.outpatientRefundForHis(refundRequest);
        }catch (Exception e){
            log.error("门诊缴费his发起退款失败->{}", e);
            return OutreachResponse.error(e.getMessage());
        }
        return refundResponse;
    }


    /**
     * @Description 对his平台发起住院预缴金退款
     */
    @ApiOperation(value = "向his平台提供的住院预缴金退款", notes = "向his平台提供的住院预缴金退款")
    @PostMapping("/inHospitalRefundForHis")
    public OutreachResponse<String> inHospitalRefundForHis(@RequestBody OutreachRequest<RefundReqVO> refundRequest) {
        // This endpoint has no @Valid or BindingResult, so the body reaches the service
        // unvalidated, and only OutreachException is turned into an error reply.
        OutreachResponse<String> refundResponse = null;
        try {
            refundResponse = refundService.inHospitalRefundForHis(refundRequest);
        } catch (OutreachException e) {
            return OutreachResponse.error(e.getMessage());
        }
        return refundResponse;
    }
    /**
     * @Description 对his平台发起挂号原路退费
     */
    @ApiOperation(value = "向his平台提供的挂号原路退费", notes = "向his平台提供的挂号原路退费")
    @PostMapping("/withdrawNumber")
    @DisableAuthConfig
    public BaseResponse<String> withdrawNumber(@RequestBody RefundReq withdrawNumberVoReq)  {
        BaseResponse<String> refundResponse = null;
        try {
            // Order types "1" and "2" both search the appointment and recharge tables by the same
            // sysAppointmentId and differ only in which table is tried first. A hit in the
            // appointment table leads to withdrawNumber, and a hit in the recharge table leads to
            // outPatientRefund. For example, type "1" with an id found only among recharge orders
            // ends in outPatientRefund.
            String orderType = withdrawNumberVoReq.getOrderType();
            // Comparing the literal first keeps this null-safe, so a missing orderType matches no
            // branch and falls through to the order-type error at the end.
            if("1".equals(orderType)){
                //预约挂号
                //查询预约订单退款去
                AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectByOrderSeq(withdrawNumberVoReq.getSysAppointmentId());
                // No appointment order was found, so the recharge table is tried before the number
                // is rejected.
                if(Objects.isNull(appointmentPayorderEntity)){
                    //充值订单
                    OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOrderSeq(withdrawNumberVoReq.getSysAppointmentId());
                    if(Objects.isNull(opRechargePaymentOrderEntity)){
                        // The id matched neither table, so the request is rejected as a wrong
                        // transaction serial number without calling any refund.
                        return  BaseResponse.error("交易流水号有误,请核实");
                    }
                    refundResponse= refundService.outPatientRefund(withdrawNumberVoReq) ;
                    return refundResponse;
                }
                refundResponse= refundService.withdrawNumber(withdrawNumberVoReq) ;
                return refundResponse;
            }else if("2".equals(orderType)){
                //充值订单
                OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOrderSeq(withdrawNumberVoReq.getSysAppointmentId());
                // Mirror of the type "1" logic: the recharge order is missing, so the appointment
                // table is the fallback.
                if(Objects.isNull(opRechargePaymentOrderEntity)){
                    //预约挂号
                    //查询预约订单退款去
                    AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectByOrderSeq(withdrawNumberVoReq.getSysAppointmentId());
                    if(Objects.isNull(appointmentPayorderEntity)){
                        return  BaseResponse.error("交易流水号有误,请核实");
                    }
                    refundResponse= refundService.withdrawNumber(withdrawNumberVoReq) ;
                    return refundResponse;
                }
                refundResponse= refundService.outPatientRefund(withdrawNumberVoReq) ;
                return refundResponse;
            }else if("3".equals(orderType)){
                //住院订单
                InpatientPayorderEntity inpatientPayorderEntity = inpatientPayorderEntityMapper.selectoneByPayBillNo(withdrawNumberVoReq.getSysAppointmentId());
                if(Objects.isNull(inpatientPayorderEntity)){
                    return  BaseResponse.error("交易流水号有误,请核实");
                }
                refundResponse= refundService.inHospitalRefund(withdrawNumberVoReq, inpatientPayorderEntity);
                return refundResponse;
            }
        } catch (AppointmentException e) {
            return BaseResponse.error(e.getMessage());
        } catch (InHospitalException e) {
            throw new RuntimeException(e);
        }
        // Reached only when orderType is not "1", "2" or "3", because every matched branch returns
        // or throws earlier.
        return BaseResponse.error("订单类型有误,请核实");
    }

    /**
     * @Description 查询退款记录
     */
    @ApiOperation(value = "获取退款记录详情接口", notes = "获取退款记录详情接口")
    @GetMapping("/getRefundRecords")
    @DisableAuthConfig
    public BaseResponse< List<GetRefundRecordRes>> getRefundRecords(String outPatientId)  {
        // Unlike the other endpoints, the reply is built with the no-arg constructor and only its
        // data is set, with no success or error factory used.
        BaseResponse<List<GetRefundRecordRes>> refundResponse = new BaseResponse<List<GetRefundRecordRes>>();

        // outPatientId is bound from the request parameter of the same name and passed to the
        // service without any check here.
        List<GetRefundRecordRes> refundRecordResList = refundService.getRefundRecords(outPatientId);
        refundResponse.setData(refundRecordResList);
        return refundResponse;
    }
}
