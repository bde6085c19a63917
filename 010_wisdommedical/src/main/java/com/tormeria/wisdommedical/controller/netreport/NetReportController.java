/*
 * Exposes three POST endpoints under /api/v1/report that each take a JSON request body and pass it
 * straight to NetReportService, returning the service's BaseResponse unchanged. The controller
 * adds no logic of its own: building results and handling errors happen in the service. Only the
 * check-report detail request is validated before the service is called.
 */
package com.tormeria.wisdommedical.controller.netreport;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.report.GetReportListsRes;
import com.tormeria.his.pojo.vo.report.PacsReportListRes;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsReq;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailRes;
import com.tormeria.wisdommedical.service.NetReportService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.concurrent.ExecutionException;

import javax.annotation.Resource;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "电子报告api")
@RequestMapping(value = "/api/v1/report")
public class NetReportController {
    @Resource
    private NetReportService netReportService;

    /**
     * 检查检验列表接口
     *
     * @param param
     * @return
     */
    @ApiOperation(value = "检查检验列表")
    @RequestMapping(value = "/list/getReport", method = RequestMethod.POST)
    public BaseResponse<GetReportListsRes> queryReportHosList(@RequestBody ListReportHosReq param) throws NoSuchAlgorithmException, IOException, NoSuchProviderException, ExecutionException, InterruptedException, KeyManagementException {
        // Any of the declared checked exceptions thrown by the service leaves this handler
        // unchanged, because nothing here catches them.
        return netReportService.queryReportHosList(param);
    }

    /**
     * 查询检验报告详情
     *
     * @param param
     * @return
     */
    @ApiOperation(value = "查询检验报告详情")
    @RequestMapping(value = "/detail/inspect", method = RequestMethod.POST)
    public BaseResponse<ReportDetailRes> queryReportDetail(@RequestBody ReportDetailReq param) {
        // Unlike /detail/check, this body is not validated, so missing or null fields reach the
        // service as they are.
        return netReportService.queryReportDetail(param);
    }

    @ApiOperation(value = "查询检查报告详情")
    @RequestMapping(value = "/detail/check", method = RequestMethod.POST)
    public BaseResponse<PacsReportListRes> queryCheckReportDetail(@RequestBody @Validated CheckReportDetailsReq param) {
        return netReportService.queryCheckReportDetail(param);
    }
}
