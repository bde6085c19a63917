// Stand-in for the HIS API service's Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.his.api;

import com.tormeria.his.model.hospitalization.DepositReq;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.hospitalization.DepositRes;
import com.tormeria.his.pojo.vo.hospitalization.GetIPDepositRecordsReq;
import com.tormeria.his.pojo.vo.hospitalization.GetIPDepositRecordsRes;
import com.tormeria.his.pojo.vo.hospitalization.GetInpAdmissionReq;
import com.tormeria.his.pojo.vo.hospitalization.GetInpAdmissionRes;
import com.tormeria.his.pojo.vo.hospitalization.GetOrdItemsReq;
import com.tormeria.his.pojo.vo.hospitalization.GetOrdItemsRes;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-api", contextId = "hisHospitalizationApi", url = "${feign.his-api.url}", path = "/hospitalization")
public interface HospitalizationApi {

    @PostMapping("/deposit")
    GatewayResponse<DepositRes> deposit(@RequestBody GatewayRequest<DepositReq> request);

    @PostMapping("/getInpAdmission")
    GatewayResponse<GetInpAdmissionRes> getInpAdmission(@RequestBody GatewayRequest<GetInpAdmissionReq> request);

    @PostMapping("/getIPDepositRecords")
    GatewayResponse<GetIPDepositRecordsRes> getIPDepositRecords(@RequestBody GatewayRequest<GetIPDepositRecordsReq> request);

    @PostMapping("/getOrdItems")
    GatewayResponse<GetOrdItemsRes> getOrdItems(@RequestBody GatewayRequest<GetOrdItemsReq> request);
}
