/*
 * Carries a patient's card, visit and department filters together with medical-insurance
 * settlement identifiers as one request object built on YbBaseRequest. Lombok generates its
 * accessors, and Swagger annotations describe each documented field.
 */
package com.tormeria.wisdommedical.pojo.YB;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * Lombok's generated equals, hashCode and toString cover only the fields declared in this class,
 * not those inherited from YbBaseRequest.
 */
@Data
public class ExpenseDetailsRequest extends YbBaseRequest {

    @ApiModelProperty("患者卡号")
    private String cardNo;
    
    @ApiModelProperty("医院编号")
    private String hosId;
    @ApiModelProperty("医生code 用于筛选")
    private String deptCode;
    @ApiModelProperty("医生姓名 用于筛选")
    private String drName;
    @ApiModelProperty("科室名称 用于筛选")
    private String deptName;
    /**
     * The visit count is a String, so it is never checked as a number here.
     */
    @ApiModelProperty("就诊次数 用于筛选")
    private String times;
    @ApiModelProperty("处方金额 用于筛选")
    private String ledgerFee;
    @ApiModelProperty("机构编码 医保分配")
    private String orgCodg;
    @ApiModelProperty("电子凭证机构号 电子凭证中台分配，待机构电子凭证建设完毕后可获取该机构号")
    private String orgId;

    /**
     * Values that come from the numbered interface responses are stored as plain text, with no
     * format check in this class.
     */
    @ApiModelProperty("人员编号 1101接口获取")
    private String psnNo;

    @ApiModelProperty("险种类型 字典险种类型(insutype) 1101接口获取")
    private String insutype;

    @ApiModelProperty("就诊id 2201接口返回")
    private String mdtrtId;

    @ApiModelProperty("医疗机构订单号 院内产生惟一流水，可关联到一次结算记录，结算成功回调入参返回 示例平台自己订单号")
    private String medOrgOrd;

    @ApiModelProperty("证件号码")
    private String idNo;

    @ApiModelProperty("用户姓名")
    private String userName;

    @ApiModelProperty("住院/门诊号 院内唯一流水 2201接口获取")
    private String iptOtpNo;

    @ApiModelProperty("支付授权码 线上授权返回，与ectoken不可同时为空，")
    private String payAuthNo;
    /**
     * Longitude comes first and latitude second. The value 0,0 means the location lookup failed,
     * not a real point.
     */
    @ApiModelProperty("经纬度 格式:经度,纬度如：118.096435,24.485407定位失败情况下传：0,0")
    private String uldLatlnt;


    /**
     * The four fields below have no Swagger description, yet they still get generated getters and
     * setters. insureType is a separate field from insutype, and nothing here copies one into the
     * other.
     */
    private String admId;
    private String flowNo;
    private String insureType;
    private String patientInfo;
}
