// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

import com.tormeria.his.model.appoint.DepartmentInfoRes;
import com.tormeria.his.model.appoint.ExaminationRoom;
import com.tormeria.his.model.appoint.GetDepartmentInfoReq;
import com.tormeria.his.model.appoint.MedicalAppointmentsReq;
import com.tormeria.his.model.appoint.ReervationCancelRes;
import com.tormeria.his.model.appoint.ReervationConfirmRes;
import com.tormeria.his.model.appoint.ReervationStateRes;
import com.tormeria.his.model.appoint.ReervationsRes;
import com.tormeria.his.model.appoint.ReservationCancelReservationReq;
import com.tormeria.his.model.appoint.ReservationConfirmAppointmentReq;
import com.tormeria.his.model.appoint.ReservationStateReq;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import java.util.List;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-front", contextId = "medicalTechnologyClient", url = "${feign.his-front.url}", path = "/medicalTechnology")
public interface MedicalTechnologyClient {

    @PostMapping("/departmentInformation")
    FrontResponse<List<DepartmentInfoRes>> departmentInformation(@RequestBody FrontRequest<GetDepartmentInfoReq> request);

    @PostMapping("/examinationRoomAvailable")
    FrontResponse<ExaminationRoom> examinationRoomAvailable(@RequestBody FrontRequest<MedicalAppointmentsReq> request);

    @PostMapping("/reservationCancelReservation")
    FrontResponse<ReervationCancelRes> reservationCancelReservation(@RequestBody FrontRequest<ReservationCancelReservationReq> request);

    @PostMapping("/reservationConfirmAppointment")
    FrontResponse<ReervationConfirmRes> reservationConfirmAppointment(@RequestBody FrontRequest<ReservationConfirmAppointmentReq> request);

    @PostMapping("/reservationsAvailable")
    FrontResponse<List<ReervationsRes>> reservationsAvailable(@RequestBody FrontRequest<MedicalAppointmentsReq> request);

    @PostMapping("/reservationState")
    FrontResponse<ReervationStateRes> reservationState(@RequestBody FrontRequest<ReservationStateReq> request);
}
