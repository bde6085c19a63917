// Stand-in for the HIS API service's Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.his.api;

import com.tormeria.his.model.schedule.GetDeptDoctorInfoReqVO;
import com.tormeria.his.model.schedule.GetDeptDoctorInfoResVO;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetDeptScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetDeptScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduledTimeResVo;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleTimeReq;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-api", contextId = "hisScheduleApi", url = "${feign.his-api.url}", path = "/schedule")
public interface ScheduleApi {

    @PostMapping("/getDaySchedule")
    GatewayResponse<GetScheduleResVO> getDaySchedule(@RequestBody GatewayRequest<GetScheduleReqVO> request);

    @PostMapping("/getDeptDoctorInfo")
    GatewayResponse<GetDeptDoctorInfoResVO> getDeptDoctorInfo(@RequestBody GatewayRequest<GetDeptDoctorInfoReqVO> request);

    @PostMapping("/getDeptSchedule")
    GatewayResponse<GetDeptScheduleResVO> getDeptSchedule(@RequestBody GatewayRequest<GetDeptScheduleReqVO> request);

    @PostMapping("/getSchedule")
    GatewayResponse<GetScheduleResVO> getSchedule(@RequestBody GatewayRequest<GetScheduleReqVO> request);

    @PostMapping("/getScheduledTime")
    GatewayResponse<GetScheduledTimeResVo> getScheduledTime(@RequestBody GatewayRequest<GetScheduleTimeReq> request);
}
