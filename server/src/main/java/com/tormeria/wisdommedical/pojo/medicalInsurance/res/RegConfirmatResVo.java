package com.tormeria.wisdommedical.pojo.medicalInsurance.res;

import lombok.Data;

/**
 * 挂号费用确认
 */
@Data
public class RegConfirmatResVo {
    /**
     * 错误码
     */
    private String resultCode;

    /**
     * 错误信息
     */
    private String resultMsg;

    /**
     * 交易号
     */
    private String seqCode;

    /**
     * 就诊时间段
     */
    private String admitTimeRange;

    /**
     * 挂号费
     */
    private String regFee;

    /**
     * 就诊地址
     */
    private String admitAddress;

    /**
     * 医保标识
     */
    private String transactionId;

    /**
     * 预约业务流水号号
     */
    private String appointId;

    /**
     * 待缴费单号
     */
    private String payOrderId;

    /**
     * 就诊号
     */
    private String admNo;

    /**
     * 出诊科室名称
     */
    private String deptName;

    /**
     * 出诊医生姓名
     */
    private String doctorName;

    /**
     * 职称
     */
    private String doctorLevelDesc;

    /**
     * 职称编号
     */
    private String doctorLevelCode;

    /**
     * 挂号机构单据号
     */
    private String receiptNo;

    /**
     * 时段名称
     */
    private String timeRange;
}
