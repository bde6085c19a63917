/*
 * Holds the hospital, schedule, doctor, patient and fee details for an appointment order in one
 * mutable object, with every value kept as a String. Callers fill it through the setters and read
 * it back through the getters; no method converts, parses or cross-checks any value. The NotBlank
 * annotations mark six fields as required, but they take effect only when a Bean Validation
 * validator is run on an instance. The ApiModelProperty annotations only describe fields for
 * Swagger API docs. The hand-written equals, hashCode and toString cover the thirty fields
 * declared first, while the two fields at the end get Lombok accessors and appear in none of those
 * three methods.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Setter;
import lombok.Getter;

import javax.validation.constraints.NotBlank;

/**
 * @Description 预约下单请求实体
 */
public class AppointmentCreateOrderVoReq {


    /**
     * 医院院区code
     */
    @NotBlank(message = "医院院区code不能为空")
    private String hospitalAreaCode;

    /**
     * 医院code
     */
    @NotBlank(message = "医院code不能为空")
    private String hospitalCode;

    /**
     * 医院编号
     */
    @NotBlank(message = "医院Id不能为空")
    private String hospitalId;

    /**
     * 医院名称
     */
    @ApiModelProperty("医院名称")
    private String hospitalName;

    /**
     * HIS排班ID
     */
    @ApiModelProperty(value = "HIS排班ID",required = true)
    @NotBlank(message = "HIS排班ID不能为空")
    private String scheduleHisId;

    /**
     * 医生出诊时段 1上午  2下午  3夜间  4全日  5白天  99其他
     */
    @ApiModelProperty(value = "医生出诊时段 1上午 2下午 3夜间 4全日 5白天 99其他", required = true)
    private String admTimeRange;

    /**
     * 预约时间
     */
    @ApiModelProperty(value = "预约时间", required = true)
    private String admDate;


    /**
     * 医生代码
     */
    @ApiModelProperty(value = "医生代码", required = true)
    private String docCode;

    /**
     * 医生名字
     */
    @ApiModelProperty(value = "医生名字", required = true)
    private String docName;

    /**
     * 科室代码
     */
    @ApiModelProperty(value = "科室代码",required = true)
    @NotBlank(message = "科室code不能为空")
    private String deptCode;


    /**
     * 科室名称
     */
    @ApiModelProperty(value = "科室名称", required = true)
    private String locName;

    /**
     * 用户userId
     */
    @ApiModelProperty("用户userId")
    private String userId;

    /**
     * 病人姓名
     */
    @ApiModelProperty("病人姓名")
    private String patientName;

    /**
     * 病人卡号
     */
    @ApiModelProperty("病人卡号")
    private String patientCardNo;

    /**
     * 病人卡id
     */
    @ApiModelProperty("病人卡id")
    private String cardId;

    /**
     * 渠道名称
     */
    @ApiModelProperty("渠道名称")
    private String channelName;

    /**
     * HIS时段ID(只有当isTimeArrange为1时存在)
     */
    @ApiModelProperty("HIS时段ID(只有当isTimeArrange为1时存在)")
    private String timeArrangeId;

    /**
     * HIS时段(只有当isTimeArrange为1时存在)
     */
    @ApiModelProperty("HIS时段(只有当isTimeArrange为1时存在)")
    private String timeArrange;

    /**
     * 身份证号
     */
    @ApiModelProperty("身份证号")
    private String idNo;

    /**
     * 手机号
     */
    @ApiModelProperty("手机号")
    private String phone;

    /**
     * 患者id
     */
    @ApiModelProperty("患者id")
    private String patientId;

    /**
     * 分时开始时间 yyy-mm-dd hh:mm:ss
     */
    @ApiModelProperty("分时开始时间 yyy-mm-dd hh:mm:ss")
    private String starTime;

    /**
     * 分时结束时间 yyy-mm-dd hh:mm:ss
     */
    @ApiModelProperty("分时结束时间 yyy-mm-dd hh:mm:ss")
    private String endTime;

    /**
     * 挂号费用
     */
    @ApiModelProperty(value = "挂号费用",required = true)
    private String regFee;

