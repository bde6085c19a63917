/*
 * A plain data holder for one appointment registration record's details: patient, visit time slot,
 * doctor and department, fees, payment, status codes and refund data. It has no logic of its own,
 * and the Swagger annotations describe each field for the generated API documentation.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field here, so
 * adding or renaming a field changes the accessor names that callers and JSON mapping depend on.
 */
@Data
public class AppointmentRecordDetailVo {

    @ApiModelProperty("挂号记录表主键")
    private Long id;

    @ApiModelProperty(value = "病人名称",required = true)
    private String patientName;

    @ApiModelProperty(value = "病人卡名称",required = true)
    private String patientCardName;

    @ApiModelProperty(value = "病人年龄",required = true)
    private Integer patientAge;

    @ApiModelProperty(value = "病人性别",required = true)
    private Integer patientSex;

    @ApiModelProperty(value = "就诊日期",required = true)
    private String admDate;

    @ApiModelProperty(value = "具体就诊时间，如08：00-09:00",required = true)
    private String admTimeRange;

    @ApiModelProperty(value = "星期",required = true)
    private String weekday;

    @ApiModelProperty("就诊开始时间")
    private String admStartTime;

    @ApiModelProperty("就诊结束时间")
    private String admEndTime;

    /**
     * Because this is a primitive int, an unset value reads as 0, which is none of the listed slot
     * codes.
     */
    @ApiModelProperty(value = "诊断时段，如：上午、下午 (1 上午  2  下午  3 全天 4晚上)",required = true)
    private int admRange;

    @ApiModelProperty("取号时间")
    private String takeTime;

    @ApiModelProperty("取号地点")
    private String takeAddress;

    @ApiModelProperty(value = "就诊医生",required = true)
    private String docName;

    @ApiModelProperty("医生职称名称")
    private String regTitleName;

    @ApiModelProperty(value = "就诊科室",required = true)
    private String deptName;

    @ApiModelProperty(value = "就诊地点",required = true)
    private String admAddress;

    @ApiModelProperty(value = "就诊卡号",required = true)
    private String patientCardNo;

    @ApiModelProperty("挂号费")
    private BigDecimal regFee;

    @ApiModelProperty("就诊号")
    private String appointmentNo;

    @ApiModelProperty("下单时间")
    private String payAccdate;

    @ApiModelProperty("预约编号")
    private String sysAppointmentId;

    /**
     * These three primitive long fields default to 0 rather than null when never set, so readers
     * cannot tell "missing" from zero.
     */
    @ApiModelProperty("挂号单创建时间")
    private long createtime;

    @ApiModelProperty("未缴费设置的失效时间")
    private long expiredtime;

    @ApiModelProperty("失效时间")
    private long expiredendtime;

    @ApiModelProperty("1 预约挂号  2 当日挂号")
    private int appointmentType;

    /**
     * Also primitive: an unset status is 0, which matches none of the documented states.
     */
    @ApiModelProperty("预约状态 2 待支付; 11 待确认；20已预约； 5 已取消; 6 已退号;7 已挂号; 8；已退费")
    private int appointStatus;

    @ApiModelProperty("号源级别")
    private String scheduleLevelName;

    @ApiModelProperty("支付渠道")
    private String payChannel;

    @ApiModelProperty("距诊断日还剩下天数")
    private long daysRemaining;

    @ApiModelProperty("是否当天 1是 2不是")
    private long isTheDay;

    /**
     * A wrapper Integer, unlike the int codes above, so it can stay null.
     */
    @ApiModelProperty("取消类型 2未支付平台自动取消 3用户主动取消")
    private Integer cancelType;

    /**
     * BigDecimal keeps money amounts exact, with no binary floating-point rounding.
     */
    @ApiModelProperty("退款金额")
    private BigDecimal refundMoney;

    @ApiModelProperty("退款时间")
    private String refundTime;

    @ApiModelProperty("状态")
    private String remark;

    @ApiModelProperty("金昌就诊卡号")
    private String patientId;

    @ApiModelProperty("号源序号")
    private String hisTimeArrangeId;

    private String patientIdCard;
}
