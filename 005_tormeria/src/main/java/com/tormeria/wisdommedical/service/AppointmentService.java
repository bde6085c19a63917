package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.wisdommedical.exception.AppointmentException;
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
 * 预约挂号
 *
 */
public interface AppointmentService {

    /**
     * 确认预约
     *
     * @param confirmVo 入参
     * @return 返回error || sysAppointmentId
     * @throws ScheduleException 异常
     */
    String confirmAppointment(ConfirmAppointmentVo confirmVo)throws ScheduleException;

    /** 获取确认预约信息 */
    ConfirmAppointmentVo getConfirmAppointment(String sysAppointmentId);

    /**
     * 当日挂号-获取订单基本信息（患者、价格）,创建订单
     *
     * @param reqVo 前端请求入参
     * @return sysAppointmentId 预约id
     * @throws AppointmentException 异常
     */
    String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq reqVo) throws AppointmentException;

    /** 获取待支付信息 */
    GetConfirmPayInfoVoRes getConfirmPayInfo(String outPatientId);

    /**
     * 获取挂号记录
     *
     * @param params 查询条件
     * @param appCode 就诊人身份证号
     * @param type 查询类型 1-查的是全部挂号记录，2-查的就诊人列表
     * @return List
     */
    List<AppointmentRecordVo> selectByUserIdAndStatus(Map<String, Object> params, String appCode, String type) throws Exception;

    /**
     * Four positional Strings of one type: the compiler cannot catch swapped arguments. Keep the
     * order card number, ID card number, hospital code, hospital area code.
     */
    List<AppointmentRecordVo> getAppointRecordByCardList(String cardNo,
                                                      String idCard,
                                                      String hospitalCode,
                                                      String hospitalAreaCode) throws AppointmentException;

    /**
     * 获取我的预约记录
     *
     * @param queryParams 查询条件
     * @return List
     */
    List<AppointmentRecordVo> getMyRegistrationList(RegisterationQueryParamsDTO queryParams) throws Exception;

    /**
     * 创建支付订单
     *
     * @param reqVo 请求入参
     * @return 返回创建支付订单是否成功
     * @throws AppointmentException 异常
     */
    String appointmentCreateOrder(AppointmentCreateOrderVoReq reqVo) throws AppointmentException;

    /**
     * 查询挂号记录
     *
     * @param recordEntity 条件
     * @return 挂号记录
     * @throws AppointmentException 异常
     */
    AppointmentRecordEntity selectappointment(AppointmentRecordEntity recordEntity) throws AppointmentException;

    /**
     * 根据系统预约id查询实体
     *
     * @param sysAppointmentId 系统预约id
     * @return AppointmentRecordEntity
     */
    AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String sysAppointmentId);

    /**
     * 根据主键查询挂号记录实体
     *
     * @param pkId 主键
     * @return AppointmentRecordEntity
     */
    AppointmentRecordEntity getAppointmentRecordByPkId(String pkId);

    /**
     * 延时挂号记录处理回退
     *
     * @param updateDelayAppointmentRecordVoReq 延时挂号记录回退实体
     */
    void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVoReq);

    /**
     * 当日挂号支付
     *
     * @param reqVo 入参
     * @return 返回支付订单
     */
    BaseResponse<String> dayAppointmentPay(DayAppointmentPayVoReq reqVo);

    /**
     * 就诊人预约支付
     *
     * @param reqVo
     * @return
     */
    BaseResponse<String> appointmentPay(DayAppointmentPayVoReq reqVo);

    /**
     * 获取我的预约详情
     *
     * @param pkId 主键
     * @return 返回详情
     */
    AppointmentRecordDetailVo getMyRegistrationDetail(String pkId) throws AppointmentException;

    /**
     * 取消预约
     *
     * @param reqVo 入参
     * @throws AppointmentException 异常
     */
    void cancelAppointment(CancelAppointmentVoReq reqVo) throws AppointmentException;

    /**
     * 推送其他系统支付信息 当日挂号订单
     *
     * @param appointmentRecordEntity 挂号记录实体
     * @param responseNotifyRestVo    返回支付订单状态
     * @param payorderEntity          支付订单实体
     * @throws AppointmentException 异常
     */
    String payAppointmentPayToHis(AppointmentRecordEntity appointmentRecordEntity,
                                ResponseNotifyRestVo responseNotifyRestVo,
                                AppointmentPayorderEntity payorderEntity) throws AppointmentException;

    /**
     * 预约记录退号
     * @param withdrawNumberVoReq
     * @return
     */
    BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException;

    /**
     * 预约记录取号
     * @param sysAppointmentId
     * @return
     */
    BaseResponse<String> callBackNumber(String sysAppointmentId) throws AppointmentException;

    /**
     * Takes the record's primary key, the same key getAppointmentRecordByPkId uses. Unlike
     * cancelAppointment, withdrawNumber and callBackNumber, it declares no checked exception.
     * Implementations therefore report failure only through the BaseResponse or an unchecked
     * exception.
     */
    BaseResponse<String> appointmentRefund(String pkId);

    /**
     * Takes the his-side CancelRegisterReq, not the CancelAppointmentVoReq that cancelAppointment
     * uses. It returns nothing and declares no checked exception, so a caller cannot tell from the
     * return whether the unlock took effect.
     */
    void unLock(CancelRegisterReq cancelRegisterReq);
}
