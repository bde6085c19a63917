/*
 * Exposes the outpatient fee endpoints under /api/v1/outpatient: visit records, payable items and
 * their details, order history and order detail, payment, paid-order info, an admin refund and the
 * pay items after a nucleic-acid registration. Every handler makes one call to
 * OutpatientPaymentService, and the handlers use two response styles. The FrontResponse handlers
 * return the service result as is, and getAdmission and getPayItem log failures and rethrow them
 * as RuntimeException. The BaseResponse handlers first check the bound input, then log the request
 * and turn caught service exceptions into BaseResponse.error. Some handlers return the exception
 * message to the client, while others return a fixed text. Three handlers carry the
 * DisableAuthConfig annotation.
 */
package com.tormeria.wisdommedical.controller.medical;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.pojo.vo.ReponseCostDetailVo;
import com.tormeria.wisdommedical.pojo.vo.ReponseFeeDetailRecordVo;
import com.tormeria.wisdommedical.pojo.vo.ReponseFeeRegVo;
import com.tormeria.wisdommedical.pojo.vo.RequestCardNoDateVo;
import com.tormeria.wisdommedical.pojo.vo.RequestCardNoVo;
import com.tormeria.wisdommedical.pojo.vo.RequestCostDetailVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetPayItemRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderDetailRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PaySuccessInfoRespVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentReqVO;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;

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
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * @desc   门诊缴费
 */
@RestController
@Api(tags = "门诊缴费api")
@ApiIgnore
@RequestMapping("/api/v1/outpatient")
public class OutpatientPaymentController {
    /**
     * The logger records request parameters before the BaseResponse calls and records failures in
     * the FrontResponse handlers.
     */
    private static final Logger log = LoggerFactory.getLogger(OutpatientPaymentController.class);

    /**
     * The injected service is the only state in the controller, and every endpoint delegates to
     * it.
     */
    @Autowired
    private OutpatientPaymentService outpatientPaymentService;



    @ApiOperation(value = "就诊记录查询", notes = "就诊记录查询")
    @GetMapping("getAdmission")
    public FrontResponse<ReponseFeeDetailRecordVo> getAdmission(@RequestBody RequestCardNoDateVo requestCardNoDateVo) {
        // Any Exception from the service is logged and rethrown wrapped in a RuntimeException with
        // the original as its cause. The client therefore never gets a FrontResponse from this
        // handler when the call fails.
        FrontResponse<ReponseFeeDetailRecordVo> getAdmissionRespVO = null;
        try {
            getAdmissionRespVO = outpatientPaymentService.getAdmission(requestCardNoDateVo);
        } catch (Exception e) {
            log.error("OutpatientPaymentController.getAdmission->就诊记录查询失败", e);
            throw new RuntimeException(e);
        }
        return getAdmissionRespVO;
    }

    /**
     * The same DisableAuthConfig annotation also marks queryPaymentDetails and outpatientPayment.
     */
    @DisableAuthConfig
    @ApiOperation(value = "获取门诊收费项目", notes = "获取门诊收费项目")
    @PostMapping("getPayItem")
    public FrontResponse<ReponseFeeRegVo>  getPayItem(@RequestBody RequestCardNoVo param){
        FrontResponse<ReponseFeeRegVo> frontResponse = null;
        // Only OutpatientPaymentException is logged and wrapped. Other runtime exceptions
        // propagate unwrapped and unlogged.
        try {
            frontResponse = outpatientPaymentService.getPayItem(param);
        } catch (OutpatientPaymentException e){
            log.error("OutpatientPaymentController.getPayItem->获取门诊收费项目失败", e);
            throw new RuntimeException(e);
        }
        return frontResponse;
    }

    @DisableAuthConfig
    @ApiOperation(value = "获取门诊收费项目详情", notes = "获取门诊收费项目详情")
    @PostMapping("getPayItem/details")
    public FrontResponse<ReponseCostDetailVo>  queryPaymentDetails(@RequestBody RequestCostDetailVo param){
        // There is no validation and no exception handling here. The service's FrontResponse is
        // returned unchanged, and any exception passes straight through.
        return outpatientPaymentService.queryPaymentDetails(param);
    }

