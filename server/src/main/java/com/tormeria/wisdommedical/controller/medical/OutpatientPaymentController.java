/*
 * Serves outpatient billing over REST under /api/v1/outpatient. It covers medical-insurance fee
 * lists, visit lists, prescription pay items, payment history and order details, payment,
 * mini-program order saving, pay-success info and admin refunds. It also exposes HIS-side pay
 * records, guide info and public price queries. Most handlers read organId from a required header.
 * Some write it onto the request object with setOrganId; others pass it to the service as a
 * separate argument. Bean validation errors short-circuit with the first field error message.
 * Error handling differs per handler: some return a fixed message, some return the exception's
 * message, and some let exceptions propagate.
 */
package com.tormeria.wisdommedical.controller.medical;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.api.OutpatientPaymentApi;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.HisClinicFeeYbMasterRes;
import com.tormeria.his.model.chargeitem.GetProjectPriceReq;
import com.tormeria.his.model.chargeitem.GetProjectPriceRes;
import com.tormeria.his.model.outpatient.GetYbAdmissionReq;
import com.tormeria.his.model.outpatient.items.GetAdmissionItems;
import com.tormeria.his.model.outpatient.items.GetPayRecordDetailsItem;
import com.tormeria.his.model.outpatient.items.GetPayRecordsResItems;
import com.tormeria.wisdommedical.config.annotation.RepeatSubmit;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.pojo.dto.GetGuideInfoReqDTO;
import com.tormeria.wisdommedical.pojo.dto.GetPayRecordDetailReqDTO;
import com.tormeria.wisdommedical.pojo.dto.GetPayRecordListReqDTO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetGuideInfoRespVO;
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

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 门诊缴费相关
 *
 */
@RestController
@Api(tags = "门诊缴费api")
@RequestMapping("/api/v1/outpatient")
public class OutpatientPaymentController {

    /**
     * Used to log request parameters, and failures in the handlers that catch them.
     */
    private static final Logger log = LoggerFactory.getLogger(OutpatientPaymentController.class);

    /**
     * Every handler in this controller delegates to this service.
     */
    @Autowired
    private OutpatientPaymentService outpatientPaymentService;

    @Autowired
    OutpatientPaymentApi outpatientPaymentApi;

    /**
     * 查询医保缴费列表
     *
     * @param getYbAdmissionReq 参数实体
     */
    @ApiOperation(value = "查询医保缴费列表", notes = "查询医保缴费列表")
    @PostMapping("getYbAdmission")
    public BaseResponse<HisClinicFeeYbMasterRes> getYbAdmission(@RequestBody GetYbAdmissionReq getYbAdmissionReq,
                                 @RequestHeader(name = "organId",required = true) String organId) throws Exception {
        // The body has no @Valid, so no bean validation runs before the service call. The request
        // is serialized with fastjson only for this log line. The method declares throws
        // Exception, so service failures propagate to Spring.
        log.info("查询医保缴费列表入参->{}", JSON.toJSONString(getYbAdmissionReq));
        // organId travels as its own argument here rather than being set on the request object.
        HisClinicFeeYbMasterRes ybAdmission = outpatientPaymentService.getYbAdmission(getYbAdmissionReq,organId);
        log.info("查询医保缴费列表出参->{}", JSON.toJSONString(ybAdmission));
        return BaseResponse.success(ybAdmission);

    }


