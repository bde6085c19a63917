/*
 * Holds one diagnosis, as a code and a name, for the diagnosis list of a pushed prescription;
 * neither field is validated.
 */
package com.tormeria.wisdommedical.pojo.vo.push;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

@ApiModel("HIS通过平台提供文档传入的诊断对象")
@Getter
@Setter
public class PlatformPushMainDiseaseRequestVO {

    /**
     * 诊断code
     */
    @ApiModelProperty("诊断code")
    private String diseaseCode;

    /**
     * 诊断名称
     */
    @ApiModelProperty("诊断名称")
    private String diseaseName;

}
