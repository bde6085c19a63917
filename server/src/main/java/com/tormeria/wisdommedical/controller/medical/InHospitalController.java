/*
 * Serves the inpatient deposit workflow over REST under /api/v1/inHospital. It lists the deposit
 * amounts a patient can choose, returns admission records, recharge details and cost items,
 * creates and pays deposit orders, and looks up a created order again by its sequence number. Each
 * handler checks its input first, with a blank check or bean validation reported through
 * BindingResult, then calls InHospitalService and wraps the result in BaseResponse. Most handlers
 * catch InHospitalException and return its message as an error response. The payment handler
 * instead returns the service's own BaseResponse. The injected service is the only shared state.
 */
package com.tormeria.wisdommedical.controller.medical;

import com.tormeria.framework.response.BaseResponse;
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

import com.tormeria.his.pojo.vo.hospitalization.items.GetInpAdmissionResItems;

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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "住院业务api")
@RequestMapping(value = "/api/v1/inHospital")
public class InHospitalController {

    /**
     * Only inHospDepositPay writes to this logger.
     */
    private static final Logger log = LoggerFactory.getLogger(InHospitalController.class);

    /**
     * Every handler delegates to this service, which Spring injects.
     */
    @Autowired
    private InHospitalService inHospitalService;

    /**
     * 住院预交金可选金额列表
     *
     * @param hospitalCode
     * @return
     */
    @ApiOperation(value = "住院预交金可选金额列表", notes = "住院预交金可选金额列表")
    @GetMapping(value = "/getMoneysList")
    public BaseResponse<List<String>> getMoneysList(@RequestParam("hospitalCode")String hospitalCode) {
        // isBlank rejects null, empty and whitespace-only codes. A code of "  " gets the error
        // here without reaching the service. A missing parameter fails earlier, because
        // @RequestParam is required by default.
        if (StringUtils.isBlank(hospitalCode)) {
            return BaseResponse.error("请传入正确的医院编码！");
        }
        // The service's list is returned unchanged as the success payload.
        return BaseResponse.success(inHospitalService.getMoneyList(hospitalCode));
    }

    /**
     * 获取住院就诊记录
     *
     * @param getInpAdmissionReqVO
     * @return
     */
    @ApiOperation(value = "获取住院就诊记录", notes = "获取住院就诊记录")
    @PostMapping(value = "getInpAdmissionList")
    public BaseResponse<List<GetInpAdmissionResItems>> getInpAdmissionList(@Valid @RequestBody GetInpAdmissionReqVO getInpAdmissionReqVO,
                                                                           BindingResult bindingResult) {
        // A BindingResult parameter placed directly after the @Valid body makes Spring record
        // validation failures here instead of throwing. Only the first field error's default
        // message is sent back.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        List<GetInpAdmissionResItems> inpAdmissionList = null;
        try {
            inpAdmissionList = inHospitalService.getInpAdmissionItems(getInpAdmissionReqVO);
        } catch (InHospitalException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(inpAdmissionList);
    }


    /**
     * 获取住院预交金明细
     *
     * @param inHospitalRechargeDetailReqVO
     * @return
     */
    @ApiOperation(value = "获取住院预交金明细", notes = "获取住院预交金明细")
    @PostMapping(value = "getInHospRechargeDetail")
    public BaseResponse<InHospitalRechargeDetailResVO> getInHospRechargeDetail(@Valid @RequestBody InHospitalRechargeDetailReqVO inHospitalRechargeDetailReqVO, BindingResult bindingResult) {
        // The same validation pattern applies: the first field error message is returned and the
        // service is never called.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        InHospitalRechargeDetailResVO rechargeDetailResVO = null;
        try {
            rechargeDetailResVO = inHospitalService.getRechargeDetail(inHospitalRechargeDetailReqVO);
        } catch (InHospitalException e) {
            // The exception's own message becomes the client-facing error text.
            return BaseResponse.error(e.getMessage());
        }

        return BaseResponse.success(rechargeDetailResVO);
    }


    @ApiOperation(value = "住院预交金创建订单", notes = "住院预交金创建订单")
    @PostMapping(value = "inHospDepositCreateOrder")
    public BaseResponse<InHospDepositCreateOrderResVO> inHospDepositCreateOrder(@Valid @RequestBody InHospDepositCreateOrderReqVO inHospDepositCreateOrderReqVO, BindingResult bindingResult) {
        // Validation failures stop the request before any order is created.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        InHospDepositCreateOrderResVO inHospDepositCreateOrderResVO = null;
        try {
            // The response type produced here is the same one getOrderDetail returns for a given
            // orderSeq.
            inHospDepositCreateOrderResVO = inHospitalService.inHospDepositCreateOrder(inHospDepositCreateOrderReqVO);
        } catch (InHospitalException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(inHospDepositCreateOrderResVO);
    }


    @ApiOperation(value = "住院预交金支付", notes = "住院预交金支付")
    @PostMapping(value = "inHospDepositPay")
    public BaseResponse<String> inHospDepositPay(@Valid @RequestBody InHospDepositPayReqVO inHospDepositPayReqVO, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            // On a validation failure nothing is logged, because the log call comes after this
            // check.
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }

        // The whole request object is logged through its toString.
        log.info("InHospitalController.inHospDepositPay请求入参inHospDepositPayReqVO为:{}", inHospDepositPayReqVO);
        // The service builds the BaseResponse itself, so it decides success or failure. No
        // exception is caught here.
        BaseResponse<String> baseResponse = inHospitalService.InHospDepositPay(inHospDepositPayReqVO);
        return baseResponse;
    }


    @ApiOperation(value = "获取住院费用清单", notes = "获取住院费用清单")
    @PostMapping(value = "getHospitalOrderItems")
    public BaseResponse<GetIhHospitalOrderItemsResVo> getHospitalOrderItems(@Valid @RequestBody GetIhHospitalOrderItemsReqVo getHospitalOrderItemsReqVo, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }

        GetIhHospitalOrderItemsResVo getIhHospitalOrderItemsResVo = null;
        try {
            // Only InHospitalException is converted to an error. Other failures propagate.
            getIhHospitalOrderItemsResVo = inHospitalService.getIhHospitalOrderItems(getHospitalOrderItemsReqVo);
        } catch (InHospitalException e) {
            return BaseResponse.error(e.getMessage());
        }

        return BaseResponse.success(getIhHospitalOrderItemsResVo);
    }

    /**
     * 获取住院订单信息
     * @param orderSeq
     * @return
     */
    @ApiOperation(value = "获取订单信息", notes = "获取订单信息")
    @GetMapping(value = "/getOrderDetail")
    public BaseResponse<InHospDepositCreateOrderResVO> getOrderDetail(@RequestParam("orderSeq") String orderSeq) {
        // orderSeq goes to the service as received, after Spring's required-parameter check.
        InHospDepositCreateOrderResVO inHospDepositCreateOrderResVO = null;
        try {
            inHospDepositCreateOrderResVO = inHospitalService.getInHospDepositCreateOrderRes(orderSeq);
        }catch (Exception e){
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(inHospDepositCreateOrderResVO);
    }
}
