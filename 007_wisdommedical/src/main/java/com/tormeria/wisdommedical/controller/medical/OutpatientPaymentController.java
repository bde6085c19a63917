/*
 * Serves outpatient billing under /api/v1/outpatient: visit lists, payable items, order history
 * and detail, regular and medical-insurance payment, paid-order lookup, admin refund, and
 * encryption of a content string. Most POST handlers follow one path: return the first validation
 * message if binding failed, log the request, call OutpatientPaymentService, and wrap the result
 * in BaseResponse.success. Each handler catches a different set of exceptions, so some failures
 * escape to Spring. The payment and refund handlers return the service's own BaseResponse without
 * wrapping it.
 */
package com.tormeria.wisdommedical.controller.medical;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetPayItemRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderDetailRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PaySuccessInfoRespVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetPayItemReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentReqVO;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.util.EncryptUtils;

import his.pojo.vo.outpatient.items.GetAdmissionItems;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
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

/**@Description 门诊缴费单接口*/
@RestController
@Api(tags = "门诊缴费api")
@RequestMapping("/api/v1/outpatient")
public class OutpatientPaymentController {
    private static final Logger log = LoggerFactory.getLogger(OutpatientPaymentController.class);

    @Autowired
    private OutpatientPaymentService outpatientPaymentService;

    @ApiOperation(value = "查询缴费列表", notes = "查询缴费列表")
    @PostMapping(value = "getAdmission")
    public BaseResponse<List<GetAdmissionItems>> getAdmission(@Valid @RequestBody GetAdmissionReqVO getAdmissionReqVO, BindingResult bindingResult) {
        // Because BindingResult follows the @Valid parameter, Spring hands validation errors here
        // instead of throwing. getFieldError gives only the first field error, so one message
        // reaches the client even when several fields fail.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        log.info("OutpatientPaymentController.getAdmission->就诊记录查询请求参数getAdmissionReqVO为:{}", getAdmissionReqVO.toString());
        List<GetAdmissionItems> admission = null;
        try {
            // OutpatientPaymentException is read as "no visit records" and logged at info level.
            // Any other exception is logged as an error with its own message, so callers can tell
            // the two cases apart only by the message text.
            admission = outpatientPaymentService.getAdmission(getAdmissionReqVO);
        } catch (OutpatientPaymentException e) {
            log.info("暂无就诊记录", e);
            return BaseResponse.error("暂无就诊记录");
        } catch (Exception e) {
            log.error("就诊记录查询失败", e);
            return BaseResponse.error("就诊记录查询失败！");
        }
        // If the service returns null, that null is wrapped in a success response as is.
        return BaseResponse.success(admission);
    }

    @ApiOperation(value = "查询处方缴费详情", notes = "查询处方缴费详情")
    @PostMapping(value = "getPayItem")
    public BaseResponse<GetPayItemRespVO> getPayItem(@Valid @RequestBody GetPayItemReqVO getPayItemReqVO, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        log.info("OutpatientPaymentController.getPayItem->获取门诊收费项目请求参数getPayItemReqVO为:{}", getPayItemReqVO.toString());
        GetPayItemRespVO getPayItemRespVO = null;
        try {
            // Every exception, checked or not, becomes the same fixed failure message, and the
            // service's own message is not passed on.
            getPayItemRespVO = outpatientPaymentService.getPayItem(getPayItemReqVO);
        } catch (Exception e) {
            log.error("门诊缴费详情获取失败{}", e);
            return BaseResponse.error("获取门诊收费项目失败！");
        }
        return BaseResponse.success(getPayItemRespVO);
    }