    @ApiOperation(value = "门诊缴费历史订单", notes = "门诊缴费历史订单")
    @PostMapping("getOutpatientPaymentOrder")
    public BaseResponse<List<OutpatientPaymentOrderRespVO>> getOutpatientPaymentOrder (@Valid @RequestBody OutpatientPaymentOrderReqVO outpatientPaymentOrderReqVO, BindingResult bindingResult) {
        // A BindingResult follows the @Valid body, so constraint failures arrive here instead of
        // being thrown. The first field error's message becomes the response.
        if (bindingResult.hasErrors()){
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // toString is called explicitly, so the request object's own string form is what gets
        // logged.
        log.info("OutpatientPaymentController.getOutpatientPaymentOrder->门诊缴费历史订单请求参数outpatientPaymentOrderReqVO为:{}", outpatientPaymentOrderReqVO.toString());
        List<OutpatientPaymentOrderRespVO> outpatientPaymentOrder = null;
        try {
            outpatientPaymentOrder = outpatientPaymentService.getOutpatientPaymentOrder(outpatientPaymentOrderReqVO);
        } catch (OutpatientPaymentException e) {
            // The client receives the service exception's own message.
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(outpatientPaymentOrder);
    }


    @ApiOperation(value = "门诊缴费订单详情", notes = "门诊缴费订单详情")
    @PostMapping("getOutpatientPaymentOrderDetail")
    public BaseResponse<OutpatientPaymentOrderDetailRespVO> getOutpatientPaymentOrderDetail (@Valid @RequestBody OutpatientPaymentOrderDetailReqVO outpatientPaymentOrderDetailReqVO, BindingResult bindingResult){
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        log.info("OutpatientPaymentController.getOutpatientPaymentOrderDetail->门诊缴费订单详情请求参数outpatientPaymentOrderDetailReqVO为:{}", outpatientPaymentOrderDetailReqVO.toString());
        OutpatientPaymentOrderDetailRespVO outpatientPaymentOrderDetailRespVO = null;
        try {
            outpatientPaymentOrderDetailRespVO = outpatientPaymentService.getOutpatientSucssessDetail(outpatientPaymentOrderDetailReqVO);
        } catch (OutpatientPaymentException e) {
            // Unlike the order-history handler, this one returns a fixed message, and the
            // exception is neither logged nor sent to the client.
            return BaseResponse.error("门诊缴费订单详情查询失败！");
        }
        return BaseResponse.success(outpatientPaymentOrderDetailRespVO);
    }


    @DisableAuthConfig
    @ApiOperation(value = "门诊缴费支付", notes = "门诊缴费支付")
    @PostMapping("outpatientPayment")
    public BaseResponse<String> outpatientPayment(@Valid  @RequestBody OutpatientPaymentReqVO outpatientPaymentReqVO, BindingResult bindingResult) {
        if (bindingResult.hasErrors()){
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        log.info("OutpatientPaymentController.outpatientPayment->门诊缴费支付请求参数outpatientPaymentReqVO为:{}", outpatientPaymentReqVO.toString());
        BaseResponse<String> baseResponse = null;
        try {
            // The service builds the final BaseResponse. Only OutpatientPaymentException is turned
            // into an error here, with its message.
            baseResponse = outpatientPaymentService.outpatientPayment(outpatientPaymentReqVO);
        } catch (OutpatientPaymentException e) {
            return BaseResponse.error(e.getMessage());
        }
        return baseResponse;
    }

    @ApiOperation(value = "获取门诊缴费成功订单信息", notes = "获取门诊缴费成功订单信息")
    @GetMapping("getPaySuccessInfo")
    public BaseResponse<PaySuccessInfoRespVO> getPaySuccessInfo (String outPatientId){
        // The commons-lang isEmpty rejects null and "" but accepts whitespace. For example, " "
        // reaches the service here, whereas outPatientRefund uses isBlank and would reject it.
        if (StringUtils.isEmpty(outPatientId)){
            return BaseResponse.error("outPatientId不能为空");
        }
        log.info("OutpatientPaymentController.getPaySuccessInfo->获取门诊缴费成功订单信息请求参数outPatientId为:{}",outPatientId);
        PaySuccessInfoRespVO paySuccessInfo = null;
        try {
            paySuccessInfo = outpatientPaymentService.getPaySuccessInfo(outPatientId);
        } catch (OutpatientPaymentException e) {
            // The handler returns a fixed failure text and does not pass on the exception detail.
            return BaseResponse.error("获取门诊缴费成功订单信息失败");
        }
        return BaseResponse.success(paySuccessInfo);
    }

    @ApiOperation(value = "管理员端退款,包括当日挂号和预约挂号", notes = "管理员端退款")
    @GetMapping("outPatientRefund")
    public BaseResponse<String> outPatientRefund (String outPatientId){
        // isBlank rejects null, empty and whitespace-only ids before the service is called.
        if (StringUtils.isBlank(outPatientId)){
            return BaseResponse.error("sysAppointmentId不能为空");
        }
        // The service's BaseResponse is returned unchanged, and this handler catches no exception.
        BaseResponse<String> baseResponse = outpatientPaymentService.outPatientRefund(outPatientId);
        return baseResponse;
    }

    @ApiOperation(value = "获取核酸挂号后的缴费详情", notes = "获取核酸挂号后的缴费详情")
    @PostMapping("getNucleicPayItem")
    public BaseResponse<GetPayItemRespVO> getNucleicPayItem(@Valid @RequestBody GetAdmissionReqVO getAdmissionReqVO,BindingResult bindingResult){
        if (bindingResult.hasErrors()){
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        log.info("OutpatientPaymentController.getNucleicPayItem->获取核酸挂号后的缴费详情getAdmissionReqVO为:{}", getAdmissionReqVO.toString());

        // This check uses Spring's StringUtils.isEmpty(Object), which is true for null or "". It
        // runs after bean validation, so it catches a missing appointmentId even when the request
        // object passes validation.
        if (org.springframework.util.StringUtils.isEmpty(getAdmissionReqVO.getAppointmentId())){
            return BaseResponse.error("appointmentId不能为空");
        }
        GetPayItemRespVO getPayItemRespVO = null;
        try {
            // Every Exception from the service is caught. The response then depends only on the
            // request's deptCode, not on what failed.
            getPayItemRespVO = outpatientPaymentService.getNucleicPayItem(getAdmissionReqVO);
        } catch (Exception e) {
            // department "125" gets an empty success instead of an error
            if (!"125".equals(getAdmissionReqVO.getDeptCode())){
                return BaseResponse.error("获取核酸挂号后的缴费详情失败！");
            } else {
                // The no-argument success() is used here, so no GetPayItemRespVO is supplied to
                // the response.
                return BaseResponse.success();
            }
        }
        // This line is reached only when the service returned normally, and it wraps that result,
        // null included.
        return BaseResponse.success(getPayItemRespVO);
    }

}
