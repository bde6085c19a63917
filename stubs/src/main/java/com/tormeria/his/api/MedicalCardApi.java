// Stand-in for the HIS API service's Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.his.api;

import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.card.QueryAccountInfoResVo;
import com.tormeria.his.pojo.vo.card.RechargeRecordReqVo;
import com.tormeria.his.pojo.vo.card.RechargeRecordResVo;
import com.tormeria.his.pojo.vo.card.RechargeReqVo;
import com.tormeria.his.pojo.vo.card.RechargeResVo;
import com.tormeria.his.pojo.vo.card.RegisteredCardReqVO;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-api", contextId = "hisMedicalCardApi", url = "${feign.his-api.url}", path = "/medicalCard")
public interface MedicalCardApi {

    @PostMapping("/queryAccountInfo")
    GatewayResponse<QueryAccountInfoResVo> queryAccountInfo(@RequestBody GatewayRequest<RegisteredCardReqVO> request);

    @PostMapping("/recharge")
    GatewayResponse<RechargeResVo> recharge(@RequestBody GatewayRequest<RechargeReqVo> request);

    @PostMapping("/rechargeRecord")
    GatewayResponse<RechargeRecordResVo> rechargeRecord(@RequestBody GatewayRequest<RechargeRecordReqVo> request);
}
