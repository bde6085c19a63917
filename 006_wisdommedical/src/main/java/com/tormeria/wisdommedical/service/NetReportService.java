package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.report.GetReportListsRes;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsReq;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsRes;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailRes;

/**
 * 电子报告业务接口
 */
public interface NetReportService {

    /**
     *检查检验报告列表
     * @param listReportHosReq
     * @return
     */
    BaseResponse<GetReportListsRes> queryReportHosList(ListReportHosReq listReportHosReq);

    /**
     * 检验报告详情
     *
     * @param reportDetailReq
     * @return
     */
    BaseResponse<ReportDetailRes> queryReportDetail(ReportDetailReq reportDetailReq);


    /**
     * 检查报告详情
     *
     * @param checkReportDetailsReq
     * @return
     */
    BaseResponse<CheckReportDetailsRes> queryCheckReportDetail(CheckReportDetailsReq checkReportDetailsReq);


}
