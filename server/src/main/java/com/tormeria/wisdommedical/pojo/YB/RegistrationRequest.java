/*
 * Carries the data of a registration request as a plain mutable bean that extends YbBaseRequest,
 * with one String field per value, a getter and setter for each, and value-based equals, hashCode
 * and toString. The Swagger ApiModelProperty annotations only describe the fields for API
 * documentation; no setter validates, trims or converts its input, so any String, including null
 * or empty, is stored as given. The camelCase fields are described as filter values, while the
 * snake_case fields hold person, insurance, visit, doctor, department and certificate details.
 * Equality, hashing and the string form all walk the same 24 fields declared here in the same
 * order, and none of them calls the YbBaseRequest versions, so inherited state never takes part.
 */
package com.tormeria.wisdommedical.pojo.YB;

import io.swagger.annotations.ApiModelProperty;

/**
 * @ClassName RegistrationRequest
 * @Description //挂号请求
 */
public class RegistrationRequest extends YbBaseRequest {
    /**
     * Filter value described as a doctor code; it is a separate field from dept_code, so setting
     * one leaves the other untouched and both count separately in equals and hashCode.
     */
    @ApiModelProperty(value = "医生code 用于筛选")
    private String deptCode;

    /**
     * Filter counterpart of dr_name; the two are stored and compared independently, so a request
     * can carry different values in each.
     */
    @ApiModelProperty(value = "医生姓名 用于筛选")
    private String drName;

    /**
     * Filter counterpart of dept_name, held and compared independently of it in the same way as
     * the pair above.
     */
    @ApiModelProperty(value = "科室名称 用于筛选")
    private String deptName;

    /**
     * The visit count is kept as text, so no numeric range is enforced and "3" and "03" count as
     * different values in equals and hashCode.
     */
    @ApiModelProperty(value = "就诊次数 用于筛选")
    private String times;

    /**
     * The prescription amount is also text, so "1.0" and "1.00" are unequal here and no rounding
     * or currency check is applied.
     */
    @ApiModelProperty(value = "处方金额 用于筛选")
    private String ledgerFee;

    @ApiModelProperty(value = "人员编号")
    private String psn_no;

    /**
     * Insurance type code, stored exactly as given; equality on it is case-sensitive because
     * String.equals is used.
     */
    @ApiModelProperty(value = "险种类型")
    private String insutype;

    /**
     * Start time is not parsed; the described pattern is only documentation, and malformed text is
     * accepted and later compared as plain characters.
     */
    @ApiModelProperty(value = "开始时间 yyyy-MM-dd HH:mm:ss")
    private String begntime;

    /**
     * Decides how mdtrt_cert_no is read: "01" means it holds an electronic voucher token, "02" an
     * identity card number and "03" a social security card number; no setter checks that the two
     * fields agree, so callers must set them as a pair.
     */
    @ApiModelProperty(value = "就诊凭证类型")
    private String mdtrt_cert_type;

    @ApiModelProperty(value = "就诊凭证编号就诊凭证类型为“01”时填写电子凭证令牌，为“02”时填写身份证号，为“03”时填写社会保障卡卡号")
    private String mdtrt_cert_no;

    /**
     * One field serves as either the inpatient or the outpatient number for the visit.
     */
    @ApiModelProperty(value = "住院/门诊号 就诊编号")
    private String ipt_otp_no;

    @ApiModelProperty(value = "医师编码")
    private String atddr_no;

    @ApiModelProperty(value = "医师姓名")
    private String dr_name;

    @ApiModelProperty(value = "科室编码")
    private String dept_code;

    @ApiModelProperty(value = "科室名称")
    private String dept_name;

    /**
     * Category code for the visit, separate from both department fields.
     */
    @ApiModelProperty(value = "科别")
    private String caty;

    @ApiModelProperty(value = "卡识别码")
    private String card_sn;

    /**
     * Certificate type for certno, which holds the matching number; like the visit certificate
     * pair, nothing here ties the two together.
     */
    @ApiModelProperty(value = "证件类型")
    private String psn_cert_type;

    @ApiModelProperty(value = "证件号码")
    private String certno;

    @ApiModelProperty(value = "人员类别")
    private String psn_type;

    @ApiModelProperty(value = "人员姓名")
    private String psn_name;

    /**
     * Free-form extension content with no structure imposed by this class.
     */
    @ApiModelProperty(value = "字段扩展")
    private String expContent;

    /**
     * Has no ApiModelProperty description, unlike every other field, but it still has accessors
     * and still takes part in equals, hashCode and toString; it is distinct from card_sn.
     */
    private String cardNo;

