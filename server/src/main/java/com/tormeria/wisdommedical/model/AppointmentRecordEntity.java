package com.tormeria.wisdommedical.model;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 预约记录主表
 * </p>
 * 
 */
@Data
@NoArgsConstructor
public class AppointmentRecordEntity {

    /**
     * 主键
     */
    private Long id;

    /**
     * 医院名称
     */
    private String hospitalName;

    /**
     * 医院code
     */
    private String hospitalCode;

    /**
     * 渠道code
     */
    private String channelCode;

    /**
     * 内部渠道code
     */
    private String innerChannelCode;

    /**
     * 预约id
     */
    private String appointmentId;

    /**
     * 系统预约单号
     */
    private String sysAppointmentId;

    /**
     * 排班id his
     */
    private String scheduleHisId;

    /**
     * 系统排班id
     */
    private String sysScheduleId;

    /**
     * his时间排班id
     */
    private String hisTimeArrangeId;

    /**
     * 系统时间排班id
     */
    private String sysTimeArrangeId;

    /**
     * 预约类型 1挂号  2预约挂号 3套餐
     */
    private String scheduleType;

    /**
     * 预约单号
     */
    private String appointmentNo;

    /**
     * 预约时间
     */
    private Date appointmentTime;

    /**
     * 预约时间 1当天2 预约
     */
    private int appointmentType;

    /**
     * 取消时间
     */
    private Date cancleTime;

    /**
     * 1患者自主 2平台取消
     */
    private int cancleType;

    /**
     * 取消渠道编码
     */
    private String cancleChannelCode;

    /**
     * 取消原因
     */
    private String cancleReason;

    /**
     * 支付渠道编码
     */
    private String payChannelCode;

    /**
     * 支付时间
     */
    private Date payTime;

    /**
     * 支付用户编码
     */
    private String payUserCode;

    /**
     * 支付渠道
     */
    private String payChannel;

    /**
     * 支付验证码
     */
    private String payTransationId;

    /**
     * 支付订单号
     */
    private String payPostId;

    /**
     * 支付金额
     */
    private String payAmount;

    /**
     * 支付第三方流水号
     */
    private String payAccdate;

    /**
     * 退费返回验证
     */
    private String returnTransationId;

    /**
     * 退费金额
     */
    private BigDecimal returnAmount;

    /**
     * 退费订单号
     */
    private String returnPostId;

    /**
     * 退费流水号
     */
    private String returnAccdate;

    /**
     * 保留挂号来源
     */
    private Byte keepSource;

    /**
     * 平台服务费
     */
    private BigDecimal serviceFee;

    /**
     * 挂号费
     */
    private BigDecimal regFee;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 病历号
     */
    private String patientCardNo;

    /**
     * 就诊卡号
     */
    private String cardId;

    /**
     * 姓名
     */
    private String patientName;

    /**
     * 0:男,1:女
     */
    private int patientSex;

    /**
     * 年龄
     */
    private int patientAge;

    /**
     * 身份id
     */
    private String patientId;

    /**
     * 身份证
     */
    private String patientIdCard;

    /**
     * 手机号
     */
    private String patientPhone;

    /**
     * 序号(来源his)
     */
    private String patientIndex;

    /**
     * 0：未支付 1：已支付  2：退费成功  -0：退费失败  3:取消预约 4:已爽约 5:已过期 6:已就诊,7:医院退款
     */
    private Integer appointStatus;

    /**
     * 预约日期
     */
    private String admDate;

    /**
     * 预约时间段 1 上午  2 下午 3 就是一天
     */
    private int admRange;

    /**
     * 排班时间段 分上下午需要传值
     */
    private String admTimeRange;

    /**
     * 就诊地址
     */
    private String admAddress;

    /**
     * 取药时间
     */
    private String takeTime;

    /**
     * 取药地点
     */
    private String takeAddress;

    /**
     * 医生姓名
     */
    private String docName;

    /**
     * 医生code
     */
    private String docCode;

    /**
     * 科室code
     */
    private String deptCode;

    /**
     * 科室名称
     */
    private String deptName;

    /**
     * 缴费id
     */
    private String receptId;

    /**
     * 就诊id
     */
    private String admId;

    /**
     * 挂号自增id
     */
    private Long autoId;

    /**
     * 创建时间
     */
    private Date createtime;

    /**
     * 更新时间
     */
    private Date updatetime;

    /**
     * 备注
     */
    private String remark;

    /**
     * 假号名称
     */
    private String regTitleName;

    /**
     * 挂号级别
     */
    private String scheduleLevelName;

    /**
     * 预约状态描述"已挂号/待支付/已取消/待退费/已退费/退款失败/已就诊/医院退款/已过号"
     */
    private String appointStatusMsg;

    /**
     * 挂号确认时传给his的备注(mark)
     */
    private String seeNo;
}
