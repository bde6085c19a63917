// Stand-in for the HIS API service's Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.his.api;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.report.GetReportListsReq;
import com.tormeria.his.model.report.GetReportListsRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.report.CheckInspectionGroupDetailsListRes;
import com.tormeria.his.pojo.vo.report.GetAppointOrOutPatientHistoryListReq;
import com.tormeria.his.pojo.vo.report.GetAppointmentHistoryListRespVo;
import com.tormeria.his.pojo.vo.report.GetEleInvoiceListReq;
import com.tormeria.his.pojo.vo.report.GetEleInvoiceListRes;
import com.tormeria.his.pojo.vo.report.GetHistoryOutPatientListRespVo;
import com.tormeria.his.pojo.vo.report.LisReportListReq;
import com.tormeria.his.pojo.vo.report.PacsReportListReq;
import com.tormeria.his.pojo.vo.report.PacsReportListRes;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "his-api", contextId = "hisElectronicReportApi", url = "${feign.his-api.url}", path = "/electronicReport")
public interface ElectronicReportApi {

    @PostMapping("/eleInvoiceList")
    GatewayResponse<GetEleInvoiceListRes> eleInvoiceList(@RequestBody GatewayRequest<GetEleInvoiceListReq> request);

    @PostMapping("/getHistoryAppointment")
    GatewayResponse<GetAppointmentHistoryListRespVo> getHistoryAppointment(@RequestBody GatewayRequest<GetAppointOrOutPatientHistoryListReq> request);

    @PostMapping("/getHistoryOutPatient")
    GatewayResponse<GetHistoryOutPatientListRespVo> getHistoryOutPatient(@RequestBody GatewayRequest<GetAppointOrOutPatientHistoryListReq> request);

    @PostMapping("/getlisReportLists")
    BaseResponse<GetReportListsRes> getlisReportLists(@RequestBody GatewayRequest<GetReportListsReq> request);

    @PostMapping("/getpacsReportLists")
    BaseResponse<GetReportListsRes> getpacsReportLists(@RequestBody GatewayRequest<GetReportListsReq> request);

    @PostMapping("/lisReportList")
    GatewayResponse<CheckInspectionGroupDetailsListRes> lisReportList(@RequestBody GatewayRequest<LisReportListReq> request);

    @PostMapping("/pacsReportList")
    BaseResponse<PacsReportListRes> pacsReportList(@RequestBody GatewayRequest<PacsReportListReq> request);
}
