// Stand-in for the HIS front-machine model library (not served by any registry): only the members this program calls.
package com.tormeria.hkdhisfront.base;

import lombok.Data;

/**
 * code "1" 成功，"0" 失败
 */
@Data
public class FrontResponse<T> {
    private String code;
    private String message;
    private T body;

    public static <T> FrontResponse<T> success(String message, T body) {
        FrontResponse<T> response = new FrontResponse<>();
        response.setCode("1");
        response.setMessage(message);
        response.setBody(body);
        return response;
    }
}
