// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.hkdhisfront.waitingqueue.PatientQueueInfo;
import com.tormeria.hkdhisfront.waitingqueue.PatientQueueReq;
import java.util.List;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-front", contextId = "waitingQueueClient", url = "${feign.his-front.url}", path = "/waitingQueue")
public interface WaitingQueueClient {

    @PostMapping("/getPatientQueueInfo")
    FrontResponse<List<PatientQueueInfo>> getPatientQueueInfo(@RequestBody FrontRequest<PatientQueueReq> request);

    @GetMapping("/getToken")
    FrontResponse<String> getToken();
}
