package com.tormeria.wisdommedical.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.MedicalAppointment.MedicalAppointmentInfoReq;
import com.tormeria.wisdommedical.model.MedicalAppointment.MedicalRecordReviewReq;
import com.tormeria.wisdommedical.model.MedicalAppointment.res.MedicalAppointmentInfoRes;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;
import com.tormeria.wisdommedical.model.MedicalRecordPackageEntity;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;

import java.util.List;

/**
 * Adds order-specific methods to the generic MyBatis-Plus CRUD for MedicalAppointmentInfoEntity.
 * Some methods identify an order by orderNo and others by id (mailing, pickup, paid callback), so
 * the two keys must not be mixed. The amount in the paid callback is passed as a String. There are
 * two paid-success entry points: one takes id and amount, the other takes the raw notify object.
 */
public interface MedicalAppointmentInfoService extends IService<MedicalAppointmentInfoEntity> {

    /**
     * 查询订单列表
     * @param medicalAppointmentInfoReq
     * @return medicalAppointmentInfo
     */
    MedicalAppointmentInfoRes getOrderList(MedicalAppointmentInfoReq medicalAppointmentInfoReq);

    /**
     * 查询订单详情
     * @param orderNo
     * @return
     */
    MedicalAppointmentInfoEntity getOrderDetails(String orderNo);

    /**
     * 审核
     * @param medicalRecordReviewReq
     * @return
     */
    int medicalRecordReview(MedicalRecordReviewReq medicalRecordReviewReq);

    /**
     * 病历邮寄
     * @param courierName
     * @param trackingNo
     * @param id
     */
    int medicalRecordsSent(String courierName, String trackingNo,String id);

    /**
     * 确认取件
     * @param id
     * @return
     */
    int confirmPickup(String id);

    /**
     * 获取病历配送包所有列表
     * @return List
     */
    List<MedicalRecordPackageEntity> getAllMedicalRecordPackage();

    /**
     * 根据订单状态-获取病历配送包所有列表
     * @param status
     * @return List
     */
    List<MedicalRecordPackageEntity> getAllMedicalRecordPackageStatus(String status);

    /**
     * 修改病历包状态
     * @param id
     * @param status
     * @return int
     */
    int medicalRecordsPackageStatus(String id, String status);

    /**
     * 设置病历配送包信息
     * @param medicalRecordPackageEntity
     * @return int
     */
    int instMedicalRecordPackage(MedicalRecordPackageEntity medicalRecordPackageEntity);

    /**
     * 用户提交订单
     * @param medicalAppointmentInfoEntity
     * @return
     */
    String createMedicalAppointment(MedicalAppointmentInfoEntity medicalAppointmentInfoEntity);

    /**
     * 用户点击支付方式支付
     *
     * @param orderNo
     * @param payType
     * @param openId
     * @return
     */
    BaseResponse<String> payMedicalAppointment(String orderNo, String payType, String openId);

    /**
     * 第三方支付成功回调
     * @param id
     */
    void medicalRecordsPaidSuccessfully(String id,String sumNum);

    /**
     * @Description: 第三方回调
     * @param paramsMap
     */
    void alipayMedicalRecordsPaidSuccessfully(ResponseNotifyRestVo paramsMap);

    /**
     * 取消订单
     * @param orderNo
     * @return
     */
    BaseResponse<String> cancelOrder(String orderNo);
}
