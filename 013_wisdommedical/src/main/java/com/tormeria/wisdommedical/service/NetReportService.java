package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsReq;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsRes;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosRes;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailRes;

/**
 * 网络报告单
 */
public interface NetReportService {
    /**
     * 检验列表查询
     * @param listReportHosReq
     * @return
     */
    BaseResponse<ListReportHosRes> queryLisReportList(ListReportHosReq listReportHosReq);
    /**
     * 检验详情查询
     * @param reportDetailReq
     * @return
     */
    BaseResponse<ReportDetailRes> queryReportDetail(ReportDetailReq reportDetailReq);
    /**
     * pacs检测列表查询
     * @param listReportHosReq
     * @return
     */
    BaseResponse<ListReportHosRes> queryPacsReportList(ListReportHosReq listReportHosReq);
    /**
     * pacs检测详情查询
     * @param checkReportDetailsReq
     * @return
     */
    BaseResponse<CheckReportDetailsRes> queryCheckReportDetail(CheckReportDetailsReq checkReportDetailsReq);

}
