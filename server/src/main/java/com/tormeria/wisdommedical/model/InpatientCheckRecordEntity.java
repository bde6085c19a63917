/*
 * Holds one inpatient-record lookup entry linking an institution and an inpatient number to the
 * patient's openId and phone, plus a creation time.
 */
package com.tormeria.wisdommedical.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

@Data
@Builder
@ApiModel("住院记录查询")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class InpatientCheckRecordEntity {

    private Long id;

    @ApiModelProperty("机构编码")
    private String organCode;

    @ApiModelProperty("机构名称")
    private String organName;

    @ApiModelProperty("住院号")
    private String inHospNo;

    @ApiModelProperty("创建时间")
    private Date createTime;

    @ApiModelProperty("患者openId")
    private String openId;

    @ApiModelProperty("患者手机号")
    private String phone;
}
