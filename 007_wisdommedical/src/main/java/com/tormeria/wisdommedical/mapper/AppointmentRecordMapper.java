package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.DoDayAppointmentDTO;
import com.tormeria.wisdommedical.pojo.dto.SyncAppointRecordDTO;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordReqVo;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.DowOrderRecordReqVo;
import com.github.pagehelper.Page;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AppointmentRecordMapper {
    /**
     * @Description: 健康检查
     * @return: com.tormeria.wisdommedical.model.AppointmentRecordEntity
     */
    AppointmentRecordEntity checkHealth();

    /**
     * 根据主键ID删除预约单信息
     *
     * @param appointmentId
     * @return
     */
    int deleteByPrimaryKey(Long appointmentId);

    /**
     * 插入预约单信息
     *
     * @param record
     * @return
     */
    int insert(AppointmentRecordEntity record);

    /**
     * 条件插入预约单信息
     *
     * @param record
     * @return
     */
    int insertSelective(AppointmentRecordEntity record);

    /**
     * 根据主键ID查询预约单信息
     *
     * @param appointmentId
     * @return
     */
    AppointmentRecordEntity selectByPrimaryKey(Long appointmentId);

    /**
     * 根据主键ID排除空值更新预约单信息
     *
     * @param record
     * @return
     */
    int updateByPrimaryKeySelective(AppointmentRecordEntity record);

    /**
     * 根据主键ID全量更新预约单信息
     *
     * @param record
     * @return
     */
    int updateByPrimaryKey(AppointmentRecordEntity record);

    /**
     * 根据预约ID查询预约单信息
     *
     * @param appointmentId
     * @return
     */
    AppointmentRecordEntity selectByAppointId(@Param("appointmentId") String appointmentId);

    int updateByAppointId(SyncAppointRecordDTO syncAppointRecordDTO);

    AppointmentRecordEntity selectByAdmId(@Param("admId") String admId, @Param("hospitalCode") String hospitalCode);

    /**
     * @Description: 根据就诊人Id查询当前日期挂号科室是否有效预约单数量
     * @Param: [hospitalCode, patientId, deptCode, currentDate]
     * @return: java.lang.Integer
     */
    Integer selectPatientCurrentDateSameDeptValidAppointmentCount(@Param("hospitalCode") String hospitalCode,
                                                                  @Param("patientId") String patientId, @Param("deptCode") String deptCode,
                                                                  @Param("currentDate") String currentDate);

    /**
     * @Description: 根据就诊人Id查询当前日期是否有效预约单数量
     * @Param: [hospitalCode, patientId, currentDate]
     * @return: java.lang.Integer
     */
    Integer selectPatientCurrentDateValidAppointCount(@Param("hospitalCode") String hospitalCode,
                                                      @Param("patientId") String patientId, @Param("currentDate") String currentDate);

    /**
     * @Description: 根据医生编码，查询当天的预约单（加号预约单）
     * @Param: [docCode, startDate, endDate]
     * @return: java.lang.Integer
     */
    Integer selectAppendRegistCount(@Param("docCode") String docCode, @Param("startDate") String startDate,
                                    @Param("endDate") String endDate);

    /**
     * @Description: 根据医生编码，查询当天的预约单
     * @Param: [docCode, hospitalCode]
     * @return: java.lang.Integer
     */
    Integer selectDoctorAppointmentCount(@Param("docCode") String docCode, @Param("hospitalCode") String hospitalCode);

    /**
     * @Description: 根据通用平台唯一标识
     * @Param: [sysAppointmentId]
     * @return: com.tormeria.wisdommedical.model.AppointmentRecordEntity
     */
    AppointmentRecordEntity selectBySysAppointId(@Param("sysAppointmentId") String sysAppointmentId);

    /**
     * @Description: 根据交易流水号
     * @Param: [payTransId]
     * @return: com.tormeria.wisdommedical.model.AppointmentRecordEntity
     */
    AppointmentRecordEntity selectByPayTransId(@Param("payTransId") String payTransId);

    /**
     * @Description: 根据receptId查询
     * @Param: [receptId]
     * @return: com.tormeria.wisdommedical.model.AppointmentRecordEntity
     */
    AppointmentRecordEntity selectByReceptId(@Param("receptId") String receptId);

    /**
     * @Description: 根据多个receptId查询
     * @Param: [receptIds]
     * @return: java.util.List<com.tormeria.wisdommedical.model.AppointmentRecordEntity>
     */
    List<AppointmentRecordEntity> selectByReceptIds(List<String> receptIds);


    /**
     * @Description: 根据用户ID和状态查询
     * @Param: [map]
     * @return: java.util.List<com.tormeria.wisdommedical.model.AppointmentRecordEntity>
     */
    List<AppointmentRecordEntity> selectByUserIdAndStatus(Map<String, Object> map);

    /**
     * @Description: 查询一个用户所有的预约记录
     * @Param: [userId]
     * @return: java.util.List<com.tormeria.wisdommedical.model.AppointmentRecordEntity>
     */
    List<AppointmentRecordEntity> getMyRegistrationList(String userId);

    /**
     * @Description: 自动取消超时预约单
     * @Param: [vo]
     * @return: void
     */
    void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq vo);

    void updatePayAppointmentRecord(UpdatePayAppointmentRecordVoReq vo);

    void updateDoDayAppointmentRecord(DoDayAppointmentDTO dto);

    /**
     * @return List
     * @Description： 根据患者 & 机构 获取列表
     * @Param: [userId,organCode]
     */
    List<AppointmentRecordEntity> selectByUserIdAndOrganCode(@Param("userId") String userId, @Param("organCode") String organCode);

    List<PayPlatformCallBackVoRes> selectByPayPosIdAndDate(@Param("posId") String posId, @Param("tranDate") String tranDate, @Param("hospitalCode") String hospitalCode);

    /**
     * 条件分页查询
     *
     * @param reqVo 请求参数
     * @return 分页数据
     */
    Page<AppointmentRecordEntity> selectPageByOrderRecordReqVo(OrderRecordReqVo reqVo);

    /**
     * 条件查询
     *
     * @param reqVo 请求参数
     * @return 查询结果
     */
    List<AppointmentRecordEntity> selectByOrderRecordReqVo(DowOrderRecordReqVo reqVo);

    /**
     * 根据创建时间和预约状态查询预约单
     * @param startDate
     * @param endDate
     * @param status
     * @param transType
     * @param hospitalCode
     * @return
     */
    List<AppointmentRecordEntity> selectByCreateTimeAndAppointStatus(@Param("startDate") String startDate,
                                                                     @Param("endDate") String endDate,
                                                                     @Param("status") String status,
                                                                     @Param("transType") String transType,
                                                                     @Param("hospitalCode") String hospitalCode);

    /**
     * 医学平台预约单消息推送，查询预约单
     * @param patientId
     * @param doctor
     * @param deptName
     * @return
     */
    AppointmentRecordEntity selectByPatientIdAndDoctorAndDept(@Param("patientId") String patientId, @Param("doctor") String doctor, @Param("deptName") String deptName);


    AppointmentRecordEntity selectByCardNoAndAdmDate(@Param("organCode") String organCode,@Param("cardNo") String cardNo);

    /**
     * 获取线上订单总量
     * @param organCode
     * @return
     */
    Integer getOrderRecordTotalCount(@Param("organCode") String organCode);

    /**
     * 获取线上订单取消总量
     * @param organCode
     * @return
     */
    Integer getOrderRecordCancel(@Param("organCode") String organCode);

    /**
     * 获取线上订单退款总量
     * @param organCode
     * @return
     */
    Integer getOrderRecordReturn(@Param("organCode") String organCode);

    Double selectTotleMoneyCount(@Param("hospitalCode") String hospitalCode);

    Double selectReturnMoneyCount(@Param("hospitalCode") String hospitalCode);

    /**
     * 加号后对应就诊卡号重新绑定就诊码
     */
    void updateAppointmentNoAndAppointmentId(AppointmentRecordEntity appointmentRecordEntity);

    /**
     * 已就诊订单
     * @return
     */
    Integer getOrderealCount(@Param("hospitalCode") String hospitalCode);

    /**
     * 今日挂号当前用户限制查询
     *
     * @param takeTimeAm
     * @param takeTimePm
     * @param admDate
     * @return
     */
    List<AppointmentRecordEntity> selectDayOrderByTakeTime(@Param("takeTimeAm") int takeTimeAm,
                                                           @Param("takeTimePm") int takeTimePm,
                                                           @Param("admDate") String admDate);

    /**
     * 获取退款单量
     * @param hospitalCode
     * @param remark
     * @return
     */
    Integer synappointmentReturnNumber(@Param("hospitalCode") String hospitalCode,
                                       @Param("remark") String remark);


}
