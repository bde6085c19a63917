/*
 * Exposes the electronic report HTTP endpoints under /api/v1/report. All three are POST handlers
 * that read a JSON body and pass it straight to NetReportService, returning the BaseResponse the
 * service builds, so status and error shaping happen in the service rather than here.
 */
package com.tormeria.wisdommedical.controller.netreport;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsReq;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsRes;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailRes;
import com.tormeria.wisdommedical.service.NetReportService;

import his.pojo.vo.report.GetReportListsRes;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ Description   ： 电子报告控制类
 */
@RestController
@Api(tags = "电子报告api")
@RequestMapping("/api/v1/report")
public class NetReportController {

    @Resource
    private NetReportService netReportService;

    @ApiOperation("检查检验列表")
    @RequestMapping(value = "/list/getReport",method = RequestMethod.POST)
    public BaseResponse<GetReportListsRes> queryReportHosList(@RequestBody ListReportHosReq param){
        return netReportService.queryReportHosList(param);

    }

    @ApiOperation("查询检验报告详情")
    @RequestMapping(value = "/detail/inspect",method = RequestMethod.POST)
    public BaseResponse<ReportDetailRes> queryReportDetail(HttpServletResponse response,@RequestBody ReportDetailReq param) throws IOException {
          // Besides the body, the service also receives the raw servlet response, and any
          // IOException from that call propagates out to Spring's exception handling.
          return netReportService.queryReportDetail(response ,param);
    }

    @ApiOperation("查询检查报告详情")
    @RequestMapping(value = "/detail/check",method = RequestMethod.POST)
    public BaseResponse<CheckReportDetailsRes> queryCheckReportDetail  (@RequestBody @Validated CheckReportDetailsReq param) {
        // Only this endpoint carries @Validated, so constraint annotations on
        // CheckReportDetailsReq are checked before the service runs; the other two request bodies
        // reach the service unchecked.
        return netReportService.queryCheckReportDetail(param);
    }

}
