/*
 * Serves bill lookups over five endpoints, each of which delegates to BillService. The three GET
 * endpoints take a list of IDs from a query parameter and reject an empty list with FAILURE_REASON
 * before calling the service. The two ID lookups turn a BillException into an error response.
 * Hospital reconciliation and the two POST endpoints return the service's response object as
 * built, and the POST endpoints answer with FrontResponse rather than BaseResponse.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.BillException;
import com.tormeria.wisdommedical.pojo.YB.YbWeChatTransactionBill;
import com.tormeria.wisdommedical.pojo.vo.repsvo.BillRespVo;
import com.tormeria.wisdommedical.pojo.vo.SelfFundedBill;
import com.tormeria.wisdommedical.pojo.vo.reqvo.BillReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.SelfFundedBillReqVO;
import com.tormeria.wisdommedical.service.BillService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 账单相关
 */
@RestController
@Api(tags = "账单业务api")
@RequestMapping("/api/v1/bill")
public class BillController {

    private static final Logger log = LoggerFactory.getLogger(BillController.class);

    @Autowired
    private BillService billService;

    /**
     * Shared error text for all three GET endpoints when their ID list is null or empty.
     */
    private static final String FAILURE_REASON = "请求参数为空";


    /**
     * 通过receptId集合查询第三方流水号集合(挂号服务)
     */
    @ApiOperation(value = "挂号服务根据receptId获取第三方支付流水号",
            notes = "挂号服务根据receptId获取第三方支付流水号")
    @GetMapping("getAppointmentBill")
    @DisableAuthConfig
    public BaseResponse<List<BillRespVo>> getAppointmentBillByReceptId(@RequestParam("receptIdList") List<String> receptIdList) {
        // An absent parameter is already rejected by Spring, since @RequestParam is required by
        // default. This check covers a list that binds but is empty.
        if (CollectionUtils.isEmpty(receptIdList)) {
            return BaseResponse.error(FAILURE_REASON);
        }
        // Initialised only so the variable is definitely assigned after the try; on an exception
        // the method returns before using it.
        List<BillRespVo> billRespVoList = null;
        try {
            billRespVoList = billService.getAppointmentBillByReceptId(receptIdList);
        } catch (BillException e) {
            // Only BillException becomes an error carrying its message; any other runtime
            // exception propagates out of the controller.
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(billRespVoList);


    }


    /**
     * 通过receptId集合查询第三方流水号集合(门诊缴费服务)
     */
    @ApiOperation(value = "门诊缴费服务根据receptId获取第三方支付流水号",
            notes = "根据receptId获取第三方支付流水号")
    @GetMapping("getOutPatientBill")
    @DisableAuthConfig
    public BaseResponse<List<BillRespVo>> getOutpatientBillByReceptId(@RequestParam("receptIdList") List<String> receptIdList) {
        if (CollectionUtils.isEmpty(receptIdList)) {
            return BaseResponse.error(FAILURE_REASON);
        }
        List<BillRespVo> billRespVoList = null;
        try {
            // Same flow as the appointment lookup, but it reads outpatient bills from the service.
            billRespVoList = billService.getOutPatientBillByReceptId(receptIdList);
        } catch (BillException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(billRespVoList);
    }

    /**
     * 住院对账
     */
    @ApiOperation(value = "住院对账",
            notes = "返回三方流水号和支付账单号")
    @GetMapping("hospitalReconciliation")
    @DisableAuthConfig
    public BaseResponse<List<BillRespVo>> hospitalReconciliation(@RequestParam("receiptIdList") List<String> receiptIdList) {
        // The parameter name here is receiptIdList, unlike receptIdList in the two lookups above,
        // so clients must send this exact spelling.
        if (CollectionUtils.isEmpty(receiptIdList)) {
            return BaseResponse.error(FAILURE_REASON);
        }
        // There is no try/catch here; the service builds the whole BaseResponse, including any
        // error case.
        return billService.hospitalReconciliation(receiptIdList);
    }


    /**
     * Takes a filter body and returns the service's FrontResponse unchanged. Any validation of the
     * body is left to the service.
     */
    @ApiOperation(value = "获取微信医保对账单数据",
            notes = "获取微信医保对账单数据")
    @PostMapping("/getWxYbBillRecord")
    @DisableAuthConfig
    public FrontResponse<List<YbWeChatTransactionBill>> getWxYbBillRecord(@RequestBody BillReqVO billReqVO) {
        return billService.getWxYbBillRecord(billReqVO);
    }


    /**
     * 获取本地自费账单
     */
    @ApiOperation(value = "获取本地自费账单",
            notes = "获取本地自费账单")
    @PostMapping("/getSelfFundedBillRecord")
    @DisableAuthConfig
    public FrontResponse<List<SelfFundedBill>> getSelfFundedBillRecord(@RequestBody SelfFundedBillReqVO billReqVO) {
        // Same pass-through pattern as the endpoint above, using the self-funded bill request
        // type.
        return billService.getSelfFundedBillRecord(billReqVO);
    }

}
