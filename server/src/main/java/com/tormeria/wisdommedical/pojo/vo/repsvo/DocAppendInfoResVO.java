/*
 * Response object describing a doctor's extended profile: identity, registration level, avatar,
 * specialty and introduction texts, registration and diagnosis fees, the departments the doctor
 * belongs to, and the fee levels that apply. Lombok generates the getters, setters, equals and
 * hashCode. Because the constructors are package-level or private, code outside this package
 * creates instances through builder(), for both the outer object and the nested department entry.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * <p>
 * 医生扩展信息展示
 * </p>
 *
 */
@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class DocAppendInfoResVO {

    @ApiModelProperty(value = "医生工号")
    private String docCode;
    @ApiModelProperty(value = "value = 医生名称")
    private String docName;
    @ApiModelProperty(value = "挂号级别编码")
    private String regLevelCode;
    @ApiModelProperty(value = "挂号级别")
    private String regLevelName;
    @ApiModelProperty(value = "value = 医生头像")
    private String docAvatar;
    @ApiModelProperty(value = "value = 医生擅长 限500字")
    private String docGoodAt;

    @ApiModelProperty(value = "value = 医生介绍 限500字")
    private String docIntroduce ;

    /**
     * Fees are kept as strings, so their number format and unit are whatever the caller puts in.
     */
    @ApiModelProperty(value = "挂号费")
    private String regFee;

    @ApiModelProperty(value = "诊疗费")
    private String diagFee;


    /**
     * 所属科室
     */
    @ApiModelProperty(value = "所属科室")
    private List<DeptInfo> deptInfoList;

    /**
     * Each entry carries a fixed code, "0" for FREE or "1" for CHARGE, and a description.
     */
    @ApiModelProperty(value = "费用级别")
    private List<FeeTypeEnum>  feeTypeEnums;
    @Data
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @NoArgsConstructor(access = AccessLevel.PRIVATE)
    @Builder
    public static class DeptInfo{
        @ApiModelProperty(value = "科室编码")
        private String deptCode  ;
        @ApiModelProperty(value = "科室名称")
        private String deptName  ;
    }

    public enum FeeTypeEnum {
        /**
         * Callers needing the wire value should use getCode(), since name() returns the constant
         * name instead.
         */
        FREE("0", "免费"),
        CHARGE("1", "收费");

        /**
         * 费用类型编码
         */
        private final String code;
        /**
         * 费用类型描述
         */
        private final String desc;

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }

        FeeTypeEnum(String code, String desc) {
            this.code = code;
            this.desc = desc;
        }
    }
}
