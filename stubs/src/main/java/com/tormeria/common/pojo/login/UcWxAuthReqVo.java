// Stand-in for the common user-centre model library (not served by any registry): only the members this program calls.
package com.tormeria.common.pojo.login;

import lombok.Data;

@Data
public class UcWxAuthReqVo {
    private String userId;
    private Short status;
    private Short userType;
}
