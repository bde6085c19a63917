/*
 * Holds, as snake_case fields with Lombok accessors, the request values for looking up a doctor's
 * package.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

@Data
public class GetDocPackageReqVo {
    /**
     *  user openId
     */
    private String openid;
    /**
     * 平台医生ID
     */
    private String doc_id;

    /**
     * 在API对接中申请的AppCode
     */
    private String app_code;

}
