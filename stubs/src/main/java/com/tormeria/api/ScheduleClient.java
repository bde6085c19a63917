// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.nucleic.NucleicAcidScheduleRes;
import com.tormeria.his.model.nucleic.NucleicAcidScheduleVO;
import com.tormeria.his.model.schedule.GetDeptDoctorInfoReqVO;
import com.tormeria.his.model.schedule.GetDeptDoctorInfoResVO;
import com.tormeria.his.model.schedule.GetScheduleDetailReqVO;
import com.tormeria.his.model.schedule.GetScheduleDetailResVO;
import com.tormeria.his.model.schedule.QueryRegistrationCategoryReqVo;
import com.tormeria.his.model.schedule.QueryRegistrationResVo;
import com.tormeria.his.pojo.vo.schedule.GetDeptScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.hkdhisfront.appoint.GetDeptScheduleResVO;
import com.tormeria.hkdhisfront.appoint.GetRegDoctInfoVo;
import com.tormeria.hkdhisfront.appoint.RequestRegDeptVo;
import com.tormeria.hkdhisfront.appoint.RequestRegDoctInfoVo;
import com.tormeria.hkdhisfront.appoint.RequestRegDoctVo;
import java.util.List;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-front", contextId = "scheduleClient", url = "${feign.his-front.url}", path = "/schedule")
public interface ScheduleClient {

    @PostMapping("/getDept")
    com.tormeria.hkdhisfront.base.FrontResponse<GetDeptScheduleResVO> getDept(@RequestBody com.tormeria.hkdhisfront.base.FrontRequest<RequestRegDeptVo> request);

    @PostMapping("/getDeptDoctorInfo")
    FrontResponse<GetDeptDoctorInfoResVO> getDeptDoctorInfo(@RequestBody FrontRequest<GetDeptDoctorInfoReqVO> request);

    @PostMapping("/getDeptSchedule")
    FrontResponse<com.tormeria.his.pojo.vo.schedule.GetDeptScheduleResVO> getDeptSchedule(@RequestBody FrontRequest<GetDeptScheduleReqVO> request);

    @PostMapping("/getDocSchedule")
    FrontResponse<GetScheduleResVO> getDocSchedule(@RequestBody FrontRequest<GetScheduleReqVO> request);

    @PostMapping("/getDoctorInfo")
    com.tormeria.hkdhisfront.base.FrontResponse<List<GetRegDoctInfoVo>> getDoctorInfo(@RequestBody com.tormeria.hkdhisfront.base.FrontRequest<RequestRegDoctInfoVo> request);

    @PostMapping("/getDoctorSchedule")
    com.tormeria.hkdhisfront.base.FrontResponse<com.tormeria.hkdhisfront.appoint.GetScheduleResVO> getDoctorSchedule(@RequestBody com.tormeria.hkdhisfront.base.FrontRequest<RequestRegDoctVo> request);

    @PostMapping("/GetNucleicAcidSchedule")
    NucleicAcidScheduleRes GetNucleicAcidSchedule(@RequestBody NucleicAcidScheduleVO request);

    @PostMapping("/getSchedule")
    FrontResponse<GetScheduleResVO> getSchedule(@RequestBody FrontRequest<GetScheduleReqVO> request);

    @PostMapping("/getScheduleDetail")
    FrontResponse<GetScheduleDetailResVO> getScheduleDetail(@RequestBody FrontRequest<GetScheduleDetailReqVO> request);

    @PostMapping("/queryRegistrationCategory")
    FrontResponse<QueryRegistrationResVo> queryRegistrationCategory(@RequestBody FrontRequest<QueryRegistrationCategoryReqVo> request);
}
