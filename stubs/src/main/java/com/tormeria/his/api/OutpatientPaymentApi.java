// Stand-in for the HIS API service's Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.his.api;

import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.outpatient.ComfirmPayNewReq;
import com.tormeria.his.model.outpatient.PayItemRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.outpatient.ComfirmPayNewRes;
import com.tormeria.his.pojo.vo.outpatient.ComfirmPayPreNewReq;
import com.tormeria.his.pojo.vo.outpatient.GetAdmissionReq;
import com.tormeria.his.pojo.vo.outpatient.GetAdmissionRes;
import com.tormeria.his.pojo.vo.outpatient.GetPayRecordDetailReq;
import com.tormeria.his.pojo.vo.outpatient.GetPayRecordDetailRes;
import com.tormeria.his.pojo.vo.outpatient.GetPayRecordsReq;
import com.tormeria.his.pojo.vo.outpatient.GetPayRecordsRes;
import com.tormeria.his.pojo.vo.outpatient.GetRecipelReq;
import com.tormeria.his.pojo.vo.outpatient.GetRecipelRes;
import com.tormeria.his.pojo.vo.outpatient.PayItemReq;
import com.tormeria.his.pojo.vo.outpatient.PreComfirePayRes;
import com.tormeria.his.pojo.vo.outpatient.PrePayReq;
import com.tormeria.his.pojo.vo.outpatient.PrePayRes;
import com.tormeria.his.pojo.vo.outpatient.request.GetPayRecordRes;
import com.tormeria.his.pojo.vo.outpatient.response.GetPayRecordReq;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-api", contextId = "hisOutpatientPaymentApi", url = "${feign.his-api.url}", path = "/outpatientPayment")
public interface OutpatientPaymentApi {

    @PostMapping("/cancelPrePay")
    GatewayResponse cancelPrePay(@RequestBody GatewayRequest<PrePayReq> request);

    @PostMapping("/comfirmPayNew")
    GatewayResponse<ComfirmPayNewRes> comfirmPayNew(@RequestBody GatewayRequest<ComfirmPayNewReq> request);

    @PostMapping("/comfirmPayNew/front")
    FrontResponse<ComfirmPayNewRes> comfirmPayNew(@RequestBody FrontRequest<ComfirmPayNewReq> request);

    @PostMapping("/comfirmPayNewHis")
    GatewayResponse<ComfirmPayNewRes> comfirmPayNewHis(@RequestBody GatewayRequest<ComfirmPayNewReq> request);

    @PostMapping("/getAdmission")
    GatewayResponse<GetAdmissionRes> getAdmission(@RequestBody GatewayRequest<GetAdmissionReq> request);

    @PostMapping("/getCompletedPayInfo")
    GatewayResponse<GetRecipelRes> getCompletedPayInfo(@RequestBody GatewayRequest<GetRecipelReq> request);

    @PostMapping("/getPayRecord")
    GatewayResponse<GetPayRecordRes> getPayRecord(@RequestBody GatewayRequest<GetPayRecordReq> request);

    @PostMapping("/getPayRecords")
    GatewayResponse<GetPayRecordsRes> getPayRecords(@RequestBody GatewayRequest<GetPayRecordsReq> request);

    @PostMapping("/getPayRecordsDetail")
    GatewayResponse<GetPayRecordDetailRes> getPayRecordsDetail(@RequestBody GatewayRequest<GetPayRecordDetailReq> request);

    @PostMapping("/payItem")
    GatewayResponse<PayItemRes> payItem(@RequestBody GatewayRequest<PayItemReq> request);

    @PostMapping("/pendingPayItems")
    FrontResponse<PreComfirePayRes> pendingPayItems(@RequestBody FrontRequest<ComfirmPayPreNewReq> request);

    @PostMapping("/prePay")
    GatewayResponse<PrePayRes> prePay(@RequestBody GatewayRequest<PrePayReq> request);
}
