// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.base;

import lombok.Data;

@Data
public class GatewayRequest<T> {
    private String transactionId;
    private String organCode;
    private String channel;
    private String channelName;
    private String keyWord;
    private T body;
}
