/*
 * Carries one row of an outpatient fee report: an id, two timestamps, a report number and a long
 * set of monetary totals, documented for Swagger. Every amount is held as a String, so values keep
 * whatever text form the caller sets, and nothing here adds them up or checks them against each
 * other.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import cn.afterturn.easypoi.excel.annotation.Excel;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all fields, so adding or
 * removing a field also changes equality and the printed form.
 */
@Data
public class OutpatientFeeDetailsExportRes {

    /**
     * Only this field carries an Excel annotation, so easypoi maps just this one column, titled 序号
     * and placed first by orderNum 0.
     */
    @ApiModelProperty(value = "ID")
    @Excel(name = "序号", orderNum = "0")
    private Integer id;

    /**
     * Timestamps are Strings, so their format depends entirely on whoever fills them.
     */
    @ApiModelProperty(value = "创建时间")
    private String createTime;

    @ApiModelProperty(value = "更新时间")
    private String updateTime;

    /**
     * Unlike the amounts, this is numeric and may be null because it is a boxed Integer.
     */
    @ApiModelProperty(value = "门诊报表唯一id")
    private Integer outpReportUniqueNumber;

    @ApiModelProperty(value = "支付宝总金额")
    private String alipayAmount;

    @ApiModelProperty(value = "微信总金额")
    private String weChatAmount;

    @ApiModelProperty(value = "其他总金额")
    private String otherAmount;

    @ApiModelProperty(value = "医疗应收款总金额")
    private String medicalReceAmount;

    @ApiModelProperty(value = "个人医保卡总金额")
    private String medicalCardAmount;

    @ApiModelProperty(value = "全国医保卡总金额")
    private String medicalNatCardAmount;

    @ApiModelProperty(value = "医保统筹总金额")
    private String medicalCoorAmount;

    @ApiModelProperty(value = "全国医保统筹总金额")
    private String medicalNatCoorAmount;

    @ApiModelProperty(value = "其他应收款总金额")
    private String otherReceAmount;

    @ApiModelProperty(value = "咨询费折扣总金额")
    private String consultationDiscountAmount;

    @ApiModelProperty(value = "其他2总金额")
    private String other2Amount;

    @ApiModelProperty(value = "医疗收入金额")
    private String medicalIncomeAmount;

    @ApiModelProperty(value = "材料费总金额")
    private String materialAmount;

    @ApiModelProperty(value = "放射科总金额")
    private String radiateDeptAmount;

    @ApiModelProperty(value = "挂号总金额")
    private String registerAmount;

    @ApiModelProperty(value = "观察床费总金额")
    private String observationBedAmount;

    @ApiModelProperty(value = "化验费总金额")
    private String chemicalAmount;

    @ApiModelProperty(value = "检查费总金额")
    private String inspectAmount;

    @ApiModelProperty(value = "手术费总金额")
    private String operationAmount;

    @ApiModelProperty(value = "输血费总金额")
    private String transfusionFeeAmount;

    @ApiModelProperty(value = "输氧费总金额")
    private String oxygenTherapyAmount;

    @ApiModelProperty(value = "体检费总金额")
    private String physicalFeeAmount;

    @ApiModelProperty(value = "诊察费总金额")
    private String examineFeeAmount;

    @ApiModelProperty(value = "治疗费总金额")
    private String treatmentFeeAmount;

    @ApiModelProperty(value = "西药总金额")
    private String westernMedicineAmount;

    @ApiModelProperty(value = "中成药总金额")
    private String chinesePatentDrugAmount;

    @ApiModelProperty(value = "中草药总金额")
    private String chineseHerbalMedicineAmount;

    @ApiModelProperty(value = "其他3总金额")
    private String other3Amount;

    /**
     * Debit and credit totals are stored as supplied; no code here derives them from the amounts
     * above.
     */
    @ApiModelProperty(value = "借方合计")
    private String totalDebit;

    @ApiModelProperty(value = "贷方合计")
    private String totalCredit;
}
