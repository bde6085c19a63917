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
import com.tormeria.his.pojo.vo.report.LisReportListReq;
import com.tormeria.his.pojo.vo.report.LisReportListRes;
import com.tormeria.his.pojo.vo.report.PacsReportListRes;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardReq;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardVo;
import com.tormeria.hkdhisfront.appoint.LisReportDetailReq;
import com.tormeria.hkdhisfront.appoint.LisReportDetailVo;
import com.tormeria.hkdhisfront.report.GetReportListsRes;
import com.tormeria.hkdhisfront.report.LisReportDetailRes;
import com.tormeria.hkdhisfront.report.PacsReportDetailRes;
import com.tormeria.hkdhisfront.report.ReportDetailReq;
import java.util.List;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "his-front", contextId = "netReportClient", url = "${feign.his-front.url}", path = "/netReport")
public interface NetReportClient {

    @PostMapping("/getInHospitalNumByIdCard")
    com.tormeria.hkdhisfront.base.FrontResponse<List<InHospitalNumByIdCardVo>> getInHospitalNumByIdCard(@RequestBody com.tormeria.hkdhisfront.base.FrontRequest<InHospitalNumByIdCardReq> request);

    @PostMapping("/getJCReportFile")
    FrontResponse<String> getJCReportFile(@RequestBody FrontRequest<GetReportFileReq> request);

    @PostMapping("/getJCReportLists")
    FrontResponse<List<JCReportListRes>> getJCReportLists(@RequestBody FrontRequest<GetReportListsReq> request);

    @PostMapping("/getJYReportFile")
    FrontResponse<String> getJYReportFile(@RequestBody FrontRequest<GetJYReportFileReq> request);

    @PostMapping("/getJYReportLists")
    FrontResponse<List<JYReportList>> getJYReportLists(@RequestBody FrontRequest<GetReportListsReq> request);

    @PostMapping("/getReportList")
    com.tormeria.hkdhisfront.base.FrontResponse<List<GetReportListsRes>> getReportList(@RequestBody com.tormeria.hkdhisfront.base.FrontRequest<com.tormeria.hkdhisfront.report.GetReportListsReq> request);

    @PostMapping("/getReportLists")
    FrontResponse<com.tormeria.his.model.report.GetReportListsRes> getReportLists(@RequestBody FrontRequest<GetReportListsReq> request);

    @PostMapping("/lisReportDetail")
    com.tormeria.hkdhisfront.base.FrontResponse<List<LisReportDetailRes>> lisReportDetail(@RequestBody com.tormeria.hkdhisfront.base.FrontRequest<ReportDetailReq> request);

    @PostMapping("/lisReportDetailBase")
    com.tormeria.hkdhisfront.base.FrontResponse<LisReportDetailVo> lisReportDetailBase(@RequestBody com.tormeria.hkdhisfront.base.FrontRequest<LisReportDetailReq> request);

    @PostMapping("/lisReportList")
    FrontResponse<LisReportListRes> lisReportList(@RequestBody FrontRequest<LisReportListReq> request);

    @PostMapping("/pacsReportDetail")
    com.tormeria.hkdhisfront.base.FrontResponse<PacsReportDetailRes> pacsReportDetail(@RequestBody com.tormeria.hkdhisfront.base.FrontRequest<ReportDetailReq> request);

    @PostMapping("/pacsReportList")
    FrontResponse<PacsReportListRes> pacsReportList(@RequestBody FrontRequest<?> request);

    @PostMapping("/queryElectronicInvoice")
    FrontResponse<ElectronicInvoiceRes> queryElectronicInvoice(@RequestBody FrontRequest<ElectronicInvoiceReq> request);

    @PostMapping("/queryElectronicInvoiceDetails")
    InvoiceBoozRes queryElectronicInvoiceDetails(@RequestBody InvoiceBoozReq request);

    @PostMapping("/lisReportFile")
    byte[] lisReportList(@RequestParam("reportNo") String reportNo);
}