    /**
     * 诊疗费用
     */
    @ApiModelProperty("诊疗费用")
    private String diagFee;

    /**
     * 号源级别名称  副教授、教授、一级专家、二级专家
     */
    @ApiModelProperty(value = "号源级别名称  副教授、教授、一级专家、二级专家",required = true)
    private String scheduleLevelName;


    /**
     * 医生职称编码
     */
    @ApiModelProperty("医生职称编码")
    @NotBlank(message = "医生职称编码不能为空")
    private String regTitleCode;

    /**
     * 医生职称名称 医师 主治医师 副主任医生 主任医生
     */
    @ApiModelProperty("医生职称名称 医师 主治医师 副主任医生 主任医生")
    private String regTitleName;

    /**
     * 号类
     */
    @ApiModelProperty("号类")
    private String hl;

    /**
     * 小程序获取
     */
    @ApiModelProperty("小程序获取")
    private String authCode;

    /**
     * Each getter returns the stored reference as it is, with no trimming or default. A field that
     * was never set returns null, since the class has only the implicit no-argument constructor
     * and assigns no initial values.
     */
    public String getHospitalAreaCode() {
        return this.hospitalAreaCode;
    }

    /**
     * hospitalAreaCode, hospitalCode and hospitalId are three independent values. Nothing here
     * checks that they name the same hospital, or that they agree with hospitalName.
     */
    public String getHospitalCode() {
        return this.hospitalCode;
    }

    public String getHospitalId() {
        return this.hospitalId;
    }

    /**
     * hospitalName has no constraint, so a request without it still passes validation, and this
     * returns null.
     */
    public String getHospitalName() {
        return this.hospitalName;
    }

    /**
     * The HIS schedule ID is one of the six fields validation requires to be non-blank, along with
     * the hospital area code, hospital code, hospital ID, department code and title code.
     */
    public String getScheduleHisId() {
        return this.scheduleHisId;
    }

    /**
     * Any string is accepted here. The codes 1, 2, 3, 4, 5 and 99 in the field comment are not
     * checked by this class.
     */
    public String getAdmTimeRange() {
        return this.admTimeRange;
    }

    /**
     * admDate is free text with no date type or parsing. So equals treats two spellings of the
     * same day, such as "2024-1-5" and "2024-01-05", as different values.
     */
    public String getAdmDate() {
        return this.admDate;
    }

    /**
     * docCode and docName are set separately and never linked. Two requests with the same doctor
     * code but different name spellings are unequal, because equals compares both.
     */
    public String getDocCode() {
        return this.docCode;
    }

    public String getDocName() {
        return this.docName;
    }

    public String getDeptCode() {
        return this.deptCode;
    }

    public String getLocName() {
        return this.locName;
    }

    /**
     * userId and patientId are separate values. This class does not relate one to the other or
     * check either of them.
     */
    public String getUserId() {
        return this.userId;
    }

    public String getPatientName() {
        return this.patientName;
    }

    /**
     * patientCardNo and cardId are two separate optional card fields. Setting one leaves the other
     * untouched, and equals compares both.
     */
    public String getPatientCardNo() {
        return this.patientCardNo;
    }

    public String getCardId() {
        return this.cardId;
    }

    public String getChannelName() {
        return this.channelName;
    }

    /**
     * timeArrangeId and timeArrange are optional and independent. Nothing here ties them to each
     * other or to starTime and endTime, so any combination of present and null values is accepted.
     */
    public String getTimeArrangeId() {
        return this.timeArrangeId;
    }

    public String getTimeArrange() {
        return this.timeArrange;
    }

