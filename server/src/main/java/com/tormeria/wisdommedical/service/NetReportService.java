package com.tormeria.wisdommedical.service;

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

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * 网络报告查询Service
 */
public interface NetReportService {


    /**
     * 一网通查询报告
     */
    BaseResponse<GetReportListsRes> queryReportHosList(ListReportHosReq listReportHosReq);

    /**
     * 查询报告详情接口
     */
    void queryReportDetail(HttpServletResponse httpServletResponse, ReportDetailReq reportDetailReq) throws IOException;


    /**
     * 电子发票卡查询接口
     */
    ElectronicInvoiceRes queryElectronicInvoice(ElectronicInvoiceReq electronicInvoiceReq);


    /**
     * 电子发票卡明细查询接口
     */
    InvoiceBoozRes queryElectronicInvoiceDetails(InvoiceBoozReq invoiceBoozReq);

    /**
     * 查询检查报告接口
     */
    BaseResponse<List<JCReportListRes>> queryJCReportHosList(ListReportHosReq listReportHosReq);

    /**
     * 查询检查报告详情接口
     */
    BaseResponse<String>  queryJCReportFile(GetReportFileReq getReportFileReq);

    /**
     * 查询检验报告接口
     */
    BaseResponse<List<JYReportList>> queryJYReportHosList(ListReportHosReq listReportHosReq);

    /**
     * 查询检验报告详情接口
     */
    BaseResponse<String> queryJYReportFile(GetJYReportFileReq getJYReportFileReq);

}
