// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.base;

import com.tormeria.framework.response.BaseResponse;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GatewayResponse<T> extends BaseResponse<T> {
    private String transactionId;

    public static <T> GatewayResponse<T> specialError(String msg, String transactionId) {
        GatewayResponse<T> response = new GatewayResponse<>();
        response.setCode(ERROR_CODE);
        response.setMsg(msg);
        response.setTransactionId(transactionId);
        return response;
    }

    public static <T> GatewayResponse<T> specialSuccess(T data, String transactionId) {
        GatewayResponse<T> response = new GatewayResponse<>();
        response.setCode(SUCCESS_CODE);
        response.setData(data);
        response.setTransactionId(transactionId);
        return response;
    }
}
