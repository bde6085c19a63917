package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.model.appoint.GetAppointRecordReq;
import com.tormeria.his.model.appoint.GetAppointRecords;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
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

import java.util.List;
import java.util.Map;

/**
 * description 预约服务 Service
 *
 */
public interface AppointmentService {

    /**
     * @description 当号与预约号锁号.
     * @param confirmAppointmentVo : 预约记录实体类
     * @return String
     */
    String confirmAppointment(ConfirmAppointmentVo confirmAppointmentVo) throws ScheduleException;


    /**
     * @Description 查询预约锁号返回的号
     * @param appointmentId: 预约记录编码
     * @return com.tormeria.framework.response.BaseResponse<java.lang.String>
     *
     */
    BaseResponse<String> getConfirmAppointment(String appointmentId);

    /**
     * @description 当日挂号订单预支付接口（返回订单号OrderId）.
     * @param dayAppointmentCreateOrderVoReq :微信下单Vo类
     * @return String
     */
    String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) throws Exception;


    /**
     * @Description 核酸项目预约获取OrderId
     * @return java.lang.String
     * @Throws com.tormeria.wisdommedical.exception.AppointmentException
     */
    String nucleicAppointmentCreateOrder(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) throws AppointmentException, OutpatientPaymentException;


    /**
     * @description 获取锁号支付信息（返回预约单号，预约金额，预约医保，预约自费等）用以展示在预约页面上.
     * @param appointmentId: 获取锁号支付的预约记录编码
     * @return GetConfirmPayInfoVoRes
     */
    GetConfirmPayInfoVoRes getConfirmPayInfo(String appointmentId);

    /**
     * @description 根据用户ID和“0待付款 1待就诊 2已报道 3已就诊 4已过号 5已失效 6已取消 7退号中 8已退号”状态去获取用户对应的预约挂号单
     * @param params  : 传hospitalId 医院ID  和 cardNo  就诊卡号
     * @param channel : 医院来源渠道
     * @param userId  : 用户ID
     * @return List<AppointmentRecordVo>
     */
    List<AppointmentRecordVo> selectByUserIdAndStatus(Map<String, Object> params, String channel, String userId) throws Exception;



    /**
     * @param hospitalId : 医院Id
     * @param cardNo  :    就诊卡号
     * @param cardType  :  就诊卡类型
     * @param userId:  :   用户id
     * @return List<AppointmentRecordVo>
     * @description 根据就诊卡号和卡类型获取我的预约列表
     */
    List<AppointmentRecordVo> getAppointRecordByCardList(String hospitalId, String cardNo, String cardType, String userId) throws AppointmentException;


    /**
     * @Description 查询我的预约列表
     * @return java.util.List<com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo>
     * @Throws java.lang.Exception
     */
    List<AppointmentRecordVo> getMyRegistrationList(RegisterationQueryParamsDTO registerationQueryParamsDTO) throws Exception;


    /**
     * @Description 预约微信/支付宝渠道下单前的调用
     * @param registerationCreateOrderVoReq 预约下单请求
     * @return java.lang.String
     */
    String appointmentCreateOrder(AppointmentCreateOrderVoReq registerationCreateOrderVoReq) throws Exception;


    /**
     * @param registerationId :HIS的订单id
     * @return com.tormeria.wisdommedical.model.AppointmentRecordEntity
     * @Description 根据HIS的挂号订单id查询预约记录
     */
    AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String registerationId);


    /**
     * @param updateDelayAppointmentRecordVoReq 取消订单的Req
     * @Description mq定时取消预约的挂号单
     */
    void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVoReq);


    /**
     * @Description 当日挂号的预支付接口
     * @return com.tormeria.framework.response.BaseResponse<java.lang.String>
     */
    BaseResponse<String> dayAppointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq);

    /**
     * @Description 当日挂号的订单退款查询
     * @return com.tormeria.framework.response.BaseResponse<java.lang.String>
     * @Throws java.lang.Exception
     */
    BaseResponse<String> dayRefundNumber(String appointmentId) throws Exception;


    /**
     * @Description 当日挂号的订单退款
     * @return com.tormeria.framework.response.BaseResponse<java.lang.String>
     * @Throws java.lang.Exception
     */
    BaseResponse<String> dayRefundOnly(String appointmentId, String refundNo) throws Exception;

    /**
     * @Description 普通门诊挂号的预支付接口
     * @return com.tormeria.framework.response.BaseResponse<java.lang.String>
     */
    BaseResponse<String> appointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq);

    /**
     * @param appointmentId :预约ID
     * @return AppointmentRecordDetailVo 返回预约挂号详细响应类
     * @description 根据预约记录编号去获取预约挂号单详情
     */
    AppointmentRecordDetailVo getMyRegistrationDetail(String appointmentId) throws AppointmentException;


    /**
     * @description 订单取消接口
     * @param cancelAppointmentVoReq 取消请求参数类
     */
    void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVoReq) throws AppointmentException;


    /**
     * @description 微信支付回调预约挂号成功后，请求HIS接口进行交易通知
     * @param appointmentEntity ：预约记录Entity
     * @param responseNotifyRestVo ：微信支付回调返回响应体
     * @param appointmentPayorderEntity ：预约支付单
     * @return String
     */
    String payAppointmentPayToHis(AppointmentRecordEntity appointmentEntity,
                                  ResponseNotifyRestVo responseNotifyRestVo,
                                  AppointmentPayorderEntity appointmentPayorderEntity)
            throws AppointmentException;

    /**
     * @description 订单退款查询接口
     * @Return com.tormeria.framework.response.BaseResponse<java.lang.String>
     */
    BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException;

    /**
     * @description 预约挂号退费接口
     */
    BaseResponse<String>  appointReturnNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException;

    /**
     * Takes only the appointment id and declares no checked exception, unlike withdrawNumber and
     * appointReturnNumber, which take a WithdrawNumberVoReq and declare AppointmentException.
     * Callers learn the outcome from the BaseResponse, or from an unchecked exception.
     */
    BaseResponse<String> appointmentRefund(String appointmentId);



    /**
     * Takes the HIS CancelRegisterReq model directly rather than a local VO, and returns nothing.
     * A caller cannot see the outcome from a return value, and any failure can only arrive as an
     * unchecked exception.
     */
    void unLock(CancelRegisterReq cancelRegisterReq);

    /**
     * @description 透传HIS查询用户预约签到状态
     * @param appointRecordReq: 用户信息
     * @return GetAppointRecords
     */
    GetAppointRecords appointmentRecord(GetAppointRecordReq appointRecordReq);

    /**
     * @Description 预约挂号订单超时自动退款
     * @return com.tormeria.framework.response.BaseResponse<java.lang.String>
     * @Throws java.lang.Exception
     */
    BaseResponse<String> cancelAppointment(String appointmentId) throws Exception;
}