    /**
     * idNo and phone are separate from patientIdCard and patientPhone, declared at the end of the
     * class. Setting one pair leaves the other pair null. Only idNo and phone take part in equals,
     * hashCode and toString.
     */
    public String getIdNo() {
        return this.idNo;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getPatientId() {
        return this.patientId;
    }

    /**
     * The start and end times are plain strings. The format in the field comment is never parsed
     * or enforced here, and nothing here ensures the start comes before the end.
     */
    public String getStarTime() {
        return this.starTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    /**
     * Both fees are kept as text and are never parsed to a number here. So "10" and "10.00" count
     * as different values in equals and hashCode.
     */
    public String getRegFee() {
        return this.regFee;
    }

    /**
     * diagFee has no required mark and no constraint. An absent fee stays null here and is not
     * turned into zero.
     */
    public String getDiagFee() {
        return this.diagFee;
    }

    /**
     * scheduleLevelName is free text. The level names in its field comment are not enforced, so
     * any string, including an empty one, is stored and compared as given.
     */
    public String getScheduleLevelName() {
        return this.scheduleLevelName;
    }

    /**
     * Validation rejects null, empty or whitespace-only values for this field, even though its API
     * doc annotation does not mark it required. The reverse holds for admDate, docCode, docName,
     * locName, regFee and scheduleLevelName. The doc marks those required, but no constraint here
     * checks them.
     */
    public String getRegTitleCode() {
        return this.regTitleCode;
    }

    public String getRegTitleName() {
        return this.regTitleName;
    }

    /**
     * hl is stored, compared, hashed and printed like every other field. Nothing here limits its
     * values.
     */
    public String getHl() {
        return this.hl;
    }

    /**
     * authCode has no constraint, so a request without it passes validation. toString prints it in
     * full along with the other fields.
     */
    public String getAuthCode() {
        return this.authCode;
    }

    /**
     * Each setter assigns its argument directly, with no trimming, null guard or format check, so
     * passing null clears the field. Constraints are checked only when a validator runs. So
     * calling a setter on a required field after validation can leave a blank value that no later
     * step here rejects.
     */
    public void setHospitalAreaCode(final String hospitalAreaCode) {
        this.hospitalAreaCode = hospitalAreaCode;
    }

    public void setHospitalCode(final String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public void setHospitalId(final String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public void setHospitalName(final String hospitalName) {
        this.hospitalName = hospitalName;
    }

    /**
     * An empty or whitespace-only scheduleHisId is stored without complaint at this point. Only a
     * later validator run on the object rejects it.
     */
    public void setScheduleHisId(final String scheduleHisId) {
        this.scheduleHisId = scheduleHisId;
    }

    public void setAdmTimeRange(final String admTimeRange) {
        this.admTimeRange = admTimeRange;
    }

    public void setAdmDate(final String admDate) {
        this.admDate = admDate;
    }

    public void setDocCode(final String docCode) {
        this.docCode = docCode;
    }

    public void setDocName(final String docName) {
        this.docName = docName;
    }

    /**
     * deptCode is required non-blank, but the setter itself accepts null. The constraint applies
     * only when validation is invoked on the whole object.
     */
    public void setDeptCode(final String deptCode) {
        this.deptCode = deptCode;
    }

    public void setLocName(final String locName) {
        this.locName = locName;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public void setPatientName(final String patientName) {
        this.patientName = patientName;
    }

    public void setPatientCardNo(final String patientCardNo) {
        this.patientCardNo = patientCardNo;
    }

    public void setCardId(final String cardId) {
        this.cardId = cardId;
    }

    public void setChannelName(final String channelName) {
        this.channelName = channelName;
    }

    public void setTimeArrangeId(final String timeArrangeId) {
        this.timeArrangeId = timeArrangeId;
    }

    public void setTimeArrange(final String timeArrange) {
        this.timeArrange = timeArrange;
    }

    public void setIdNo(final String idNo) {
        this.idNo = idNo;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public void setPatientId(final String patientId) {
        this.patientId = patientId;
    }

    /**
     * setStarTime and setEndTime are independent. One can be set without the other, and neither is
     * compared against the other here.
     */
    public void setStarTime(final String starTime) {
        this.starTime = starTime;
    }

    public void setEndTime(final String endTime) {
        this.endTime = endTime;
    }

    /**
     * setRegFee stores any text as given, for example "abc" or "-5". Nothing here parses the fee
     * or checks its range.
     */
    public void setRegFee(final String regFee) {
        this.regFee = regFee;
    }

    public void setDiagFee(final String diagFee) {
        this.diagFee = diagFee;
    }

    public void setScheduleLevelName(final String scheduleLevelName) {
        this.scheduleLevelName = scheduleLevelName;
    }

    /**
     * regTitleCode behaves like the other required fields at this point. The setter accepts blank
     * or null, and only validation of the object rejects such a value.
     */
    public void setRegTitleCode(final String regTitleCode) {
        this.regTitleCode = regTitleCode;
    }

    public void setRegTitleName(final String regTitleName) {
        this.regTitleName = regTitleName;
    }

    public void setHl(final String hl) {
        this.hl = hl;
    }

    public void setAuthCode(final String authCode) {
        this.authCode = authCode;
    }

    /**
     * All 30 fields are compared by value through their getters, and a field that is null on both
     * sides counts as equal. A field added to the class must be added here and in hashCode
     * together, or equal objects can hash differently.
     */
    @Override
    public boolean equals(final Object o) {
        // The same-reference shortcut returns true before any getter is called. This also makes
        // equals reflexive even when every field is null.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false here without throwing. A
        // subclass instance passes this test and is checked next by canEqual.
        if (!(o instanceof AppointmentCreateOrderVoReq)) return false;
        final AppointmentCreateOrderVoReq other = (AppointmentCreateOrderVoReq) o;
        // The canEqual call keeps equality symmetric with subclasses. A subclass that overrides
        // canEqual to accept only its own type makes both a.equals(b) and b.equals(a) false,
        // instead of only one direction.
        if (!other.canEqual((Object) this)) return false;
        // Each field is read through its getter, not the field itself. So a subclass that
        // overrides a getter changes what this comparison sees.
        final Object this$hospitalAreaCode = this.getHospitalAreaCode();
        final Object other$hospitalAreaCode = other.getHospitalAreaCode();
        // If this side is null, the fields differ only when the other side is non-null. Otherwise
        // String.equals compares content with case taken into account, so "H01" and "h01" are
        // unequal. The first mismatch returns false at once.
        if (this$hospitalAreaCode == null ? other$hospitalAreaCode != null : !this$hospitalAreaCode.equals(other$hospitalAreaCode))
            return false;
        final Object this$hospitalCode = this.getHospitalCode();
        final Object other$hospitalCode = other.getHospitalCode();
        if (this$hospitalCode == null ? other$hospitalCode != null : !this$hospitalCode.equals(other$hospitalCode))
            return false;
        final Object this$hospitalId = this.getHospitalId();
        final Object other$hospitalId = other.getHospitalId();
        if (this$hospitalId == null ? other$hospitalId != null : !this$hospitalId.equals(other$hospitalId))
            return false;
        final Object this$hospitalName = this.getHospitalName();
        final Object other$hospitalName = other.getHospitalName();
        if (this$hospitalName == null ? other$hospitalName != null : !this$hospitalName.equals(other$hospitalName))
            return false;
        final Object this$scheduleHisId = this.getScheduleHisId();
        final Object other$scheduleHisId = other.getScheduleHisId();
        if (this$scheduleHisId == null ? other$scheduleHisId != null : !this$scheduleHisId.equals(other$scheduleHisId))
            return false;
        final Object this$admTimeRange = this.getAdmTimeRange();
        final Object other$admTimeRange = other.getAdmTimeRange();
        if (this$admTimeRange == null ? other$admTimeRange != null : !this$admTimeRange.equals(other$admTimeRange))
            return false;
        final Object this$admDate = this.getAdmDate();
        final Object other$admDate = other.getAdmDate();
        if (this$admDate == null ? other$admDate != null : !this$admDate.equals(other$admDate)) return false;
        final Object this$docCode = this.getDocCode();
        final Object other$docCode = other.getDocCode();
        if (this$docCode == null ? other$docCode != null : !this$docCode.equals(other$docCode)) return false;
        final Object this$docName = this.getDocName();
        final Object other$docName = other.getDocName();
        if (this$docName == null ? other$docName != null : !this$docName.equals(other$docName)) return false;
        final Object this$deptCode = this.getDeptCode();
        final Object other$deptCode = other.getDeptCode();
        if (this$deptCode == null ? other$deptCode != null : !this$deptCode.equals(other$deptCode)) return false;
        final Object this$locName = this.getLocName();
        final Object other$locName = other.getLocName();
        if (this$locName == null ? other$locName != null : !this$locName.equals(other$locName)) return false;
        final Object this$userId = this.getUserId();
        final Object other$userId = other.getUserId();
        if (this$userId == null ? other$userId != null : !this$userId.equals(other$userId)) return false;
        final Object this$patientName = this.getPatientName();
        final Object other$patientName = other.getPatientName();
        if (this$patientName == null ? other$patientName != null : !this$patientName.equals(other$patientName))
            return false;
        final Object this$patientCardNo = this.getPatientCardNo();
        final Object other$patientCardNo = other.getPatientCardNo();
        if (this$patientCardNo == null ? other$patientCardNo != null : !this$patientCardNo.equals(other$patientCardNo))
            return false;
        final Object this$cardId = this.getCardId();
        final Object other$cardId = other.getCardId();
        if (this$cardId == null ? other$cardId != null : !this$cardId.equals(other$cardId)) return false;
        final Object this$channelName = this.getChannelName();
        final Object other$channelName = other.getChannelName();
        if (this$channelName == null ? other$channelName != null : !this$channelName.equals(other$channelName))
            return false;
        final Object this$timeArrangeId = this.getTimeArrangeId();
        final Object other$timeArrangeId = other.getTimeArrangeId();
        if (this$timeArrangeId == null ? other$timeArrangeId != null : !this$timeArrangeId.equals(other$timeArrangeId))
            return false;
        final Object this$timeArrange = this.getTimeArrange();
        final Object other$timeArrange = other.getTimeArrange();
        if (this$timeArrange == null ? other$timeArrange != null : !this$timeArrange.equals(other$timeArrange))
            return false;
        final Object this$idNo = this.getIdNo();
        final Object other$idNo = other.getIdNo();
        if (this$idNo == null ? other$idNo != null : !this$idNo.equals(other$idNo)) return false;
        final Object this$phone = this.getPhone();
        final Object other$phone = other.getPhone();
        if (this$phone == null ? other$phone != null : !this$phone.equals(other$phone)) return false;
        final Object this$patientId = this.getPatientId();
        final Object other$patientId = other.getPatientId();
        if (this$patientId == null ? other$patientId != null : !this$patientId.equals(other$patientId)) return false;
        final Object this$starTime = this.getStarTime();
        final Object other$starTime = other.getStarTime();
        if (this$starTime == null ? other$starTime != null : !this$starTime.equals(other$starTime)) return false;
        final Object this$endTime = this.getEndTime();
        final Object other$endTime = other.getEndTime();
        if (this$endTime == null ? other$endTime != null : !this$endTime.equals(other$endTime)) return false;
        final Object this$regFee = this.getRegFee();
        final Object other$regFee = other.getRegFee();
        if (this$regFee == null ? other$regFee != null : !this$regFee.equals(other$regFee)) return false;
        final Object this$diagFee = this.getDiagFee();
        final Object other$diagFee = other.getDiagFee();
        if (this$diagFee == null ? other$diagFee != null : !this$diagFee.equals(other$diagFee)) return false;
        final Object this$scheduleLevelName = this.getScheduleLevelName();
        final Object other$scheduleLevelName = other.getScheduleLevelName();
        if (this$scheduleLevelName == null ? other$scheduleLevelName != null : !this$scheduleLevelName.equals(other$scheduleLevelName))
            return false;
        final Object this$regTitleCode = this.getRegTitleCode();
        final Object other$regTitleCode = other.getRegTitleCode();
        if (this$regTitleCode == null ? other$regTitleCode != null : !this$regTitleCode.equals(other$regTitleCode))
            return false;
        final Object this$regTitleName = this.getRegTitleName();
        final Object other$regTitleName = other.getRegTitleName();
        if (this$regTitleName == null ? other$regTitleName != null : !this$regTitleName.equals(other$regTitleName))
            return false;
        final Object this$hl = this.getHl();
        final Object other$hl = other.getHl();
        if (this$hl == null ? other$hl != null : !this$hl.equals(other$hl)) return false;
        final Object this$authCode = this.getAuthCode();
        final Object other$authCode = other.getAuthCode();
        if (this$authCode == null ? other$authCode != null : !this$authCode.equals(other$authCode)) return false;
        // Reaching here means every compared field matched. patientIdCard and patientPhone are
        // never read, so two objects that differ only in those two fields are equal.
        return true;
    }

    /**
     * A subclass that adds its own fields to equality should override this to require its own
     * type, so a plain instance never equals the subclass.
     */
    protected boolean canEqual(final Object other) {
        // equals calls this on the other object and passes itself in. With no override, it accepts
        // this class and every subclass of it.
        return other instanceof AppointmentCreateOrderVoReq;
    }

    /**
     * This uses the same 30 fields as equals, so equal objects always get equal hashes. Every
     * field has a public setter, so changing one after the object is stored as a HashMap key or
     * HashSet element changes its hash, and later lookups miss it.
     */
    @Override
    public int hashCode() {
        // Each field folds in as result * 59 + fieldHash, with 43 standing in for a null field.
        // With the first two fields null: 1 * 59 + 43 = 102, then 102 * 59 + 43 = 6061.
        final int PRIME = 59;
        // Fields fold in the same order that equals checks them. Changing that order changes the
        // hash values but not whether equal objects hash alike.
        int result = 1;
        final Object $hospitalAreaCode = this.getHospitalAreaCode();
        // String.hashCode depends only on the string's characters, so two different String objects
        // with equal text add the same amount at this step.
        result = result * PRIME + ($hospitalAreaCode == null ? 43 : $hospitalAreaCode.hashCode());
        final Object $hospitalCode = this.getHospitalCode();
        result = result * PRIME + ($hospitalCode == null ? 43 : $hospitalCode.hashCode());
        final Object $hospitalId = this.getHospitalId();
        result = result * PRIME + ($hospitalId == null ? 43 : $hospitalId.hashCode());
        final Object $hospitalName = this.getHospitalName();
        result = result * PRIME + ($hospitalName == null ? 43 : $hospitalName.hashCode());
        final Object $scheduleHisId = this.getScheduleHisId();
        result = result * PRIME + ($scheduleHisId == null ? 43 : $scheduleHisId.hashCode());
        final Object $admTimeRange = this.getAdmTimeRange();
        result = result * PRIME + ($admTimeRange == null ? 43 : $admTimeRange.hashCode());
        final Object $admDate = this.getAdmDate();
        result = result * PRIME + ($admDate == null ? 43 : $admDate.hashCode());
        final Object $docCode = this.getDocCode();
        result = result * PRIME + ($docCode == null ? 43 : $docCode.hashCode());
        final Object $docName = this.getDocName();
        result = result * PRIME + ($docName == null ? 43 : $docName.hashCode());
        final Object $deptCode = this.getDeptCode();
        result = result * PRIME + ($deptCode == null ? 43 : $deptCode.hashCode());
        final Object $locName = this.getLocName();
        result = result * PRIME + ($locName == null ? 43 : $locName.hashCode());
        final Object $userId = this.getUserId();
        result = result * PRIME + ($userId == null ? 43 : $userId.hashCode());
        final Object $patientName = this.getPatientName();
        result = result * PRIME + ($patientName == null ? 43 : $patientName.hashCode());
        final Object $patientCardNo = this.getPatientCardNo();
        result = result * PRIME + ($patientCardNo == null ? 43 : $patientCardNo.hashCode());
        final Object $cardId = this.getCardId();
        result = result * PRIME + ($cardId == null ? 43 : $cardId.hashCode());
        final Object $channelName = this.getChannelName();
        result = result * PRIME + ($channelName == null ? 43 : $channelName.hashCode());
        final Object $timeArrangeId = this.getTimeArrangeId();
        result = result * PRIME + ($timeArrangeId == null ? 43 : $timeArrangeId.hashCode());
        final Object $timeArrange = this.getTimeArrange();
        result = result * PRIME + ($timeArrange == null ? 43 : $timeArrange.hashCode());
        final Object $idNo = this.getIdNo();
        result = result * PRIME + ($idNo == null ? 43 : $idNo.hashCode());
        final Object $phone = this.getPhone();
        result = result * PRIME + ($phone == null ? 43 : $phone.hashCode());
        final Object $patientId = this.getPatientId();
        result = result * PRIME + ($patientId == null ? 43 : $patientId.hashCode());
        final Object $starTime = this.getStarTime();
        result = result * PRIME + ($starTime == null ? 43 : $starTime.hashCode());
        final Object $endTime = this.getEndTime();
        result = result * PRIME + ($endTime == null ? 43 : $endTime.hashCode());
        final Object $regFee = this.getRegFee();
        result = result * PRIME + ($regFee == null ? 43 : $regFee.hashCode());
        final Object $diagFee = this.getDiagFee();
        result = result * PRIME + ($diagFee == null ? 43 : $diagFee.hashCode());
        final Object $scheduleLevelName = this.getScheduleLevelName();
        result = result * PRIME + ($scheduleLevelName == null ? 43 : $scheduleLevelName.hashCode());
        final Object $regTitleCode = this.getRegTitleCode();
        result = result * PRIME + ($regTitleCode == null ? 43 : $regTitleCode.hashCode());
        final Object $regTitleName = this.getRegTitleName();
        result = result * PRIME + ($regTitleName == null ? 43 : $regTitleName.hashCode());
        final Object $hl = this.getHl();
        result = result * PRIME + ($hl == null ? 43 : $hl.hashCode());
        final Object $authCode = this.getAuthCode();
        // authCode is the last field folded in. patientIdCard and patientPhone never reach the
        // hash, which matches their absence from equals.
        result = result * PRIME + ($authCode == null ? 43 : $authCode.hashCode());
        // The running product overflows int after a few fields and wraps around silently. That is
        // expected and throws nothing; only equal inputs giving equal results matters.
        return result;
    }

    /**
     * With only hospitalCode set to "H1", the output begins
     * "AppointmentCreateOrderVoReq(hospitalAreaCode=null, hospitalCode=H1," and prints every later
     * field in declaration order. patientIdCard and patientPhone are not printed.
     */
    @Override
    public String toString() {
        // This prints every field in plain text, including idNo, phone, patientName, patientCardNo
        // and authCode, so logging the request writes all of them out. Null fields print as
        // "null".
        return "AppointmentCreateOrderVoReq(hospitalAreaCode=" + this.getHospitalAreaCode() + ", hospitalCode=" + this.getHospitalCode() + ", hospitalId=" + this.getHospitalId() + ", hospitalName=" + this.getHospitalName() + ", scheduleHisId=" + this.getScheduleHisId() + ", admTimeRange=" + this.getAdmTimeRange() + ", admDate=" + this.getAdmDate() + ", docCode=" + this.getDocCode() + ", docName=" + this.getDocName() + ", deptCode=" + this.getDeptCode() + ", locName=" + this.getLocName() + ", userId=" + this.getUserId() + ", patientName=" + this.getPatientName() + ", patientCardNo=" + this.getPatientCardNo() + ", cardId=" + this.getCardId() + ", channelName=" + this.getChannelName() + ", timeArrangeId=" + this.getTimeArrangeId() + ", timeArrange=" + this.getTimeArrange() + ", idNo=" + this.getIdNo() + ", phone=" + this.getPhone() + ", patientId=" + this.getPatientId() + ", starTime=" + this.getStarTime() + ", endTime=" + this.getEndTime() + ", regFee=" + this.getRegFee() + ", diagFee=" + this.getDiagFee() + ", scheduleLevelName=" + this.getScheduleLevelName() + ", regTitleCode=" + this.getRegTitleCode() + ", regTitleName=" + this.getRegTitleName() + ", hl=" + this.getHl() + ", authCode=" + this.getAuthCode() + ")";
    }

    /**
     * Lombok generates getPatientIdCard and setPatientIdCard for this field at compile time. It
     * has no constraint or API doc annotation, so it can be null after validation, and the
     * hand-written equals, hashCode and toString above never read it.
     */
    @Getter
    @Setter
    private String patientIdCard;
    /**
     * patientPhone gets Lombok accessors in the same way and is stored apart from phone. A value
     * set here does not appear through getPhone, equals, hashCode or toString.
     */
    @Getter
    @Setter
    private String patientPhone;
}
