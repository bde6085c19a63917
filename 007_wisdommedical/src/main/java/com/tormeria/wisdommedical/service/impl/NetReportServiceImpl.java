/*
 * Serves electronic medical report queries. Each query builds a FrontRequest envelope from the
 * caller's parameters, sends it through NetReportClient, and maps the FrontResponse into a
 * BaseResponse. Every public query treats a null reply, or a code other than "1", as an error and
 * logs it. The report list is sorted newest first and paged in memory. Lab detail adds a base64
 * image from a second gateway call, and check detail adds an image fetched over plain HTTP; both
 * image steps fall back to an empty string on failure.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.tormeria.api.NetReportClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardReq;
import com.tormeria.hkdhisfront.appoint.InHospitalNumByIdCardVo;
import com.tormeria.hkdhisfront.appoint.LisReportDetailReq;
import com.tormeria.hkdhisfront.appoint.LisReportDetailVo;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.hkdhisfront.report.GetReportListsReq;
import com.tormeria.hkdhisfront.report.GetReportListsRes;
import com.tormeria.hkdhisfront.report.LisReportDetailRes;
import com.tormeria.hkdhisfront.report.PacsReportDetailRes;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsReq;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsRes;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.NetReportBaseRequest;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailData;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailMicData;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailRes;
import com.tormeria.wisdommedical.pojo.vo.ReportInfo;
import com.tormeria.wisdommedical.service.NetReportService;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.google.common.collect.Lists;

import his.pojo.vo.report.datas.GetReportListsData;
import his.pojo.vo.report.datas.LisReportListResData;
import his.pojo.vo.report.datas.micDatas.LisReportListResMicData;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class NetReportServiceImpl implements NetReportService {

    /**
     * Supplies the organ code, which only buildFrontRequest reads.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Generates numeric ids that become the transaction ids of the list and lab detail requests.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * Gateway client used for every his call in this class: list, lab detail, lab image, check
     * detail and inpatient number lookup.
     */
    @Autowired
    private NetReportClient reportClient;

    /**
     * Card lookup helper, read only by getCardDetail.
     */
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    @Override
    public BaseResponse<List<GetReportListsRes>> queryReportHosList(ListReportHosReq param) {
        FrontRequest<GetReportListsReq> frontRequest = new FrontRequest<>();
        // The snowflake id is converted to its decimal string, because the envelope carries the
        // transaction id as text.
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(GetReportListsReq.builder()
                .reportType(param.getReportType())
                .cardNo(param.getCardNo())
                .idNo(param.getIdCard())
                .beginTime(param.getBeginDate())
                .endTime(param.getEndDate())
                .build());

        FrontResponse<List<GetReportListsRes>> frontResponse = reportClient.getReportList(frontRequest);
        // A missing reply and a non-"1" code are reported separately: the first gets a fixed
        // message, the second passes the gateway's own message through.
        if (Objects.isNull(frontResponse)) {
            log.error("请求his查询电子报告列表接口返回为空");
            return BaseResponse.error("his接口返回异常");
        } else if (!"1".equals(frontResponse.getCode())) {
            log.error("请求his查询电子报告列表接口返回失败");
            return BaseResponse.error(frontResponse.getMessage());
        }
        // Both a null body and an empty body return an empty list, so the sort and paging below
        // always get at least one element.
        if (CollectionUtil.isEmpty(frontResponse.getBody())) {
            return BaseResponse.success(new ArrayList<>());
        }
        List<GetReportListsRes> reportListsRes = frontResponse.getBody();
        // 日期降序
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/M/d H:mm:ss");
        // The pattern accepts one-digit month, day and hour. A reportDate in any other shape makes
        // parse throw, and nothing here catches it. Null dates are not handled either.
        reportListsRes.sort(Comparator.comparing((GetReportListsRes e) -> LocalDateTime.parse(e.getReportDate(), formatter)).reversed());
        // 固定每页条数，在本地分页
        param.setPageSize("1000");
        if (StringUtils.isNotBlank(param.getPageSize()) && StringUtils.isNotBlank(param.getPageNum())) {
            // pageNum arrives 1-based, hence the minus one. The cast is unchecked because
            // partition returns List<?>.
            reportListsRes = (List<GetReportListsRes>) partition(reportListsRes, Convert.toInt(param.getPageSize()), Convert.toInt(param.getPageNum()) - 1);
        }
        return BaseResponse.success(reportListsRes);
    }

    @Override
    public BaseResponse<ReportDetailRes> queryReportDetail(ReportDetailReq param) {
        FrontRequest<com.tormeria.hkdhisfront.report.ReportDetailReq> frontRequest = new FrontRequest<>();
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(com.tormeria.hkdhisfront.report.ReportDetailReq.builder()
                .reportNo(param.getReportNo())
                .name(param.getName())
                .idNo(param.getIdCard())
                .lisNo(param.getLisNo())
                .build());
        // Lab detail rows come back as a list. Each row is one result item of the report
        // identified by reportNo and lisNo.
        FrontResponse<List<LisReportDetailRes>> listFrontResponse = reportClient.lisReportDetail(frontRequest);
        if (Objects.isNull(listFrontResponse)) {
            log.error("请求his查询检验报告详情接口返回为空");
            return BaseResponse.error("his接口返回异常");
        } else if (!"1".equals(listFrontResponse.getCode())) {
            log.error("请求his查询检验报告详情接口返回失败");
            return BaseResponse.error(listFrontResponse.getMessage());
        }
        ReportDetailRes reportDetailRes = new ReportDetailRes();
        List<LisReportDetailRes> detailResList = listFrontResponse.getBody();
        // Unlike the list query, an empty detail result is an error, not an empty success.
        if (CollectionUtil.isEmpty(detailResList)) {
            return BaseResponse.error("未查询到检验报告详情数据");
        }
        List<ReportDetailData> datas = new ArrayList<>();
        for (LisReportDetailRes detailRes : detailResList) {
            ReportDetailData reportDetailData = new ReportDetailData();
            // Hutool copies only same-named properties. decision has no counterpart of that name
            // in ReportDetailData, so it is set by hand as itmCrises.
            BeanUtil.copyProperties(detailRes, reportDetailData);
            reportDetailData.setItmCrises(detailRes.getDecision());
            datas.add(reportDetailData);
        }
        reportDetailRes.setDatas(datas);
        try {
            //查询base64接口
            LisReportDetailReq lisReportDetailReq = new LisReportDetailReq();
            // The image lookup is keyed by lisNo alone; the report number and identity fields are
            // not sent.
            lisReportDetailReq.setLis_no(param.getLisNo());
            FrontRequest<LisReportDetailReq> lisReportDetailReqFrontRequest = new FrontRequest<>();
            lisReportDetailReqFrontRequest.setBody(lisReportDetailReq);
            FrontResponse<LisReportDetailVo> frontResponse = reportClient.lisReportDetailBase(lisReportDetailReqFrontRequest);
            // Only a null reply or code "0" is treated as no image. Any other code, not only "1",
            // goes on to read the body.
            if (Objects.isNull(frontResponse) || "0".equals(frontResponse.getCode())) {
                reportDetailRes.setReportImg("");
            } else {
                LisReportDetailVo lisReportDetailVo = frontResponse.getBody();
                if (lisReportDetailVo != null) {
                    reportDetailRes.setReportImg(lisReportDetailVo.getBase64file());
                } else {
                    reportDetailRes.setReportImg("");
                }
            }
        }catch (Exception e){
            reportDetailRes.setReportImg("");
        }
        return BaseResponse.success(reportDetailRes);
    }


    @Override
    public BaseResponse<CheckReportDetailsRes> queryCheckReportDetail(CheckReportDetailsReq param) {
        // Fixed address of the PACS image service; the URL-encoded report number is appended as
        // the checkserialnum query value.
        String url = "http://192.168.50.243:8080/pacsimage/getpdfreportbycheckserialnum.action?checkserialnum=";
        FrontRequest<com.tormeria.hkdhisfront.report.ReportDetailReq> frontRequest = new FrontRequest<>();
        frontRequest.setBody(com.tormeria.hkdhisfront.report.ReportDetailReq.builder()
                .reportNo(param.getReportNo())
                .build());
        FrontResponse<PacsReportDetailRes> frontResponse = reportClient.pacsReportDetail(frontRequest);
        if (Objects.isNull(frontResponse)) {
            log.error("请求his查询检查报告详情接口返回为空");
            return BaseResponse.error("his接口返回异常");
        } else if (!"1".equals(frontResponse.getCode())) {
            log.error("请求his查询检查报告详情接口返回失败");
            return BaseResponse.error(frontResponse.getMessage());
        }
        // A success code with a null body is still an error here, because every field mapped below
        // comes from this body.
        PacsReportDetailRes reportDetailRes = frontResponse.getBody();
        if (Objects.isNull(reportDetailRes)) {
            log.error("his接口返回数据为空");
            return BaseResponse.error("his接口返回异常");
        }
        CheckReportDetailsRes reportDetail = new CheckReportDetailsRes();
        // Field names differ between the his reply and the response, so each is mapped by hand:
        // type becomes reportName, exeDate becomes checkDate, reportDate becomes authTime, and so
        // on.
        reportDetail.setReportName(reportDetailRes.getType());
        reportDetail.setCheckResult(reportDetailRes.getReportResult());
        reportDetail.setCheckDesc(reportDetailRes.getReportDescription());
        reportDetail.setCheckDate(reportDetailRes.getExeDate());
        reportDetail.setAuthTime(reportDetailRes.getReportDate());
        reportDetail.setAuthUser(reportDetailRes.getReportDocName());
        reportDetail.setDoctorName(reportDetailRes.getApplyDocName());
        try {
            // String.valueOf turns a null report number into the text "null" rather than throwing.
            // HttpUtil.get returns the response body as a string, and that string is stored as the
            // image unchanged.
            String reportImg = HttpUtil.get(url + URLEncoder.encode(String.valueOf(param.getReportNo()), StandardCharsets.UTF_8.name()));
            reportDetail.setReportImg(reportImg);
        }catch (Exception e){
            reportDetail.setReportImg("");
        }


        return BaseResponse.success(reportDetail);
    }

    @Override
    public BaseResponse<List<InHospitalNumByIdCardVo>> getInHospitalNumByIdCard(InHospitalNumByIdCardReq param) {
        FrontRequest<InHospitalNumByIdCardReq> frontRequest = new FrontRequest<>();
        // The caller's request object is forwarded as the body unchanged, with no transaction id
        // or organ code added.
        frontRequest.setBody(param);
        FrontResponse<List<InHospitalNumByIdCardVo>> frontResponse = reportClient.getInHospitalNumByIdCard(frontRequest);
        if (Objects.isNull(frontResponse)) {
            log.error("通过身份证号获取住院号接口返回为空");
            return BaseResponse.error("通过身份证号获取住院号接口返回为空");
        } else if (!"1".equals(frontResponse.getCode())) {
            log.error("通过身份证号获取住院号接口返回失败");
            return BaseResponse.error("通过身份证号获取住院号接口返回为空");
        }
        List<InHospitalNumByIdCardVo> list = frontResponse.getBody();
        // A null body is an error, but an empty list passes through as a success.
        if(Objects.isNull(list)){
            log.error("通过身份证号获取住院号返回数据为空");
            return BaseResponse.error("通过身份证号获取住院号接口返回为空");
        }

        return BaseResponse.success(list);
    }

    /**
     * Spring BeanUtils copies readable-to-writable properties with matching names and assignable
     * types. The nested micDatas list is then rebuilt element by element, so the result holds
     * ReportDetailMicData rather than the his type.
     */
    private ReportDetailData matchJyReportDetail(LisReportListResData lisReportListResData) {
        ReportDetailData reportDetailData = new ReportDetailData();
        BeanUtils.copyProperties(lisReportListResData, reportDetailData);

        List<LisReportListResMicData> micDataList = lisReportListResData.getMicDatas();
        // A null micDatas list is skipped, leaving the target's micDatas at whatever
        // copyProperties left there.
        if (micDataList != null) {
            List<ReportDetailMicData> detailMicDataList = micDataList.stream().map(this::matchJyReportData).collect(Collectors.toList());
            reportDetailData.setMicDatas(detailMicDataList);
        }

        return reportDetailData;
    }


    /**
     * Property-name copy of one micro item; properties without a matching name stay at their
     * defaults.
     */
    private ReportDetailMicData matchJyReportData(LisReportListResMicData lisReportListResMicData) {
        ReportDetailMicData reportDetailMicData = new ReportDetailMicData();
        BeanUtils.copyProperties(lisReportListResMicData, reportDetailMicData);
        return reportDetailMicData;
    }


    /**
     * Copies exactly seven report fields by hand. Any other fields of the his data are not carried
     * over.
     */
    private ReportInfo matchReportData(GetReportListsData hisReportData) {

        ReportInfo reportData = new ReportInfo();
        reportData.setReportNo(hisReportData.getReportNo());
        reportData.setReportName(hisReportData.getReportName());
        reportData.setReportType(hisReportData.getReportType());
        reportData.setReportDate(hisReportData.getReportDate());
        reportData.setReportTime(hisReportData.getReportTime());
        reportData.setTsName(hisReportData.getTsName());
        reportData.setTsCode(hisReportData.getTsCode());

        return reportData;
    }

    /**
     * Returns the body, or null after logging the reason. Checks run in order: no reply, code not
     * "1", then null body, so callers cannot tell the three failures apart from the return value.
     */
    private <T> T checkHisResponse(FrontResponse<T> response) {
        if (response == null) {
            log.error("request his  error - 无响应");
            return null;
        }

        if (!"1".equals(response.getCode())) {
            log.error("request his  error - 请求结果-失败");
            return null;
        }

        if (response.getBody() == null) {
            log.error("request his  error - 返回实体数据异常");
            return null;
        }

        if (response.getCode().equals("0")) {
            log.error(response.getMessage());
            return null;
        }

        return response.getBody();
    }

    /**
     * 构建请求
     *
     */
    private <T> FrontRequest<T> buildFrontRequest(NetReportBaseRequest baseRequest, T body) {
        // The raw constructor makes this an unchecked assignment to FrontRequest<T>.
        FrontRequest<T> gatewayRequest = new FrontRequest();
        // Organ code comes from configuration; channel and channel name come from the caller's
        // base request.
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(body);
        gatewayRequest.setChannel(baseRequest.getChannel());
        gatewayRequest.setChannelName(baseRequest.getChannelName());
        // Here the transaction id is a random UUID, unlike the snowflake ids used by the public
        // queries.
        String transactionId = UUID.randomUUID().toString();
        gatewayRequest.setTransactionId(transactionId);
        // Logs the whole envelope as JSON, body included, under its transaction id.
        log.info("his gateway - transactionId:{}---{}", transactionId, JSON.toJSONString(gatewayRequest));
        return gatewayRequest;
    }


    private CardDetailsInfoRespVO getCardDetail(String cardId) {

        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        // The channel code is always "app", whatever channel the caller used.
        cardDetailsInfoReqVO.setChannelCode("app");
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);

        return respVO;
    }

    /**
     * 返回分页数据
     */
    private List<?> partition(List<?> list, int pageSize, int pageNum) {
        // Guava returns consecutive sublists of pageSize items, with the last one possibly
        // shorter. 25 items at size 10 give pages of 10, 10 and 5.
        List<? extends List<?>> partition = Lists.partition(list, pageSize);
        int pages = partition.size();
        // Clamps the zero-based index into range. With 3 pages, -1 becomes 0 and 5 becomes 2, so
        // the result is always an existing page. An empty list yields no pages, so callers must
        // pass a non-empty list, as queryReportHosList does.
        pageNum = pageNum <= 0 ? 0 : pageNum <= pages - 1 ? pageNum : pages - 1;
        return partition.get(pageNum);
    }


}