    /**
     * 查询缴费列表
     *
     * @param getAdmissionReqVO 参数实体
     */
    @ApiOperation(value = "查询缴费列表", notes = "查询缴费列表")
    @PostMapping("getAdmission")
    public BaseResponse<List<GetAdmissionItems>> getAdmission(@RequestHeader(name = "organId",required = true) String organId,
            @Valid @RequestBody GetAdmissionReqVO getAdmissionReqVO, BindingResult bindingResult) {
        // Returns only the first field error's message. The header value is not consulted on this
        // path.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // Logging happens after validation, so invalid requests are not logged.
        log.info("OutpatientPaymentController.getAdmission->就诊记录查询请求参数getAdmissionReqVO为:{}", getAdmissionReqVO.toString());
        List<GetAdmissionItems> admission = null;
        try {
            // The header organId is written onto the request object before the service reads it.
            getAdmissionReqVO.setOrganId(organId);
            admission = outpatientPaymentService.getAdmission(getAdmissionReqVO);
        } catch (OutpatientPaymentException e) {
            log.info("暂无就诊记录", e);
            return BaseResponse.error("暂无就诊记录");
        } catch (Exception e) {
            log.error("就诊记录查询失败", e);
            return BaseResponse.error("就诊记录查询失败！");
        }

        return BaseResponse.success(admission);
    }


    /**
     * 查询处方缴费详情
     *
     * @param getPayItemReqVO 参数实体
     */
    @ApiOperation(value = "查询处方缴费详情", notes = "查询处方缴费详情")
    @PostMapping("getPayItem")
    public BaseResponse<GetPayItemRespVO> getPayItem(@RequestHeader(name = "organId",required = true) String organId, @Valid @RequestBody GetPayItemReqVO getPayItemReqVO, BindingResult bindingResult) {
        // Validation runs before organId is set, so a rejected request is never modified.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        log.info("getPayItemReqVO为:{}", getPayItemReqVO.toString());
        GetPayItemRespVO getPayItemRespVO = null;
        try {
            // The header organId is copied onto the request object, as in getAdmission.
            getPayItemReqVO.setOrganId(organId);
            getPayItemRespVO = outpatientPaymentService.getPayItem(getPayItemReqVO);
        } catch (Exception e) {
            log.error("门诊缴费详情获取失败{}", e);
            return BaseResponse.error("获取门诊收费项目失败！");
        }
        return BaseResponse.success(getPayItemRespVO);
    }




    /**
     * 门诊缴费历史记录查询
     *
     * @param outpatientPaymentOrderReqVO 参数实体
     */
    @ApiOperation(value = "门诊缴费历史订单", notes = "门诊缴费历史订单")
    @PostMapping("getOutpatientPaymentOrder")
    public BaseResponse<List<OutpatientPaymentOrderRespVO>> getOutpatientPaymentOrder(@RequestHeader(name = "organId",required = true) String organId, @Valid @RequestBody OutpatientPaymentOrderReqVO outpatientPaymentOrderReqVO, BindingResult bindingResult) {
        // Validation failure returns the first field error's message.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        log.info("OutpatientPaymentController.getOutpatientPaymentOrder->门诊缴费历史订单请求参数outpatientPaymentOrderReqVO为:{}", outpatientPaymentOrderReqVO.toString());
        List<OutpatientPaymentOrderRespVO> outpatientPaymentOrder = null;
        try {
            // organId comes from the header, as in the other paying-side handlers.
            outpatientPaymentOrderReqVO.setOrganId(organId);
            outpatientPaymentOrder = outpatientPaymentService.getOutpatientPaymentOrder(outpatientPaymentOrderReqVO);

        } catch (OutpatientPaymentException e) {
            return BaseResponse.error(e.getMessage());
        }

        return BaseResponse.success(outpatientPaymentOrder);
    }

