/*
 * Holds the request for confirming an examination appointment: the chosen time slots, the order
 * being booked, the requesting department and doctor, the room, and the patient's identity and
 * contact details, as the Swagger annotations label them. It is a mutable bean with no validation,
 * filled by setters and read by getters. equals, hashCode and toString each walk all twenty-one
 * fields in the same declaration order. A new field therefore has to be added to all three, or
 * equal objects could hash differently or print incompletely.
 */
package com.tormeria.wisdommedical.pojo.vo;

import com.tormeria.his.model.appoint.ExaminationRoomItemRes;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class ConfirmAppointmentReq {

    /**
     * This has the same element type as the times list in ExaminationRoomResponse, so a slot list
     * read from that response can be passed in here directly. The reference is stored as given,
     * not copied.
     */
    @ApiModelProperty(value = "可预约段")
    private List<ExaminationRoomItemRes> times;

    /**
     * The date stays a string with no format check, so equality depends on exact text, and "2" and
     * "02" in the same position compare unequal.
     */
    @ApiModelProperty(value = "就诊日期")
    private String admDate;

    @ApiModelProperty(value = "项目名称")
    private String orderName;

    @ApiModelProperty(value = "医嘱项目ID")
    private String orderId;

    @ApiModelProperty(value = "门诊主医嘱id")
    private String mainOrderId;

    /**
     * This is free text; the annotation gives CT and DX only as sample values, and nothing here
     * limits it to a set of codes.
     */
    @ApiModelProperty(value = "检查模式值（模态CT、DX等）")
    private String modality;

    /**
     * The reqDept and reqDoc fields describe the requesting side, while deptCode and deptName
     * further down hold the examining department. They are separate fields, so equals needs both
     * pairs to match.
     */
    @ApiModelProperty(value = "申请科室编码")
    private String reqDeptCode;

    @ApiModelProperty(value = "申请科室名称")
    private String reqDeptName;

    @ApiModelProperty(value = "申请医生编码")
    private String reqDocCode;

    @ApiModelProperty(value = "申请医生名称")
    private String reqDocName;

    @ApiModelProperty(value = "检查室id")
    private String roomId;

    /**
     * The annotation's example writes the first colon in full width. Since equals compares exact
     * text, "08：00-09:00" and "08:00-09:00" count as different ranges.
     */
    @ApiModelProperty(value = " 就诊具体时间 08：00-09:00")
    private String admTimeRange;

    @ApiModelProperty(value = "用户唯一标识")
    private String userId;

    /**
     * patientCardNo and cardId are kept as two independent strings. Nothing here derives one from
     * the other or checks that they belong to the same card.
     */
    @ApiModelProperty(value = "病人卡号")
    private String patientCardNo;

    @ApiModelProperty(value = "病人卡ID[就诊卡对应卡id]")
    private String cardId;

    @ApiModelProperty(value = "病人姓名")
    private String patientName;

    /**
     * patientSex is a boxed Byte, so it can be null. The annotation gives 1 and 2 as its values,
     * but neither the setter nor any other method rejects other bytes.
     */
    @ApiModelProperty(value = "1 男  2 女")
    private Byte patientSex;

    /**
     * The identity number and the phone number are plain strings with no format check, and
     * toString prints both in full.
     */
    @ApiModelProperty(value = "病人身份证")
    private String patientIdCard;

    @ApiModelProperty(value = "病人电话")
    private String patientPhone;

    @ApiModelProperty(value = "检查科室编码")
    private String deptCode;

    @ApiModelProperty(value = "检查科室名称")
    private String deptName;

    /**
     * The getter hands back the stored list itself, so a caller that adds to or removes from it
     * changes this request's times, its hashCode and its equality.
     */
    public List<ExaminationRoomItemRes> getTimes() {
        return times;
    }

    public String getAdmDate() {
        return admDate;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getMainOrderId() {
        return mainOrderId;
    }

    public String getModality() {
        return modality;
    }

    public String getReqDeptCode() {
        return reqDeptCode;
    }

    public String getReqDeptName() {
        return reqDeptName;
    }

    public String getReqDocCode() {
        return reqDocCode;
    }

    public String getReqDocName() {
        return reqDocName;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getAdmTimeRange() {
        return admTimeRange;
    }

    public String getUserId() {
        return userId;
    }

    public String getPatientCardNo() {
        return patientCardNo;
    }

    public String getCardId() {
        return cardId;
    }

    public String getPatientName() {
        return patientName;
    }

    public Byte getPatientSex() {
        return patientSex;
    }

    public String getPatientIdCard() {
        return patientIdCard;
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public String getDeptName() {
        return deptName;
    }

    /**
     * The setter stores the caller's reference, so later changes the caller makes to that list
     * show up here.
     */
    public void setTimes(List<ExaminationRoomItemRes> times) {
        this.times = times;
    }

    public void setAdmDate(String admDate) {
        this.admDate = admDate;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setMainOrderId(String mainOrderId) {
        this.mainOrderId = mainOrderId;
    }

    public void setModality(String modality) {
        this.modality = modality;
    }

    public void setReqDeptCode(String reqDeptCode) {
        this.reqDeptCode = reqDeptCode;
    }

    public void setReqDeptName(String reqDeptName) {
        this.reqDeptName = reqDeptName;
    }

    public void setReqDocCode(String reqDocCode) {
        this.reqDocCode = reqDocCode;
    }

    public void setReqDocName(String reqDocName) {
        this.reqDocName = reqDocName;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setAdmTimeRange(String admTimeRange) {
        this.admTimeRange = admTimeRange;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPatientCardNo(String patientCardNo) {
        this.patientCardNo = patientCardNo;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    /**
     * Accepts any Byte, including null. A null value later hashes as 43 and equals only another
     * null.
     */
    public void setPatientSex(Byte patientSex) {
        this.patientSex = patientSex;
    }

    public void setPatientIdCard(String patientIdCard) {
        this.patientIdCard = patientIdCard;
    }

    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * Checks the fields in declaration order and stops at the first one that differs. Each pair of
     * fields matches when both are null or when equals holds between them.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ConfirmAppointmentReq)) return false;
        final ConfirmAppointmentReq other = (ConfirmAppointmentReq) o;
        // Asking the other object's canEqual lets a subclass that overrides it decline equality,
        // so the result stays symmetric between parent and subclass instances.
        if (!other.canEqual((Object) this)) return false;
        final Object this$times = this.getTimes();
        final Object other$times = other.getTimes();
        // List.equals compares sizes and then elements pairwise in order, so the same slots in a
        // different order make two requests unequal.
        if (this$times == null ? other$times != null : !this$times.equals(other$times)) return false;
        final Object this$admDate = this.getAdmDate();
        final Object other$admDate = other.getAdmDate();
        if (this$admDate == null ? other$admDate != null : !this$admDate.equals(other$admDate)) return false;
        final Object this$orderName = this.getOrderName();
        final Object other$orderName = other.getOrderName();
        if (this$orderName == null ? other$orderName != null : !this$orderName.equals(other$orderName)) return false;
        final Object this$orderId = this.getOrderId();
        final Object other$orderId = other.getOrderId();
        if (this$orderId == null ? other$orderId != null : !this$orderId.equals(other$orderId)) return false;
        final Object this$mainOrderId = this.getMainOrderId();
        final Object other$mainOrderId = other.getMainOrderId();
        if (this$mainOrderId == null ? other$mainOrderId != null : !this$mainOrderId.equals(other$mainOrderId))
            return false;
        final Object this$modality = this.getModality();
        final Object other$modality = other.getModality();
        if (this$modality == null ? other$modality != null : !this$modality.equals(other$modality)) return false;
        final Object this$reqDeptCode = this.getReqDeptCode();
        final Object other$reqDeptCode = other.getReqDeptCode();
        if (this$reqDeptCode == null ? other$reqDeptCode != null : !this$reqDeptCode.equals(other$reqDeptCode))
            return false;
        final Object this$reqDeptName = this.getReqDeptName();
        final Object other$reqDeptName = other.getReqDeptName();
        if (this$reqDeptName == null ? other$reqDeptName != null : !this$reqDeptName.equals(other$reqDeptName))
            return false;
        final Object this$reqDocCode = this.getReqDocCode();
        final Object other$reqDocCode = other.getReqDocCode();
        if (this$reqDocCode == null ? other$reqDocCode != null : !this$reqDocCode.equals(other$reqDocCode))
            return false;
        final Object this$reqDocName = this.getReqDocName();
        final Object other$reqDocName = other.getReqDocName();
        if (this$reqDocName == null ? other$reqDocName != null : !this$reqDocName.equals(other$reqDocName))
            return false;
        final Object this$roomId = this.getRoomId();
        final Object other$roomId = other.getRoomId();
        if (this$roomId == null ? other$roomId != null : !this$roomId.equals(other$roomId)) return false;
        final Object this$admTimeRange = this.getAdmTimeRange();
        final Object other$admTimeRange = other.getAdmTimeRange();
        if (this$admTimeRange == null ? other$admTimeRange != null : !this$admTimeRange.equals(other$admTimeRange))
            return false;
        final Object this$userId = this.getUserId();
        final Object other$userId = other.getUserId();
        if (this$userId == null ? other$userId != null : !this$userId.equals(other$userId)) return false;
        final Object this$patientCardNo = this.getPatientCardNo();
        final Object other$patientCardNo = other.getPatientCardNo();
        if (this$patientCardNo == null ? other$patientCardNo != null : !this$patientCardNo.equals(other$patientCardNo))
            return false;
        final Object this$cardId = this.getCardId();
        final Object other$cardId = other.getCardId();
        if (this$cardId == null ? other$cardId != null : !this$cardId.equals(other$cardId)) return false;
        final Object this$patientName = this.getPatientName();
        final Object other$patientName = other.getPatientName();
        if (this$patientName == null ? other$patientName != null : !this$patientName.equals(other$patientName))
            return false;
        final Object this$patientSex = this.getPatientSex();
        final Object other$patientSex = other.getPatientSex();
        // Byte.equals compares numeric values, so two separately boxed Byte objects holding 1
        // compare equal.
        if (this$patientSex == null ? other$patientSex != null : !this$patientSex.equals(other$patientSex))
            return false;
        final Object this$patientIdCard = this.getPatientIdCard();
        final Object other$patientIdCard = other.getPatientIdCard();
        if (this$patientIdCard == null ? other$patientIdCard != null : !this$patientIdCard.equals(other$patientIdCard))
            return false;
        final Object this$patientPhone = this.getPatientPhone();
        final Object other$patientPhone = other.getPatientPhone();
        if (this$patientPhone == null ? other$patientPhone != null : !this$patientPhone.equals(other$patientPhone))
            return false;
        final Object this$deptCode = this.getDeptCode();
        final Object other$deptCode = other.getDeptCode();
        if (this$deptCode == null ? other$deptCode != null : !this$deptCode.equals(other$deptCode)) return false;
        final Object this$deptName = this.getDeptName();
        final Object other$deptName = other.getDeptName();
        if (this$deptName == null ? other$deptName != null : !this$deptName.equals(other$deptName)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ConfirmAppointmentReq;
    }

    /**
     * Folds each field into result as result*59 plus the field's hash, or plus 43 for null. With
     * times and admDate both null, the value goes 1 to 102 to 6061. Across twenty-one fields the
     * int arithmetic wraps around as Java defines it, and equal objects still get equal hashes.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $times = this.getTimes();
        result = result * PRIME + ($times == null ? 43 : $times.hashCode());
        final Object $admDate = this.getAdmDate();
        result = result * PRIME + ($admDate == null ? 43 : $admDate.hashCode());
        final Object $orderName = this.getOrderName();
        result = result * PRIME + ($orderName == null ? 43 : $orderName.hashCode());
        final Object $orderId = this.getOrderId();
        result = result * PRIME + ($orderId == null ? 43 : $orderId.hashCode());
        final Object $mainOrderId = this.getMainOrderId();
        result = result * PRIME + ($mainOrderId == null ? 43 : $mainOrderId.hashCode());
        final Object $modality = this.getModality();
        result = result * PRIME + ($modality == null ? 43 : $modality.hashCode());
        final Object $reqDeptCode = this.getReqDeptCode();
        result = result * PRIME + ($reqDeptCode == null ? 43 : $reqDeptCode.hashCode());
        final Object $reqDeptName = this.getReqDeptName();
        result = result * PRIME + ($reqDeptName == null ? 43 : $reqDeptName.hashCode());
        final Object $reqDocCode = this.getReqDocCode();
        result = result * PRIME + ($reqDocCode == null ? 43 : $reqDocCode.hashCode());
        final Object $reqDocName = this.getReqDocName();
        result = result * PRIME + ($reqDocName == null ? 43 : $reqDocName.hashCode());
        final Object $roomId = this.getRoomId();
        result = result * PRIME + ($roomId == null ? 43 : $roomId.hashCode());
        final Object $admTimeRange = this.getAdmTimeRange();
        result = result * PRIME + ($admTimeRange == null ? 43 : $admTimeRange.hashCode());
        final Object $userId = this.getUserId();
        result = result * PRIME + ($userId == null ? 43 : $userId.hashCode());
        final Object $patientCardNo = this.getPatientCardNo();
        result = result * PRIME + ($patientCardNo == null ? 43 : $patientCardNo.hashCode());
        final Object $cardId = this.getCardId();
        result = result * PRIME + ($cardId == null ? 43 : $cardId.hashCode());
        final Object $patientName = this.getPatientName();
        result = result * PRIME + ($patientName == null ? 43 : $patientName.hashCode());
        final Object $patientSex = this.getPatientSex();
        // Byte.hashCode returns the byte's own value, so patientSex 1 adds 1 at this step where a
        // null would add 43.
        result = result * PRIME + ($patientSex == null ? 43 : $patientSex.hashCode());
        final Object $patientIdCard = this.getPatientIdCard();
        result = result * PRIME + ($patientIdCard == null ? 43 : $patientIdCard.hashCode());
        final Object $patientPhone = this.getPatientPhone();
        result = result * PRIME + ($patientPhone == null ? 43 : $patientPhone.hashCode());
        final Object $deptCode = this.getDeptCode();
        result = result * PRIME + ($deptCode == null ? 43 : $deptCode.hashCode());
        final Object $deptName = this.getDeptName();
        result = result * PRIME + ($deptName == null ? 43 : $deptName.hashCode());
        return result;
    }

    /**
     * Builds the text from every getter in declaration order. It includes patientName,
     * patientIdCard and patientPhone verbatim, and prints null fields as "null".
     */
    @Override
    public String toString() {
        return "ConfirmAppointmentReq(times=" + this.getTimes() + ", admDate=" + this.getAdmDate() + ", orderName=" + this.getOrderName() + ", orderId=" + this.getOrderId() + ", mainOrderId=" + this.getMainOrderId() + ", modality=" + this.getModality() + ", reqDeptCode=" + this.getReqDeptCode() + ", reqDeptName=" + this.getReqDeptName() + ", reqDocCode=" + this.getReqDocCode() + ", reqDocName=" + this.getReqDocName() + ", roomId=" + this.getRoomId() + ", admTimeRange=" + this.getAdmTimeRange() + ", userId=" + this.getUserId() + ", patientCardNo=" + this.getPatientCardNo() + ", cardId=" + this.getCardId() + ", patientName=" + this.getPatientName() + ", patientSex=" + this.getPatientSex() + ", patientIdCard=" + this.getPatientIdCard() + ", patientPhone=" + this.getPatientPhone() + ", deptCode=" + this.getDeptCode() + ", deptName=" + this.getDeptName() + ")";
    }
}
