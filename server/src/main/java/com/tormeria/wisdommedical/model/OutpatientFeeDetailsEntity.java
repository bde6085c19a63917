/*
 * Holds one row of outpatient report fee details: payment-channel totals, receivable totals,
 * per-category income amounts and debit and credit sums, plus twenty spare text columns. Lombok's
 * @Data generates getters, setters, equals, hashCode and toString from every field, and the
 * Swagger @ApiModelProperty labels describe each field in the API docs. Every amount is kept as a
 * String, so this class does no parsing, rounding or summing of money.
 */
package com.tormeria.wisdommedical.model;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * @Description: 门诊报表费用明细表实体类
 */
@Data
public class OutpatientFeeDetailsEntity {

    /**
     * Integer wrappers rather than int let id and the report link stay null until assigned, and
     * equals and hashCode compare them null-safely.
     */
    @ApiModelProperty(value = "ID")
    private Integer id;

    /**
     * Timestamps are plain strings, and no date format is enforced here.
     */
    @ApiModelProperty(value = "创建时间")
    private String createTime;

    @ApiModelProperty(value = "更新时间")
    private String updateTime;

    /**
     * Integer link from this detail row to its parent outpatient report, per the annotation's
     * "unique id".
     */
    @ApiModelProperty(value = "门诊报表唯一id")
    private Integer outpReportUniqueNumber;

    /**
     * Payment-channel totals begin here; empty or non-numeric text is accepted as is.
     */
    @ApiModelProperty(value = "支付宝总金额")
    private String alipayAmount;

    @ApiModelProperty(value = "微信总金额")
    private String weChatAmount;

    @ApiModelProperty(value = "其他总金额")
    private String otherAmount;

    /**
     * Receivable totals, split between personal and national insurance card and pooled-fund
     * amounts.
     */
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

    /**
     * Income-side amounts follow, broken down by fee category such as materials, registration and
     * drugs.
     */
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
     * Debit and credit totals are stored independently, and nothing here checks that they balance
     * or match the item sums.
     */
    @ApiModelProperty(value = "借方合计")
    private String totalDebit;

    @ApiModelProperty(value = "贷方合计")
    private String totalCredit;

    /**
     * Per its label, every field named field1 through field20 is a redundant spare column with no
     * meaning assigned in this class.
     */
    @ApiModelProperty(value = "field 开头均为冗余字段")
    private String field1;

    @ApiModelProperty(value = "field2")
    private String field2;

    @ApiModelProperty(value = "field3")
    private String field3;

    @ApiModelProperty(value = "field4")
    private String field4;

    @ApiModelProperty(value = "field5")
    private String field5;

    @ApiModelProperty(value = "field6")
    private String field6;

    @ApiModelProperty(value = "field7")
    private String field7;

    @ApiModelProperty(value = "field8")
    private String field8;

    @ApiModelProperty(value = "field9")
    private String field9;

    @ApiModelProperty(value = "field10")
    private String field10;

    @ApiModelProperty(value = "field11")
    private String field11;

    @ApiModelProperty(value = "field12")
    private String field12;

    @ApiModelProperty(value = "field13")
    private String field13;

    @ApiModelProperty(value = "field14")
    private String field14;

    @ApiModelProperty(value = "field15")
    private String field15;

    @ApiModelProperty(value = "field16")
    private String field16;

    @ApiModelProperty(value = "field17")
    private String field17;

    @ApiModelProperty(value = "field18")
    private String field18;

    @ApiModelProperty(value = "field19")
    private String field19;

    @ApiModelProperty(value = "field20")
    private String field20;
}
