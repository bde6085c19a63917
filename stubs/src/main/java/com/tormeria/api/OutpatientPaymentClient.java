// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

import com.tormeria.his.model.HisClinicFeeYbMasterRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.chargeitem.GetProjectPriceReq;
import com.tormeria.his.model.chargeitem.GetProjectPriceRes;
import com.tormeria.his.model.outpatient.ComfirmPayYbNewReq;
import com.tormeria.his.model.outpatient.DetailsUploadResDTO;
import com.tormeria.his.model.outpatient.GetYbAdmissionReq;
import com.tormeria.his.model.outpatient.HisDetailsUploadReq;
import com.tormeria.his.model.outpatient.OutpatientGuideReq;
import com.tormeria.his.model.outpatient.OutpatientGuideRes;
import com.tormeria.his.model.outpatient.OutpatientOrderStartDTO;
import com.tormeria.his.model.outpatient.OutpatientYbPaymentResDTO;
import com.tormeria.his.model.outpatient.PayItemRes;
import com.tormeria.his.model.outpatient.YbSettlementResultsRes;
import com.tormeria.his.model.outpatient.items.GetPayRecordDetailsItem;
import com.tormeria.his.model.outpatient.items.GetPayRecordsResItems;
import com.tormeria.his.model.report.GetReportListsReq;
import com.tormeria.his.model.yb.QueryMedicalSettlementOrderResponse;
import com.tormeria.his.pojo.vo.outpatient.ComfirmPayNewRes;
import com.tormeria.his.pojo.vo.outpatient.GetAdmissionReq;
import com.tormeria.his.pojo.vo.outpatient.GetAdmissionRes;
import com.tormeria.his.pojo.vo.outpatient.GetPayRecordDetailReq;
import com.tormeria.his.pojo.vo.outpatient.GetPayRecordsReq;
import java.util.List;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-front", contextId = "outpatientPaymentClient", url = "${feign.his-front.url}", path = "/outpatientPayment")
public interface OutpatientPaymentClient {

    @PostMapping("/comfirmPayReal")
    FrontResponse<ComfirmPayNewRes> comfirmPayReal(@RequestBody FrontRequest<?> request);

    @PostMapping("/getAdmission")
    FrontResponse<GetAdmissionRes> getAdmission(@RequestBody FrontRequest<GetAdmissionReq> request);

    @PostMapping("/getOutpatientGuide")
    FrontResponse<OutpatientGuideRes> getOutpatientGuide(@RequestBody FrontRequest<OutpatientGuideReq> request);

    @PostMapping("/getPayRecordDetail")
    FrontResponse<List<GetPayRecordDetailsItem>> getPayRecordDetail(@RequestBody FrontRequest<GetPayRecordDetailReq> request);

    @PostMapping("/getPayRecordList")
    FrontResponse<List<GetPayRecordsResItems>> getPayRecordList(@RequestBody FrontRequest<GetPayRecordsReq> request);

    @PostMapping("/getProjectPrice")
    FrontResponse<GetProjectPriceRes> getProjectPrice(@RequestBody FrontRequest<GetProjectPriceReq> request);

    @PostMapping("/getYbAdmission")
    FrontResponse<HisClinicFeeYbMasterRes> getYbAdmission(@RequestBody FrontRequest<GetYbAdmissionReq> request);

    @PostMapping("/hisDetailsUpload")
    FrontResponse<DetailsUploadResDTO> hisDetailsUpload(@RequestBody FrontRequest<HisDetailsUploadReq> request);

    @PostMapping("/orderStatusInquiry")
    FrontResponse<OutpatientOrderStartDTO> orderStatusInquiry(@RequestBody FrontRequest<GetReportListsReq> request);

    @PostMapping("/payItem")
    FrontResponse<PayItemRes> payItem(@RequestBody FrontRequest<?> request);

    @PostMapping("/ybComfirmPayReal")
    FrontResponse<OutpatientYbPaymentResDTO> ybComfirmPayReal(@RequestBody FrontRequest<ComfirmPayYbNewReq> request);

    @PostMapping("/zhYbGetSettleInfo")
    FrontResponse<YbSettlementResultsRes> zhYbGetSettleInfo(@RequestBody FrontRequest<QueryMedicalSettlementOrderResponse> request);
}
