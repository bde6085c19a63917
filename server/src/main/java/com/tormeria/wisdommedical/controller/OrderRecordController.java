/*
 * Exposes order-management HTTP endpoints that bind query or JSON parameters and hand each request
 * to OrderService, which does all the order work. The two list endpoints and the refund check
 * share one flow: validation field errors end the request with an error response, service
 * exceptions become an error response carrying the exception message, and otherwise the service
 * result is wrapped as success. The detail endpoint checks only for a missing or empty id, and the
 * download endpoint passes its body straight to the service.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.CheckOrderReqVo;
import com.tormeria.wisdommedical.pojo.vo.CheckOrderResVo;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordPageResult;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordReqVo;
import com.tormeria.wisdommedical.pojo.vo.OutPatientOrderRecordPageResult;
import com.tormeria.wisdommedical.pojo.vo.OutPatientOrderRecordVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.DowOutPatientOrderReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutPatientOrderRecordReqVo;
import com.tormeria.wisdommedical.service.OrderService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName: OrderRecordController.java
 */
@RestController
@Api(tags = "订单业务api")
@RequestMapping("/api/v1/order")
public class OrderRecordController {
    private static final Logger log = LoggerFactory.getLogger(OrderRecordController.class);

    /**
     * Spring injects this single service instance, and every handler below calls it.
     */
    @Autowired
    private OrderService orderService;

    @ApiOperation(value = "分页获取管理端订单列表",notes = "分页获取管理端订单列表")
    @GetMapping("/getAppointmentOrderList")
    public BaseResponse<OrderRecordPageResult> getAppointmentOrderList(@Valid OrderRecordReqVo orderRecordReqVo,
                                                                       BindingResult bindingResult){
        // BindingResult must be declared directly after the @Valid parameter, so Spring passes
        // constraint violations in here instead of rejecting the request. Only field errors are
        // checked, and only the first one's default message reaches the caller.
        if(bindingResult.hasFieldErrors()){
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The null start value is never returned, because the catch block returns early.
        OrderRecordPageResult pageResult = null;
        try {
            pageResult = orderService.getAppointmentOrderList(orderRecordReqVo);
        }catch (Exception e){
            // Any failure, checked or unchecked, is reported inside a BaseResponse with the
            // exception's message, so the caller gets an error payload rather than an HTTP error
            // status.
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(pageResult);
    }

    @ApiOperation(value = "检查订单是否可退款",notes = "检查订单是否可退款")
    @GetMapping("/checkOrderWhetherRefund")
    public BaseResponse<CheckOrderResVo> checkOrderWhetherRefund(@Valid CheckOrderReqVo checkOrderReqVo,
                                                                 BindingResult bindingResult){
        if(bindingResult.hasFieldErrors()){
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        CheckOrderResVo checkOrderResVo = null;
        try {
            // The controller does not decide refundability itself; it passes on whatever the
            // service computes from the request.
            checkOrderResVo = orderService.checkAppointmentOrderWhetherRefund(checkOrderReqVo);
        }catch (Exception e){
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(checkOrderResVo);
    }

    @ApiOperation(value = "门诊缴费分页获取管理端订单列表",notes = "门诊缴费分页获取管理端订单列表")
    @GetMapping("/getOutPatientOrderList")
    public BaseResponse<OutPatientOrderRecordPageResult> getOutPatientOrderList(@Valid OutPatientOrderRecordReqVo orderRecordReqVo,
                                                                                BindingResult bindingResult){
        if(bindingResult.hasFieldErrors()){
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        OutPatientOrderRecordPageResult pageResult = null;
        try {
            pageResult = orderService.getOutPatientOrderList(orderRecordReqVo);
        }catch (Exception e){
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(pageResult);
    }

    @ApiOperation(value = "门诊缴费详情列表",notes = "门诊缴费详情列表")
    @GetMapping("/getOutPatientOrderListDetail")
    public BaseResponse<OutPatientOrderRecordVo> getOutPatientOrderListDetail(@RequestParam String outPatientId){
        // A present but empty value, such as outPatientId= with nothing after it, reaches this
        // check and gets the "parameter must not be empty" error.
        if(null == outPatientId || "".equals(outPatientId)){
            return BaseResponse.error("参数不能为空");
        }
        // There is no try/catch here, so exceptions from this service call propagate to Spring's
        // exception handling.
        OutPatientOrderRecordVo outPatientOrderRecordVo = orderService.getOutPatientOrderDetail(outPatientId);
        return BaseResponse.success(outPatientOrderRecordVo);
    }
    @ApiOperation(value = "下载门诊缴费管理端订单列表",notes = "下载门诊缴费管理端订单列表")
    @PostMapping("/dowOutPatientOrderList")
    public void dowOutPatientOrderList(@RequestBody DowOutPatientOrderReqVo dowOutPatientOrderReqVo){
        // The body is bound from JSON with no @Valid, so no bean validation runs, and the handler
        // returns no value to the caller.
        orderService.dowOutPatientOrderList(dowOutPatientOrderReqVo);
    }
}
