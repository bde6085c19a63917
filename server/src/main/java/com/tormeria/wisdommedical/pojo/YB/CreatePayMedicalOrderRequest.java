package com.tormeria.wisdommedical.pojo.YB;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 医保下单实体类
 *
 */
@Data
@EqualsAndHashCode(callSuper = true) // 处理父类型属性
@ApiModel(description = "医保下单实体类")
public class CreatePayMedicalOrderRequest extends YbBaseRequest {

    /**
     * {支付授权码 电子凭证线上渠道授权返回}
     */
    @ApiModelProperty(value = "支付授权码 电子凭证线上渠道授权返回")
    private String payAuthNo;
    /**
     * {待支付订单号 费用上传返回}
     */
    @ApiModelProperty(value = "待支付订单号 费用上传返回")
    private String payOrdId;
    /**
     * {支付订单对应的token 费用上传返回}
     */
    @ApiModelProperty(value = "支付订单对应的token 费用上传返回")
    private String payToken;
    /**
     * {定点机构编码 }
     */
    @ApiModelProperty(value = "定点机构编码")
    private String orgCodg;
    /**
     * {业务流水号 每一次请求唯一}
     */
    @ApiModelProperty(value = "业务流水号 每一次请求唯一")
    private String orgBizSer;
    /**
     * {收费批次号 与费用上传一致}
     */
    @ApiModelProperty(value = "收费批次号 与费用上传一致")
    private String chrgBchno;
    /**
     * {住院押金 住院结算时院内已经缴纳住院押金金额，住院结算可抵扣现金支付部份，大于现金支付部份需要院内自行进行退费，移动支付中心不进行处理}
     */
    @ApiModelProperty(value = "住院押金 住院结算时院内已经缴纳住院押金金额，住院结算可抵扣现金支付部份，大于现金支付部份需要院内自行进行退费，移动支付中心不进行处理")
    private String deposit;
    /**
     * {医保就诊id}
     */
    @ApiModelProperty(value = "医保就诊id")
    private String mdtrtId;
    /**
     * 费用类型
     */
    @ApiModelProperty(value = "费用类型")
    private String feeType;
    /**
     * 医院code
     */
    @ApiModelProperty(value = "医院code")
    private String organCode;
    /**
     * 扩展数据 可参考FSI的接口要求
     */
    @ApiModelProperty(value = "扩展数据 可参考FSI的接口要求")
    private String expContent;
    /**
     * 证件号码
     */
    @ApiModelProperty(value = "证件号码")
    private String idNo;
    /**
     * 用户姓名
     */
    @ApiModelProperty(value = "用户姓名")
    private String userName;
    /**
     * 证件类别 字典人员证件类型(psn_cert_type)
     */
    @ApiModelProperty(value = "证件类别 字典人员证件类型(psn_cert_type)")
    private String idType;




}
