/*
 * Holds one inpatient fee report row as a mutable bean: an Integer id plus String values for the
 * creation and update stamps, a report key, payment-channel and fee-category amounts, debit and
 * credit totals, and twenty spare text columns. Every value is kept exactly as given, because no
 * setter parses, rounds, validates or rejects input. Amounts therefore stay text, and null is a
 * legal state for each field. The io.swagger ApiModelProperty annotations only describe each field
 * for API documentation tools, and nothing in the class reads them. equals, hashCode and toString
 * read every field through its getter, so two instances are equal only when each field matches by
 * exact String or Integer equality, and the hash and text form change whenever any field is set to
 * a different value.
 */
package com.tormeria.wisdommedical.model;

import io.swagger.annotations.ApiModelProperty;

/**
 * 住院杂费信息表
 */
public class HospitalFeeDetailEntity {

    /**
     * id
     */
    @ApiModelProperty(
            value = "ID"
    )
    private Integer id;

    /**
     * Creation stamp kept as plain text rather than a date type, so no format is checked on set
     * and equals compares it character by character. Two stamps for the same instant written
     * differently therefore count as different. The stamp takes part in equals and hashCode like
     * every other field, so an otherwise identical row with a new stamp is a different object.
     */
    @ApiModelProperty(
            value = "创建时间"
    )
    private String createTime;

    /**
     * Update stamp, also free text. No other setter in this class touches it, so it stays whatever
     * the caller last passed to setUpdateTime, null included.
     */
    @ApiModelProperty(
            value = "更新时间"
    )
    private String updateTime;

    /**
     * 住院报表唯一id
     */
    @ApiModelProperty(
            value = "住院报表唯一id"
    )
    private String hospitalReportUniqueNumber;

    /**
     * 支付宝总金额
     */
    @ApiModelProperty(
            value = "支付宝总金额"
    )
    private String alipayAmount;

    /**
     * 微信总金额
     */
    @ApiModelProperty(
            value = "微信总金额"
    )
    private String weChatAmount;

    /**
     * 其他总金额
     */
    @ApiModelProperty(
            value = "其他总金额"
    )
    private String otherAmount;


    /**
     * 医疗应收款总金额
     */
    @ApiModelProperty(
            value = "医疗应收款总金额"
    )
    private String medicalReceAmount;

    /**
     * 个人医保卡总金额
     */
    @ApiModelProperty(
            value = "个人医保卡总金额"
    )
    private String medicalCardAmount;

    /**
     * 全国医保卡总金额
     */
    @ApiModelProperty(
            value = "全国医保卡总金额"
    )
    private String medicalNatCardAmount;

    /**
     * 医保统筹总金额
     */
    @ApiModelProperty(
            value = "医保统筹总金额"
    )
    private String medicalCoorAmount;

    /**
     * 全国医保统筹总金额
     */
    @ApiModelProperty(
            value = "全国医保统筹总金额"
    )
    private String medicalNatCoorAmount;

    /**
     * 医疗收入总金额
     */
    @ApiModelProperty(
            value = "医疗收入总金额"
    )
    private String medicalIncomeAmount;


    /**
     * 床位费总金额
     */
    @ApiModelProperty(
            value = "床位费总金额"
    )
    private String bedFeeAmount;

    /**
     * 护理费总金额
     */
    @ApiModelProperty(
            value = "护理费总金额"
    )
    private String nurseFeeAmount;

    /**
     * 化验费总金额
     */
    @ApiModelProperty(
            value = "化验费总金额"
    )
    private String chemicalAmount;

    /**
     * 检查费总金额
     */
    @ApiModelProperty(
            value = "检查费总金额"
    )
    private String inspectAmount;

    /**
     * 手术费总金额
     */
    @ApiModelProperty(
            value = "手术费总金额"
    )
    private String operationAmount;

    /**
     * 特殊材料费总金额
     */
    @ApiModelProperty(
            value = "特殊材料费总金额"
    )
    private String specialMaterialsAmount;

    /**
     * 血费总金额
     */
    @ApiModelProperty(
            value = "血费总金额"
    )
    private String bloodFeeAmount;

    /**
     * 诊查费总金额
     */
    @ApiModelProperty(
            value = "诊查费总金额"
    )
    private String examineFeeAmount;

    /**
     * 治疗费总金额
     */
    @ApiModelProperty(
            value = "治疗费总金额"
    )
    private String treatmentFeeAmount;

    /**
     * 西药总金额
     */
    @ApiModelProperty(
            value = "西药总金额"
    )
    private String westernMedicineAmount;

    /**
     * 中成药总金额
     */
    @ApiModelProperty(
            value = "中成药总金额"
    )
    private String chinesePatentDrugAmount;

    /**
     * 中草药总金额
     */
    @ApiModelProperty(
            value = "中草药总金额"
    )
    private String chineseHerbalMedicineAmount;

    /**
     * 特需服务药总金额
     */
    @ApiModelProperty(
            value = "特需服务药总金额"
    )
    private String specialServiceMedicineAmount;

    /**
     * 其他2
     */
    @ApiModelProperty(
            value = "其他2"
    )
    private String other2Amount;

    /**
     * 预收医疗款总金额
     */
    @ApiModelProperty(
            value = "预收医疗款总金额"
    )
    private String advanceMedicalPaymentAmount;


    /**
     * 住院预交金总金额
     */
    @ApiModelProperty(
            value = "住院预交金总金额"
    )
    private String hospitalAdvancePaymentAmount;

    /**
     * 借方合计
     */
    @ApiModelProperty(
            value = "借方合计"
    )
    private String totalDebit;

    /**
     * 贷方合计
     */
    @ApiModelProperty(
            value = "贷方合计"
    )
    private String totalCredit;

    /**
     * 冗余字段1
     */
    @ApiModelProperty(
            value = "冗余字段1"
    )
    private String field1;

    /**
     * 冗余字段2
     */
    @ApiModelProperty(
            value = "冗余字段2"
    )
    private String field2;

    /**
     * 冗余字段3
     */
    @ApiModelProperty(
            value = "冗余字段3"
    )
    private String field3;

    /**
     * 冗余字段4
     */
    @ApiModelProperty(
            value = "冗余字段4"
    )
    private String field4;

    /**
     * 冗余字段5
     */
    @ApiModelProperty(
            value = "冗余字段5"
    )
    private String field5;

    /**
     * 冗余字段6
     */
    @ApiModelProperty(
            value = "冗余字段6"
    )
    private String field6;

    /**
     * 冗余字段7
     */
    @ApiModelProperty(
            value = "冗余字段7"
    )
    private String field7;

    /**
     * 冗余字段8
     */
    @ApiModelProperty(
            value = "冗余字段8"
    )
    private String field8;

    /**
     * 冗余字段9
     */
    @ApiModelProperty(
            value = "冗余字段9"
    )
    private String field9;

