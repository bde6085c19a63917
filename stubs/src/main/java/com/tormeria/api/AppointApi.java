// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

import com.tormeria.his.model.appoint.DayRegisterRes;
import com.tormeria.his.model.appoint.RegisteredReq;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-front", contextId = "appointApi", url = "${feign.his-front.url}", path = "/appoint")
public interface AppointApi {

    @PostMapping("/registered")
    FrontResponse<DayRegisterRes> registered(@RequestBody FrontRequest<RegisteredReq> request);
}
