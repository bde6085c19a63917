// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

import com.tormeria.his.model.QueryDrugInfoReq;
import com.tormeria.his.model.QueryDrugInfoRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-front", contextId = "drugInformationClient", url = "${feign.his-front.url}", path = "/drugInformation")
public interface DrugInformationClient {

    @PostMapping("/queryDrugInfo")
    FrontResponse<QueryDrugInfoRes> queryDrugInfo(@RequestBody FrontRequest<QueryDrugInfoReq> request);
}
