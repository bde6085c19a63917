// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.schedule.QueryRegistrationCategoryReqVo;
import com.tormeria.his.model.schedule.QueryRegistrationResVo;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.hkdhisfront.appoint.GetRegDoctInfoVo;
import com.tormeria.hkdhisfront.appoint.RequestRegDoctInfoVo;
import java.util.List;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-front", contextId = "scheduleClient", url = "${feign.his-front.url}", path = "/schedule")
public interface ScheduleClient {

    @PostMapping("/getDoctorInfo")
    com.tormeria.hkdhisfront.base.FrontResponse<List<GetRegDoctInfoVo>> getDoctorInfo(@RequestBody com.tormeria.hkdhisfront.base.FrontRequest<RequestRegDoctInfoVo> request);

    @PostMapping("/getSchedule")
    FrontResponse<GetScheduleResVO> getSchedule(@RequestBody FrontRequest<GetScheduleReqVO> request);

    @PostMapping("/queryRegistrationCategory")
    FrontResponse<QueryRegistrationResVo> queryRegistrationCategory(@RequestBody FrontRequest<QueryRegistrationCategoryReqVo> request);
}
