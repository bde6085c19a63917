/*
 * Holds one breakdown entry of a registration charge: the registration fee and the examination
 * fee. Both are strings, so amounts pass through in whatever format the producer wrote.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("挂号费明细")
public class DayRegisterItem {
    @ApiModelProperty("挂号费")
    private String registFee;

    @ApiModelProperty("诊查费")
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
        // Each fee is wrapped in quotes, so a null fee prints as 'null' and reads the same as the
        // text "null".
        return "DayRegisterItem{" +
                "registFee='" + registFee + '\'' +
                ", inspectFee='" + inspectFee + '\'' +
                '}';
    }
}
