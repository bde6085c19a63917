package com.tormeria.wisdommedical.pojo.YB;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 微信医保下载对账单
 */
@Data
@ApiModel(description = "微信医保下载对账单")
public class TencentbilldownloadResponse {
    /**
     * 返回状态码
     */
    @ApiModelProperty("返回状态码")
    private String return_code;
    /**
     * return_msg
     */
    @ApiModelProperty("return_msg")
    private String return_msg;
    /**
     * 业务结果
     */
    @ApiModelProperty("业务结果")
    private String result_code;
    /**
     * 错误代码
     */
    @ApiModelProperty("错误代码")
    private String err_code;
    /**
     * 错误代码描述
     */
    @ApiModelProperty("错误代码描述")
    private String err_code_des;
    /**
     * 账单地址
     */
    @ApiModelProperty("账单地址")
    private String download_url;
    /**
     * 校验算法
     */
    @ApiModelProperty("校验算法")
    private String checksum_type;

}