    /**
     * 门诊缴费订单详情
     *
     * @param outpatientPaymentOrderDetailReqVO 参数实体
     */
    @ApiOperation(value = "门诊缴费订单详情", notes = "门诊缴费订单详情")
    @PostMapping("getOutpatientPaymentOrderDetail")
    public BaseResponse<OutpatientPaymentOrderDetailRespVO> getOutpatientPaymentOrderDetail(@Valid @RequestBody OutpatientPaymentOrderDetailReqVO outpatientPaymentOrderDetailReqVO, BindingResult bindingResult) {
        // This handler takes no organId header. The validated request goes to the service as
        // received.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The request is serialized with fastjson for the log rather than with its toString.
        log.info("OutpatientPaymentController.getOutpatientPaymentOrderDetail->门诊缴费订单详情请求参数outpatientPaymentOrderDetailReqVO为:{}", JSONObject.toJSONString(outpatientPaymentOrderDetailReqVO));
        OutpatientPaymentOrderDetailRespVO outpatientPaymentOrderDetailRespVO = null;
        try {

            outpatientPaymentOrderDetailRespVO = outpatientPaymentService.getOutpatientSucssessDetail(outpatientPaymentOrderDetailReqVO);
        } catch (Exception e) {
            log.error("获取缴费订单详情失败->{}", e);
            return BaseResponse.error("门诊缴费订单详情查询失败！");
        }

        return BaseResponse.success(outpatientPaymentOrderDetailRespVO);
    }


    /**
     * 门诊缴费支付
     *
     * @param outpatientPaymentReqVO 参数实体
     */
    @ApiOperation(value = "门诊缴费支付", notes = "门诊缴费支付")
    @PostMapping("outpatientPayment")
    @RepeatSubmit
    public BaseResponse<String> outpatientPayment(@RequestHeader(name = "organId",required = true) String organId, @Valid @RequestBody OutpatientPaymentReqVO outpatientPaymentReqVO, BindingResult bindingResult) {
        // The request is validated here in the method body, and rejected requests return before
        // organId is set or anything is logged.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        log.info("OutpatientPaymentController.outpatientPayment->门诊缴费支付请求参数outpatientPaymentReqVO为:{}", outpatientPaymentReqVO.toString());
        BaseResponse<String> baseResponse = null;
        try {
            outpatientPaymentReqVO.setOrganId(organId);
            // The service returns the full BaseResponse, so it decides whether payment succeeded.
            // This method only converts OutpatientPaymentException into an error.
            baseResponse = outpatientPaymentService.outpatientPayment(outpatientPaymentReqVO);
        } catch (OutpatientPaymentException e) {
            return BaseResponse.error(e.getMessage());
        }
        return baseResponse;
    }

    /**
     * 小程序下门诊订单
     */
    @ApiOperation("小程序下门诊订单")
    @PostMapping("/saveOutPatientOrder")
    @RepeatSubmit
    public BaseResponse saveOutPatientOrder(@RequestHeader(name = "organId",required = true) String organId,@RequestBody OutpatientPaymentReqVO outpatientPaymentReqVO){
        // This handler has no @Valid or BindingResult, so the body reaches the service unvalidated
        // apart from the header organId. It also has no try/catch, so exceptions propagate. It
        // shares OutpatientPaymentReqVO with outpatientPayment.
        outpatientPaymentReqVO.setOrganId(organId);
        return outpatientPaymentService.saveOutPatientOrder(outpatientPaymentReqVO);
    }

    /**
     * 获取门诊缴费成功订单信息
     *
     * @param outPatientId 参数实体
     */
    @ApiOperation(value = "获取门诊缴费成功订单信息", notes = "获取门诊缴费成功订单信息")
    @GetMapping("getPaySuccessInfo")
    public BaseResponse<PaySuccessInfoRespVO> getPaySuccessInfo(String outPatientId) {
        // outPatientId has no @RequestParam, so Spring treats it as optional and passes null when
        // it is absent. commons-lang isEmpty rejects null and "" but not whitespace. A value of "
        // " passes this check and reaches the service.
        if (StringUtils.isEmpty(outPatientId)) {
            return BaseResponse.error("outPatientId不能为空");
        }

        log.info("OutpatientPaymentController.getPaySuccessInfo->获取门诊缴费成功订单信息请求参数outPatientId为:{}", outPatientId);
        PaySuccessInfoRespVO paySuccessInfo = null;
        try {
            // Only OutpatientPaymentException is caught, and it always yields the same fixed
            // message.
            paySuccessInfo = outpatientPaymentService.getPaySuccessInfo(outPatientId);
        } catch (OutpatientPaymentException e) {
            return BaseResponse.error("获取门诊缴费成功订单信息失败");
        }

        return BaseResponse.success(paySuccessInfo);
    }


