// Stand-in for the HIS API service's Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.his.api;

import com.tormeria.his.model.appoint.GetAppointRecordReq;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.model.appoint.PayRegistrationRes;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.pojo.vo.appoint.GetAppointRecordRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-api", contextId = "hisAppointApi", url = "${feign.his-api.url}", path = "/appoint")
public interface AppointApi {

    @PostMapping("/getAppointRecord")
    GatewayResponse<GetAppointRecordRes> getAppointRecord(@RequestBody GatewayRequest<GetAppointRecordReq> request);

    @PostMapping("/dayPayRegistration")
    GatewayResponse<PayRegistrationRes> dayPayRegistration(@RequestBody GatewayRequest<PayRegistrationReq> request);

    @PostMapping("/healthRegistered")
    GatewayResponse<PayRegistrationRes> healthRegistered(@RequestBody GatewayRequest<PayRegistrationReq> request);

    @PostMapping("/confirmRegister")
    GatewayResponse<ConfirmRegisterRes> confirmRegister(@RequestBody GatewayRequest<ConfirmRegisterReq> request);
}
