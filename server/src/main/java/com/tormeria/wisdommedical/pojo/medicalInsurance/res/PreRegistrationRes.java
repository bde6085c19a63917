/*
 * Carries the result of a pre-registration step as two strings. One is the visit number, which
 * serves as the unique transaction serial. The other is an extension parameter string whose layout
 * an outside interface document defines. toString prints both under the label PreRegistrationReq.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.res;

import io.swagger.annotations.ApiModelProperty;

public class PreRegistrationRes {
    @ApiModelProperty(value = "就诊号",required = true,notes = "唯一交易流水号")
    private String paadmRowid;
    @ApiModelProperty(value = "扩展参数",required = true,notes = "详细参考，项目上窗口的《门诊挂号与医保接口说明》")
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

    @Override
    public String toString() {
        return "PreRegistrationReq{" +
                "paadmRowid='" + paadmRowid + '\'' +
                ", expStr='" + expStr + '\'' +
                '}';
    }
}
