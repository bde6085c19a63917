package com.tormeria.wisdommedical.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;
import com.tormeria.wisdommedical.model.MedicalRecordPackageEntity;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.ExportMedicalAppointmentSummaryRespVo;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.MedicalAppointmentInfoReq;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.MedicalRecordReviewReq;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.TransferHospitalReq;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.res.MedicalAppointmentInfoRes;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * Extending MyBatis-Plus IService adds generic CRUD for MedicalAppointmentInfoEntity only;
 * MedicalRecordPackageEntity gets no inherited CRUD and is handled by the package methods declared
 * here. State changes such as review, sent and pickup return an int, while payment and cancel
 * report their outcome in a BaseResponse.
 */
public interface MedicalAppointmentInfoService  extends IService<MedicalAppointmentInfoEntity> {
    /**
     * 获取预约邮寄列表（前端）
     * @param req
     * @return
     */
    MedicalAppointmentInfoRes getOrderList(MedicalAppointmentInfoReq req);


    /**
     * 订单详情
     * @param orderId
     * @return
     */
    MedicalAppointmentInfoEntity getOrderDetails(String orderId);


    /**
     * 审核状态修改
     * @param req
     */
    int medicalRecordReview(MedicalRecordReviewReq req);

    /**
     * 将病历档案实体设置成已寄出状态
     * @param express
     * @return
     */
    int medicalRecordsSent(String express,String expressNumber,String orderNumber);


    /**
     * 确认取货
     * @param orderId
     * @return
     */
    int confirmPickup(String orderId);



    /**
     * 获取所有快递实体
     * @return
     */
    List<MedicalRecordPackageEntity> getAllMedicalRecordPackage();


    /**
     * 按状态获取快递实体
     * @return
     */
    List<MedicalRecordPackageEntity> getAllMedicalRecordPackageStatus(String status);


    /**
     * 设置取件状态
     * @param status
     * @param packageNo
     * @return
     */
    int  medicalRecordsPackageStatus(String status,String packageNo);


    /**
     * 设置快递实体
     * @return
     */
    int  instMedicalRecordPackage(MedicalRecordPackageEntity medicalRecordPackageEntity);



    /**
     * 创建预约支付预约单
     * @param medicalAppointmentInfoEntity
     * @return
     */
    String createMedicalAppointment(MedicalAppointmentInfoEntity medicalAppointmentInfoEntity);

    /**
     * 检查报告邮寄 - 预约支付
     * @param id
     * @param payType
     * @return
     */
    BaseResponse<String> payMedicalAppointment(String id, String payType, String platformMiniappOpenId);

    /**
     * 病案预约支付（微信，使用订单的openId）
     * @param orderNumber
     * @return
     */
    BaseResponse<String> payMedicalAppointment(String orderNumber);

    /**
     * 病案复印退费
     * @param orderNumber
     * @param refundReason
     * @return
     */
    BaseResponse<String> refundMedicalAppointment(String orderNumber, String refundReason);

    /**
     * 病案复印消息提醒
     * @param orderNumber
     * @return
     */
    BaseResponse<String> pustNote(String orderNumber);

    /**
     * 转院：仅修改订单院区名称
     * @param req
     * @return
     */
    BaseResponse<String> transferHospital(TransferHospitalReq req);

    /**
     * 病案复印统计：合计行与每日合计
     * @param req
     * @return
     */
    BaseResponse<List<ExportMedicalAppointmentSummaryRespVo>> queryMedicalAppointmentSummary(MedicalAppointmentInfoReq req);

    /**
     * 导出按条件筛选的订单列表
     * @param req
     * @param response
     */
    void exportMedicalAppointmentList(MedicalAppointmentInfoReq req, HttpServletResponse response);

    /**
     * 导出病案复印统计
     * @param req
     * @param response
     */
    void exportMedicalAppointmentSummary(MedicalAppointmentInfoReq req, HttpServletResponse response);



    /**
     * 检查报告邮寄- 取消
     * @param id
     * @return
     */
    BaseResponse<String> cancelOrder(String id);

    /**
     * @Description: 第三方回调
     * @param responseNotifyRestVo
     */
    void alipayMedicalRecordsPaidSuccessfully(ResponseNotifyRestVo responseNotifyRestVo);
}
