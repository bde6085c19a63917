// Stand-in for the HIS API service's Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.his.api;

import com.tormeria.his.pojo.vo.appoint.PaymentEncryptionReq;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-api", contextId = "hisPayApi", url = "${feign.his-api.url}", path = "/pay")
public interface PayApi {

    @PostMapping("/payment")
    GatewayResponse<String> payment(@RequestBody GatewayRequest<PaymentEncryptionReq> request);
}
