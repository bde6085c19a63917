package com.tormeria.wisdommedical.pojo.vo;

import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;

import io.swagger.annotations.ApiModelProperty;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * HIS返回医生排班基本信息
 */
@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor
public class ScheduleBaseInfoVo {
    /**
     * 排号资源唯一id,保底非空
     */
    @ApiModelProperty(value = "医生排版资源唯一id" ,required = true)
    private String scheduleId;

    /**
     * 排班类型 1 普通门诊 2 网络门诊 3 联合门诊
     */
    @ApiModelProperty(value = "排班类型  1 普通门诊  2网络门诊 3联合门诊 默认1" ,required = true)
    private Integer scheduleType;

    /**
     * 医生出诊日期yyyy-MM-dd HH:mm:ss
     */
    @ApiModelProperty(value = "医生出诊日期yyyy-MM-dd HH:mm:ss" ,required = true)
    private String admDate;

    /**
     * 医生出诊时段 1上午 2下午 3全天 4夜间门诊
     */
    @ApiModelProperty(value = "医生出诊时段 1上午 2下午 3全天 4夜间门诊" ,required = true)
    private String admTimeRange;

    /**
     * 挂号费用
     */
    @ApiModelProperty(value = "挂号费用" )
    private String regFee;

    /**
     * 诊疗费用
     */
    @ApiModelProperty(value = "诊疗费用")
    private String diagFee;

    /**
     * 检查费用
     */
    @ApiModelProperty(value = "检查费用")
    private String checkFee;

    /**
     * 其他费用
     */
    @ApiModelProperty(value = "其他费用")
    private String otherFee;

    /**
     * 总费用
     */
    @ApiModelProperty(value = "总费用" ,required = true)
    private String totalFee;

    /**
     * 是否可加号 0 不可以  1 可以
     */
    @ApiModelProperty(value = "是否可加号 0 不可以  1 可以")
    private String isAppend;

    /**
     * 号源级别编码
     */
    @ApiModelProperty(value = "号源级别编码" ,required = true)
    private String scheduleLevelCode;

    /**
     * 号源级别名称  副教授、教授、一级专家、二级专家
     */
    @ApiModelProperty(value = "号源级别名称  副教授、教授、一级专家、二级专家" ,required = true)
    private String scheduleLevelName;
    /**
     * 一级科室编码(可为空，为空时，值为locCode)
     */
    @ApiModelProperty("一级科室编码(可为空，为空时，值为locCode)")
    private String locTypeCode;

    /**
     * 一级科室名称(可为空，为空时，值为locName)
     */
    @ApiModelProperty("一级科室名称(可为空，为空时，值为locName)")
    private String locTypeName;
    /**
     * 可用号源数
     */
    @ApiModelProperty(value = "可用号源数",required = true)
    private Integer regAvailable;

    /**
     * 总号数
     */
    @ApiModelProperty(value = "总号数")
    private Integer regTotal;
    /**
     * 起始号数
     */
    @ApiModelProperty(value = "起始号数")
    private String appStartNo;
    /**
     * 挂号数
     */
    @ApiModelProperty(value = "挂号数")
    private Integer reged;
    /**
     * 是否停诊 0-未停诊(可用)  1-停诊
     */
    @ApiModelProperty(value = "0-未停诊(可用)  1-停诊",required = true)
    private String scheduleStatus;

    /**
     * 被替诊医生的排班id
     */
    @ApiModelProperty(value = "被替诊医生的排班id")
    private String replaceScheduleId;

    /**
     * 是否分时段  0 否  1  是
     */
    @ApiModelProperty(value = "是否分时段号源 0 否  1  是",required = true)
    private Integer isTimeArrange;
    /**
     *分时段号源明细
     */
    @ApiModelProperty(value = "分时段号源明细")
    @Builder.Default
    private List<TimeArrangeItems> timeArrangeItems = new ArrayList<>();

    /**
     * 有效标志
     */
    private String validFlag;

}
