/*
 * Exposes the electronic report and invoice HTTP API under /api/v1/report, where every endpoint
 * accepts POST with a JSON body and hands it straight to NetReportService, with no checks or state
 * of its own. Report list and file endpoints return the service's BaseResponse as is. The two
 * invoice endpoints wrap the service's raw result in BaseResponse.success. The inspection detail
 * endpoint returns nothing and lets the service write to the servlet response.
 */
package com.tormeria.wisdommedical.controller.netreport;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.ElectronicInvoiceReq;
import com.tormeria.his.model.ElectronicInvoiceRes;
import com.tormeria.his.model.InvoiceBoozReq;
import com.tormeria.his.model.InvoiceBoozRes;
import com.tormeria.his.model.report.GetJYReportFileReq;
import com.tormeria.his.model.report.GetReportFileReq;
import com.tormeria.his.model.report.GetReportListsRes;
import com.tormeria.his.model.report.JCReportListRes;
import com.tormeria.his.model.report.JYReportList;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.service.NetReportService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "电子报告api")
@RequestMapping("/api/v1/report")
public class NetReportController {
    private static final Logger log = LoggerFactory.getLogger(NetReportController.class);

    @Autowired
    private NetReportService netReportService;

    @ApiOperation("检查检验列表")
    @RequestMapping(value = "/list/getReport", method = RequestMethod.POST)
    public BaseResponse<GetReportListsRes> queryReportHosList(@RequestBody ListReportHosReq param){
        // Returned unchanged, so success and error codes are set by the service.
        return netReportService.queryReportHosList(param);
    }

    @ApiOperation("查询检验报告详情")
    @RequestMapping(value = "/detail/inspect", method = RequestMethod.POST)
    public void queryReportDetail(HttpServletResponse response, @RequestBody ReportDetailReq param) throws IOException, InterruptedException {
        // The service receives the raw HttpServletResponse and writes the reply body and headers
        // itself; IOException and InterruptedException from it propagate to Spring.
        netReportService.queryReportDetail(response, param);
    }

    @ApiOperation("电子发票列表")
    @RequestMapping(value = "/detail/queryElectronicInvoice", method = RequestMethod.POST)
    BaseResponse<ElectronicInvoiceRes> queryElectronicInvoice(@RequestBody ElectronicInvoiceReq electronicInvoiceReq) {
        // Wrapped as success unconditionally, so a failure reaches the client only if the service
        // throws.
        return BaseResponse.success(netReportService.queryElectronicInvoice(electronicInvoiceReq));
    }


    @ApiOperation("电子发票详情")
    @RequestMapping(value = "/detail/queryElectronicInvoiceDetails", method = RequestMethod.POST)
    BaseResponse<InvoiceBoozRes> queryElectronicInvoiceDetails(@RequestBody InvoiceBoozReq invoiceBoozReq) {
        // Same wrapping as the invoice list: a success envelope around whatever the service
        // returns.
        return BaseResponse.success(netReportService.queryElectronicInvoiceDetails(invoiceBoozReq));
    }

    @ApiOperation("检查列表V2")
    @RequestMapping(value = "/list/getJCReport", method = RequestMethod.POST)
    public BaseResponse<List<JCReportListRes>>  queryJCReportHosList(@RequestBody ListReportHosReq param){
        // The V2 JC and JY lists share ListReportHosReq, while their file downloads take
        // GetReportFileReq and GetJYReportFileReq respectively.
        return netReportService.queryJCReportHosList(param);
    }

    @ApiOperation("检查pdf文件下载V2")
    @RequestMapping(value = "/list/getJCReportFile", method = RequestMethod.POST)
    public  BaseResponse<String>  queryJCReportFile(@RequestBody  GetReportFileReq param){
        // The file comes back as a String inside BaseResponse rather than being written to the
        // servlet response like the detail endpoint.
        return netReportService.queryJCReportFile(param);
    }

    @ApiOperation("检验列表V2")
    @RequestMapping(value = "/list/getJYReport", method = RequestMethod.POST)
    public BaseResponse<List<JYReportList>>  queryJYReportHosList(@RequestBody ListReportHosReq param){
        return netReportService.queryJYReportHosList(param);
    }

    @ApiOperation("检验pdf文件下载V2")
    @RequestMapping(value = "/list/getJYReportFile", method = RequestMethod.POST)
    public  BaseResponse<String>  queryJYReportFile(@RequestBody  GetJYReportFileReq param){
        return netReportService.queryJYReportFile(param);
    }



}
