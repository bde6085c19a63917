/*
 * Exposes electronic escort certificate flows under /api/v1/escortCert: looking up a patient's
 * inpatient record, applying for a certificate, listing a user's active certificates and orders,
 * paged admin listing, and admin operations on an order. Unlike the other controllers, each
 * handler wraps the raw service result in BaseResponse.success itself. The validated handlers take
 * a BindingResult, so a validation failure becomes an error response carrying the first field
 * error's message instead of an exception. Plain String arguments carry no @RequestParam and are
 * bound by name from the query string.
 */
package com.tormeria.wisdommedical.controller.medical;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.EscortCertEntity;
import com.tormeria.wisdommedical.pojo.vo.escortcert.ApplyEscortCertReq;
import com.tormeria.wisdommedical.pojo.vo.escortcert.ApplyOrderPageReqVo;
import com.tormeria.wisdommedical.pojo.vo.escortcert.ApplyOrderPageResult;
import com.tormeria.wisdommedical.pojo.vo.escortcert.AuditApplyReq;
import com.tormeria.wisdommedical.pojo.vo.escortcert.InHospInfoResVo;
import com.tormeria.wisdommedical.service.EscortCertService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "电子陪护证api")
@RequestMapping("/api/v1/escortCert")
public class EscortCertController {

    private static final Logger log = LoggerFactory.getLogger(EscortCertController.class);

    /**
     * The single injected service behind every endpoint.
     */
    @Autowired
    private EscortCertService escortCertService;

    @ApiOperation(value = "查询患者住院信息",notes = "查询患者住院信息")
    @GetMapping("getInHospInfo")
    public BaseResponse<InHospInfoResVo> getInHospInfo(String inHospNo){
        // inHospNo is optional: without a matching query parameter it arrives as null and is still
        // passed to the service. The userId and orderId handlers below bind the same way.
        return BaseResponse.success(escortCertService.getInHospInfo(inHospNo));
    }

    @ApiOperation(value = "用户下已生效电子陪护证 ",notes = "用户下已生效电子陪护证 ")
    @GetMapping("getEscortCert")
    public BaseResponse<List<EscortCertEntity>> getEscortCert(String userId){
        return BaseResponse.success(escortCertService.getEscortCert(userId));
    }

    @ApiOperation(value = "申请陪护证",notes = "申请陪护证")
    @PostMapping("applyEscortCert")
    public BaseResponse<String> applyEscortCert(@Validated @RequestBody ApplyEscortCertReq req, BindingResult bindingResult){
        // Because BindingResult directly follows the validated body, Spring hands validation
        // errors to this method instead of throwing. hasErrors covers both field errors and
        // object-level errors.
        if (bindingResult.hasErrors()){
            // Only the first field error's default message is returned, so a client with several
            // invalid fields sees them one at a time.
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        return BaseResponse.success(escortCertService.createEscortCert(req));
    }

    @ApiOperation(value = "患者端订单列表",notes = "患者端订单列表")
    @GetMapping("getApplyOrderList")
    public BaseResponse<List<EscortCertEntity>> getApplyOrderList(String userId){
        return BaseResponse.success(escortCertService.getApplyOrderList(userId));
    }

    @ApiOperation(value = "订单详情",notes = "订单详情")
    @GetMapping("getApplyOrderDetail")
    public BaseResponse<EscortCertEntity> getApplyOrderDetail(String orderId){
        return BaseResponse.success(escortCertService.getApplyOrderDetail(orderId));
    }

    @ApiOperation(value = "分页获取管理端订单列表",notes = "分页获取管理端订单列表")
    @GetMapping("/getManageOrderList")
    public BaseResponse<ApplyOrderPageResult> getManageOrderList(@Validated ApplyOrderPageReqVo req, BindingResult bindingResult){
        // Only field errors stop the call here; an object-level constraint failure does not trip
        // this check.
        if (bindingResult.hasFieldErrors()){
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        return BaseResponse.success(escortCertService.getApplyOrderPageList(req));
    }

    @ApiOperation(value = "操作申请单   data返回为null代表操作订单失败",
            notes = "1审核通过 2拒绝申请单 3失效申请单")
    @PostMapping("operateOrder")
    public BaseResponse<EscortCertEntity> operateOrder(@Validated @RequestBody AuditApplyReq req,
                                                       BindingResult bindingResult){
        if (bindingResult.hasErrors()){
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The service result is always wrapped as success, so a null from the service still yields
        // a success response whose data is null.
        return BaseResponse.success(escortCertService.operateOrder(req));
    }

}
