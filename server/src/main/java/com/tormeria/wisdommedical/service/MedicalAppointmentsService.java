/*
 * Declares the medical-technology booking flow as seven calls: listing available slots,
 * departments and rooms, confirming and cancelling a reservation, and listing or showing orders.
 * Five of them wrap their result in BaseResponse, while the department and room lookups return
 * bare lists with no code or message.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.appoint.DepartmentInfoRes;
import com.tormeria.his.model.appoint.GetDepartmentInfoReq;
import com.tormeria.his.model.appoint.MedicalAppointmentsReq;
import com.tormeria.wisdommedical.pojo.YB.ExaminationRoomResponse;
import com.tormeria.wisdommedical.pojo.YB.MedicalAppointmentOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ReservationResponse;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentReq;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentRes;
import com.tormeria.wisdommedical.pojo.vo.GetAvailableListReq;
import com.tormeria.wisdommedical.pojo.vo.MedicalAppointmentOrderReq;
import com.tormeria.wisdommedical.pojo.vo.MedicalAppointmentReq;

import java.util.List;

/**
 * 医技预约分诊
 */
public interface MedicalAppointmentsService {

    BaseResponse<ReservationResponse> getAvailableList(GetAvailableListReq getAvailableListReq);

    /**
     * Takes the HIS GetDepartmentInfoReq and returns HIS DepartmentInfoRes items directly, so no
     * response code travels with them.
     */
    List<DepartmentInfoRes> departmentInformation(GetDepartmentInfoReq getDepartmentInfoReq);

    List<ExaminationRoomResponse> examinationRoomAvailable(MedicalAppointmentsReq medicalAppointmentsReq);

    BaseResponse<ConfirmAppointmentRes> confirmAppointment(ConfirmAppointmentReq confirmAppointmentReq);

    /**
     * cancelReservation and appointmentDetails share the MedicalAppointmentReq type, while the
     * list call takes its own order request.
     */
    BaseResponse<String> cancelReservation(MedicalAppointmentReq medicalAppointmentReq);

    BaseResponse<List<MedicalAppointmentOrderResponse>> appointmentList(MedicalAppointmentOrderReq medicalAppointmentOrderReq);

    BaseResponse<MedicalAppointmentOrderResponse> appointmentDetails(MedicalAppointmentReq medicalAppointmentReq);
}
