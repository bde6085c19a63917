// Stand-in for the basic services' Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.api;

import com.tormeria.his.model.ElectronicInvoiceReq;
import com.tormeria.his.model.ElectronicInvoiceRes;
import com.tormeria.his.model.InvoiceBoozReq;
import com.tormeria.his.model.InvoiceBoozRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.report.GetJYReportFileReq;
import com.tormeria.his.model.report.GetReportFileReq;
import com.tormeria.his.model.report.GetReportListsReq;
import com.tormeria.his.model.report.JCReportListRes;
import com.tormeria.his.model.report.JYReportList;
import java.util.List;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "his-front", contextId = "netReportClient", url = "${feign.his-front.url}", path = "/netReport")
public interface NetReportClient {

    @PostMapping("/getJCReportFile")
    FrontResponse<String> getJCReportFile(@RequestBody FrontRequest<GetReportFileReq> request);

    @PostMapping("/getJCReportLists")
    FrontResponse<List<JCReportListRes>> getJCReportLists(@RequestBody FrontRequest<GetReportListsReq> request);

    @PostMapping("/getJYReportFile")
    FrontResponse<String> getJYReportFile(@RequestBody FrontRequest<GetJYReportFileReq> request);

    @PostMapping("/getJYReportLists")
    FrontResponse<List<JYReportList>> getJYReportLists(@RequestBody FrontRequest<GetReportListsReq> request);

    @PostMapping("/getReportLists")
    FrontResponse<com.tormeria.his.model.report.GetReportListsRes> getReportLists(@RequestBody FrontRequest<GetReportListsReq> request);

    @PostMapping("/queryElectronicInvoice")
    FrontResponse<ElectronicInvoiceRes> queryElectronicInvoice(@RequestBody FrontRequest<ElectronicInvoiceReq> request);

    @PostMapping("/queryElectronicInvoiceDetails")
    InvoiceBoozRes queryElectronicInvoiceDetails(@RequestBody InvoiceBoozReq request);

    @PostMapping("/lisReportFile")
    byte[] lisReportList(@RequestParam("reportNo") String reportNo);
}
