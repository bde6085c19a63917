/*
 * Holds eight string fields under short coded names. No field is typed or checked, so callers must
 * parse the values themselves.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class PayCallBackVO {
    private String ccxlsh;
    private String cddh;
    private String cjrwym;
    private String cjylsh;
    private String cshid;
    private String czffid;
    private String djysj;
    private String mzfje;
}
