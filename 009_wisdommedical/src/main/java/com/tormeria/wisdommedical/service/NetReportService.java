/*
 * Declares the report lookups: finding the hospitals that hold a patient's reports, fetching lab
 * and examination report details, and fetching check report details. Each result comes back
 * wrapped in a BaseResponse.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsReq;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsRes;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailRes;

import his.pojo.vo.report.GetReportListsRes;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Only queryReportDetail receives the HttpServletResponse and declares IOException, so it alone
 * can write to the servlet response directly.
 */
public interface NetReportService {
    //报告医院查询
    BaseResponse<GetReportListsRes> queryReportHosList(ListReportHosReq listReportHosReq);
    //检查检验报告明细查询
    BaseResponse<ReportDetailRes> queryReportDetail(HttpServletResponse httpServletResponse, ReportDetailReq reportDetailReq) throws IOException;
    //检查报告明细查询
    BaseResponse<CheckReportDetailsRes> queryCheckReportDetail(CheckReportDetailsReq checkReportDetailsReq);
}
