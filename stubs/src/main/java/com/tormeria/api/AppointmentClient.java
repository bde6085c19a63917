// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

import com.tormeria.his.model.appoint.CancelRegisterRes;
import com.tormeria.his.model.appoint.DayRegisterRes;
import com.tormeria.his.model.appoint.LockOrderReq;
import com.tormeria.his.model.appoint.LockOrderRes;
import com.tormeria.his.model.appoint.ReturnRegisterReq;
import com.tormeria.his.model.appoint.ReturnRegisterRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.nucleic.nucleicAcidAppointmentReq;
import com.tormeria.his.model.nucleic.nucleicAcidAppointmentRes;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.pojo.vo.appoint.DayRegisterReq;
import com.tormeria.hkdhisfront.appoint.RegLv;
import his.pojo.vo.appoint.CancelRegisterReq;
import java.util.List;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-front", contextId = "appointmentClient", url = "${feign.his-front.url}", path = "/appointment")
public interface AppointmentClient {

    @PostMapping("/appointLockOrder")
    FrontResponse<LockOrderRes> appointLockOrder(@RequestBody FrontRequest<LockOrderReq> request);

    @PostMapping("/cancelOrder")
    FrontResponse<CancelRegisterRes> cancelOrder(@RequestBody FrontRequest<CancelRegisterReq> request);

    @PostMapping("/cancelRegister")
    FrontResponse<CancelRegisterRes> cancelRegister(@RequestBody FrontRequest<CancelRegisterReq> request);

    @PostMapping("/confirmRegister")
    FrontResponse<ConfirmRegisterRes> confirmRegister(@RequestBody FrontRequest<ConfirmRegisterReq> request);

    @PostMapping("/dayRefundNumber")
    FrontResponse<nucleicAcidAppointmentRes> dayRefundNumber(@RequestBody nucleicAcidAppointmentReq request);

    @PostMapping("/dayRegister")
    FrontResponse<DayRegisterRes> dayRegister(@RequestBody FrontRequest<DayRegisterReq> request);

    @PostMapping("/lockOrder")
    FrontResponse<LockOrderRes> lockOrder(@RequestBody FrontRequest<LockOrderReq> request);

    @PostMapping("/nucleicAcidAppointmentRes")
    FrontResponse<nucleicAcidAppointmentRes> nucleicAcidAppointmentRes(@RequestBody nucleicAcidAppointmentReq request);

    @GetMapping("/registerLevel")
    com.tormeria.hkdhisfront.base.FrontResponse<List<RegLv>> registerLevel();

    @PostMapping("/reservationRefund")
    FrontResponse<CancelRegisterRes> reservationRefund(@RequestBody FrontRequest<CancelRegisterReq> request);

    @PostMapping("/returnRegister")
    FrontResponse<ReturnRegisterRes> returnRegister(@RequestBody FrontRequest<ReturnRegisterReq> request);
}
