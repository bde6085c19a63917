/*
 * Carries the inputs of an outpatient medical-insurance settlement request as plain strings, with
 * Lombok @Data generating getters, setters, equals, hashCode and toString for every field. The
 * fields fall into groups: patient identity and insurance-area fields fed to the 1101 transaction,
 * the 2201 medical type, sign-in data (operator type, department nature, IP, MAC), and
 * mobile-payment fields for 6201. The rules stated in the annotations hold across fields. For
 * example, payAuthNo and ecToken must not both be empty, and uldLatlnt becomes mandatory whenever
 * ecToken is empty. Nothing in the class enforces them, since required=true only affects the API
 * documentation.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.req;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * @description：门诊医保请求入参
 */
@Data
public class ConsultationHealtInuranceReq {

    /**
     * 医药机构订单号
     */
    private String medOrgOrd;

    /**
     * 发票ID
     */
    @ApiModelProperty(value = "发票ID", required = true, notes = "《东华医为对外标准接口文档》中，4905交易返回的Invoice字段")
    private String invPrtDr;

    /**
     * 参保地区划
     */
    @ApiModelProperty(value = "参保地区划", required = true, notes = "基线版医保1101交易入参")
    private String insuplcadmdvs;

    /**
     * 医疗类别
     */
    @ApiModelProperty(value = "医疗类别", required = true, notes = "基线版医保2201交易入参。如果为空则使用AdmReasonDrToAdmType字典对照，使用发票费别获取医疗类别")
    private String medType;

    /**
     * 病种代码
     */
    @ApiModelProperty(value = "病种代码", notes = "移动支付接口6201需要")
    private String dicCode;

    /**
     * 病种名称
     */
    @ApiModelProperty(value = "病种名称", notes = "移动支付接口6201需要")
    private String dicDesc;

    /**
     * 证件类型
     */
    @ApiModelProperty(value = "证件类型", required = true, notes = "基线版医保1101交易入参")
    private String psnCardType;

    /**
     * 证件号码
     */
    @ApiModelProperty(value = "证件号码", required = true, notes = "基线版医保1101交易入参")
    private String cardNo;

    /**
     * 就诊凭证类型
     */
    @ApiModelProperty(value = "就诊凭证类型", required = true, notes = "基线版医保1101交易入参，见字典")
    private String certType;

    /**
     * 就诊凭证编号
     */
    @ApiModelProperty(value = "就诊凭证编号", required = true, notes = "基线版医保1101交易入参")
    private String certNo;

    /**
     * 渠道号
     */
    @ApiModelProperty(value = "渠道号", required = true, notes = "His自定义，见字典")
    private String chnlNo;

    /**
     * 经办人类别
     */
    @ApiModelProperty(value = "经办人类别", required = true, notes = "基线版医保请求报文公共参数，见字典")
    private String optertype;

    /**
     * 部门性质
     */
    @ApiModelProperty(value = "部门性质", required = true, notes = "His医保签到使用，见字典")
    private String sgnType;

    /**
     * IP地址
     */
    @ApiModelProperty(value = "IP地址", required = true, notes = "线下交易签到需要，医保中心要求必填")
    private String ip;

    /**
     * MAC地址
     */
    @ApiModelProperty(value = "MAC地址", required = true, notes = "线下交易签到需要，医保中心要求必填")
    private String mac;

    /**
     * 险种类型
     */
    @ApiModelProperty(value = "险种类型", required = true, notes = "患者1101有多条（大于1条）参保信息（险种类型）时，不允许结算。推荐第三方调用医保中心1101获取参保信息后，选择传入")
    private String insutype;

    /**
     * 参保人员姓名
     */
    @ApiModelProperty(value = "参保人员姓名", required = true, notes = "基线版医保1101交易入参")
    private String psnName;

    /**
     * 支付授权码
     */
    @ApiModelProperty(value = "支付授权码", notes = "移动支付接口6201需要，与ecToken不能同时为空")
    private String payAuthNo;

    /**
     * 电子凭证授权码
     */
    @ApiModelProperty(value = "电子凭证授权码", notes = "移动支付接口6201需要，与payAuthNo不能同时为空")
    private String ecToken;

    /**
     * 经纬度
     */
    @ApiModelProperty(value = "经纬度", notes = "移动支付接口6201需要，当ecToken为空时，此字段必传")
    private String uldLatlnt;

	/**
	 * Unlike the other fields it has no ApiModelProperty, so the generated API docs carry no
	 * description or required flag for it. Lombok still gives it a getter and setter.
	 */
	private String hiType;

}
