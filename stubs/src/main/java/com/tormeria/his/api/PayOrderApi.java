// Stand-in for the HIS API service's Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.his.api;

import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.payOrder.CloseOrderReqVo;
import com.tormeria.his.pojo.vo.payOrder.CloseOrderResVo;
import com.tormeria.his.pojo.vo.payOrder.QueryOrderReqVo;
import com.tormeria.his.pojo.vo.payOrder.QueryOrderResVo;
import com.tormeria.his.pojo.vo.payOrder.QueryRefundReqVo;
import com.tormeria.his.pojo.vo.payOrder.QueryRefundResVo;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-api", contextId = "hisPayOrderApi", url = "${feign.his-api.url}", path = "/payOrder")
public interface PayOrderApi {

    @PostMapping("/closeOrder")
    GatewayResponse<CloseOrderResVo> closeOrder(@RequestBody GatewayRequest<CloseOrderReqVo> request);

    @PostMapping("/queryOrder")
    GatewayResponse<QueryOrderResVo> queryOrder(@RequestBody GatewayRequest<QueryOrderReqVo> request);

    @PostMapping("/queryRefund")
    GatewayResponse<QueryRefundResVo> queryRefund(@RequestBody GatewayRequest<QueryRefundReqVo> request);
}
