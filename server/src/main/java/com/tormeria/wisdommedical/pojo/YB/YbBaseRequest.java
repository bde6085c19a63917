/*
 * Carries the insured-place division, treatment-place division and internal organization code for
 * an insurance request. Lombok generates accessors, equals, hashCode and toString, and Swagger
 * annotations document each field.
 */
package com.tormeria.wisdommedical.pojo.YB;

import io.swagger.annotations.ApiModelProperty;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * The snake_case field names carry into the generated accessors, so insuplc_admdvs gets
 * getInsuplc_admdvs.
 */
@Setter
@Getter
@EqualsAndHashCode
@ToString
public class YbBaseRequest implements Serializable {

    /**
     * 参保地医保区划办理异地就医业务时，此项必填，如不填写默认为本地就医业务。
     * 本地就医业务如果交易输入中含有人员编号，此项必填，可调用【1101】人员信息获取交易取得 。
     */
    @ApiModelProperty(value = "参保地医保区划办理异地就医业务时，此项必填，如不填写默认为本地就医业务。" +
            "本地就医业务如果交易输入中含有人员编号，此项必填，可调用【1101】人员信息获取交易取得。")
    private String insuplc_admdvs;

    /**
     * 就医地医保区划
     */
    @ApiModelProperty(value = "就医地医保区划")
    private String mdtrtarea_admvs;

    /**
     * 机构编码内部
     */
    @ApiModelProperty(value = "机构编码内部")
    private String organCode;

}
