/*
 * Maps the envelope of the insured-member basic-info lookup response. infcode carries the status,
 * with 0 meaning success according to its notes. Around it sit message reference IDs, timestamps,
 * the signature type, error and warning texts, and the nested InsuranceMemberBasicInfoResOutput
 * payload, so callers check infcode before relying on output.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.res;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class FetchMedicalInsuranceMemberBasicInfoRes {



    /**
     * CA信息
     */
    @ApiModelProperty(value = "CA信息",name = "cainfo",required = false,notes = "CA证书信息描述")
    private String cainfo;

    /**
     * 错误信息
     */
    @ApiModelProperty(value = "错误信息",name = "err_msg",required = false,notes = "错误详情")
    private String errMsg;

    /**
     * 信息参考ID
     */
    @ApiModelProperty(value = "信息参考ID",name = "inf_refmsgid",required = true,notes = "响应消息的唯一标识")
    private String infRefmsgid;

    /**
     * 信息代码
     */
    @ApiModelProperty(value = "信息代码",name = "infcode",required = true,notes = "响应状态码，0表示成功")
    private String infcode;

    /**
     * 输出信息
     */
    @ApiModelProperty(value = "输出信息",name = "output",required = true,notes = "业务数据输出")
    private InsuranceMemberBasicInfoResOutput output;

    /**
     * 参考消息时间
     */
    @ApiModelProperty(value = "参考消息时间",name = "refmsg_time",required = true,notes = "响应时间戳")
    private String refmsgTime;

    /**
     * 响应时间
     */
    @ApiModelProperty(value = "响应时间",name = "respond_time",required = true,notes = "服务处理完成时间戳")
    private String respondTime;

    /**
     * 签名类型
     */
    @ApiModelProperty(value = "签名类型",name = "signtype",required = false,notes = "数据签名方式")
    private String signtype;

    /**
     * 警告信息
     */
    @ApiModelProperty(value = "警告信息",name = "warn_msg",required = true,notes = "操作结果提示")
    private String warnMsg;


}
