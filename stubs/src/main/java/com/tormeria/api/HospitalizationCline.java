// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.hospitalization.DepositReq;
import com.tormeria.his.pojo.vo.hospitalization.DepositRes;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-front", contextId = "hospitalizationCline", url = "${feign.his-front.url}", path = "/hospitalization")
public interface HospitalizationCline {

    @PostMapping("/deposit")
    FrontResponse<DepositRes> deposit(@RequestBody FrontRequest<DepositReq> request);
}
