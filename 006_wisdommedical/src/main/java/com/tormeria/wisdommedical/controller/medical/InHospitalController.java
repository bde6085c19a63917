/*
 * Exposes inpatient endpoints under /api/v1/inHospital covering deposit amount options, admission
 * records, deposit recharge details, deposit order creation and payment, the cost list, and order
 * lookup. Four of the POST handlers follow the same sequence: return the first validation message
 * if binding failed, copy the organId header into the request object, call InHospitalService, turn
 * an InHospitalException into an error response, and otherwise wrap the result as success.
 * Exceptions of other types are not caught in those handlers and propagate to Spring.
 * inHospDepositPay returns the service's own BaseResponse, and getOrderDetail catches every
 * Exception.
 */
package com.tormeria.wisdommedical.controller.medical;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.hospitalization.items.GetInpAdmissionResItems;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetIhHospitalOrderItemsResVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.InHospDepositCreateOrderResVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.InHospitalRechargeDetailResVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetIhHospitalOrderItemsReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetInpAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositCreateOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositPayReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospitalRechargeDetailReqVO;
import com.tormeria.wisdommedical.service.InHospitalService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 住院业务Controller
 */
@RestController
@Api(tags = "住院业务api")
@RequestMapping("/api/v1/inHospital")
public class InHospitalController {
    private static final Logger log = LoggerFactory.getLogger(InHospitalController.class);

    @Autowired
    private InHospitalService inHospitalService;

    @ApiOperation(value = "住院预交金可选金额列表",notes = "住院预交金可选金额列表")
    @GetMapping("/getMoneysList")
    public BaseResponse<List<String>> getMoneysList(@RequestParam(value = "hospitalCode") String hospitalCode ){
        // The parameter is required, so a missing one is rejected by Spring before this method
        // runs; this check catches values that are present but empty or whitespace-only, such as
        // "" or "  ".
        if (StringUtils.isBlank(hospitalCode)){
            return BaseResponse.error("请传入正确的医院编码！");
        }
        // The service's list is wrapped as success without any check for null or empty.
        return BaseResponse.success(inHospitalService.getMoneyList(hospitalCode));
    }

    @ApiOperation(value = "获取住院就诊记录",notes = "获取住院就诊记录")
    @PostMapping("getInpAdmissionList")
    public BaseResponse<List<GetInpAdmissionResItems>> getInpAdmissionList(@RequestHeader(name = "organId", required = true) String organId, @Valid @RequestBody GetInpAdmissionReqVO getInpAdmissionReqVO, BindingResult bindingResult) {
        // Validation failures on the JSON body are collected in bindingResult instead of thrown,
        // so the handler returns the first field error's message.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        List<GetInpAdmissionResItems> inpAdmissionList = null;
        try {
            // The header value overwrites any organId sent in the body, so the service always sees
            // the header's organ.
            getInpAdmissionReqVO.setOrganId(organId);
            inpAdmissionList = inHospitalService.getInpAdmissionItems(getInpAdmissionReqVO);
        } catch (InHospitalException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(inpAdmissionList);
    }

    @ApiOperation(value = "获取住院预交金明细",notes = "获取住院预交金明细")
    @PostMapping("getInHospRechargeDetail")
    public BaseResponse<InHospitalRechargeDetailResVO> getInHospRechargeDetail(@RequestHeader(name = "organId", required = true) String organId,
                                                         @Valid @RequestBody InHospitalRechargeDetailReqVO inHospitalRechargeDetailReqVO, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        InHospitalRechargeDetailResVO rechargeDetailResVO = null;
        try {
            // The organId is copied from the header before the service call, as in the other
            // handlers of this class.
            inHospitalRechargeDetailReqVO.setOrganId(organId);
            rechargeDetailResVO = inHospitalService.getRechargeDetail(inHospitalRechargeDetailReqVO);
        } catch (InHospitalException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(rechargeDetailResVO);
    }

    @ApiOperation(value = "住院预交金创建订单",notes = "住院预交金创建订单")
    @PostMapping("inHospDepositCreateOrder")
    public BaseResponse<InHospDepositCreateOrderResVO> inHospDepositCreateOrder(@RequestHeader(name = "organId", required = true) String organId,
                                                                                @Valid @RequestBody InHospDepositCreateOrderReqVO inHospDepositCreateOrderReqVO, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        InHospDepositCreateOrderResVO inHospDepositCreateOrderResVO = null;
        try {
            // The organId must be set before the order is created, since the service receives only
            // this request object.
            inHospDepositCreateOrderReqVO.setOrganId(organId);
            inHospDepositCreateOrderResVO = inHospitalService.inHospDepositCreateOrder(inHospDepositCreateOrderReqVO);
        } catch (InHospitalException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(inHospDepositCreateOrderResVO);
    }

    @ApiOperation(value = "住院预交金支付",notes = "住院预交金支付")
    @PostMapping("inHospDepositPay")
    public BaseResponse<String> inHospDepositPay(@Valid @RequestBody InHospDepositPayReqVO inHospDepositPayReqVO, BindingResult bindingResult) {
        // This handler reads no organId header, so the payment request carries only what the body
        // contains.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The whole request object is logged through its toString before payment is attempted.
        log.info("InHospitalController.inHospDepositPay请求入参inHospDepositPayReqVO为:{}",inHospDepositPayReqVO);
        // The service decides success or failure and builds the response itself; no exception is
        // caught here.
        BaseResponse<String> baseResponse = inHospitalService.InHospDepositPay(inHospDepositPayReqVO);
        return baseResponse;
    }

    @ApiOperation(value = "获取住院费用清单",notes = "获取住院费用清单")
    @PostMapping("getHospitalOrderItems")
    public BaseResponse<GetIhHospitalOrderItemsResVo> getHospitalOrderItems(@RequestHeader(name = "organId", required = true) String organId,
                                                                            @Valid @RequestBody GetIhHospitalOrderItemsReqVo getHospitalOrderItemsReqVo, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        GetIhHospitalOrderItemsResVo getIhHospitalOrderItemsResVo = null;
        try {
            // The header's organId replaces the body's before the cost list is fetched.
            getHospitalOrderItemsReqVo.setOrganId(organId);
            getIhHospitalOrderItemsResVo = inHospitalService.getIhHospitalOrderItems(getHospitalOrderItemsReqVo);
        } catch (InHospitalException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(getIhHospitalOrderItemsResVo);
    }

    @ApiOperation(value = "获取订单信息",notes = "获取订单信息")
    @GetMapping("/getOrderDetail")
    public BaseResponse<InHospDepositCreateOrderResVO> getOrderDetail(@RequestParam(value = "orderSeq") String orderSeq) {
        InHospDepositCreateOrderResVO inHospDepositCreateOrderResVO = null;
        try {
            // This handler catches every Exception, not just InHospitalException, and returns its
            // message as the error text.
            inHospDepositCreateOrderResVO = inHospitalService.getInHospDepositCreateOrderRes(orderSeq);
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(inHospDepositCreateOrderResVO);
    }
}
