package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationRes;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.Examine;
import com.tormeria.wisdommedical.model.Refund;
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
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
import com.tormeria.wisdommedical.pojo.vo.repsvo.ReservationLockNumberRes;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 *     预约管理.
 *
 *
 */
public interface AppointmentService {

    /**
     * 方法描述: 用户提交时调用接口的service.
     *
     * @param confirmVoReq
     * @return
     */
    String confirmAppointment(ConfirmAppointmentVo confirmVoReq) throws ScheduleException;

    /**
     * 方法描述: his充值后调用接口的service.
     *
     * @param id
     * @return
     */
    ConfirmAppointmentVo getConfirmAppointment(String id);

    /**
     * 功能描述:  生成订单及支付订单.
     *
     * @param vo
     * @return
     * @throws AppointmentException
     */
    String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq vo) throws AppointmentException, NoSuchMethodException;

    /**
     * 功能描述:  his返回充值后调用接口的service.
     *
     * @param payOrderCode
     * @return GetConfirmPayInfoVoRes
     */
    GetConfirmPayInfoVoRes getConfirmPayInfo(String payOrderCode);

    /**
     * 功能描述:我的预约列表.
     *
     * @param
     * @return
     */
    List<AppointmentRecordVo> selectByUserIdAndStatus(Map<String, Object> map, String userId, String status) throws AppointmentException;

    /**
     * 功能描述: 获取某张卡的挂号记录信息.
     *
     * @param cardNo hosCode patientId qrCode
     * @return
     */
    List<AppointmentRecordVo> getAppointRecordByCardList(String cardNo,String hosCode,String patientId,String qrCode) throws AppointmentException;

    /**
     * 功能描述:  查询用户挂号信息列表.
     *
     * @param queryParams
     * @return
     */
    List<AppointmentRecordVo> getMyRegistrationList(RegisterationQueryParamsDTO queryParams) throws Exception;

    /**
     * 功能描述:  生成订单及支付订单(门诊充值).
     *
     * @param vo
     * @return
     */
    String appointmentCreateOrder(AppointmentCreateOrderVoReq vo) throws AppointmentException;

    /**
     * 功能描述:  通过系统预约号查询预约信息.
     *
     * @param sysAppointmentId
     * @return
     */
    AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String sysAppointmentId);

    /**
     * 功能描述:  自动取消延时预约.
     *
     * @param updateVoReq
     */
    void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq updateVoReq);
    /**
     * 功能描述:  调用his微服务的onedayPayTo接口向his发送支付请求(门诊当日充值).
     *
     * @param
     * @return BaseResponse
     */
    BaseResponse dayAppointmentPay(DayAppointmentPayVoReq payVo,HttpServletRequest request) throws InHospitalException;

    /**
     * 功能描述:  调用his微服务的onedayPayTo接口向his发送支付请求(平台挂号当日支付).
     *
     * @param
     * @return BaseResponse
     */
    BaseResponse appointmentPay(DayAppointmentPayVoReq payVo,HttpServletRequest request) throws InHospitalException, AppointmentException;

    /**
     * 功能描述:  返回已预约待缴费的预约信息.
     *
     * @param
     * @return BaseResponse
     */
    BaseResponse<String> appointmentRegistrationToBePaid(String appointmentId);

    /**
     * 功能描述:  预约挂号故障锁号释放接口.
     *
     * @param
     * @return
     */
    ReservationLockNumberRes makeAppointmentCancelLockNumber(AppointmentRecordEntity appointmentRecord) throws AppointmentException;

    /**
     * 功能描述: 我的挂号详情接口.
     *
     * @param appointmentId
     * @return
     */
    AppointmentRecordDetailVo getMyRegistrationDetail(String appointmentId) throws AppointmentException;

    /**
     * 功能描述: 用户取消挂号接口
     *
     * @param
     * @return
     */
    void cancelAppointment(CancelAppointmentVoReq cancelVoReq) throws AppointmentException;

    /**
     * 功能描述: 调用bill服务向his发起挂号请求的方法.
     *
     * @param appointmentRecord
     * @return
     */
    String payAppointmentPayToHis(AppointmentRecordEntity appointmentRecord, ResponseNotifyRestVo notifyRestVo, AppointmentPayorderEntity payOrder) throws AppointmentException;

    /**
     * 功能描述: 当日预约挂号退号接口.
     *
     * @param
     * @return
     */
    BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawVo) throws Exception;

    /**
     * 功能描述:平台预约挂号优享系统退款接口.
     *
     * @param
     * @return
     */
    BaseResponse<String> appointmentRefund(Refund refund);

    /**
     * 功能描述: his平台挂号解锁接口.
     *
     * @param
     * @return
     */
    void unLock(ConfirmRegisterReq confirmRegisterReq);

    /**
     * 功能描述: 体检报告.
     *
     * @param
     * @return
     */
    BaseResponse<String> examine(Examine examine);

    /**
     * 功能描述: withdrawPay.
     *
     * @param code
     * @return
     */
    void withdrawPay(String code);

    /**
     * 功能描述: 当日充值接口.
     *
     * @param
     * @return
     */
    PayRegistrationRes hisSameDayRegistration(AppointmentRecordEntity appointmentRecord, String ydCardNo) throws Exception;
}
