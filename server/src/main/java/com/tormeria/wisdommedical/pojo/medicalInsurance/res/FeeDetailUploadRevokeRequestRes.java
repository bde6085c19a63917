/*
 * Holds the inputs for revoking a fee-detail upload: the settlement ID from the HI6202 interface,
 * plus operator type, department nature, IP and MAC used when cancelling insurance registration
 * check-in. Lombok generates only getters and setters here.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.res;

import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

/**
 * @description： 明细上传撤销
 */

@Getter
@Setter
public class FeeDetailUploadRevokeRequestRes {

    /**
     * required = true only documents the field in Swagger; nothing in this class rejects a null
     * value.
     */
    @ApiModelProperty(value = "医保结算表id",required = true,notes ="此ID来源于HI6202接口的insuDivId字段")
    private String insuDivId;

    @ApiModelProperty(value = "经办人类别",required = true,notes ="类别代码，具体见第三方字典（用于撤销医保挂号签到）")
    private String optertype;

    @ApiModelProperty(value = "部门性质",required = true,notes ="部门性质代码，具体见第三方字典（用于撤销医保挂号签到）")
    private String sgnType;

    @ApiModelProperty(value = "IP地址",required = true,notes ="发起请求的IP地址（撤销医保挂号签到使用）")
    private String ip;

    @ApiModelProperty(value = "MAC地址",required = true,notes ="发起请求的MAC地址（撤销医保挂号签到使用）")
    private String mac;

    @Override
    public String toString() {
        // The output starts with the label FeeDetailUploadRevokeRequestReq; null fields print as
        // null, and ip and mac appear in full.
        return "FeeDetailUploadRevokeRequestReq{" +
                "insuDivId='" + insuDivId + '\'' +
                ", optertype='" + optertype + '\'' +
                ", sgnType='" + sgnType + '\'' +
                ", ip='" + ip + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }
}
