// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import his.pojo.vo.wait.doctors.SupervisorPatientItem;
import his.pojo.vo.wait.doctors.doctorsInChargeResVo;
import his.pojo.vo.wait.doctorsInChargeReqVo;
import his.pojo.vo.wait.supervisorPatientListReqVo;
import java.util.List;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-front", contextId = "waitingClient", url = "${feign.his-front.url}", path = "/waiting")
public interface WaitingClient {

    @PostMapping("/doctorsInCharge")
    FrontResponse<doctorsInChargeResVo> doctorsInCharge(@RequestBody FrontRequest<doctorsInChargeReqVo> request);

    @PostMapping("/supervisorPatientList")
    FrontResponse<List<SupervisorPatientItem>> supervisorPatientList(@RequestBody FrontRequest<supervisorPatientListReqVo> request);
}
