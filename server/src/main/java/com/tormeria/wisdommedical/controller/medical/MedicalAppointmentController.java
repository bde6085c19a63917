/*
 * Exposes the REST endpoints for medical-record copy appointments: querying and exporting orders,
 * reviewing, shipping and pickup, record packages, payment, refund, cancellation, hospital
 * transfer, summary statistics, and courier route and waybill lookups. Nearly every handler hands
 * its input to MedicalAppointmentInfoService or SfExpressService and wraps the result in a
 * BaseResponse. Exceptions are caught, logged and returned as an error response rather than thrown
 * to the caller, pustNote being the one handler without that wrapper. The controller keeps no
 * state of its own beyond the two injected services, so its endpoints can be called in any order.
 */
package com.tormeria.wisdommedical.controller.medical;

import cn.hutool.core.util.StrUtil;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;
import com.tormeria.wisdommedical.model.MedicalRecordPackageEntity;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.ExportMedicalAppointmentSummaryRespVo;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.MedicalAppointmentInfoReq;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.MedicalRecordReviewReq;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.TransferHospitalReq;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.res.MedicalAppointmentInfoRes;
import com.tormeria.wisdommedical.service.MedicalAppointmentInfoService;
import com.tormeria.wisdommedical.service.SfExpressService;
import com.tormeria.wisdommedical.sfsdk.domain.PrintWaybillResult;
import com.tormeria.wisdommedical.sfsdk.domain.Resp;
import com.tormeria.wisdommedical.sfsdk.domain.RouteInfoDTO;
import com.tormeria.wisdommedical.sfsdk.domain.RouteQueryDTO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * All paths below are relative to the /api/v1/medicalAppointment prefix, and every return value is
 * serialized as the response body.
 */
@RestController
@Api(tags = "病案复印接口")
@RequestMapping("/api/v1/medicalAppointment")
public class MedicalAppointmentController {

    /**
     * Shared by every handler to record the exception before it is turned into an error response.
     */
    private static final Logger log = LoggerFactory.getLogger(MedicalAppointmentController.class);

    /**
     * Handles all order, review, package, payment and statistics work; the handlers only map its
     * return codes to messages.
     */
    private final MedicalAppointmentInfoService medicalAppointmentInfoService;
    /**
     * Used only by the two logistics endpoints at the end, for route queries and waybill files.
     */
    private final SfExpressService sfExpressService;

