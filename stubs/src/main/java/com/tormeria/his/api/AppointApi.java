// Stand-in for the HIS API service's Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.his.api;

import com.tormeria.his.model.appoint.CancelRegisterRes;
import com.tormeria.his.model.appoint.DayRegisterRes;
import com.tormeria.his.model.appoint.GetAppointRecordReq;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.model.appoint.PayRegistrationRes;
import com.tormeria.his.model.appoint.ReturnRegisterReq;
import com.tormeria.his.model.appoint.ReturnRegisterRes;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.appoint.AllPayReq;
import com.tormeria.his.pojo.vo.appoint.AppointOrderStatusReq;
import com.tormeria.his.pojo.vo.appoint.AppointOrderStatusRes;
import com.tormeria.his.pojo.vo.appoint.CancellationRequestDTO;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.pojo.vo.appoint.DayRegisterReq;
import com.tormeria.his.pojo.vo.appoint.GetAppointRecordRes;
import com.tormeria.his.pojo.vo.appoint.HealthBackPayReqVo;
import com.tormeria.his.pojo.vo.appoint.HealthBackPayResVo;
import com.tormeria.his.pojo.vo.appoint.MakeAnAppointmentNewReqDTO;
import com.tormeria.his.pojo.vo.appoint.MakeAnAppointmentNewResVO;
import com.tormeria.his.pojo.vo.appoint.MakeAnAppointmentRequestDTO;
import com.tormeria.his.pojo.vo.appoint.MakeAnAppointmentRequestVO;
import com.tormeria.his.pojo.vo.appoint.PayReq;
import com.tormeria.his.pojo.vo.appoint.PreAnAppointmentNewReqDTO;
import com.tormeria.his.pojo.vo.appoint.PreAnAppointmentNewResVO;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import his.pojo.vo.appoint.CancelRegisterReq;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-api", contextId = "hisAppointApi", url = "${feign.his-api.url}", path = "/appoint")
public interface AppointApi {

    @PostMapping("/allPay")
    GatewayResponse<String> allPay(@RequestBody GatewayRequest<AllPayReq> request);

    @PostMapping("/appoint")
    GatewayResponse<ConfirmRegisterRes> appoint(@RequestBody GatewayRequest<ConfirmRegisterReq> request);

    @PostMapping("/cancelAppoint")
    GatewayResponse<CancelRegisterRes> cancelAppoint(@RequestBody GatewayRequest<ReturnRegisterReq> request);

    @PostMapping("/cancelRegister")
    GatewayResponse<CancelRegisterRes> cancelRegister(@RequestBody GatewayRequest<CancelRegisterReq> request);

    @PostMapping("/cancelRegister/front")
    FrontResponse<String> cancelRegister(@RequestBody CancellationRequestDTO request);

    @PostMapping("/confirmNewRegister")
    FrontResponse<MakeAnAppointmentNewResVO> confirmNewRegister(@RequestBody MakeAnAppointmentNewReqDTO request);

    @PostMapping("/confirmRegister")
    GatewayResponse<ConfirmRegisterRes> confirmRegister(@RequestBody GatewayRequest<ConfirmRegisterReq> request);

    @PostMapping("/confirmRegister/front")
    FrontResponse<MakeAnAppointmentRequestVO> confirmRegister(@RequestBody MakeAnAppointmentRequestDTO request);

    @PostMapping("/dayPayReg")
    GatewayResponse<PayRegistrationRes> dayPayReg(@RequestBody GatewayRequest<PayRegistrationReq> request);

    @PostMapping("/dayPayRegistration")
    GatewayResponse<PayRegistrationRes> dayPayRegistration(@RequestBody GatewayRequest<PayRegistrationReq> request);

    @PostMapping("/dayRegister")
    GatewayResponse<DayRegisterRes> dayRegister(@RequestBody GatewayRequest<DayRegisterReq> request);

    @PostMapping("/getAppointRecord")
    GatewayResponse<GetAppointRecordRes> getAppointRecord(@RequestBody GatewayRequest<GetAppointRecordReq> request);

    @PostMapping("/healthBackPay")
    GatewayResponse<HealthBackPayResVo> healthBackPay(@RequestBody GatewayRequest<HealthBackPayReqVo> request);

    @PostMapping("/healthRegistered")
    GatewayResponse<PayRegistrationRes> healthRegistered(@RequestBody GatewayRequest<PayRegistrationReq> request);

    @PostMapping("/lock")
    GatewayResponse<ConfirmRegisterRes> lock(@RequestBody GatewayRequest<ConfirmRegisterReq> request);

    @PostMapping("/orderStatusQuery")
    GatewayResponse<AppointOrderStatusRes> orderStatusQuery(@RequestBody GatewayRequest<AppointOrderStatusReq> request);

    @PostMapping("/preConfirmNewRegister")
    FrontResponse<PreAnAppointmentNewResVO> preConfirmNewRegister(@RequestBody PreAnAppointmentNewReqDTO request);

    @PostMapping("/returnRegister")
    GatewayResponse<ReturnRegisterRes> returnRegister(@RequestBody GatewayRequest<ReturnRegisterReq> request);

    @PostMapping("/returnRegisterJK")
    GatewayResponse<PayRegistrationRes> returnRegisterJK(@RequestBody GatewayRequest<PayRegistrationReq> request);

    @PostMapping("/toPay")
    GatewayResponse<String> toPay(@RequestBody GatewayRequest<PayReq> request);

    @PostMapping("/weChatPay")
    GatewayResponse<String> weChatPay(@RequestBody GatewayRequest<PayReq> request);
}
