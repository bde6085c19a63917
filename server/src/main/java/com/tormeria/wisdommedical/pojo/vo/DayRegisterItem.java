/*
 * Swagger-documented value object for one line of a registration charge breakdown, holding a
 * registration fee and an examination fee; DayRegisterRes carries a list of these as its items.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 挂号费明细
 */

@ApiModel(value = "挂号费明细")
public class DayRegisterItem {

    @ApiModelProperty(value = "挂号费")
    private String registFee;

    @ApiModelProperty(value = "诊查费")
    private String inspectFee;

    public String getRegistFee() {
        return registFee;
    }

    public void setRegistFee(String registFee) {
        this.registFee = registFee;
    }

    public String getInspectFee() {
        return inspectFee;
    }

    public void setInspectFee(String inspectFee) {
        this.inspectFee = inspectFee;
    }

    @Override
    public String toString() {
        return "DayRegisterItem{" +
                "registFee='" + registFee + '\'' +
                ", inspectFee='" + inspectFee + '\'' +
                '}';
    }
}
