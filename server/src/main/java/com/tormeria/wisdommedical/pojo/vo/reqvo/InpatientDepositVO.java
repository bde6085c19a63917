package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * <p>
 * 缴住院押金vo
 * </p>
 *
 */
@Data
public class InpatientDepositVO {
    /**
     * 机构编码
     */
    @ApiModelProperty(value = "机构编码")
    private String organCode;
    /**
     * 机构名称
     */
    @ApiModelProperty(value = "机构名称")
    private String organName;
    /**
     * 住院号
     */
    @ApiModelProperty(value = "住院号")
    private String admissionNo;
    /**
     * 入院时间
     */
    @ApiModelProperty(value = "入院时间")
    private Date inpatientDate;
    /**
     * 住院充值凭证(HIS返回)
     */
    @ApiModelProperty(value = "住院充值凭证(HIS返回)")
    private String receiptId;
    /**
     * 业务单号(本系统产生唯一)
     */
    @ApiModelProperty(value = "业务单号(本系统产生唯一)")
    private String orderSeq;
    /**
     * 患者HIS机构唯一ID
     */
    @ApiModelProperty(value = "患者HIS机构唯一ID")
    private String patientOrganId;
    /**
     * 患者姓名
     */
    @ApiModelProperty(value = "患者姓名")
    private String patientName;
    /**
     * 订单状态（默认0）
     * 0  待支付
     * 1  已支付（待确认，中间状态）
     * 2  已支付（已确认)
     * 3  已支付（确认失败发起退款,中间状态）
     * 4 已退款
     */
    @ApiModelProperty(value = "订单状态（默认0） " +
            "0  待支付   " +
            "1  已支付（待确认，中间状态） " +
            "2  已支付（已确认)  " +
            "3  已支付（确认失败发起退款,中间状态） " +
            "4 已退款")
    private Byte status;
    /**
     * 支付金额
     */
    @ApiModelProperty(value = "支付金额")
    private BigDecimal money;
    /**
     * 支付时间
     */
    @ApiModelProperty(value = "支付时间")
    private Date payTime;
    /**
     * 创建时间
     */
    @ApiModelProperty(value = "创建时间")
    private Date createTime;

}
