/*
 * Response bean describing a same-day registration: the appointment and receipt identifiers, the
 * call-queue number, the visit time slot and place, where and when to collect the ticket, the
 * total fee with any discount note, and a list of DayRegisterItem fee breakdowns. It only stores
 * values through getters and setters, so nothing here ties regFee to the sum of the item fees. The
 * required flags on the Swagger annotations only mark fields in the generated API documentation,
 * and no check in this class rejects a missing value.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * 当日
 */
public class DayRegisterRes {

    @ApiModelProperty(value = "挂号编号", required = true)
    private String appointId;

    @ApiModelProperty(value = "挂号唯一流水号", required = true)
    private String receiptId;

    @ApiModelProperty(value = "就诊号(就诊序号，叫号系统)", required = true)
    private String no;

    /**
     * The slot is a free-form string such as the 8:00-8:30 example and is never parsed into times.
     */
    @ApiModelProperty(value = "就诊时段  如 8:00-8:30", required = true)
    private String admitTimeRange;

    @ApiModelProperty(value = "就诊地点")
    private String admitAddress;

    /**
     * The yyyy-MM-dd HH:mm:ss format is only documented and is not checked here.
     */
    @ApiModelProperty(value = "取号时间yyyy-MM-dd HH:mm:ss")
    private String takeTime;

    @ApiModelProperty(value = "取号地点")
    private String takeAddress;

    @ApiModelProperty(value = "挂号费用", required = true)
    private String regFee;

    @ApiModelProperty(value = "用户挂号优惠说明，如：首次挂号减免2元")
    private String remark;

    @ApiModelProperty(value = "挂号费明细")
    private List<DayRegisterItem> items;

    public String getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public String getAppointId() {
        return appointId;
    }

    public void setAppointId(String appointId) {
        this.appointId = appointId;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getAdmitTimeRange() {
        return admitTimeRange;
    }

    public void setAdmitTimeRange(String admitTimeRange) {
        this.admitTimeRange = admitTimeRange;
    }

    public String getAdmitAddress() {
        return admitAddress;
    }

    public void setAdmitAddress(String admitAddress) {
        this.admitAddress = admitAddress;
    }

    public String getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(String takeTime) {
        this.takeTime = takeTime;
    }

    public String getTakeAddress() {
        return takeAddress;
    }

    public void setTakeAddress(String takeAddress) {
        this.takeAddress = takeAddress;
    }

    public String getRegFee() {
        return regFee;
    }

    public void setRegFee(String regFee) {
        this.regFee = regFee;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<DayRegisterItem> getItems() {
        return items;
    }

    /**
     * The caller's list is stored by reference, so later changes to that list show up in this
     * object, and null is accepted.
     */
    public void setItems(List<DayRegisterItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "DayRegisterRes{" +
                "appointId='" + appointId + '\'' +
                ", receiptId='" + receiptId + '\'' +
                ", no='" + no + '\'' +
                ", admitTimeRange='" + admitTimeRange + '\'' +
                ", admitAddress='" + admitAddress + '\'' +
                ", takeTime='" + takeTime + '\'' +
                ", takeAddress='" + takeAddress + '\'' +
                ", regFee='" + regFee + '\'' +
                ", remark='" + remark + '\'' +
                ", items=" + items +
                '}';
    }
}
