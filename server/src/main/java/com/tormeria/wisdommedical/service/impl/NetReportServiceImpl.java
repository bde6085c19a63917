/*
 * Forwards report and electronic-invoice queries from the front end to the hospital system (HIS)
 * through NetReportClient and adapts the replies. The five list and file methods share one
 * pattern. Each wraps the request in a FrontRequest, logs it as JSON, calls the client and logs
 * the reply. An empty reply or a code of "0" then becomes BaseResponse.error, and anything else
 * becomes success with the reply body. The invoice methods return bare result objects instead, and
 * queryReportDetail streams raw bytes straight into the servlet response.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSON;
import com.tormeria.api.NetReportClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.ElectronicInvoiceReq;
import com.tormeria.his.model.ElectronicInvoiceRes;
import com.tormeria.his.model.InvoiceBoozReq;
import com.tormeria.his.model.InvoiceBoozRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.report.GetJYReportFileReq;
import com.tormeria.his.model.report.GetReportFileReq;
import com.tormeria.his.model.report.GetReportListsReq;
import com.tormeria.his.model.report.GetReportListsRes;
import com.tormeria.his.model.report.JCReportListRes;
import com.tormeria.his.model.report.JYReportList;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.service.NetReportService;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NetReportServiceImpl implements NetReportService {

    private static final Logger log = LoggerFactory.getLogger(NetReportServiceImpl.class);

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;


    @Autowired
    private NetReportClient netReportClient;

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * 查询检查检验报告列表
     *
     * @param param 入参
     * @return
     */
    @Override
    public BaseResponse<GetReportListsRes> queryReportHosList(ListReportHosReq param) {
        FrontRequest<GetReportListsReq> frontRequest = new FrontRequest<>();
        GetReportListsReq getReportListsReq = new GetReportListsReq();
        // The card number falls back to the patient id when it is null, empty or whitespace. A
        // caller that has only a patient id therefore still sends a query keyed by that id.
        getReportListsReq.setCardNo(StrUtil.isBlank(param.getCardNo())?param.getPatientId():param.getCardNo());
        getReportListsReq.setReportType(param.getReportType());
        frontRequest.setBody(getReportListsReq);
        log.info("请求his查询检查检验列表入参->{}", JSON.toJSONString(frontRequest));
        FrontResponse<GetReportListsRes> reportLists = netReportClient.getReportLists(frontRequest);
        log.info("请求his查询检查检验列表出参->{}", JSON.toJSONString(reportLists));
        // Hutool's BeanUtil.isEmpty is true for null and also for a reply whose fields are all
        // null. Both cases give the "HIS返回为空" error.
        if (BeanUtil.isEmpty(reportLists)) return BaseResponse.error("HIS返回为空");
        // Only a code of "0" becomes an error, carrying the HIS message. Any other code returns
        // the body as success, even a null body. A null code on an otherwise filled reply throws
        // NullPointerException here.
        if (reportLists.getCode().equals("0")) return BaseResponse.error(reportLists.getMessage());
        return BaseResponse.success(reportLists.getBody());
    }


    @Override
    public void queryReportDetail(HttpServletResponse response, ReportDetailReq param) throws IOException {
        log.info("查询检验报告详情求入参：" + JSON.toJSONString(param));
        // Only the report number is sent, and the client hands back the report as a byte array.
        byte[] bytes = netReportClient.lisReportList(param.getReportNo());
        // The bytes are written as received, and content type and headers stay whatever the caller
        // set before this call. Closing the stream commits the response, so nothing can be added
        // afterwards. A null byte array makes write throw NullPointerException.
        ServletOutputStream outputStream = response.getOutputStream();
        outputStream.write(bytes);
        outputStream.close();
    }

    @Override
    public ElectronicInvoiceRes queryElectronicInvoice(ElectronicInvoiceReq electronicInvoiceReq) {
        FrontRequest<ElectronicInvoiceReq> frontRequest = new FrontRequest<>();
        // Each invoice query gets a new snowflake id as its transaction id. The report list and
        // file requests in this class set none.
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        frontRequest.setBody(electronicInvoiceReq);
        FrontResponse<ElectronicInvoiceRes> electronicInvoiceResFrontResponse = netReportClient.queryElectronicInvoice(frontRequest);
        // Unlike the report methods, an empty reply or a code of "0" is not an error. The caller
        // receives a blank ElectronicInvoiceRes in both cases, and only the code "0" case is
        // logged.
        if (BeanUtil.isEmpty(electronicInvoiceResFrontResponse)) {
            return new ElectronicInvoiceRes();
        }else {
            if(electronicInvoiceResFrontResponse.getCode().equals("0")){
                log.info("his电子发票列表返回->{}", JSON.toJSONString(electronicInvoiceResFrontResponse));
                return new ElectronicInvoiceRes();
            }
            return electronicInvoiceResFrontResponse.getBody();
        }

    }

    @Override
    public InvoiceBoozRes queryElectronicInvoiceDetails(InvoiceBoozReq invoiceBoozReq) {
        // Passed through unchanged, with no FrontRequest wrapping, logging or empty-reply
        // handling.
        InvoiceBoozRes invoiceBoozRes = netReportClient.queryElectronicInvoiceDetails(invoiceBoozReq);
        return invoiceBoozRes;
    }

    /**
     * 检查报告列表
     * @param param 入参
     * @return
     */
    @Override
    public BaseResponse<List<JCReportListRes>> queryJCReportHosList(ListReportHosReq param) {
        FrontRequest<GetReportListsReq> frontRequest = new FrontRequest<>();
        GetReportListsReq getReportListsReq = new GetReportListsReq();
        // Same card-number fallback as queryReportHosList. Here the patient id is also sent in its
        // own field, so the HIS receives it even when a card number is present.
        getReportListsReq.setCardNo(StrUtil.isBlank(param.getCardNo())?param.getPatientId():param.getCardNo());
        getReportListsReq.setReportType(param.getReportType());
        getReportListsReq.setPatientId(param.getPatientId());
        frontRequest.setBody(getReportListsReq);
        log.info("请求his查询检查列表入参->{}", JSON.toJSONString(frontRequest));
        // The body comes back as a list of JCReportListRes items rather than a GetReportListsRes.
        FrontResponse<List<JCReportListRes>> reportLists = netReportClient.getJCReportLists(frontRequest);
        log.info("请求his查询检查检验出参->{}", JSON.toJSONString(reportLists));
        if (BeanUtil.isEmpty(reportLists)) return BaseResponse.error("HIS返回为空");
        if (reportLists.getCode().equals("0")) return BaseResponse.error(reportLists.getMessage());
        return BaseResponse.success(reportLists.getBody());
    }

    /**
     * 请求pdf文件
     * @param param 入参
     * @return
     */
    @Override
    public BaseResponse<String> queryJCReportFile(GetReportFileReq param) {
        FrontRequest<GetReportFileReq> frontRequest = new FrontRequest<>();
        // The caller's request object becomes the body as it is, and no transaction id is set.
        frontRequest.setBody(param);
        log.info("请求获取pdf文件入参->{}", JSON.toJSONString(frontRequest));
        FrontResponse<String> reportLists = netReportClient.getJCReportFile(frontRequest);
        log.info("请求获取pdf文件出参->{}", JSON.toJSONString(reportLists));
        // Same empty-reply and "0" handling as the list methods. On success the body string is
        // returned inside the response without change.
        if (BeanUtil.isEmpty(reportLists)) return BaseResponse.error("HIS返回为空");
        if (reportLists.getCode().equals("0")) return BaseResponse.error(reportLists.getMessage());
        return BaseResponse.success(reportLists.getBody());
    }

    /**
     * 检验报告列表
     * @param param
     * @return
     */
    @Override
    public BaseResponse<List<JYReportList>> queryJYReportHosList(ListReportHosReq param) {
        FrontRequest<GetReportListsReq> frontRequest = new FrontRequest<>();
        GetReportListsReq getReportListsReq = new GetReportListsReq();
        // Same fallback as the JC list, and the patient id is again sent separately.
        getReportListsReq.setCardNo(StrUtil.isBlank(param.getCardNo())?param.getPatientId():param.getCardNo());
        getReportListsReq.setPatientId(param.getPatientId());
        getReportListsReq.setReportType(param.getReportType());
        frontRequest.setBody(getReportListsReq);
        log.info("请求his查询检验列表入参->{}", JSON.toJSONString(frontRequest));
        FrontResponse<List<JYReportList>> reportLists = netReportClient.getJYReportLists(frontRequest);
        log.info("请求his查询检验列表出参->{}", JSON.toJSONString(reportLists));
        if (BeanUtil.isEmpty(reportLists)) return BaseResponse.error("HIS返回为空");
        if (reportLists.getCode().equals("0")) return BaseResponse.error(reportLists.getMessage());
        return BaseResponse.success(reportLists.getBody());
    }
    /**
     * 请求pdf文件
     * @param param 入参
     * @return
     */
    @Override
    public BaseResponse<String> queryJYReportFile(GetJYReportFileReq param) {
        FrontRequest<GetJYReportFileReq> frontRequest = new FrontRequest<>();
        frontRequest.setBody(param);
        log.info("请求获取检验pdf文件入参->{}", JSON.toJSONString(frontRequest));
        // Mirrors queryJCReportFile, differing only in the request type and the client call used.
        FrontResponse<String> reportLists = netReportClient.getJYReportFile(frontRequest);
        log.info("请求获取检验pdf文件出参->{}", JSON.toJSONString(reportLists));
        if (BeanUtil.isEmpty(reportLists)) return BaseResponse.error("HIS返回为空");
        if (reportLists.getCode().equals("0")) return BaseResponse.error(reportLists.getMessage());
        return BaseResponse.success(reportLists.getBody());
    }
}
