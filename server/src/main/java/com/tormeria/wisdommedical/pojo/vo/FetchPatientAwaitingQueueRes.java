/*
 * Response describing where one patient's visit stands in a waiting queue: patient, doctor and
 * department, visit date and period, identifiers, the number of people waiting, visit status and
 * an optional call number. Every field is a plain accessor pair with no checks. Unlike the
 * neighbouring response types it overrides only toString, so equals and hashCode fall back to
 * object identity. Two instances holding identical data are therefore not equal and do not match
 * as map keys.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

/**
 * @Description: 查询患者等待就诊队列信息
 */
public class FetchPatientAwaitingQueueRes {

    /**
     * 患人姓名
     */
    @ApiModelProperty(value = "病人姓名")
    private String patientName;

    /**
     * 医生姓名
     */
    @ApiModelProperty(value ="医生名称")
    private String docName;

    /**
     * 医生职称
     */
    @ApiModelProperty(value ="医生职称")
    private String regTitleName;

    /**
     * 二级部门科室名称
     **/
    @ApiModelProperty(value ="二级科室名称")
    private String deptName;

    /**
     * 就诊日期
     **/
    @ApiModelProperty(value ="就诊日期")
    private String admDate;

    /**
     * '就诊时段 1 上午，2下午，3全天，4夜间门诊'
     **/
    @ApiModelProperty(value ="就诊时段1 上午 2下午 3全天 4夜间门诊")
    private int admRange;

    /**
     * 具体时间
     **/
    @ApiModelProperty(value =" 就诊具体时间")
    private String admTimeRange;

    /**
     * 就诊id
     **/
    @ApiModelProperty(value ="就诊id")
    private String admId;

    /**
     * 预约编号(本系统产生)
     */
    @ApiModelProperty(value ="预约编号(本系统产生)")
    private String sysAppointmentId;


    /**
     * 预约编号
     */
    @ApiModelProperty(value ="预约编号")
    private String appointmentNo;

    /**
     * 等待人次
     **/
    @ApiModelProperty(value ="等待人次 ", required = true)
    private String waitingNum;

    /**
     * '就诊状态: 1就诊中  2等候中  3已就诊'
     **/
    @ApiModelProperty(value =" 就诊状态: 1就诊中  2等候中  3已就诊")
    private String waitingStatus;

    /**
     * 叫号编号（医院有叫号系统时返回）
     * */
    @ApiModelProperty(value ="叫号编号（医院有叫号系统时返回")
    private String callSeqNo;

    /**
     * The system-generated appointment id and appointmentNo are separate fields, and setting one
     * never fills in the other.
     */
    public String getSysAppointmentId() {
        return sysAppointmentId;
    }

    public void setSysAppointmentId(String sysAppointmentId) {
        this.sysAppointmentId = sysAppointmentId;
    }

    public String getRegTitleName() {
        return regTitleName;
    }

    public void setRegTitleName(String regTitleName) {
        this.regTitleName = regTitleName;
    }

    public String getAdmTimeRange() {
        return admTimeRange;
    }

    public void setAdmTimeRange(String admTimeRange) {
        this.admTimeRange = admTimeRange;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getAdmDate() {
        return admDate;
    }

    public void setAdmDate(String admDate) {
        this.admDate = admDate;
    }

    /**
     * admRange is a primitive int, so an object whose setter was never called reports 0, which
     * lies outside the 1 to 4 period codes.
     */
    public int getAdmRange() {
        return admRange;
    }

    public void setAdmRange(int admRange) {
        this.admRange = admRange;
    }

    public String getAdmId() {
        return admId;
    }

    public void setAdmId(String admId) {
        this.admId = admId;
    }

    public String getAppointmentNo() {
        return appointmentNo;
    }

    public void setAppointmentNo(String appointmentNo) {
        this.appointmentNo = appointmentNo;
    }

    /**
     * The count of people waiting is held as text. Callers that compare or add it have to parse it
     * and deal with a non-numeric or null value themselves.
     */
    public String getWaitingNum() {
        return waitingNum;
    }

    public void setWaitingNum(String waitingNum) {
        this.waitingNum = waitingNum;
    }

    /**
     * Status codes 1, 2 and 3 are held as Strings, so a check against a code compares text such as
     * "2", not an int.
     */
    public String getWaitingStatus() {
        return waitingStatus;
    }

    public void setWaitingStatus(String waitingStatus) {
        this.waitingStatus = waitingStatus;
    }

    /**
     * Stays null unless a caller sets it, so consumers have to allow for its absence.
     */
    public String getCallSeqNo() {
        return callSeqNo;
    }

    public void setCallSeqNo(String callSeqNo) {
        this.callSeqNo = callSeqNo;
    }

    /**
     * String fields are wrapped in single quotes and admRange is not. A null String prints as
     * 'null' inside the quotes, which looks the same as the literal text null.
     */
    @Override
    public String toString() {
        return "FetchPatientAwaitingQueueRes{" +
                "patientName='" + patientName + '\'' +
                ", docName='" + docName + '\'' +
                ", regTitleName='" + regTitleName + '\'' +
                ", deptName='" + deptName + '\'' +
                ", admDate='" + admDate + '\'' +
                ", admRange=" + admRange +
                ", admTimeRange='" + admTimeRange + '\'' +
                ", admId='" + admId + '\'' +
                ", sysAppointmentId='" + sysAppointmentId + '\'' +
                ", appointmentNo='" + appointmentNo + '\'' +
                ", waitingNum='" + waitingNum + '\'' +
                ", waitingStatus='" + waitingStatus + '\'' +
                ", callSeqNo='" + callSeqNo + '\'' +
                '}';
    }
}