    @ApiOperation(value = "门诊缴费历史订单", notes = "门诊缴费历史订单")
    @PostMapping(value = "getOutpatientPaymentOrder")
    public BaseResponse<List<OutpatientPaymentOrderRespVO>> getOutpatientPaymentOrder(@Valid @RequestBody OutpatientPaymentOrderReqVO outpatientPaymentOrderReqVO, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        log.info("OutpatientPaymentController.getOutpatientPaymentOrder->门诊缴费历史订单请求参数outpatientPaymentOrderReqVO为:{}", outpatientPaymentOrderReqVO.toString());
        List<OutpatientPaymentOrderRespVO> outpatientPaymentOrder = null;
        try {
            // Only OutpatientPaymentException is caught, and its message goes to the client. Other
            // runtime exceptions propagate out of the handler.
            outpatientPaymentOrder = outpatientPaymentService.getOutpatientPaymentOrder(outpatientPaymentOrderReqVO);
        } catch (OutpatientPaymentException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(outpatientPaymentOrder);
    }

    @ApiOperation(value = "门诊缴费订单详情", notes = "门诊缴费订单详情")
    @PostMapping("getOutpatientPaymentOrderDetail")
    public BaseResponse<OutpatientPaymentOrderDetailRespVO> getOutpatientPaymentOrderDetail(@Valid @RequestBody OutpatientPaymentOrderDetailReqVO outpatientPaymentOrderDetailReqVO, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        log.info("OutpatientPaymentController.getOutpatientPaymentOrderDetail->门诊缴费订单详情请求参数outpatientPaymentOrderDetailReqVO为:{}", outpatientPaymentOrderDetailReqVO.toString());
        OutpatientPaymentOrderDetailRespVO outpatientPaymentOrderDetailRespVO = null;
        try {
            // Each exception is logged and then collapsed into one generic error response.
            outpatientPaymentOrderDetailRespVO = outpatientPaymentService.getOutpatientSucssessDetail(outpatientPaymentOrderDetailReqVO);
        } catch (Exception e) {
            log.error("获取缴费订单详情失败->{}", e);
            return BaseResponse.error("门诊缴费订单详情查询失败！");
        }
        return BaseResponse.success(outpatientPaymentOrderDetailRespVO);
    }


    @ApiOperation(value = "门诊缴费支付", notes = "门诊缴费支付")
    @PostMapping("outpatientPayment")
    public BaseResponse<String> outpatientPayment(@Valid @RequestBody OutpatientPaymentReqVO outpatientPaymentReqVO, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        log.info("OutpatientPaymentController.outpatientPayment->门诊缴费支付请求参数outpatientPaymentReqVO为:{}",outpatientPaymentReqVO.toString());
        BaseResponse<String> baseResponse = null;
        try {
            // The service already builds the BaseResponse, so it is returned unwrapped. Only
            // OutpatientPaymentException is converted, using its message.
            baseResponse = outpatientPaymentService.outpatientPayment(outpatientPaymentReqVO);
        } catch (OutpatientPaymentException e) {
            return BaseResponse.error(e.getMessage());
        }
        return baseResponse;
    }

    @ApiOperation(value = "获取门诊缴费成功订单信息", notes = "获取门诊缴费成功订单信息")
    @GetMapping("getPaySuccessInfo")
    public BaseResponse<PaySuccessInfoRespVO> getPaySuccessInfo(String  outPatientId) {
        // isEmpty rejects null and "", but a whitespace-only id such as " " passes through to the
        // service. The refund handler's isBlank rejects that case.
        if (StringUtils.isEmpty(outPatientId)) {
            return BaseResponse.error("outPatientId不能为空");
        }
        log.info("OutpatientPaymentController.getPaySuccessInfo->获取门诊缴费成功订单信息请求参数outPatientId为:{}",outPatientId);
        PaySuccessInfoRespVO paySuccessInfo = null;
        try {
            paySuccessInfo = outpatientPaymentService.getPaySuccessInfo(outPatientId);
        } catch (OutpatientPaymentException e) {
            // The exception is neither logged nor its message returned; the caller gets a fixed
            // message.
            return BaseResponse.error("获取门诊缴费成功订单信息失败");
        }
        return BaseResponse.success(paySuccessInfo);
    }


    @ApiOperation(value = "管理员端退款,包括当日挂号和预约挂号", notes = "管理员端退款")
    @GetMapping(value = "outPatientRefund")
    public BaseResponse<String> outPatientRefund(String outPatientId) {
        // isBlank rejects null, empty and whitespace-only ids before the service is called.
        if (StringUtils.isBlank(outPatientId)) {
            return BaseResponse.error("sysAppointmentId不能为空");
        }
        // There is no try/catch and no request log. Whatever the service throws propagates, and
        // its BaseResponse is returned unchanged.
        BaseResponse<String> baseResponse =outpatientPaymentService.outPatientRefund(outPatientId);
        return baseResponse;
    }


    @GetMapping("getSmEncryption")
    @ApiOperation(value = "支付宝参数加密", notes = "门诊扫码缴费支付宝参数加密")
    public FrontResponse<String> getSmEncryption(@RequestParam("content") String content){
        // The result of EncryptUtils.tet is returned as the data, with an empty message, in a
        // FrontResponse rather than the BaseResponse used by the other handlers.
        String sm4 = EncryptUtils.tet(content);
        return FrontResponse.success("",sm4);
    }



    @ApiOperation(value = "门诊缴费支付医保支付", notes = "门诊缴费支付医保支付")
    @PostMapping("outpatientPaymentByYb")
    public BaseResponse<String> outpatientPaymentByYb(@Valid @RequestBody OutpatientPaymentReqVO outpatientPaymentReqVO, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // Same flow and log prefix as outpatientPayment, but it delegates to the service's
        // medical-insurance payment method, and only OutpatientPaymentException is turned into an
        // error response.
        log.info("OutpatientPaymentController.outpatientPayment->医保门诊缴费支付请求参数outpatientPaymentReqVO为:{}",outpatientPaymentReqVO.toString());
        BaseResponse<String> baseResponse = null;
        try {
            baseResponse = outpatientPaymentService.outpatientPaymentByYb(outpatientPaymentReqVO);
        } catch (OutpatientPaymentException e) {
            return BaseResponse.error(e.getMessage());
        }
        return baseResponse;

    }



}
