/*
 * Request body holding one nested jumpWxa object, with accessors from @Data.
 */
package com.tormeria.wisdommedical.pojo.vo.wx;

import lombok.Data;

@Data
public class WxSchemeReq {

    /**
     * The underscore stays in the name, so Lombok generates getJump_wxa and setJump_wxa.
     */
    private jumpWxa jump_wxa;

}
