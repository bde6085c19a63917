// Stand-in for the HIS API service's Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.his.api;

import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.wait.GetWaitingQueueResVO;
import com.tormeria.his.pojo.vo.wait.WaitingReportResVO;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-api", contextId = "hisWaitingQueueApi", url = "${feign.his-api.url}", path = "/waitingQueue")
public interface WaitingQueueApi {

    @PostMapping("/doWaitingReport")
    GatewayResponse<WaitingReportResVO> doWaitingReport(@RequestBody GatewayRequest request);

    @PostMapping("/getWaitingQueue")
    GatewayResponse<GetWaitingQueueResVO> getWaitingQueue(@RequestBody GatewayRequest request);
}
