// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.base;

import lombok.Data;

@Data
public class FrontResponse<T> {
    private String code;
    private String errCode;
    private String message;
    private String transactionId;
    private T body;

    public static <T> FrontResponse<T> error(String transactionId, String code, String message) {
        FrontResponse<T> response = new FrontResponse<>();
        response.setTransactionId(transactionId);
        response.setCode(code);
        response.setMessage(message);
        return response;
    }

    public static <T> FrontResponse<T> success(String transactionId, T body) {
        FrontResponse<T> response = new FrontResponse<>();
        response.setTransactionId(transactionId);
        response.setCode("1");
        response.setBody(body);
        return response;
    }
}
