/*
 * Wraps the payer's sub-merchant user identifier as a single-field Lombok value object.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class WxPayer {

    /**
     * 子商户下的用户标识
     */
    @ApiModelProperty("⽤户⼦标识")
    private String subOpenid;
}
