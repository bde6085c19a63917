// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.card.QueryCardInfoReqVO;
import com.tormeria.his.pojo.vo.card.QueryCardInfoResVO;
import java.util.List;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-front", contextId = "medicalAppointmentsClient", url = "${feign.his-front.url}", path = "/medicalAppointments")
public interface MedicalAppointmentsClient {

    @PostMapping("/queryCardInfoList")
    FrontResponse<List<QueryCardInfoResVO>> queryCardInfoList(@RequestBody FrontRequest<QueryCardInfoReqVO> request);
}