    @ApiOperation(value = "按条件查询订单列表", notes = "按条件查询订单列表")
    @PostMapping(value = "/getOrderList")
    public BaseResponse<MedicalAppointmentInfoRes> getOrderList(@RequestBody MedicalAppointmentInfoReq medicalAppointmentInfoReq) {
        // The service builds the whole filtered result object, and this handler only wraps it as a
        // success; any failure inside becomes an error whose text is the exception's toString().
        try {
            MedicalAppointmentInfoRes order = medicalAppointmentInfoService.getOrderList(medicalAppointmentInfoReq);
            return BaseResponse.success(order);
        } catch (Exception e) {
            log.error("getOrder接口出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "导出按条件筛选的订单列表", notes = "导出当前查询条件下的病案复印订单列表，不包含汇总数据")
    @PostMapping(value = "/exportOrderList")
    public BaseResponse<Void> exportOrderList(@RequestBody MedicalAppointmentInfoReq medicalAppointmentInfoReq,
                                               HttpServletResponse response) {
        // The export content is written by the service straight into the servlet response passed
        // in here; the wrapper returned afterwards carries no data and only reports success or the
        // exception text.
        try {
            medicalAppointmentInfoService.exportMedicalAppointmentList(medicalAppointmentInfoReq, response);
            return BaseResponse.success();
        } catch (Exception e) {
            log.error("exportOrderList出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "根据订单编号获取订单详情", notes = "根据订单编号获取订单详情")
    @GetMapping(value = "/getOrderDetails")
    public BaseResponse<MedicalAppointmentInfoEntity> getOrderDetails(@RequestParam("orderNumber") String orderNumber) {
        try {
            // The order number is passed through unchanged; whatever the service returns for an
            // unknown number, including null, is wrapped as a success.
            MedicalAppointmentInfoEntity orderDetails = medicalAppointmentInfoService.getOrderDetails(orderNumber);
            return BaseResponse.success(orderDetails);
        } catch (Exception e) {
            log.error("getOrderDetails出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "病案审核接口", notes = "病案审核接口")
    @PostMapping(value = "/medicalRecordReview")
    public BaseResponse<String> medicalRecordReview(@RequestBody MedicalRecordReviewReq medicalRecordReviewReq) {
        try {
            // The service reports an affected-row style count: 0 is treated as a failed review and
            // any other value, not only 1, counts as success.
            int i = medicalAppointmentInfoService.medicalRecordReview(medicalRecordReviewReq);
            if (0 == i) {
                return BaseResponse.error("审核失败");
            }
            return BaseResponse.success("审核成功");
        } catch (Exception e) {
            log.error("MedicalRecordReview出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "物流发货接口", notes = "物流发货接口")
    @GetMapping(value = "/medicalRecordsSent")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "express", value = "快递名称", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "expressNumber", value = "快递单号", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "orderNumber", value = "当前订单编号", required = true, dataType = "String", paramType = "query")
    })
    public BaseResponse<String> medicalRecordsSent(@RequestParam("express") String express,
                                                   @RequestParam("expressNumber") String expressNumber,
                                                   @RequestParam("orderNumber") String orderNumber) {
        try {
            // All three query parameters are required by Spring, so a missing one is rejected
            // before this method runs; a return of 0 means shipping failed and anything else means
            // the record was sent.
            int i = medicalAppointmentInfoService.medicalRecordsSent(express, expressNumber, orderNumber);
            if (0 == i) {
                return BaseResponse.error("病案发货失败");
            }
            return BaseResponse.success("病案已发货");
        } catch (Exception e) {
            log.error("MedicalRecordsSent出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "确认取件接口", notes = "确认取件接口")
    @GetMapping(value = "/confirmPickup")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "orderNumber", value = "当前订单编号", required = true, dataType = "String", paramType = "query")
    })
    public BaseResponse<String> confirmPickup(@RequestParam("orderNumber") String orderNumber) {
        try {
            // Same convention as the other status updates: 0 from the service means the pickup
            // could not be confirmed, any other count means it succeeded.
            int i = medicalAppointmentInfoService.confirmPickup(orderNumber);
            if (0 == i) {
                return BaseResponse.error("取件失败");
            }
            return BaseResponse.success("取件成功");
        } catch (Exception e) {
            log.error("ConfirmPickup出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "获取所有病案套餐接口", notes = "获取所有病案套餐接口")
    @GetMapping(value = "/getAllMedicalRecordPackage")
    public BaseResponse<List<MedicalRecordPackageEntity>> getAllMedicalRecordPackage() {
        try {
            // Returns the list exactly as the service supplies it, with no filtering or sorting
            // here.
            List<MedicalRecordPackageEntity> list = medicalAppointmentInfoService.getAllMedicalRecordPackage();
            return BaseResponse.success(list);
        } catch (Exception e) {
            log.error("getAllMedicalRecordPackage出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "根据状态获取病案套餐", notes = "根据状态获取病案套餐")
    @GetMapping(value = "/getAllMedicalRecordPackageStatus")
    public BaseResponse<List<MedicalRecordPackageEntity>> getAllMedicalRecordPackageStatus(@RequestParam("packageStatus") String packageStatus) {
        try {
            // The status string is forwarded unparsed; the service decides which packages match
            // it.
            List<MedicalRecordPackageEntity> list = medicalAppointmentInfoService.getAllMedicalRecordPackageStatus(packageStatus);
            return BaseResponse.success(list);
        } catch (Exception e) {
            log.error("getAllMedicalRecordPackageStatus出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "修改病案套餐状态", notes = "修改病案套餐状态")
    @GetMapping(value = "/medicalRecordsPackageStatus")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "status", value = "状态 上线1 下线2 删除0", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "packageNo", value = "套餐编号", required = true, dataType = "String", paramType = "query")
    })
    public BaseResponse<String> medicalRecordsPackageStatus(@RequestParam("status") String status,
                                                            @RequestParam("packageNo") String packageNo) {
        try {
            // The service result has three outcomes: 0 for failure, the sentinel 888888 for a
            // package that, per the message below, still has appointments awaiting review and so
            // cannot be deleted, and any other value for success.
            int i = medicalAppointmentInfoService.medicalRecordsPackageStatus(status, packageNo);
            if (0 == i) {
                // The status string chooses the wording: for example status "1" with i = 0 yields
                // the online-failed message, while "2", or any value other than "0" and "1", falls
                // through to the offline wording.
                if (status.equals("0")) {
                    return BaseResponse.error("套餐删除失败");
                }
                return BaseResponse.error(status.equals("1") ? "病案套餐已上线失败" : "病案套餐已下线失败");
            } else if (888888 == i) {
                // This branch fires for 888888 whatever the status value is, so a non-delete
                // status that returns the sentinel also gets the deletion message.
                return BaseResponse.error("该病案套餐有待审核预约，不能删除，请先处理");
            } else {
                // With status "0" and a non-zero, non-sentinel count such as 1, the reply reports
                // deletion; status "1" reports going online and every other value reports going
                // offline.
                if (status.equals("0")) {
                    return BaseResponse.success("病案套餐已删除");
                }
                return BaseResponse.success(status.equals("1") ? "病案套餐已上线" : "病案套餐已下线");
            }
        } catch (Exception e) {
            log.error("medicalRecordsPackageStatus出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "新增病案套餐", notes = "新增病案套餐")
    @PostMapping(value = "/instMedicalRecordPackage")
    public BaseResponse<String> instMedicalRecordPackage(@RequestBody MedicalRecordPackageEntity medicalRecordPackageEntity) {
        try {
            // 0 means the insert failed and the sentinel 888888 means a matching package already
            // exists; any other value is success.
            int i = medicalAppointmentInfoService.instMedicalRecordPackage(medicalRecordPackageEntity);
            if (0 == i) {
                return BaseResponse.error("新增病案套餐失败");
            } else if (888888 == i) {
                return BaseResponse.error("病案套餐已存在请勿重复添加");
            }
            return BaseResponse.success("新增病案套餐成功");
        } catch (Exception e) {
            log.error("instMedicalRecordPackage出现验严重错误->{}", e);
            // Unlike most handlers, the exception text is not returned here; the caller gets a
            // fixed message asking them to check for duplicate or wrong data.
            return BaseResponse.error("新增病案套餐失败,请检查数据是否重复或有误");
        }
    }

    @ApiOperation(value = "创建病案预约 创建订单", notes = "创建订单")
    @PostMapping(value = "/createMedicalAppointment")
    public BaseResponse<String> createMedicalAppointment(@RequestBody MedicalAppointmentInfoEntity medicalAppointmentInfoEntity) {
        try {
            // The service returns the new order number as a string, or a marker for the special
            // cases checked below.
            String orderNumber = medicalAppointmentInfoService.createMedicalAppointment(medicalAppointmentInfoEntity);
            // StrUtil.isBlank covers null, empty and whitespace-only values, all treated as a
            // failed creation.
            if (StrUtil.isBlank(orderNumber)) {
                return BaseResponse.error("创建订单失败!请重试");
            } else if ("8888888".equals(orderNumber)) {
                return BaseResponse.error("当前病案套餐编号有误,请检查当前套餐是否存在");
            }
            // On success the body is the new order number itself, which later calls such as
            // payment, refund and cancellation take as their key.
            return BaseResponse.success(orderNumber);
        } catch (Exception e) {
            log.error("createMedicalAppointment出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "病案预约支付", notes = "病案预约支付")
    @PostMapping(value = "/payMedicalAppointment")
    public BaseResponse<String> payMedicalAppointment(@RequestParam("orderNumber") String orderNumber) {
        try {
            // The service builds the complete response, success or error, so this handler passes
            // it on unchanged and only adds handling for thrown exceptions.
            BaseResponse<String> response = medicalAppointmentInfoService.payMedicalAppointment(orderNumber);
            return response;
        } catch (Exception e) {
            log.error("payMedicalAppointment出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "病案复印退费", notes = "病案复印退费")
    @PostMapping(value = "/refundMedicalAppointment")
    public BaseResponse<String> refundMedicalAppointment(@RequestParam("orderNumber") String orderNumber,
                                                         @RequestParam("refundReason") String refundReason) {
        try {
            // Both the order number and the refund reason are required query parameters; the
            // outcome message comes entirely from the service.
            BaseResponse<String> response = medicalAppointmentInfoService.refundMedicalAppointment(orderNumber, refundReason);
            return response;
        } catch (Exception e) {
            log.error("refundMedicalAppointment出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "取消订单", notes = "取消订单")
    @PostMapping(value = "/cancelOrder")
    public BaseResponse<String> cancelOrder(@RequestParam("orderNumber") String orderNumber) {
        try {
            // As with payment and refund, the service decides the result and message; the handler
            // only converts exceptions into an error response.
            BaseResponse<String> response = medicalAppointmentInfoService.cancelOrder(orderNumber);
            return response;
        } catch (Exception e) {
            log.error("cancelOrder出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "病案复印消息提醒", notes = "病案复印消息提醒")
    @PostMapping(value = "/pustNote")
    public BaseResponse<String> pustNote(@RequestParam("orderNumber") String orderNumber) {
        // There is no try/catch here, so an exception from the service leaves this method instead
        // of being turned into an error BaseResponse.
        return medicalAppointmentInfoService.pustNote(orderNumber);
    }

    @ApiOperation(value = "转院", notes = "根据订单号及转入、转出院区仅修改订单院区名称")
    @PostMapping(value = "/transferHospital")
    public BaseResponse<String> transferHospital(@RequestBody TransferHospitalReq req) {
        try {
            // The request body is forwarded as a whole; per the endpoint notes only the order's
            // hospital-area name is changed by the service.
            BaseResponse<String> response = medicalAppointmentInfoService.transferHospital(req);
            return response;
        } catch (Exception e) {
            log.error("transferHospital出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "查询病案复印统计", notes = "根据时间筛选查询当前时间段总合计数据和每日合计数据")
    @PostMapping(value = "/queryOrderSummary")
    public BaseResponse<List<ExportMedicalAppointmentSummaryRespVo>> queryOrderSummary(@RequestBody MedicalAppointmentInfoReq medicalAppointmentInfoReq) {
        try {
            // The service returns a ready-made BaseResponse holding the period total and per-day
            // totals, so the handler returns it directly.
            return medicalAppointmentInfoService.queryMedicalAppointmentSummary(medicalAppointmentInfoReq);
        } catch (Exception e) {
            log.error("queryOrderSummary出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "导出病案复印统计", notes = "根据时间筛选导出当前时间段合计数据和每日合计数据")
    @PostMapping(value = "/exportOrderSummary")
    public BaseResponse<Void> exportOrderSummary(@RequestBody MedicalAppointmentInfoReq medicalAppointmentInfoReq,
                                                 HttpServletResponse response) {
        try {
            // Mirrors exportOrderList: the service streams the summary export into the servlet
            // response, and the returned wrapper only signals success or the exception text.
            medicalAppointmentInfoService.exportMedicalAppointmentSummary(medicalAppointmentInfoReq, response);
            return BaseResponse.success();
        } catch (Exception e) {
            log.error("exportOrderSummary出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "查询病案复印物流路由", notes = "根据订单号查询顺丰物流路由信息")
    @GetMapping(value = "/queryLogisticsRoute")
    public BaseResponse<List<RouteInfoDTO>> queryLogisticsRoute(@RequestParam("orderNumber") String orderNumber,
                                                                 @RequestParam(value = "phone", required = false) String phone) {
        try {
            // Builds the courier route query from the order number; the phone is optional and may
            // be null when the caller omits it.
            RouteQueryDTO dto = new RouteQueryDTO();
            dto.setTrackingType("2"); // 按订单号查询
            dto.setTrackingNumber(orderNumber);
            dto.setPhone(phone);
            Resp<List<RouteInfoDTO>> resp = sfExpressService.queryRoute(dto);
            // A null reply and an unsuccessful reply are both reported as errors, the null case
            // needing the fixed fallback message because there is no reply to read one from.
            if (resp == null || !resp.isSuccess()) {
                String msg = resp == null ? "查询物流路由失败" : resp.getMessage();
                return BaseResponse.error(msg);
            }
            // Only the route list from the reply's result is returned, not the reply's own status
            // fields.
            return BaseResponse.success(resp.getResult());
        } catch (Exception e) {
            log.error("queryLogisticsRoute出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "病案复印面单打印查询", notes = "根据订单号获取顺丰面单文件信息（URL、token等），供前端自行下载打印")
    @GetMapping(value = "/queryWaybillPrint")
    public BaseResponse<PrintWaybillResult> queryWaybillPrint(@RequestParam("orderNumber") String orderNumber) {
        try {
            // The order number alone identifies the waybill; the result carries the file details
            // the caller needs to download and print it.
            Resp<PrintWaybillResult> resp = sfExpressService.printWaybills(orderNumber);
            // Same handling as the route query: a null reply gets a fixed message, while an
            // unsuccessful reply passes on the courier service's own message.
            if (resp == null || !resp.isSuccess()) {
                String msg = resp == null ? "面单打印查询失败" : resp.getMessage();
                return BaseResponse.error(msg);
            }
            return BaseResponse.success(resp.getResult());
        } catch (Exception e) {
            log.error("queryWaybillPrint出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    /**
     * This is the only constructor, so Spring injects both services through it; the fields are
     * final and are assigned once here.
     */
    public MedicalAppointmentController(final MedicalAppointmentInfoService medicalAppointmentInfoService,
                                         final SfExpressService sfExpressService) {
        this.medicalAppointmentInfoService = medicalAppointmentInfoService;
        this.sfExpressService = sfExpressService;
    }
}
