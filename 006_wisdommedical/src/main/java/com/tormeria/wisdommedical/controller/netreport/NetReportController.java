/*
 * Exposes three POST endpoints under /api/v1/report that bind a JSON request body and pass it
 * straight to NetReportService, returning that service's BaseResponse unchanged. The controller
 * keeps no state of its own besides the injected service. Only the check-report detail body goes
 * through Spring validation; the list and lab-report detail bodies are bound without it.
 */
package com.tormeria.wisdommedical.controller.netreport;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.report.GetReportListsRes;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsReq;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsRes;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailRes;
import com.tormeria.wisdommedical.service.NetReportService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 电子报告
 */
@RestController
@Api(tags = "电子报告api")
@RequestMapping("/api/v1/report")
public class NetReportController {

    /**
     * Injected by the container; every endpoint delegates to this one service instance.
     */
    @Resource
    private NetReportService netReportService;

    /**
     * Served at POST /api/v1/report/list/getReport; the body carries the filters for both check
     * and lab report lists.
     */
    @ApiOperation("检查检验列表")
    @RequestMapping(value = "/list/getReport", method = RequestMethod.POST)
    public BaseResponse<GetReportListsRes> queryReportHosList(@RequestBody ListReportHosReq reportHosReq) {
        return netReportService.queryReportHosList(reportHosReq);
    }

    /**
     * Served at POST /api/v1/report/detail/inspect; the body is not validated here, so any field
     * checks happen in the service.
     */
    @ApiOperation("查询检验报告详情")
    @RequestMapping(value = "/detail/inspect", method = RequestMethod.POST)
    public BaseResponse<ReportDetailRes> queryReportDetail(@RequestBody ReportDetailReq reportDetailReq) {
        return netReportService.queryReportDetail(reportDetailReq);
    }

    @ApiOperation("查询检查报告详情")
    @RequestMapping(value = "/detail/check", method = RequestMethod.POST)
    public BaseResponse<CheckReportDetailsRes> queryCheckReportDetail(@RequestBody @Validated CheckReportDetailsReq checkReportDetailsReq) {
        return netReportService.queryCheckReportDetail(checkReportDetailsReq);
    }

}
