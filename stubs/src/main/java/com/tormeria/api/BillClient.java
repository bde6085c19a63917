// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

import com.tormeria.his.pojo.vo.payOrder.QueryOrderReqVo;
import com.tormeria.his.pojo.vo.payOrder.QueryOrderResVo;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-front", contextId = "billClient", url = "${feign.his-front.url}", path = "/bill")
public interface BillClient {

    @PostMapping("/queryOrder")
    QueryOrderResVo queryOrder(@RequestBody QueryOrderReqVo request);
}
