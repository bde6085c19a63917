/*
 * Holds the result of a registration for the caller. It carries the appointment and receipt
 * identifiers, the queue number, the visit time slot and place, and when and where to take the
 * number. It also holds the total fee with an optional discount note, plus a fee breakdown as
 * DayRegisterItem entries. Every value is a string, so times and amounts keep the producer's
 * format. There are only plain getters and setters, with no checks and no required call order.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class DayRegisterRes {
    /**
     * required = true only marks the field as required in the generated Swagger docs; nothing in
     * this class rejects a null.
     */
    @ApiModelProperty(value = "挂号编号",required = true)
    private String appointId;

    @ApiModelProperty(value = "挂号唯一流水号",required = true)
    private String receiptId;

    @ApiModelProperty(value = "就诊号(就诊序号，叫号系统)",required = true)
    private String no;

    /**
     * The time slot is free text such as "8:00-8:30", as its annotation shows; it is never split
     * into a start and an end here.
     */
    @ApiModelProperty(value = "就诊时段  如 8:00-8:30",required = true)
    private String admitTimeRange;

    @ApiModelProperty("就诊地点")
    private String admitAddress;

    /**
     * The yyyy-MM-dd HH:mm:ss pattern is documented only; any string is accepted.
     */
    @ApiModelProperty("取号时间yyyy-MM-dd HH:mm:ss")
    private String takeTime;

    @ApiModelProperty("取号地点")
    private String takeAddress;

    /**
     * regFee is the total, and nothing here checks that it matches the fees listed in items.
     */
    @ApiModelProperty(value = "挂号费用",required = true)
    private String regFee;

    @ApiModelProperty("用户挂号优惠说明，如：首次挂号减免2元")
    private String remark;

    /**
     * May be null, in which case toString prints items=null.
     */
    @ApiModelProperty("挂号费明细")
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

    public void setItems(List<DayRegisterItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        // items is printed through List.toString, which calls DayRegisterItem.toString for each
        // entry, so the breakdown appears inline as [DayRegisterItem{...}, ...].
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
