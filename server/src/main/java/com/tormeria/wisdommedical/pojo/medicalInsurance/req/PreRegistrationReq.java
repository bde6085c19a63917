/*
 * Carries the two inputs of a pre-registration call, the visit number and an extension string,
 * with hand-written accessors and a toString.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.req;

import io.swagger.annotations.ApiModelProperty;

public class PreRegistrationReq {
    /**就诊号*/
    @ApiModelProperty(value = "就诊号", required = true, notes = "唯一交易流水号")
    private String paadmRowid;
    /**扩展参数*/
    @ApiModelProperty(value = "扩展参数", required = true, notes = "详细参考，项目上窗口的《门诊挂号与医保接口说明》")
    private String expStr;

    public String getPaadmRowid() {
        return paadmRowid;
    }

    public void setPaadmRowid(String paadmRowid) {
        this.paadmRowid = paadmRowid;
    }

    public String getExpStr() {
        return expStr;
    }

    public void setExpStr(String expStr) {
        this.expStr = expStr;
    }

    /**
     * Both values appear quoted, with null shown as 'null'; expStr is printed whole, whatever its
     * length.
     */
    @Override
    public String toString() {
        return "PreRegistrationReq{" +
                "paadmRowid='" + paadmRowid + '\'' +
                ", expStr='" + expStr + '\'' +
                '}';
    }
}