    /**
     * 冗余字段10
     */
    @ApiModelProperty(
            value = "冗余字段10"
    )
    private String field10;

    /**
     * 冗余字段11
     */
    @ApiModelProperty(
            value = "冗余字段11"
    )
    private String field11;

    /**
     * 冗余字段12
     */
    @ApiModelProperty(
            value = "冗余字段12"
    )
    private String field12;

    /**
     * 冗余字段13
     */
    @ApiModelProperty(
            value = "冗余字段13"
    )
    private String field13;

    /**
     * 冗余字段14
     */
    @ApiModelProperty(
            value = "冗余字段14"
    )
    private String field14;

    /**
     * 冗余字段15
     */
    @ApiModelProperty(
            value = "冗余字段15"
    )
    private String field15;

    /**
     * 冗余字段16
     */
    @ApiModelProperty(
            value = "冗余字段16"
    )
    private String field16;

    /**
     * 冗余字段17
     */
    @ApiModelProperty(
            value = "冗余字段17"
    )
    private String field17;

    /**
     * 冗余字段18
     */
    @ApiModelProperty(
            value = "冗余字段18"
    )
    private String field18;

    /**
     * 冗余字段19
     */
    @ApiModelProperty(
            value = "冗余字段19"
    )
    private String field19;

    /**
     * 冗余字段20
     */
    @ApiModelProperty(
            value = "冗余字段20"
    )
    private String field20;

    /**
     * Returns the boxed id, which is null until setId is called with a value; a caller unboxing it
     * to int gets a NullPointerException in that case. equals and hashCode reach the id through
     * this getter, so a subclass overriding it also changes how those methods behave.
     */
    public Integer getId() {
        return this.id;
    }

