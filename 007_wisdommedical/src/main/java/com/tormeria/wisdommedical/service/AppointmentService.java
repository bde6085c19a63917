package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.ScanCodeRegistrationReqVO;

import his.pojo.vo.appoint.CancelRegisterReq;
import his.pojo.vo.appoint.GetAppointRecordReq;
import his.pojo.vo.appoint.GetAppointRecords;
import his.pojo.vo.outpatient.items.GetAdmissionItems;

import java.util.List;
import java.util.Map;

/**
 * @description : AppointmentService
 **/
public interface AppointmentService {
    /**
     * 确认预约
     * @param confirmReq
     * @return
     * @throws ScheduleException
     */
    String confirmAppointment(ConfirmAppointmentVo confirmReq) throws ScheduleException;

    /**
     * 获取预约信息
     * @param sysScheduleDetailId
     * @return
     */
    ConfirmAppointmentVo getConfirmAppointment(String sysScheduleDetailId);

    /**
     * 日间手术创建预约订单
     * @param createOrderReq
     * @return
     * @throws Exception
     */
    String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq createOrderReq) throws Exception;

    /**
     * 核酸检测创建预约订单
     * @param createOrderReq
     * @return
     * @throws AppointmentException, OutpatientPaymentException
     */
    String nucleicAppointmentCreateOrder(DayAppointmentCreateOrderVoReq createOrderReq) throws AppointmentException, OutpatientPaymentException;

    /**
     * 获取待缴费的预约信息
     * @param orderId
     * @return
     */
    GetConfirmPayInfoVoRes getConfirmPayInfo(String orderId);

    /**
     * 根据用户微信id和status获取挂号预约订单列表
     * @param paramMap
     * @param userWxId
     * @param status
     * @return
     * @throws Exception
     */
    List<AppointmentRecordVo> selectByUserIdAndStatus(Map<String, Object> paramMap, String userWxId, String status) throws Exception;

    /**
     * 获取预约挂号记录
     * @param hospitalCode
     * @param cardNo
     * @param patientId
     * @param idCardNo
     * @return
     * @throws AppointmentException
     */
    List<AppointmentRecordVo> getAppointRecordByCardList(String hospitalCode, String cardNo,String patientId,String idCardNo) throws AppointmentException;

    /**
     * 获取我的就诊信息的挂号记录
     * @param sysNoThrough
     * @return
     * @throws Exception
     */
    List<AppointmentRecordVo> getMyRegistrationList(String sysNoThrough) throws Exception;

    /**
     * 创建预约订单
     * @param createOrderReq
     * @return
     * @throws Exception
     */
    AppointmentRecordEntity appointmentCreateOrder(AppointmentCreateOrderVoReq createOrderReq) throws Exception;

    /**
     * 通过系统id查询挂号记录
     * @param sysAppointId
     * @return
     */
    AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String sysAppointId);

    /**
     * 延时取消订单
     * @param updateReq
     */
    void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq updateReq);

    /**
     * 日间手术、核酸预约缴费
     * @param payReq
     * @return
     */
    BaseResponse<String> dayAppointmentPay(DayAppointmentPayVoReq payReq);

    /**
     * 获取, 核酸预约库存
     */
    List<GetAdmissionItems> nucleicAcidAppointmentRes(DayAppointmentCreateOrderVoReq nucleicAcidPay) throws Exception;

    /**
     * 挂号缴费
     * @param reqvo
     * @return
     */
    BaseResponse<String> appointmentPay(DayAppointmentPayVoReq reqvo);

    /**
     * 获取我的就诊档案预约挂号详细信息
     * @param sysAppointmentId
     * @return
     */
    AppointmentRecordDetailVo getMyRegistrationDetail(String sysAppointmentId) throws AppointmentException;

    /**
     * 取消预约挂号
     * @param cancelReq
     * @throws AppointmentException
     */
    void cancelAppointment(CancelAppointmentVoReq cancelReq) throws AppointmentException;

    /**
     * 缴费回调后通知his
     * @param appointmentRecord
     * @param responseVoReq
     * @param appointmentPayOrderEntity
     * @return
     * @throws AppointmentException
     */
    String payAppointmentPayToHis(AppointmentRecordEntity appointmentRecord, ResponseNotifyRestVo responseVoReq,AppointmentPayorderEntity appointmentPayOrderEntity) throws AppointmentException;

    /**
     * 该方法是用于his线上对号模式下的退号
     * @param req
     * @return
     */
    BaseResponse<String> withdrawNumber(WithdrawNumberVoReq req) throws AppointmentException;

    /**
     * 该方法是用于his正常对号模式下的退号
     * @param req
     * @return
     */
    BaseResponse<String> appointReturnNumber(WithdrawNumberVoReq req) throws AppointmentException;

    /**
     * 退款
     * @param outTradeNo
     * @return
     */
    BaseResponse<String> appointmentRefund(String outTradeNo);

    /**
     * 解锁号源
     * @param cancelRegisterReq
     */
    void unLock(CancelRegisterReq cancelRegisterReq);

    /**
     * 获取挂号预约记录
     * @param reqVo
     * @return
     */
    GetAppointRecords appointmentRecord(GetAppointRecordReq reqVo);

    /**
     * 后台 - 根据订单id手动取消预约挂号
     * @param sysAppointmentId
     * @param sysNo
     * @return
     */
    BaseResponse<String> cancelAppointment(String sysAppointmentId,String sysNo) throws Exception;

    /**
     * 扫码挂号
     *
     * @param scanCodeRegistrationReqVO
     * @return
     */
    BaseResponse<String> registByQrCode(ScanCodeRegistrationReqVO scanCodeRegistrationReqVO);

    /**
     * 同步返号
     */
    void SynappointmentReturnNumber();



}