    /**
     * 管理员端退款,包括当日挂号和预约挂号
     *
     * @param outPatientId 参数实体
     */
    @ApiOperation(value = "管理员端退款,包括当日挂号和预约挂号", notes = "管理员端退款")
    @GetMapping("outPatientRefund")
    public BaseResponse<String> outPatientRefund(String outPatientId) {
        // isBlank also rejects whitespace-only ids. "  " returns the error here, unlike in
        // getPaySuccessInfo.
        if (StringUtils.isBlank(outPatientId)) {
            return BaseResponse.error("sysAppointmentId不能为空");
        }
        // The service builds the refund response, so its success or error is passed through
        // unchanged.
        BaseResponse<String> baseResponse=outpatientPaymentService.outPatientRefund(outPatientId);
        return baseResponse;
    }

    @ApiOperation(value = "查询缴费记录(his)", notes = "查询缴费记录(his)")
    @PostMapping("getPayRecordList")
    public BaseResponse<List<GetPayRecordsResItems>> getPayRecordList(@RequestHeader(name = "organId",required = true) String organId,@Validated @RequestBody GetPayRecordListReqDTO getPayRecordListReqDTO, BindingResult bindingResult){
        if (bindingResult.hasErrors()){
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // Whatever list the service returns, including an empty one, is wrapped as success.
        List<GetPayRecordsResItems> payRecordList=outpatientPaymentService.getPayRecordList(getPayRecordListReqDTO,organId);
        return BaseResponse.success(payRecordList);
    }

    @ApiOperation(value = "查询缴费记录详情(his)", notes = "查询缴费记录详情(his)")
    @PostMapping("getPayRecordDetail")
    public BaseResponse<List<GetPayRecordDetailsItem>> getPayRecordDetail(@RequestHeader(name = "organId",required = true) String organId,@Validated @RequestBody GetPayRecordDetailReqDTO getPayRecordDetailReqDTO, BindingResult bindingResult){
        if (bindingResult.hasErrors()){
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // organId is passed as its own argument next to the detail request.
        List<GetPayRecordDetailsItem> payRecordDetail=outpatientPaymentService.getPayRecordDetail(getPayRecordDetailReqDTO,organId);
        return BaseResponse.success(payRecordDetail);
    }



    @ApiOperation(value = "查询导诊信息(his)", notes = "查询导诊信息(his)")
    @PostMapping("getGuideInfo")
    public BaseResponse<GetGuideInfoRespVO> getGuideInfo(@RequestHeader(name = "organId",required = true) String organId,@Validated @RequestBody GetGuideInfoReqDTO getGuideInfoReqDTO, BindingResult bindingResult){
        // Only the first field error message is returned.
        if (bindingResult.hasErrors()){
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // Service exceptions propagate out of this method uncaught.
        GetGuideInfoRespVO guideInfo=outpatientPaymentService.getGuideInfo(getGuideInfoReqDTO,organId);
        return BaseResponse.success(guideInfo);
    }

    @ApiOperation(value = "获取项目价格公示(his)", notes = "获取项目价格公示(his)")
    @PostMapping("getPublicProjectPrice")
    public BaseResponse<GetProjectPriceRes> getPublicProjectPrice(@RequestHeader(name = "organId",required = true) String organId,@Validated @RequestBody GetProjectPriceReq getProjectPriceReq, BindingResult bindingResult){
        // Validation failures return before the price query runs.
        if (bindingResult.hasErrors()){
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The HIS price response is wrapped as success without further checks.
        GetProjectPriceRes getProjectPriceRes=outpatientPaymentService.getPublicProjectPrice(getProjectPriceReq,organId);
        return BaseResponse.success(getProjectPriceRes);
    }
}
