// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.card.QueryActiveQrCodeReqVO;
import com.tormeria.his.model.card.QueryActiveQrCodeResVO;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-front", contextId = "medicalCardClient", url = "${feign.his-front.url}", path = "/medicalCard")
public interface MedicalCardClient {

    @PostMapping("/getActiveQrCode")
    FrontResponse<QueryActiveQrCodeResVO> getActiveQrCode(@RequestBody FrontRequest<QueryActiveQrCodeReqVO> request);
}
