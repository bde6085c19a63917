// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import his.pojo.vo.dto.NucleicAcidResDTO;
import his.pojo.vo.nucleicAcid.NucleicAcidReq;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-front", contextId = "nucleicAcidBillingClient", url = "${feign.his-front.url}", path = "/nucleicAcidBilling")
public interface NucleicAcidBillingClient {

    @PostMapping("/nucleicAcidBillingNew")
    FrontResponse<NucleicAcidResDTO> nucleicAcidBillingNew(@RequestBody FrontRequest<NucleicAcidReq> request);
}