    /**
     * Hospital number, the last field compared in equals and folded into hashCode.
     */
    @ApiModelProperty(value = "医院编号")
    private String hosId;

    /**
     * Every getter returns the stored reference unchanged, so a field that was never set yields
     * null.
     */
    public String getDeptCode() {
        return this.deptCode;
    }

    public String getDrName() {
        return this.drName;
    }

    public String getDeptName() {
        return this.deptName;
    }

    public String getTimes() {
        return this.times;
    }

    public String getLedgerFee() {
        return this.ledgerFee;
    }

    public String getPsn_no() {
        return this.psn_no;
    }

    public String getInsutype() {
        return this.insutype;
    }

    public String getBegntime() {
        return this.begntime;
    }

    public String getMdtrt_cert_type() {
        return this.mdtrt_cert_type;
    }

    public String getMdtrt_cert_no() {
        return this.mdtrt_cert_no;
    }

    public String getIpt_otp_no() {
        return this.ipt_otp_no;
    }

    public String getAtddr_no() {
        return this.atddr_no;
    }

    public String getDr_name() {
        return this.dr_name;
    }

    public String getDept_code() {
        return this.dept_code;
    }

    public String getDept_name() {
        return this.dept_name;
    }

    public String getCaty() {
        return this.caty;
    }

    public String getCard_sn() {
        return this.card_sn;
    }

    public String getPsn_cert_type() {
        return this.psn_cert_type;
    }

    public String getCertno() {
        return this.certno;
    }

    public String getPsn_type() {
        return this.psn_type;
    }

    public String getPsn_name() {
        return this.psn_name;
    }

    public String getExpContent() {
        return this.expContent;
    }

    public String getCardNo() {
        return this.cardNo;
    }

    public String getHosId() {
        return this.hosId;
    }

    /**
     * Every setter overwrites its field unconditionally; passing null clears it, which equals and
     * hashCode then handle through their null branches.
     */
    public void setDeptCode(final String deptCode) {
        this.deptCode = deptCode;
    }

    public void setDrName(final String drName) {
        this.drName = drName;
    }

    public void setDeptName(final String deptName) {
        this.deptName = deptName;
    }

    public void setTimes(final String times) {
        this.times = times;
    }

    public void setLedgerFee(final String ledgerFee) {
        this.ledgerFee = ledgerFee;
    }

    public void setPsn_no(final String psn_no) {
        this.psn_no = psn_no;
    }

    public void setInsutype(final String insutype) {
        this.insutype = insutype;
    }

    public void setBegntime(final String begntime) {
        this.begntime = begntime;
    }

    public void setMdtrt_cert_type(final String mdtrt_cert_type) {
        this.mdtrt_cert_type = mdtrt_cert_type;
    }

    public void setMdtrt_cert_no(final String mdtrt_cert_no) {
        this.mdtrt_cert_no = mdtrt_cert_no;
    }

    public void setIpt_otp_no(final String ipt_otp_no) {
        this.ipt_otp_no = ipt_otp_no;
    }

    public void setAtddr_no(final String atddr_no) {
        this.atddr_no = atddr_no;
    }

    public void setDr_name(final String dr_name) {
        this.dr_name = dr_name;
    }

    public void setDept_code(final String dept_code) {
        this.dept_code = dept_code;
    }

    public void setDept_name(final String dept_name) {
        this.dept_name = dept_name;
    }

    public void setCaty(final String caty) {
        this.caty = caty;
    }

    public void setCard_sn(final String card_sn) {
        this.card_sn = card_sn;
    }

    public void setPsn_cert_type(final String psn_cert_type) {
        this.psn_cert_type = psn_cert_type;
    }

    public void setCertno(final String certno) {
        this.certno = certno;
    }

    public void setPsn_type(final String psn_type) {
        this.psn_type = psn_type;
    }

    public void setPsn_name(final String psn_name) {
        this.psn_name = psn_name;
    }

    public void setExpContent(final String expContent) {
        this.expContent = expContent;
    }

    public void setCardNo(final String cardNo) {
        this.cardNo = cardNo;
    }

    public void setHosId(final String hosId) {
        this.hosId = hosId;
    }

