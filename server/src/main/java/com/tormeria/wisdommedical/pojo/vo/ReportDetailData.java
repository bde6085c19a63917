/*
 * Describes one result line of a patient lab report, exposed with Swagger field metadata. itmType
 * says how itmRes is read, and when it is 'V' the micDatas list carries ReportDetailMicData
 * susceptibility entries; nothing in the class checks that pairing. Accessors store and return
 * values directly, and toString nests each entry's own toString.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 *患者报告检验-检验结果
 */
public class ReportDetailData {

    @ApiModelProperty("检验项CODE")
    private String itmCode;
    @ApiModelProperty("检验项英文缩写")
    private String itmEng;
    @ApiModelProperty(value = "检验项名称",required = true)
    private String itmName;
    /**
     * The listed codes are N, X, S and V; the field is a free String, so an unlisted code is
     * stored unchanged.
     */
    @ApiModelProperty("结果类型,(N-数字, X-文本, S-标准备注, V-微生物)")
    private String itmType;
    @ApiModelProperty(value = "结果",required = true)
    private String itmRes;
    @ApiModelProperty(value = "结果单位",required = true)
    private String itmUnit;
    @ApiModelProperty(value = "结果参考范围",required = true)
    private String itmRanges;
    /**
     * Empty means the result is normal; otherwise it holds a high or low warning text, as the
     * annotation describes.
     */
    @ApiModelProperty("危机值提醒 （偏高/偏低/）正常则留空")
    private String itmCrises;
    @ApiModelProperty("当itmType为’V’时，记录微生物药敏信息")
    private List<ReportDetailMicData> micDatas;


    public String getItmCode() {
        return itmCode;
    }

    public void setItmCode(String itmCode) {
        this.itmCode = itmCode;
    }

    public String getItmEng() {
        return itmEng;
    }

    public void setItmEng(String itmEng) {
        this.itmEng = itmEng;
    }

    public String getItmName() {
        return itmName;
    }

    public void setItmName(String itmName) {
        this.itmName = itmName;
    }

    public String getItmType() {
        return itmType;
    }

    public void setItmType(String itmType) {
        this.itmType = itmType;
    }

    public String getItmRes() {
        return itmRes;
    }

    public void setItmRes(String itmRes) {
        this.itmRes = itmRes;
    }

    public String getItmUnit() {
        return itmUnit;
    }

    public void setItmUnit(String itmUnit) {
        this.itmUnit = itmUnit;
    }

    public String getItmRanges() {
        return itmRanges;
    }

    public void setItmRanges(String itmRanges) {
        this.itmRanges = itmRanges;
    }

    public String getItmCrises() {
        return itmCrises;
    }

    public void setItmCrises(String itmCrises) {
        this.itmCrises = itmCrises;
    }

    public List<ReportDetailMicData> getMicDatas() {
        return micDatas;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through this object
     * and its toString.
     */
    public void setMicDatas(List<ReportDetailMicData> micDatas) {
        this.micDatas = micDatas;
    }

    @Override
    public String toString() {
        // The list is printed by List.toString under the label MicDatas, or as null when unset.
        return "ReportDetailData{" +
                "itmCode='" + itmCode + '\'' +
                ", itmEng='" + itmEng + '\'' +
                ", itmName='" + itmName + '\'' +
                ", itmType='" + itmType + '\'' +
                ", itmRes='" + itmRes + '\'' +
                ", itmUnit='" + itmUnit + '\'' +
                ", itmRanges='" + itmRanges + '\'' +
                ", itmCrises='" + itmCrises + '\'' +
                ", MicDatas=" + micDatas +
                '}';
    }
}
