// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.hospitalization.GetIPDepositRecordsReq;
import com.tormeria.his.pojo.vo.hospitalization.GetIPDepositRecordsRes;
import com.tormeria.his.pojo.vo.hospitalization.GetInpAdmissionReq;
import com.tormeria.his.pojo.vo.hospitalization.GetInpAdmissionRes;
import com.tormeria.his.pojo.vo.hospitalization.GetOrdItemsReq;
import com.tormeria.his.pojo.vo.hospitalization.GetOrdItemsRes;
import com.tormeria.hkdhisfront.inhosp.GetInpAdmissionResItems;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-front", contextId = "inHospitalClient", url = "${feign.his-front.url}", path = "/inHospital")
public interface InHospitalClient {

    @PostMapping("/getInpAdmission")
    FrontResponse<GetInpAdmissionRes> getInpAdmission(@RequestBody FrontRequest<GetInpAdmissionReq> request);

    @PostMapping("/getIPDepositRecords")
    FrontResponse<GetIPDepositRecordsRes> getIPDepositRecords(@RequestBody FrontRequest<GetIPDepositRecordsReq> request);

    @PostMapping("/getOrdItems")
    FrontResponse<GetOrdItemsRes> getOrdItems(@RequestBody FrontRequest<GetOrdItemsReq> request);

    @PostMapping("/queryInHospInfo")
    com.tormeria.hkdhisfront.base.FrontResponse<GetInpAdmissionResItems> queryInHospInfo(@RequestBody com.tormeria.hkdhisfront.base.FrontRequest<com.tormeria.hkdhisfront.inhosp.GetInpAdmissionReq> request);
}
