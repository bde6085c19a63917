/*
 * Holds one patient satisfaction survey record: respondent details, visit answers, a suggestion,
 * and creation and update times. Lombok generates its getters, setters, equals, hashCode and
 * toString, and the Swagger annotations describe each field for the API docs.
 */
package com.tormeria.wisdommedical.model;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.util.Date;

/**
 * With chain set to true, each generated setter returns this, so calls can be chained, as in new
 * SatisFactEntity().setSex(a).setAgeRange(b).
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
public class SatisFactEntity {
    @ApiModelProperty(value = "主键")
    private String id;

    @ApiModelProperty(value = "性别")
    private String sex;

    @ApiModelProperty(value = "年龄范围")
    private String ageRange;

    @ApiModelProperty(value = "就诊花费时间")
    private String admTime;

    @ApiModelProperty(value = "选择原因")
    private String cause;

    @ApiModelProperty(value = "挂号方式")
    private String registrationMethod;

    @ApiModelProperty(value = "")
    private Date createTime;

    @ApiModelProperty(value = "")
    private Date updateTime;

    @ApiModelProperty(value = "自主选择医生")
    private String chooseDoctor;

    @ApiModelProperty(value = "是否能按照指示牌顺利到达科室")
    private String smoothToDept;

    @ApiModelProperty(value = "是否提供隐私保护")
    private String privacyProtect;

    @ApiModelProperty(value = "诊断解释是否详细")
    private String diagnosisIsDetailed;

    /**
     * Because this field is a String rather than a boolean, Lombok names its accessors getIsCheck
     * and setIsCheck; the same holds for isEnd.
     */
    @ApiModelProperty(value = "是否进行相关检验检查")
    private String isCheck;

    @ApiModelProperty(value = "医生开药是否尊重意愿")
    private String respectWill;

    @ApiModelProperty(value = "是否会推迟就医")
    private String delayMedicalTreat;

    @ApiModelProperty(value = "接到过电话回访吗")
    private String getPhone;

    @ApiModelProperty(value = "是否结束")
    private String isEnd;

    @ApiModelProperty(value = "为老弱病残提供服务")
    private String helpOthers;

    @ApiModelProperty(value = "为年老患者提供服务")
    private String helpOlds;

    @ApiModelProperty(value = "建议")
    private String suggest;
}