    /**
     * Two requests are equal when every one of the 24 fields declared here matches, nulls
     * included.
     */
    @Override
    public boolean equals(final Object o) {
        // Identity short-circuit: the same object is equal to itself without comparing any fields.
        if (o == this) {
            return true;
        } else if (!(o instanceof RegistrationRequest)) {
            return false;
        } else {
            RegistrationRequest other = (RegistrationRequest) o;
            // Asks the other object whether it accepts this one, so a subclass that overrides
            // canEqual to demand its own type makes the comparison fail from either side and
            // equals stays symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Each block below compares one field null-safely: two nulls match, a null against
                // a non-null differs, otherwise String.equals decides; the first mismatch returns
                // false and later fields are not examined.
                Object this$deptCode = this.getDeptCode();
                Object other$deptCode = other.getDeptCode();
                if (this$deptCode == null) {
                    if (other$deptCode != null) {
                        return false;
                    }
                } else if (!this$deptCode.equals(other$deptCode)) {
                    return false;
                }

                Object this$drName = this.getDrName();
                Object other$drName = other.getDrName();
                if (this$drName == null) {
                    if (other$drName != null) {
                        return false;
                    }
                } else if (!this$drName.equals(other$drName)) {
                    return false;
                }

                Object this$deptName = this.getDeptName();
                Object other$deptName = other.getDeptName();
                if (this$deptName == null) {
                    if (other$deptName != null) {
                        return false;
                    }
                } else if (!this$deptName.equals(other$deptName)) {
                    return false;
                }

                Object this$times = this.getTimes();
                Object other$times = other.getTimes();
                if (this$times == null) {
                    if (other$times != null) {
                        return false;
                    }
                } else if (!this$times.equals(other$times)) {
                    return false;
                }

                Object this$ledgerFee = this.getLedgerFee();
                Object other$ledgerFee = other.getLedgerFee();
                if (this$ledgerFee == null) {
                    if (other$ledgerFee != null) {
                        return false;
                    }
                } else if (!this$ledgerFee.equals(other$ledgerFee)) {
                    return false;
                }

                // From here the snake_case fields are compared with the same rule, in the same
                // order as their declaration.
                Object this$psn_no = this.getPsn_no();
                Object other$psn_no = other.getPsn_no();
                if (this$psn_no == null) {
                    if (other$psn_no != null) {
                        return false;
                    }
                } else if (!this$psn_no.equals(other$psn_no)) {
                    return false;
                }

                Object this$insutype = this.getInsutype();
                Object other$insutype = other.getInsutype();
                if (this$insutype == null) {
                    if (other$insutype != null) {
                        return false;
                    }
                } else if (!this$insutype.equals(other$insutype)) {
                    return false;
                }

                Object this$begntime = this.getBegntime();
                Object other$begntime = other.getBegntime();
                if (this$begntime == null) {
                    if (other$begntime != null) {
                        return false;
                    }
                } else if (!this$begntime.equals(other$begntime)) {
                    return false;
                }

                Object this$mdtrt_cert_type = this.getMdtrt_cert_type();
                Object other$mdtrt_cert_type = other.getMdtrt_cert_type();
                if (this$mdtrt_cert_type == null) {
                    if (other$mdtrt_cert_type != null) {
                        return false;
                    }
                } else if (!this$mdtrt_cert_type.equals(other$mdtrt_cert_type)) {
                    return false;
                }

                // The certificate number is compared as exact text, so the same number with
                // different spacing or letter case makes two requests unequal.
                Object this$mdtrt_cert_no = this.getMdtrt_cert_no();
                Object other$mdtrt_cert_no = other.getMdtrt_cert_no();
                if (this$mdtrt_cert_no == null) {
                    if (other$mdtrt_cert_no != null) {
                        return false;
                    }
                } else if (!this$mdtrt_cert_no.equals(other$mdtrt_cert_no)) {
                    return false;
                }

                Object this$ipt_otp_no = this.getIpt_otp_no();
                Object other$ipt_otp_no = other.getIpt_otp_no();
                if (this$ipt_otp_no == null) {
                    if (other$ipt_otp_no != null) {
                        return false;
                    }
                } else if (!this$ipt_otp_no.equals(other$ipt_otp_no)) {
                    return false;
                }

                Object this$atddr_no = this.getAtddr_no();
                Object other$atddr_no = other.getAtddr_no();
                if (this$atddr_no == null) {
                    if (other$atddr_no != null) {
                        return false;
                    }
                } else if (!this$atddr_no.equals(other$atddr_no)) {
                    return false;
                }

                Object this$dr_name = this.getDr_name();
                Object other$dr_name = other.getDr_name();
                if (this$dr_name == null) {
                    if (other$dr_name != null) {
                        return false;
                    }
                } else if (!this$dr_name.equals(other$dr_name)) {
                    return false;
                }

                Object this$dept_code = this.getDept_code();
                Object other$dept_code = other.getDept_code();
                if (this$dept_code == null) {
                    if (other$dept_code != null) {
                        return false;
                    }
                } else if (!this$dept_code.equals(other$dept_code)) {
                    return false;
                }

                Object this$dept_name = this.getDept_name();
                Object other$dept_name = other.getDept_name();
                if (this$dept_name == null) {
                    if (other$dept_name != null) {
                        return false;
                    }
                } else if (!this$dept_name.equals(other$dept_name)) {
                    return false;
                }

                Object this$caty = this.getCaty();
                Object other$caty = other.getCaty();
                if (this$caty == null) {
                    if (other$caty != null) {
                        return false;
                    }
                } else if (!this$caty.equals(other$caty)) {
                    return false;
                }

                Object this$card_sn = this.getCard_sn();
                Object other$card_sn = other.getCard_sn();
                if (this$card_sn == null) {
                    if (other$card_sn != null) {
                        return false;
                    }
                } else if (!this$card_sn.equals(other$card_sn)) {
                    return false;
                }

                Object this$psn_cert_type = this.getPsn_cert_type();
                Object other$psn_cert_type = other.getPsn_cert_type();
                if (this$psn_cert_type == null) {
                    if (other$psn_cert_type != null) {
                        return false;
                    }
                } else if (!this$psn_cert_type.equals(other$psn_cert_type)) {
                    return false;
                }

                Object this$certno = this.getCertno();
                Object other$certno = other.getCertno();
                if (this$certno == null) {
                    if (other$certno != null) {
                        return false;
                    }
                } else if (!this$certno.equals(other$certno)) {
                    return false;
                }

                Object this$psn_type = this.getPsn_type();
                Object other$psn_type = other.getPsn_type();
                if (this$psn_type == null) {
                    if (other$psn_type != null) {
                        return false;
                    }
                } else if (!this$psn_type.equals(other$psn_type)) {
                    return false;
                }

                Object this$psn_name = this.getPsn_name();
                Object other$psn_name = other.getPsn_name();
                if (this$psn_name == null) {
                    if (other$psn_name != null) {
                        return false;
                    }
                } else if (!this$psn_name.equals(other$psn_name)) {
                    return false;
                }

                Object this$expContent = this.getExpContent();
                Object other$expContent = other.getExpContent();
                if (this$expContent == null) {
                    if (other$expContent != null) {
                        return false;
                    }
                } else if (!this$expContent.equals(other$expContent)) {
                    return false;
                }

                // cardNo is compared like any annotated field even though it carries no
                // description.
                Object this$cardNo = this.getCardNo();
                Object other$cardNo = other.getCardNo();
                if (this$cardNo == null) {
                    if (other$cardNo != null) {
                        return false;
                    }
                } else if (!this$cardNo.equals(other$cardNo)) {
                    return false;
                }

                Object this$hosId = this.getHosId();
                Object other$hosId = other.getHosId();
                if (this$hosId == null) {
                    if (other$hosId != null) {
                        return false;
                    }
                } else if (!this$hosId.equals(other$hosId)) {
                    return false;
                }

                // Reached only after all 24 fields matched; state held by YbBaseRequest is not
                // compared.
                return true;
            }
        }
    }

    /**
     * Returning true for any RegistrationRequest, subclasses included, lets equals accept them
     * unless a subclass overrides this method to be stricter.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof RegistrationRequest;
    }

    /**
     * Folds the same 24 fields in the same order as equals, so equal requests always produce equal
     * hashes, which hash-based collections rely on.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        // Starts at 1 and, for each field, multiplies the running value by 59 and adds the field's
        // hash, or 43 when it is null.
        int result = 1;
        Object $deptCode = this.getDeptCode();
        // With every field null the first step gives 1*59+43 = 102 and the second 102*59+43 =
        // 6061; with deptCode "A" (hash 65) and drName null it gives 1*59+65 = 124, then 124*59+43
        // = 7359.
        result = result * 59 + ($deptCode == null ? 43 : $deptCode.hashCode());
        Object $drName = this.getDrName();
        result = result * 59 + ($drName == null ? 43 : $drName.hashCode());
        Object $deptName = this.getDeptName();
        result = result * 59 + ($deptName == null ? 43 : $deptName.hashCode());
        Object $times = this.getTimes();
        result = result * 59 + ($times == null ? 43 : $times.hashCode());
        Object $ledgerFee = this.getLedgerFee();
        result = result * 59 + ($ledgerFee == null ? 43 : $ledgerFee.hashCode());
        Object $psn_no = this.getPsn_no();
        result = result * 59 + ($psn_no == null ? 43 : $psn_no.hashCode());
        Object $insutype = this.getInsutype();
        result = result * 59 + ($insutype == null ? 43 : $insutype.hashCode());
        Object $begntime = this.getBegntime();
        result = result * 59 + ($begntime == null ? 43 : $begntime.hashCode());
        Object $mdtrt_cert_type = this.getMdtrt_cert_type();
        result = result * 59 + ($mdtrt_cert_type == null ? 43 : $mdtrt_cert_type.hashCode());
        Object $mdtrt_cert_no = this.getMdtrt_cert_no();
        result = result * 59 + ($mdtrt_cert_no == null ? 43 : $mdtrt_cert_no.hashCode());
        Object $ipt_otp_no = this.getIpt_otp_no();
        result = result * 59 + ($ipt_otp_no == null ? 43 : $ipt_otp_no.hashCode());
        Object $atddr_no = this.getAtddr_no();
        result = result * 59 + ($atddr_no == null ? 43 : $atddr_no.hashCode());
        Object $dr_name = this.getDr_name();
        result = result * 59 + ($dr_name == null ? 43 : $dr_name.hashCode());
        Object $dept_code = this.getDept_code();
        result = result * 59 + ($dept_code == null ? 43 : $dept_code.hashCode());
        Object $dept_name = this.getDept_name();
        result = result * 59 + ($dept_name == null ? 43 : $dept_name.hashCode());
        Object $caty = this.getCaty();
        result = result * 59 + ($caty == null ? 43 : $caty.hashCode());
        Object $card_sn = this.getCard_sn();
        result = result * 59 + ($card_sn == null ? 43 : $card_sn.hashCode());
        Object $psn_cert_type = this.getPsn_cert_type();
        result = result * 59 + ($psn_cert_type == null ? 43 : $psn_cert_type.hashCode());
        Object $certno = this.getCertno();
        result = result * 59 + ($certno == null ? 43 : $certno.hashCode());
        Object $psn_type = this.getPsn_type();
        result = result * 59 + ($psn_type == null ? 43 : $psn_type.hashCode());
        Object $psn_name = this.getPsn_name();
        result = result * 59 + ($psn_name == null ? 43 : $psn_name.hashCode());
        Object $expContent = this.getExpContent();
        result = result * 59 + ($expContent == null ? 43 : $expContent.hashCode());
        Object $cardNo = this.getCardNo();
        result = result * 59 + ($cardNo == null ? 43 : $cardNo.hashCode());
        Object $hosId = this.getHosId();
        // The multiplications overflow int almost at once with this many fields; Java wraps them
        // silently, which is harmless for hashing but means the result can be negative.
        result = result * 59 + ($hosId == null ? 43 : $hosId.hashCode());
        // Inherited fields are not mixed in, matching equals, which also ignores them.
        return result;
    }

    /**
     * Lists every field as name=value in declaration order, with unset fields printed as the text
     * null through string concatenation.
     */
    @Override
    public String toString() {
        // The output includes the person name, certificate numbers and card values as stored, and
        // no YbBaseRequest fields appear in it.
        return "RegistrationRequest(deptCode=" + this.getDeptCode() + ", drName=" + this.getDrName() + ", deptName=" + this.getDeptName() + ", times=" + this.getTimes() + ", ledgerFee=" + this.getLedgerFee() + ", psn_no=" + this.getPsn_no() + ", insutype=" + this.getInsutype() + ", begntime=" + this.getBegntime() + ", mdtrt_cert_type=" + this.getMdtrt_cert_type() + ", mdtrt_cert_no=" + this.getMdtrt_cert_no() + ", ipt_otp_no=" + this.getIpt_otp_no() + ", atddr_no=" + this.getAtddr_no() + ", dr_name=" + this.getDr_name() + ", dept_code=" + this.getDept_code() + ", dept_name=" + this.getDept_name() + ", caty=" + this.getCaty() + ", card_sn=" + this.getCard_sn() + ", psn_cert_type=" + this.getPsn_cert_type() + ", certno=" + this.getCertno() + ", psn_type=" + this.getPsn_type() + ", psn_name=" + this.getPsn_name() + ", expContent=" + this.getExpContent() + ", cardNo=" + this.getCardNo() + ", hosId=" + this.getHosId() + ")";
    }
}
