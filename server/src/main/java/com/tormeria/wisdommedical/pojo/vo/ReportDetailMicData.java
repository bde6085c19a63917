package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

/**
 * 微生物药敏信息
 */
public class ReportDetailMicData {

    @ApiModelProperty(value = "抗生素代码",required = true)
    private String antCode;
    @ApiModelProperty(value = "抗生素名称",required = true)
    private String antName;
    @ApiModelProperty(value = "MIC结果",required = true)
    private String mic;
    /**
     * The required flag only affects the Swagger docs; no validation annotation enforces it here,
     * so null passes through.
     */
    @ApiModelProperty(value = "敏感度 (S-敏感, I-中介, R-耐药)",required = true)
    private String sense;

    public String getAntCode() {
        return antCode;
    }

    public void setAntCode(String antCode) {
        this.antCode = antCode;
    }

    public String getAntName() {
        return antName;
    }

    public void setAntName(String antName) {
        this.antName = antName;
    }

    public String getMic() {
        return mic;
    }

    public void setMic(String mic) {
        this.mic = mic;
    }

    public String getSense() {
        return sense;
    }

    public void setSense(String sense) {
        this.sense = sense;
    }

    @Override
    public String toString() {
        return "ReportDetailMicData{" +
                "antCode='" + antCode + '\'' +
                ", antName='" + antName + '\'' +
                ", mic='" + mic + '\'' +
                ", sense='" + sense + '\'' +
                '}';
    }
}