    /**
     * Returns the stored stamp string unchanged. No formatting is applied on the way out, so a
     * caller reads exactly what was last set.
     */
    public String getCreateTime() {
        return this.createTime;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    /**
     * Returns the report key as stored. This string is the only association to a report that the
     * entity holds. Sharing it with another row does not make the two rows equal, because equals
     * still compares every other field.
     */
    public String getHospitalReportUniqueNumber() {
        return this.hospitalReportUniqueNumber;
    }

    /**
     * Amount getters return text, not numbers. A caller doing arithmetic has to parse the value,
     * for example with new BigDecimal(value), and handle null and non-numeric text itself, because
     * this class guarantees neither.
     */
    public String getAlipayAmount() {
        return this.alipayAmount;
    }

    public String getWeChatAmount() {
        return this.weChatAmount;
    }

    public String getOtherAmount() {
        return this.otherAmount;
    }

    public String getMedicalReceAmount() {
        return this.medicalReceAmount;
    }

    public String getMedicalCardAmount() {
        return this.medicalCardAmount;
    }

    public String getMedicalNatCardAmount() {
        return this.medicalNatCardAmount;
    }

    public String getMedicalCoorAmount() {
        return this.medicalCoorAmount;
    }

    public String getMedicalNatCoorAmount() {
        return this.medicalNatCoorAmount;
    }

    /**
     * Stored independently of the payment-channel and fee-category amounts. This class never sums
     * the parts, so this value is not tied to any total of the other fields.
     */
    public String getMedicalIncomeAmount() {
        return this.medicalIncomeAmount;
    }

    public String getBedFeeAmount() {
        return this.bedFeeAmount;
    }

    public String getNurseFeeAmount() {
        return this.nurseFeeAmount;
    }

    public String getChemicalAmount() {
        return this.chemicalAmount;
    }

    public String getInspectAmount() {
        return this.inspectAmount;
    }

    public String getOperationAmount() {
        return this.operationAmount;
    }

    public String getSpecialMaterialsAmount() {
        return this.specialMaterialsAmount;
    }

    public String getBloodFeeAmount() {
        return this.bloodFeeAmount;
    }

    public String getExamineFeeAmount() {
        return this.examineFeeAmount;
    }

    public String getTreatmentFeeAmount() {
        return this.treatmentFeeAmount;
    }

    public String getWesternMedicineAmount() {
        return this.westernMedicineAmount;
    }

    public String getChinesePatentDrugAmount() {
        return this.chinesePatentDrugAmount;
    }

    public String getChineseHerbalMedicineAmount() {
        return this.chineseHerbalMedicineAmount;
    }

    public String getSpecialServiceMedicineAmount() {
        return this.specialServiceMedicineAmount;
    }

    public String getOther2Amount() {
        return this.other2Amount;
    }

    public String getAdvanceMedicalPaymentAmount() {
        return this.advanceMedicalPaymentAmount;
    }

    public String getHospitalAdvancePaymentAmount() {
        return this.hospitalAdvancePaymentAmount;
    }

    /**
     * Returns the debit total exactly as set. It is not derived from the amount fields, so reading
     * it after changing a single fee amount still yields the earlier total.
     */
    public String getTotalDebit() {
        return this.totalDebit;
    }

    /**
     * Like the debit total, this is a stored string with no computed relation to any other field.
     * A row where the debit and credit totals differ is still a valid instance here.
     */
    public String getTotalCredit() {
        return this.totalCredit;
    }

    /**
     * The twenty numbered spare columns are plain text slots whose meaning this class does not
     * fix. Each is still compared, hashed and printed like the named fields, so filling one
     * changes equality.
     */
    public String getField1() {
        return this.field1;
    }

    public String getField2() {
        return this.field2;
    }

    public String getField3() {
        return this.field3;
    }

    public String getField4() {
        return this.field4;
    }

    public String getField5() {
        return this.field5;
    }

    public String getField6() {
        return this.field6;
    }

    public String getField7() {
        return this.field7;
    }

    public String getField8() {
        return this.field8;
    }

    public String getField9() {
        return this.field9;
    }

    public String getField10() {
        return this.field10;
    }

    public String getField11() {
        return this.field11;
    }

    public String getField12() {
        return this.field12;
    }

    public String getField13() {
        return this.field13;
    }

    public String getField14() {
        return this.field14;
    }

    public String getField15() {
        return this.field15;
    }

    public String getField16() {
        return this.field16;
    }

    public String getField17() {
        return this.field17;
    }

    public String getField18() {
        return this.field18;
    }

    public String getField19() {
        return this.field19;
    }

    /**
     * Last field read by equals, hashCode and toString, so it is the final step in each of their
     * fixed field orders.
     */
    public String getField20() {
        return this.field20;
    }

    /**
     * Stores the boxed id as given, null included. Changing it on an instance already held as a
     * HashMap key or HashSet element changes its hashCode, and the collection then fails to find
     * that instance under the new hash.
     */
    public void setId(final Integer id) {
        this.id = id;
    }

    /**
     * No parsing or trimming is done. A value with trailing spaces is kept and later compared as a
     * different string from its trimmed form.
     */
    public void setCreateTime(final String createTime) {
        this.createTime = createTime;
    }

    /**
     * Overwrites the previous stamp without comparing it to createTime, so an update stamp that
     * sorts before the creation stamp is accepted.
     */
    public void setUpdateTime(final String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Replaces the report key and nothing else. No other field is cleared or recomputed when the
     * key changes.
     */
    public void setHospitalReportUniqueNumber(final String hospitalReportUniqueNumber) {
        this.hospitalReportUniqueNumber = hospitalReportUniqueNumber;
    }

    /**
     * Accepts any string: "12.50", "12.5" and "abc" are all stored verbatim. The first two are
     * unequal under equals even though they denote the same number.
     */
    public void setAlipayAmount(final String alipayAmount) {
        this.alipayAmount = alipayAmount;
    }

    public void setWeChatAmount(final String weChatAmount) {
        this.weChatAmount = weChatAmount;
    }

    public void setOtherAmount(final String otherAmount) {
        this.otherAmount = otherAmount;
    }

    public void setMedicalReceAmount(final String medicalReceAmount) {
        this.medicalReceAmount = medicalReceAmount;
    }

    public void setMedicalCardAmount(final String medicalCardAmount) {
        this.medicalCardAmount = medicalCardAmount;
    }

    public void setMedicalNatCardAmount(final String medicalNatCardAmount) {
        this.medicalNatCardAmount = medicalNatCardAmount;
    }

    public void setMedicalCoorAmount(final String medicalCoorAmount) {
        this.medicalCoorAmount = medicalCoorAmount;
    }

    public void setMedicalNatCoorAmount(final String medicalNatCoorAmount) {
        this.medicalNatCoorAmount = medicalNatCoorAmount;
    }

    public void setMedicalIncomeAmount(final String medicalIncomeAmount) {
        this.medicalIncomeAmount = medicalIncomeAmount;
    }

    public void setBedFeeAmount(final String bedFeeAmount) {
        this.bedFeeAmount = bedFeeAmount;
    }

    public void setNurseFeeAmount(final String nurseFeeAmount) {
        this.nurseFeeAmount = nurseFeeAmount;
    }

    public void setChemicalAmount(final String chemicalAmount) {
        this.chemicalAmount = chemicalAmount;
    }

    public void setInspectAmount(final String inspectAmount) {
        this.inspectAmount = inspectAmount;
    }

    public void setOperationAmount(final String operationAmount) {
        this.operationAmount = operationAmount;
    }

    public void setSpecialMaterialsAmount(final String specialMaterialsAmount) {
        this.specialMaterialsAmount = specialMaterialsAmount;
    }

    public void setBloodFeeAmount(final String bloodFeeAmount) {
        this.bloodFeeAmount = bloodFeeAmount;
    }

    public void setExamineFeeAmount(final String examineFeeAmount) {
        this.examineFeeAmount = examineFeeAmount;
    }

    public void setTreatmentFeeAmount(final String treatmentFeeAmount) {
        this.treatmentFeeAmount = treatmentFeeAmount;
    }

    public void setWesternMedicineAmount(final String westernMedicineAmount) {
        this.westernMedicineAmount = westernMedicineAmount;
    }

    public void setChinesePatentDrugAmount(final String chinesePatentDrugAmount) {
        this.chinesePatentDrugAmount = chinesePatentDrugAmount;
    }

    public void setChineseHerbalMedicineAmount(final String chineseHerbalMedicineAmount) {
        this.chineseHerbalMedicineAmount = chineseHerbalMedicineAmount;
    }

    public void setSpecialServiceMedicineAmount(final String specialServiceMedicineAmount) {
        this.specialServiceMedicineAmount = specialServiceMedicineAmount;
    }

    public void setOther2Amount(final String other2Amount) {
        this.other2Amount = other2Amount;
    }

    /**
     * Advance payment amounts are stored separately from the fee categories. Setting one does not
     * adjust totalDebit, totalCredit or any other amount.
     */
    public void setAdvanceMedicalPaymentAmount(final String advanceMedicalPaymentAmount) {
        this.advanceMedicalPaymentAmount = advanceMedicalPaymentAmount;
    }

    public void setHospitalAdvancePaymentAmount(final String hospitalAdvancePaymentAmount) {
        this.hospitalAdvancePaymentAmount = hospitalAdvancePaymentAmount;
    }

    /**
     * Sets the debit total on its own. totalCredit is left untouched and no check compares the
     * two, so keeping them consistent is up to the caller.
     */
    public void setTotalDebit(final String totalDebit) {
        this.totalDebit = totalDebit;
    }

    public void setTotalCredit(final String totalCredit) {
        this.totalCredit = totalCredit;
    }

    /**
     * Spare-slot setters behave like the named ones: they store the value verbatim, allow null,
     * and the new value immediately affects equals, hashCode and toString.
     */
    public void setField1(final String field1) {
        this.field1 = field1;
    }

    public void setField2(final String field2) {
        this.field2 = field2;
    }

    public void setField3(final String field3) {
        this.field3 = field3;
    }

    public void setField4(final String field4) {
        this.field4 = field4;
    }

    public void setField5(final String field5) {
        this.field5 = field5;
    }

    public void setField6(final String field6) {
        this.field6 = field6;
    }

    public void setField7(final String field7) {
        this.field7 = field7;
    }

    public void setField8(final String field8) {
        this.field8 = field8;
    }

    public void setField9(final String field9) {
        this.field9 = field9;
    }

    public void setField10(final String field10) {
        this.field10 = field10;
    }

    public void setField11(final String field11) {
        this.field11 = field11;
    }

    public void setField12(final String field12) {
        this.field12 = field12;
    }

    public void setField13(final String field13) {
        this.field13 = field13;
    }

    public void setField14(final String field14) {
        this.field14 = field14;
    }

    public void setField15(final String field15) {
        this.field15 = field15;
    }

    public void setField16(final String field16) {
        this.field16 = field16;
    }

    public void setField17(final String field17) {
        this.field17 = field17;
    }

    public void setField18(final String field18) {
        this.field18 = field18;
    }

    public void setField19(final String field19) {
        this.field19 = field19;
    }

    public void setField20(final String field20) {
        this.field20 = field20;
    }

    /**
     * Compares against another object field by field in declaration order, returning false at the
     * first mismatch so later fields are not read. Each field matches when both sides are null, or
     * when this side's value equals the other's. The id uses Integer.equals and the rest use
     * String.equals, which is exact and case-sensitive. For example, two rows that differ only in
     * alipayAmount, "10" versus "10.0", stop at that field and return false.
     */
    public boolean equals(final Object o) {
        // The same reference returns true without reading any field, so x.equals(x) holds even
        // when every field is null.
        if (o == this) {
            return true;
        } if (!(o instanceof HospitalFeeDetailEntity)) {
            // Reached for null as well as for other types, since instanceof is false for null.
            // equals(null) therefore returns false without throwing.
            return false;
        } else {
            // The cast cannot fail here because the instanceof test above passed. other may still
            // be a subclass instance.
            HospitalFeeDetailEntity other = (HospitalFeeDetailEntity)o;
            // Asks the other object whether it accepts this class as a peer. A subclass that
            // overrides canEqual to require its own type makes this return false, which keeps
            // a.equals(b) and b.equals(a) in agreement when one side is a subclass with extra
            // state.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Labeled-block form used for many fields: break jumps past the return false when
                // the values match, and falling through to the end of the block means they differ.
                idEqual: {
                    Object this$id = this.getId();
                    Object other$id = other.getId();
                    // A null on this side matches only a null on the other, and equals is never
                    // called on a null value.
                    if (this$id == null) {
                        if (other$id == null) {
                            break idEqual;
                        }
                    } else if (this$id.equals(other$id)) {
                        // Integer.equals compares values, so two distinct Integer objects both
                        // holding 7 match here even where == would not.
                        break idEqual;
                    }

                    // Only reached when exactly one id is null, or when both are non-null and
                    // different.
                    return false;
                }

                // Fields without a label use the inverted form of the same test, returning false
                // directly on mismatch and otherwise continuing. The result is the same as the
                // labeled form.
                Object this$createTime = this.getCreateTime();
                Object other$createTime = other.getCreateTime();
                if (this$createTime == null) {
                    if (other$createTime != null) {
                        return false;
                    }
                } else if (!this$createTime.equals(other$createTime)) {
                    // String comparison is exact, so a stamp that differs only by a space or by
                    // letter case makes the rows unequal.
                    return false;
                }

                // The update stamp takes part in equality too, so copies of one row taken before
                // and after its stamp changes compare unequal.
                updateTimeEqual: {
                    Object this$updateTime = this.getUpdateTime();
                    Object other$updateTime = other.getUpdateTime();
                    if (this$updateTime == null) {
                        if (other$updateTime == null) {
                            break updateTimeEqual;
                        }
                    } else if (this$updateTime.equals(other$updateTime)) {
                        break updateTimeEqual;
                    }

                    return false;
                }

                // Matching report keys alone do not decide the result; comparison continues
                // through every amount field.
                hospitalReportUniqueNumberEqual: {
                    Object this$hospitalReportUniqueNumber = this.getHospitalReportUniqueNumber();
                    Object other$hospitalReportUniqueNumber = other.getHospitalReportUniqueNumber();
                    if (this$hospitalReportUniqueNumber == null) {
                        if (other$hospitalReportUniqueNumber == null) {
                            break hospitalReportUniqueNumberEqual;
                        }
                    } else if (this$hospitalReportUniqueNumber.equals(other$hospitalReportUniqueNumber)) {
                        break hospitalReportUniqueNumberEqual;
                    }

                    return false;
                }

                // From here on the amount fields are compared as text, not as numbers, so "5" and
                // "5.00" do not match.
                Object this$alipayAmount = this.getAlipayAmount();
                Object other$alipayAmount = other.getAlipayAmount();
                if (this$alipayAmount == null) {
                    if (other$alipayAmount != null) {
                        return false;
                    }
                } else if (!this$alipayAmount.equals(other$alipayAmount)) {
                    return false;
                }

                weChatAmountEqual: {
                    Object this$weChatAmount = this.getWeChatAmount();
                    Object other$weChatAmount = other.getWeChatAmount();
                    if (this$weChatAmount == null) {
                        if (other$weChatAmount == null) {
                            break weChatAmountEqual;
                        }
                    } else if (this$weChatAmount.equals(other$weChatAmount)) {
                        break weChatAmountEqual;
                    }

                    return false;
                }

                Object this$otherAmount = this.getOtherAmount();
                Object other$otherAmount = other.getOtherAmount();
                if (this$otherAmount == null) {
                    if (other$otherAmount != null) {
                        return false;
                    }
                } else if (!this$otherAmount.equals(other$otherAmount)) {
                    return false;
                }

                medicalReceAmountEqual: {
                    Object this$medicalReceAmount = this.getMedicalReceAmount();
                    Object other$medicalReceAmount = other.getMedicalReceAmount();
                    if (this$medicalReceAmount == null) {
                        if (other$medicalReceAmount == null) {
                            break medicalReceAmountEqual;
                        }
                    } else if (this$medicalReceAmount.equals(other$medicalReceAmount)) {
                        break medicalReceAmountEqual;
                    }

                    return false;
                }

                Object this$medicalCardAmount = this.getMedicalCardAmount();
                Object other$medicalCardAmount = other.getMedicalCardAmount();
                if (this$medicalCardAmount == null) {
                    if (other$medicalCardAmount != null) {
                        return false;
                    }
                } else if (!this$medicalCardAmount.equals(other$medicalCardAmount)) {
                    return false;
                }

                medicalNatCardAmountEqual: {
                    Object this$medicalNatCardAmount = this.getMedicalNatCardAmount();
                    Object other$medicalNatCardAmount = other.getMedicalNatCardAmount();
                    if (this$medicalNatCardAmount == null) {
                        if (other$medicalNatCardAmount == null) {
                            break medicalNatCardAmountEqual;
                        }
                    } else if (this$medicalNatCardAmount.equals(other$medicalNatCardAmount)) {
                        break medicalNatCardAmountEqual;
                    }

                    return false;
                }

                medicalCoorAmountEqual: {
                    Object this$medicalCoorAmount = this.getMedicalCoorAmount();
                    Object other$medicalCoorAmount = other.getMedicalCoorAmount();
                    if (this$medicalCoorAmount == null) {
                        if (other$medicalCoorAmount == null) {
                            break medicalCoorAmountEqual;
                        }
                    } else if (this$medicalCoorAmount.equals(other$medicalCoorAmount)) {
                        break medicalCoorAmountEqual;
                    }

                    return false;
                }

                Object this$medicalNatCoorAmount = this.getMedicalNatCoorAmount();
                Object other$medicalNatCoorAmount = other.getMedicalNatCoorAmount();
                if (this$medicalNatCoorAmount == null) {
                    if (other$medicalNatCoorAmount != null) {
                        return false;
                    }
                } else if (!this$medicalNatCoorAmount.equals(other$medicalNatCoorAmount)) {
                    return false;
                }

                // The income total is compared like any other field and is not checked against the
                // sum of the fee categories.
                medicalIncomeAmountEqual: {
                    Object this$medicalIncomeAmount = this.getMedicalIncomeAmount();
                    Object other$medicalIncomeAmount = other.getMedicalIncomeAmount();
                    if (this$medicalIncomeAmount == null) {
                        if (other$medicalIncomeAmount == null) {
                            break medicalIncomeAmountEqual;
                        }
                    } else if (this$medicalIncomeAmount.equals(other$medicalIncomeAmount)) {
                        break medicalIncomeAmountEqual;
                    }

                    return false;
                }

                // Fee-category amounts follow in declaration order. Reordering these checks
                // changes only which field causes an early exit, not the overall result.
                Object this$bedFeeAmount = this.getBedFeeAmount();
                Object other$bedFeeAmount = other.getBedFeeAmount();
                if (this$bedFeeAmount == null) {
                    if (other$bedFeeAmount != null) {
                        return false;
                    }
                } else if (!this$bedFeeAmount.equals(other$bedFeeAmount)) {
                    return false;
                }

                Object this$nurseFeeAmount = this.getNurseFeeAmount();
                Object other$nurseFeeAmount = other.getNurseFeeAmount();
                if (this$nurseFeeAmount == null) {
                    if (other$nurseFeeAmount != null) {
                        return false;
                    }
                } else if (!this$nurseFeeAmount.equals(other$nurseFeeAmount)) {
                    return false;
                }

                chemicalAmountEqual: {
                    Object this$chemicalAmount = this.getChemicalAmount();
                    Object other$chemicalAmount = other.getChemicalAmount();
                    if (this$chemicalAmount == null) {
                        if (other$chemicalAmount == null) {
                            break chemicalAmountEqual;
                        }
                    } else if (this$chemicalAmount.equals(other$chemicalAmount)) {
                        break chemicalAmountEqual;
                    }

                    return false;
                }

                Object this$inspectAmount = this.getInspectAmount();
                Object other$inspectAmount = other.getInspectAmount();
                if (this$inspectAmount == null) {
                    if (other$inspectAmount != null) {
                        return false;
                    }
                } else if (!this$inspectAmount.equals(other$inspectAmount)) {
                    return false;
                }

                operationAmountEqual: {
                    Object this$operationAmount = this.getOperationAmount();
                    Object other$operationAmount = other.getOperationAmount();
                    if (this$operationAmount == null) {
                        if (other$operationAmount == null) {
                            break operationAmountEqual;
                        }
                    } else if (this$operationAmount.equals(other$operationAmount)) {
                        break operationAmountEqual;
                    }

                    return false;
                }

                specialMaterialsAmountEqual: {
                    Object this$specialMaterialsAmount = this.getSpecialMaterialsAmount();
                    Object other$specialMaterialsAmount = other.getSpecialMaterialsAmount();
                    if (this$specialMaterialsAmount == null) {
                        if (other$specialMaterialsAmount == null) {
                            break specialMaterialsAmountEqual;
                        }
                    } else if (this$specialMaterialsAmount.equals(other$specialMaterialsAmount)) {
                        break specialMaterialsAmountEqual;
                    }

                    return false;
                }

                Object this$bloodFeeAmount = this.getBloodFeeAmount();
                Object other$bloodFeeAmount = other.getBloodFeeAmount();
                if (this$bloodFeeAmount == null) {
                    if (other$bloodFeeAmount != null) {
                        return false;
                    }
                } else if (!this$bloodFeeAmount.equals(other$bloodFeeAmount)) {
                    return false;
                }

                Object this$examineFeeAmount = this.getExamineFeeAmount();
                Object other$examineFeeAmount = other.getExamineFeeAmount();
                if (this$examineFeeAmount == null) {
                    if (other$examineFeeAmount != null) {
                        return false;
                    }
                } else if (!this$examineFeeAmount.equals(other$examineFeeAmount)) {
                    return false;
                }

                treatmentFeeAmountEqual: {
                    Object this$treatmentFeeAmount = this.getTreatmentFeeAmount();
                    Object other$treatmentFeeAmount = other.getTreatmentFeeAmount();
                    if (this$treatmentFeeAmount == null) {
                        if (other$treatmentFeeAmount == null) {
                            break treatmentFeeAmountEqual;
                        }
                    } else if (this$treatmentFeeAmount.equals(other$treatmentFeeAmount)) {
                        break treatmentFeeAmountEqual;
                    }

                    return false;
                }

                Object this$westernMedicineAmount = this.getWesternMedicineAmount();
                Object other$westernMedicineAmount = other.getWesternMedicineAmount();
                if (this$westernMedicineAmount == null) {
                    if (other$westernMedicineAmount != null) {
                        return false;
                    }
                } else if (!this$westernMedicineAmount.equals(other$westernMedicineAmount)) {
                    return false;
                }

                chinesePatentDrugAmountEqual: {
                    Object this$chinesePatentDrugAmount = this.getChinesePatentDrugAmount();
                    Object other$chinesePatentDrugAmount = other.getChinesePatentDrugAmount();
                    if (this$chinesePatentDrugAmount == null) {
                        if (other$chinesePatentDrugAmount == null) {
                            break chinesePatentDrugAmountEqual;
                        }
                    } else if (this$chinesePatentDrugAmount.equals(other$chinesePatentDrugAmount)) {
                        break chinesePatentDrugAmountEqual;
                    }

                    return false;
                }

                Object this$chineseHerbalMedicineAmount = this.getChineseHerbalMedicineAmount();
                Object other$chineseHerbalMedicineAmount = other.getChineseHerbalMedicineAmount();
                if (this$chineseHerbalMedicineAmount == null) {
                    if (other$chineseHerbalMedicineAmount != null) {
                        return false;
                    }
                } else if (!this$chineseHerbalMedicineAmount.equals(other$chineseHerbalMedicineAmount)) {
                    return false;
                }

                specialServiceMedicineAmountEqual: {
                    Object this$specialServiceMedicineAmount = this.getSpecialServiceMedicineAmount();
                    Object other$specialServiceMedicineAmount = other.getSpecialServiceMedicineAmount();
                    if (this$specialServiceMedicineAmount == null) {
                        if (other$specialServiceMedicineAmount == null) {
                            break specialServiceMedicineAmountEqual;
                        }
                    } else if (this$specialServiceMedicineAmount.equals(other$specialServiceMedicineAmount)) {
                        break specialServiceMedicineAmountEqual;
                    }

                    return false;
                }

                // other2Amount is compared separately from otherAmount; in this class they are
                // independent fields.
                Object this$other2Amount = this.getOther2Amount();
                Object other$other2Amount = other.getOther2Amount();
                if (this$other2Amount == null) {
                    if (other$other2Amount != null) {
                        return false;
                    }
                } else if (!this$other2Amount.equals(other$other2Amount)) {
                    return false;
                }

                advanceMedicalPaymentAmountEqual: {
                    Object this$advanceMedicalPaymentAmount = this.getAdvanceMedicalPaymentAmount();
                    Object other$advanceMedicalPaymentAmount = other.getAdvanceMedicalPaymentAmount();
                    if (this$advanceMedicalPaymentAmount == null) {
                        if (other$advanceMedicalPaymentAmount == null) {
                            break advanceMedicalPaymentAmountEqual;
                        }
                    } else if (this$advanceMedicalPaymentAmount.equals(other$advanceMedicalPaymentAmount)) {
                        break advanceMedicalPaymentAmountEqual;
                    }

                    return false;
                }

                Object this$hospitalAdvancePaymentAmount = this.getHospitalAdvancePaymentAmount();
                Object other$hospitalAdvancePaymentAmount = other.getHospitalAdvancePaymentAmount();
                if (this$hospitalAdvancePaymentAmount == null) {
                    if (other$hospitalAdvancePaymentAmount != null) {
                        return false;
                    }
                } else if (!this$hospitalAdvancePaymentAmount.equals(other$hospitalAdvancePaymentAmount)) {
                    return false;
                }

                // The debit and credit totals are compared separately, so two rows that hold the
                // same pair of totals swapped between debit and credit are unequal.
                totalDebitEqual: {
                    Object this$totalDebit = this.getTotalDebit();
                    Object other$totalDebit = other.getTotalDebit();
                    if (this$totalDebit == null) {
                        if (other$totalDebit == null) {
                            break totalDebitEqual;
                        }
                    } else if (this$totalDebit.equals(other$totalDebit)) {
                        break totalDebitEqual;
                    }

                    return false;
                }

                Object this$totalCredit = this.getTotalCredit();
                Object other$totalCredit = other.getTotalCredit();
                if (this$totalCredit == null) {
                    if (other$totalCredit != null) {
                        return false;
                    }
                } else if (!this$totalCredit.equals(other$totalCredit)) {
                    return false;
                }

                // The spare columns are compared too, so a difference in any one of them makes the
                // rows unequal.
                field1Equal: {
                    Object this$field1 = this.getField1();
                    Object other$field1 = other.getField1();
                    if (this$field1 == null) {
                        if (other$field1 == null) {
                            break field1Equal;
                        }
                    } else if (this$field1.equals(other$field1)) {
                        break field1Equal;
                    }

                    return false;
                }

                field2Equal: {
                    Object this$field2 = this.getField2();
                    Object other$field2 = other.getField2();
                    if (this$field2 == null) {
                        if (other$field2 == null) {
                            break field2Equal;
                        }
                    } else if (this$field2.equals(other$field2)) {
                        break field2Equal;
                    }

                    return false;
                }

                Object this$field3 = this.getField3();
                Object other$field3 = other.getField3();
                if (this$field3 == null) {
                    if (other$field3 != null) {
                        return false;
                    }
                } else if (!this$field3.equals(other$field3)) {
                    return false;
                }

                field4Equal: {
                    Object this$field4 = this.getField4();
                    Object other$field4 = other.getField4();
                    if (this$field4 == null) {
                        if (other$field4 == null) {
                            break field4Equal;
                        }
                    } else if (this$field4.equals(other$field4)) {
                        break field4Equal;
                    }

                    return false;
                }

                // Same labeled test as the others, written without braces on the inner if; the
                // break still applies only when both sides are null.
                field5Equal:
                {
                    Object this$field5 = this.getField5();
                    Object other$field5 = other.getField5();
                    if (this$field5 == null) {
                        if (other$field5 == null)
                            break field5Equal;
                    } else if (this$field5.equals(other$field5)) {
                        break field5Equal;
                    }
                    return false;
                }

                Object this$field6 = this.getField6();
                Object other$field6 = other.getField6();
                if (this$field6 == null) {
                    if (other$field6 != null) {
                        return false;
                    }
                } else if (!this$field6.equals(other$field6)) {
                    return false;
                }

                field7Equal: {
                    Object this$field7 = this.getField7();
                    Object other$field7 = other.getField7();
                    if (this$field7 == null) {
                        if (other$field7 == null) {
                            break field7Equal;
                        }
                    } else if (this$field7.equals(other$field7)) {
                        break field7Equal;
                    }

                    return false;
                }

                field8Equal: {
                    Object this$field8 = this.getField8();
                    Object other$field8 = other.getField8();
                    if (this$field8 == null) {
                        if (other$field8 == null) {
                            break field8Equal;
                        }
                    } else if (this$field8.equals(other$field8)) {
                        break field8Equal;
                    }

                    return false;
                }

                Object this$field9 = this.getField9();
                Object other$field9 = other.getField9();
                if (this$field9 == null) {
                    if (other$field9 != null) {
                        return false;
                    }
                } else if (!this$field9.equals(other$field9)) {
                    return false;
                }

                field10Equal: {
                    Object this$field10 = this.getField10();
                    Object other$field10 = other.getField10();
                    if (this$field10 == null) {
                        if (other$field10 == null) {
                            break field10Equal;
                        }
                    } else if (this$field10.equals(other$field10)) {
                        break field10Equal;
                    }

                    return false;
                }

                Object this$field11 = this.getField11();
                Object other$field11 = other.getField11();
                if (this$field11 == null) {
                    if (other$field11 != null) {
                        return false;
                    }
                } else if (!this$field11.equals(other$field11)) {
                    return false;
                }

                field12Equal: {
                    Object this$field12 = this.getField12();
                    Object other$field12 = other.getField12();
                    if (this$field12 == null) {
                        if (other$field12 == null) {
                            break field12Equal;
                        }
                    } else if (this$field12.equals(other$field12)) {
                        break field12Equal;
                    }

                    return false;
                }

                Object this$field13 = this.getField13();
                Object other$field13 = other.getField13();
                if (this$field13 == null) {
                    if (other$field13 != null) {
                        return false;
                    }
                } else if (!this$field13.equals(other$field13)) {
                    return false;
                }

                field14Equal: {
                    Object this$field14 = this.getField14();
                    Object other$field14 = other.getField14();
                    if (this$field14 == null) {
                        if (other$field14 == null) {
                            break field14Equal;
                        }
                    } else if (this$field14.equals(other$field14)) {
                        break field14Equal;
                    }

                    return false;
                }

                field15Equal: {
                    Object this$field15 = this.getField15();
                    Object other$field15 = other.getField15();
                    if (this$field15 == null) {
                        if (other$field15 == null) {
                            break field15Equal;
                        }
                    } else if (this$field15.equals(other$field15)) {
                        break field15Equal;
                    }

                    return false;
                }

                Object this$field16 = this.getField16();
                Object other$field16 = other.getField16();
                if (this$field16 == null) {
                    if (other$field16 != null) {
                        return false;
                    }
                } else if (!this$field16.equals(other$field16)) {
                    return false;
                }

                field17Equal: {
                    Object this$field17 = this.getField17();
                    Object other$field17 = other.getField17();
                    if (this$field17 == null) {
                        if (other$field17 == null) {
                            break field17Equal;
                        }
                    } else if (this$field17.equals(other$field17)) {
                        break field17Equal;
                    }

                    return false;
                }

                Object this$field18 = this.getField18();
                Object other$field18 = other.getField18();
                if (this$field18 == null) {
                    if (other$field18 != null) {
                        return false;
                    }
                } else if (!this$field18.equals(other$field18)) {
                    return false;
                }

                field19Equal: {
                    Object this$field19 = this.getField19();
                    Object other$field19 = other.getField19();
                    if (this$field19 == null) {
                        if (other$field19 == null) {
                            break field19Equal;
                        }
                    } else if (this$field19.equals(other$field19)) {
                        break field19Equal;
                    }

                    return false;
                }

                // Last comparison. A mismatch here is found only after every earlier field has
                // been read and matched.
                Object this$field20 = this.getField20();
                Object other$field20 = other.getField20();
                if (this$field20 == null) {
                    if (other$field20 != null) {
                        return false;
                    }
                } else if (!this$field20.equals(other$field20)) {
                    return false;
                }

                // Every field matched, either both null or equal by value.
                return true;
            }
        }
    }

    /**
     * Hook that equals calls on the other object; here it returns true for this class and any
     * subclass. A subclass that adds fields can override it to accept only its own type, so a base
     * instance and a subclass instance are never equal in one direction only.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof HospitalFeeDetailEntity;
    }

    /**
     * Combines every field in the same order as equals with the recurrence result = result * 59 +
     * h, where h is the field's own hashCode or 43 for null. Objects equal under equals therefore
     * always produce the same value. int arithmetic wraps on overflow, which Java defines, so the
     * computation never throws.
     */
    public int hashCode() {
        int PRIME = 59;
        // With every field null, the first step gives 1*59+43 = 102.
        int result = 1;
        Object $id = this.getId();
        // Worked example: a null id gives 102, while an id of 7 gives 1*59+7 = 66, since
        // Integer.hashCode is the int value itself.
        result = result * 59 + ($id == null? 43: $id.hashCode());
        Object $createTime = this.getCreateTime();
        // Continuing with null id and null createTime: 102*59+43 = 6061.
        result = result * 59 + ($createTime == null? 43: $createTime.hashCode());
        Object $updateTime = this.getUpdateTime();
        // A null updateTime next gives 6061*59+43 = 357642.
        result = result * 59 + ($updateTime == null? 43: $updateTime.hashCode());
        Object $hospitalReportUniqueNumber = this.getHospitalReportUniqueNumber();
        // Still all null: 357642*59+43 = 21100921. Non-null values contribute String.hashCode,
        // which depends on every character, so "10" and "10.0" hash differently just as they
        // compare unequal.
        result = result * 59 + ($hospitalReportUniqueNumber == null? 43: $hospitalReportUniqueNumber.hashCode());
        Object $alipayAmount = this.getAlipayAmount();
        // Still all null: 21100921*59+43 = 1244954382, which is the last running value below the
        // int maximum in an all-null object.
        result = result * 59 + ($alipayAmount == null? 43: $alipayAmount.hashCode());
        Object $weChatAmount = this.getWeChatAmount();
        // In that all-null case, 1244954382*59 exceeds the int range, so this is the first step
        // that wraps. Because each step multiplies before adding, position matters: swapping the
        // alipay and weChat values usually changes the hash, just as it changes equality.
        result = result * 59 + ($weChatAmount == null? 43: $weChatAmount.hashCode());
        Object $otherAmount = this.getOtherAmount();
        result = result * 59 + ($otherAmount == null? 43: $otherAmount.hashCode());
        Object $medicalReceAmount = this.getMedicalReceAmount();
        result = result * 59 + ($medicalReceAmount == null? 43: $medicalReceAmount.hashCode());
        Object $medicalCardAmount = this.getMedicalCardAmount();
        result = result * 59 + ($medicalCardAmount == null? 43: $medicalCardAmount.hashCode());
        Object $medicalNatCardAmount = this.getMedicalNatCardAmount();
        result = result * 59 + ($medicalNatCardAmount == null? 43: $medicalNatCardAmount.hashCode());
        Object $medicalCoorAmount = this.getMedicalCoorAmount();
        result = result * 59 + ($medicalCoorAmount == null? 43: $medicalCoorAmount.hashCode());
        Object $medicalNatCoorAmount = this.getMedicalNatCoorAmount();
        result = result * 59 + ($medicalNatCoorAmount == null? 43: $medicalNatCoorAmount.hashCode());
        Object $medicalIncomeAmount = this.getMedicalIncomeAmount();
        result = result * 59 + ($medicalIncomeAmount == null? 43: $medicalIncomeAmount.hashCode());
        Object $bedFeeAmount = this.getBedFeeAmount();
        result = result * 59 + ($bedFeeAmount == null? 43: $bedFeeAmount.hashCode());
        Object $nurseFeeAmount = this.getNurseFeeAmount();
        result = result * 59 + ($nurseFeeAmount == null? 43: $nurseFeeAmount.hashCode());
        Object $chemicalAmount = this.getChemicalAmount();
        result = result * 59 + ($chemicalAmount == null? 43: $chemicalAmount.hashCode());
        Object $inspectAmount = this.getInspectAmount();
        result = result * 59 + ($inspectAmount == null? 43: $inspectAmount.hashCode());
        Object $operationAmount = this.getOperationAmount();
        result = result * 59 + ($operationAmount == null? 43: $operationAmount.hashCode());
        Object $specialMaterialsAmount = this.getSpecialMaterialsAmount();
        result = result * 59 + ($specialMaterialsAmount == null? 43: $specialMaterialsAmount.hashCode());
        Object $bloodFeeAmount = this.getBloodFeeAmount();
        result = result * 59 + ($bloodFeeAmount == null? 43: $bloodFeeAmount.hashCode());
        Object $examineFeeAmount = this.getExamineFeeAmount();
        result = result * 59 + ($examineFeeAmount == null? 43: $examineFeeAmount.hashCode());
        Object $treatmentFeeAmount = this.getTreatmentFeeAmount();
        result = result * 59 + ($treatmentFeeAmount == null? 43: $treatmentFeeAmount.hashCode());
        Object $westernMedicineAmount = this.getWesternMedicineAmount();
        result = result * 59 + ($westernMedicineAmount == null? 43: $westernMedicineAmount.hashCode());
        Object $chinesePatentDrugAmount = this.getChinesePatentDrugAmount();
        result = result * 59 + ($chinesePatentDrugAmount == null? 43: $chinesePatentDrugAmount.hashCode());
        Object $chineseHerbalMedicineAmount = this.getChineseHerbalMedicineAmount();
        result = result * 59 + ($chineseHerbalMedicineAmount == null? 43: $chineseHerbalMedicineAmount.hashCode());
        Object $specialServiceMedicineAmount = this.getSpecialServiceMedicineAmount();
        result = result * 59 + ($specialServiceMedicineAmount == null? 43: $specialServiceMedicineAmount.hashCode());
        Object $other2Amount = this.getOther2Amount();
        result = result * 59 + ($other2Amount == null? 43: $other2Amount.hashCode());
        Object $advanceMedicalPaymentAmount = this.getAdvanceMedicalPaymentAmount();
        result = result * 59 + ($advanceMedicalPaymentAmount == null? 43: $advanceMedicalPaymentAmount.hashCode());
        Object $hospitalAdvancePaymentAmount = this.getHospitalAdvancePaymentAmount();
        result = result * 59 + ($hospitalAdvancePaymentAmount == null? 43: $hospitalAdvancePaymentAmount.hashCode());
        Object $totalDebit = this.getTotalDebit();
        result = result * 59 + ($totalDebit == null? 43: $totalDebit.hashCode());
        Object $totalCredit = this.getTotalCredit();
        result = result * 59 + ($totalCredit == null? 43: $totalCredit.hashCode());
        // Spare columns are hashed as well, so filling any of them changes the hash even when no
        // named field changes.
        Object $field1 = this.getField1();
        result = result * 59 + ($field1 == null? 43: $field1.hashCode());
        Object $field2 = this.getField2();
        result = result * 59 + ($field2 == null? 43: $field2.hashCode());
        Object $field3 = this.getField3();
        result = result * 59 + ($field3 == null? 43: $field3.hashCode());
        Object $field4 = this.getField4();
        result = result * 59 + ($field4 == null? 43: $field4.hashCode());
        Object $field5 = this.getField5();
        result = result * 59 + ($field5 == null? 43: $field5.hashCode());
        Object $field6 = this.getField6();
        result = result * 59 + ($field6 == null? 43: $field6.hashCode());
        Object $field7 = this.getField7();
        result = result * 59 + ($field7 == null? 43: $field7.hashCode());
        Object $field8 = this.getField8();
        result = result * 59 + ($field8 == null? 43: $field8.hashCode());
        Object $field9 = this.getField9();
        result = result * 59 + ($field9 == null? 43: $field9.hashCode());
        Object $field10 = this.getField10();
        result = result * 59 + ($field10 == null? 43: $field10.hashCode());
        Object $field11 = this.getField11();
        result = result * 59 + ($field11 == null? 43: $field11.hashCode());
        Object $field12 = this.getField12();
        result = result * 59 + ($field12 == null? 43: $field12.hashCode());
        Object $field13 = this.getField13();
        result = result * 59 + ($field13 == null? 43: $field13.hashCode());
        Object $field14 = this.getField14();
        result = result * 59 + ($field14 == null? 43: $field14.hashCode());
        Object $field15 = this.getField15();
        result = result * 59 + ($field15 == null? 43: $field15.hashCode());
        Object $field16 = this.getField16();
        result = result * 59 + ($field16 == null? 43: $field16.hashCode());
        Object $field17 = this.getField17();
        result = result * 59 + ($field17 == null? 43: $field17.hashCode());
        Object $field18 = this.getField18();
        result = result * 59 + ($field18 == null? 43: $field18.hashCode());
        Object $field19 = this.getField19();
        result = result * 59 + ($field19 == null? 43: $field19.hashCode());
        Object $field20 = this.getField20();
        result = result * 59 + ($field20 == null? 43: $field20.hashCode());
        // The value depends on the current field contents, so it changes with any setter call that
        // supplies a different value.
        return result;
    }

    /**
     * Builds the text form by concatenating every field in declaration order after the class name.
     * Null fields appear as the word null, and strings appear without quotes or escaping, so a
     * field holding the text null prints the same as a null field. A value containing a comma or
     * closing parenthesis makes the output ambiguous to split back into fields.
     */
    public String toString() {
        // Getters are read rather than the fields directly, so a subclass overriding a getter also
        // changes what is printed here.
        return "HospitalFeeDetailEntity(id=" + this.getId() + ", createTime=" + this.getCreateTime() + ", updateTime=" + this.getUpdateTime() + ", hospitalReportUniqueNumber=" + this.getHospitalReportUniqueNumber() + ", alipayAmount=" + this.getAlipayAmount() + ", weChatAmount=" + this.getWeChatAmount() + ", otherAmount=" + this.getOtherAmount() + ", medicalReceAmount=" + this.getMedicalReceAmount() + ", medicalCardAmount=" + this.getMedicalCardAmount() + ", medicalNatCardAmount=" + this.getMedicalNatCardAmount() + ", medicalCoorAmount=" + this.getMedicalCoorAmount() + ", medicalNatCoorAmount=" + this.getMedicalNatCoorAmount() + ", medicalIncomeAmount=" + this.getMedicalIncomeAmount() + ", bedFeeAmount=" + this.getBedFeeAmount() + ", nurseFeeAmount=" + this.getNurseFeeAmount() + ", chemicalAmount=" + this.getChemicalAmount() + ", inspectAmount=" + this.getInspectAmount() + ", operationAmount=" + this.getOperationAmount() + ", specialMaterialsAmount=" + this.getSpecialMaterialsAmount() + ", bloodFeeAmount=" + this.getBloodFeeAmount() + ", examineFeeAmount=" + this.getExamineFeeAmount() + ", treatmentFeeAmount=" + this.getTreatmentFeeAmount() + ", westernMedicineAmount=" + this.getWesternMedicineAmount() + ", chinesePatentDrugAmount=" + this.getChinesePatentDrugAmount() + ", chineseHerbalMedicineAmount=" + this.getChineseHerbalMedicineAmount() + ", specialServiceMedicineAmount=" + this.getSpecialServiceMedicineAmount() + ", other2Amount=" + this.getOther2Amount() + ", advanceMedicalPaymentAmount=" + this.getAdvanceMedicalPaymentAmount() + ", hospitalAdvancePaymentAmount=" + this.getHospitalAdvancePaymentAmount() + ", totalDebit=" + this.getTotalDebit() + ", totalCredit=" + this.getTotalCredit() + ", field1=" + this.getField1() + ", field2=" + this.getField2() + ", field3=" + this.getField3() + ", field4=" + this.getField4() + ", field5=" + this.getField5() + ", field6=" + this.getField6() + ", field7=" + this.getField7() + ", field8=" + this.getField8() + ", field9=" + this.getField9() + ", field10=" + this.getField10() + ", field11=" + this.getField11() + ", field12=" + this.getField12() + ", field13=" + this.getField13() + ", field14=" + this.getField14() + ", field15=" + this.getField15() + ", field16=" + this.getField16() + ", field17=" + this.getField17() + ", field18=" + this.getField18() + ", field19=" + this.getField19() + ", field20=" + this.getField20() + ")";
    }
}
