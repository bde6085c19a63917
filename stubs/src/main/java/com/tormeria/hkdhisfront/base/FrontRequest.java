// Stand-in for the HIS front-machine model library (not served by any registry): only the members this program calls.
package com.tormeria.hkdhisfront.base;

import lombok.Data;

@Data
public class FrontRequest<T> {
    private String transactionId;
    private String organCode;
    private String channel;
    private String channelName;
    private T body;
}
