/*
 * Exposes three GET endpoints that pass lists of receipt ids to BillService and return billing
 * records. Each one rejects an empty list with an error response before calling the service. The
 * appointment and outpatient lookups catch BillException and return its message as an error. The
 * inpatient reconciliation instead returns the service's BaseResponse as is, so anything that
 * service throws leaves the controller.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.BillException;
import com.tormeria.wisdommedical.pojo.vo.BillRespVo;
import com.tormeria.wisdommedical.service.BillService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 *   @desc : 账单服务
 */
@RestController
@Api(tags = "账单业务api")
@RequestMapping(value = "/api/v1/bill")
public class BillController {
    private static final Logger log = LoggerFactory.getLogger(BillController.class);

    @Autowired
    private BillService billService;

    /**
     * Spring binds receptIdList from repeated or comma-separated query values; for example,
     * receptIdList=A,B becomes [A, B]. The parameter is required, so a request without it fails
     * before this method runs.
     */
    @GetMapping(value = {"getAppointmentBill"})
    @DisableAuthConfig
    @ApiOperation(value = "挂号服务根据receptId获取第三方支付流水号", notes = "挂号服务根据receptId获取第三方支付流水号")
    public BaseResponse<List<BillRespVo>>  getAppointmentBillByReceptId(@RequestParam("receptIdList")List<String> receptIdList){
        // isEmpty is true for both null and an empty list, so the service is never called with no
        // ids.
        if(CollectionUtils.isEmpty(receptIdList)){
            return BaseResponse.error("请求参数为空");
        }
        List<BillRespVo> billRespVoList = null;
        try {
            billRespVoList = billService.getAppointmentBillByReceptId(receptIdList);
        } catch (BillException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(billRespVoList);
    }

    /**
     * Same flow as the appointment lookup, but it calls the outpatient query on BillService.
     */
    @GetMapping(value = {"getOutPatientBill"})
    @DisableAuthConfig
    @ApiOperation(value = "门诊缴费服务根据receptId获取第三方支付流水号", notes = "根据receptId获取第三方支付流水号")
    public BaseResponse<List<BillRespVo>>  getOutpatientBillByReceptId(@RequestParam("receptIdList")List<String> receptIdList){
        if(CollectionUtils.isEmpty(receptIdList)){
            return BaseResponse.error("请求参数为空");
        }
        List<BillRespVo> billRespVoList = null;
        try {
            billRespVoList = billService.getOutPatientBillByReceptId(receptIdList);
        } catch (BillException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(billRespVoList);
    }


    /**
     * 住院三方对账
     * @param receiptIdList
     * @return
     */
    @GetMapping(value = {"hospitalReconciliation"})
    @DisableAuthConfig
    @ApiOperation(value = "住院对账", notes = "返回三方流水号和支付账单号")
    public BaseResponse<List<BillRespVo>> hospitalReconciliation(@RequestParam("receiptIdList")List<String> receiptIdList) {
        // The parameter here is spelled receiptIdList, unlike receptIdList in the two lookups
        // above, so callers must use this spelling.
        if(CollectionUtils.isEmpty(receiptIdList)){
            return BaseResponse.error("请求参数为空");
        }
        // There is no try block: the service builds the whole response, and the controller adds
        // nothing to it.
        return billService.hospitalReconciliation(receiptIdList);
    }

}
