// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

import com.tormeria.his.model.appoint.CancelRegisterRes;
import com.tormeria.his.model.appoint.DayRegisterRes;
import com.tormeria.his.model.appoint.GetAppointRecordReq;
import com.tormeria.his.model.appoint.GetAppointRecords;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.nucleic.nucleicAcidAppointmentReq;
import com.tormeria.his.model.nucleic.nucleicAcidAppointmentRes;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.pojo.vo.appoint.DayRegisterReq;
import his.pojo.vo.appoint.CancelRegisterReq;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-front", contextId = "appointmentClient", url = "${feign.his-front.url}", path = "/appointment")
public interface AppointmentClient {

    @PostMapping("/confirmRegister")
    FrontResponse<ConfirmRegisterRes> confirmRegister(@RequestBody FrontRequest<ConfirmRegisterReq> request);

    @PostMapping("/dayRefundNumber")
    FrontResponse<nucleicAcidAppointmentRes> dayRefundNumber(@RequestBody nucleicAcidAppointmentReq request);

    @PostMapping("/dayRegister")
    FrontResponse<DayRegisterRes> dayRegister(@RequestBody FrontRequest<DayRegisterReq> request);

    @PostMapping("/getAppointRecord")
    FrontResponse<GetAppointRecords> getAppointRecord(@RequestBody FrontRequest<GetAppointRecordReq> request);

    @PostMapping("/nucleicAcidAppointmentRes")
    FrontResponse<nucleicAcidAppointmentRes> nucleicAcidAppointmentRes(@RequestBody nucleicAcidAppointmentReq request);

    @PostMapping("/reservationRefund")
    FrontResponse<CancelRegisterRes> reservationRefund(@RequestBody FrontRequest<CancelRegisterReq> request);
}
