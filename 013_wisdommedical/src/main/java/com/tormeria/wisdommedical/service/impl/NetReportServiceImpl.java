/*
 * Serves a patient's lab and imaging report lists and report details by resolving a card id to
 * patient data through GetCardInfoUtil, then querying the HIS gateway through ElectronicReportApi.
 * Each public method follows the same path: look up the card detail, wrap a request body in a
 * GatewayRequest with a fresh transaction id, unwrap the reply with checkHisResponse, and map the
 * gateway records onto the app's response objects. A missing card detail yields null, while a
 * missing reply or missing data list yields an empty success response. Patient name, sex and age
 * from the card are added to most results.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.api.ElectronicReportApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.report.GetReportListsReq;
import com.tormeria.his.pojo.vo.report.GetReportListsRes;
import com.tormeria.his.pojo.vo.report.LisReportListReq;
import com.tormeria.his.pojo.vo.report.LisReportListRes;
import com.tormeria.his.pojo.vo.report.PacsReportListReq;
import com.tormeria.his.pojo.vo.report.PacsReportListRes;
import com.tormeria.his.pojo.vo.report.datas.GetReportListsData;
import com.tormeria.his.pojo.vo.report.datas.LisReportListResData;
import com.tormeria.his.pojo.vo.report.datas.micDatas.LisReportListResMicData;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsReq;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsRes;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosRes;
import com.tormeria.wisdommedical.pojo.vo.NetReportBaseRequest;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailData;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailMicData;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailRes;
import com.tormeria.wisdommedical.pojo.vo.ReportInfo;
import com.tormeria.wisdommedical.service.NetReportService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class NetReportServiceImpl implements NetReportService {

    /**
     * Gateway client used by all four queries; each endpoint takes a GatewayRequest and returns a
     * BaseResponse that checkHisResponse unwraps.
     */
    @Resource
    private ElectronicReportApi electronicReportClient;

    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    /**
     * 日志
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 检查报告
     */
    private final int PACS_REPORT =2;

    /**
     * 检验报告
     */
    private final int LIS_REPOST = 1;

    /**
     * 检验/检查报告列表
     *
     * @param param
     * @return
     */
    @Override
    public BaseResponse<ListReportHosRes> queryLisReportList(ListReportHosReq param) {
        //设置通用报告查询参数
        CardDetailsInfoRespVO cardDetail = getCardDetail(param.getCardId());
        // A missing card detail returns null itself rather than a BaseResponse, so callers must
        // handle a null result.
        if(null == cardDetail){
            logger.error("【检验报告列表查询】======获取患者id失败=====");
            return null;
        }
        GetReportListsReq listReportParam = new GetReportListsReq();
        listReportParam.setCardNo(cardDetail.getCardNo());
        // The gateway identifies the patient by card number plus the card's organPmi value; the
        // date range is passed through unchanged.
        listReportParam.setPatientId(cardDetail.getOrganPmi());
        listReportParam.setBeginTime(param.getBeginDate());
        listReportParam.setEndTime(param.getEndDate());
        GatewayRequest<GetReportListsReq> gatewayRequest = getGateWayParam(param, listReportParam);
        BaseResponse<GetReportListsRes> response = null ;
        // Report type 1 selects the lab list and 2 the imaging list; any other value leaves
        // response null, which checkHisResponse turns into an empty success.
        if(param.getReportType()==LIS_REPOST) {
            logger.info("his查询检验报告列表数据 请求入参：" + gatewayRequest);
            response = electronicReportClient.getlisReportLists(gatewayRequest);
        }else if(param.getReportType()==PACS_REPORT){
            logger.info("his查询检查报告列表数据 请求入参：" + gatewayRequest);
            response = electronicReportClient.getpacsReportLists(gatewayRequest);
        }

        // Null here covers no reply, a failed reply or a reply with no data; all three end in an
        // empty success response.
        GetReportListsRes gateWayData = checkHisResponse(response);
        if (gateWayData == null) {
            return BaseResponse.success();
        }

        // Logged only after the check, so response and its data are known to be non-null here.
        logger.info("his查询报告列表数据 请求出参：" + response.getData());
        List<GetReportListsData> reportDataList = gateWayData.getDatas();
        if (reportDataList == null) {
            logger.error("request his gateway error - 暂无数据");
            return BaseResponse.success();
        }

        ListReportHosRes data = new ListReportHosRes();
        // Newest first: the natural order of reportDate with nulls first, then reversed, so with
        // dates A before B plus one null the order is B, A, null.
        List<ReportInfo> reportInfoList = reportDataList.stream()
                .sorted(Comparator.comparing(GetReportListsData::getReportDate, Comparator.nullsFirst(Comparator.naturalOrder())).reversed())
                .map(this::matchReportData)
                .collect(Collectors.toList());
        if(CollectionUtils.isEmpty(reportInfoList)){
            reportInfoList = new ArrayList<>();
        }
        // Age stays 0 when getAgeByBirth throws ParseException; the list is still returned.
        int age = 0;
        try {
            age = DateUtils.getAgeByBirth(DateUtils.stringToSimpleDate(cardDetail.getBirth()));
        } catch (ParseException e) {
            logger.info("查询电子报告列表：年龄转化异常，e: "+e.getMessage());
        }
        for (ReportInfo reportInfo : reportInfoList) {
            // A blank report date falls back to the report time, so each item carries some date
            // value.
            if(StringUtils.isBlank(reportInfo.getReportDate())){
                reportInfo.setReportDate(reportInfo.getReportTime());
            }
            //将检查报告的旧地址转换为新地址
           if (String.valueOf(PACS_REPORT).equals(reportInfo.getReportType())) {
               String new_url = getNewUrl(reportInfo.getDocUrl());
               reportInfo.setDocUrl(new_url);
           }
            reportInfo.setPatientName(cardDetail.getPatientName());
            reportInfo.setSex(cardDetail.getGender());
            reportInfo.setAge(age);
        }
        data.setReportList(reportInfoList);

        return BaseResponse.success(data);
    }

    /**
     * Scheme and host that getNewUrl puts in front of the path kept from an old document URL.
     */
    private static final String DOC_START_WITH="https:";
    private static  final String DOC_URL="reports.hospital.example";

    private String getNewUrl(String url) {
        String[] old_urlStr = url.split("//");
        String new_url=DOC_START_WITH+"//"+DOC_URL;
        String new_url_end ="";

        if(old_urlStr.length>1) {
            String[] old_urlStr1 = old_urlStr[1].split("/");
            if(old_urlStr1.length>=1) {
                for (int i = 1; i < old_urlStr1.length; i++) {
                    new_url_end = new_url_end + "/" + old_urlStr1[i];
                }
            }
        }
        new_url = new_url+new_url_end;
        return new_url;
    }
    /**
     * 报告详细
     *
     * @param param
     * @return
     */
    @Override
    public BaseResponse<ReportDetailRes> queryReportDetail(ReportDetailReq param) {
        //调用his网关接口
        CardDetailsInfoRespVO cardDetail = getCardDetail(param.getCardId());
        // Same contract as the list query: no card detail means a null return.
        if(null == cardDetail){
            logger.error("【检验报告明细查询】======获取患者信息失败=====");
            return null;
        }
        LisReportListReq lisReportListReq = new LisReportListReq();
        lisReportListReq.setReportNo(param.getReportNo());
        GatewayRequest<LisReportListReq> gatewayRequest = getGateWayParam(param, lisReportListReq);
        // Lab detail is looked up by report number alone; card data is used only to fill patient
        // fields afterwards.
        BaseResponse<LisReportListRes> response = electronicReportClient.lisReportList(gatewayRequest);
        LisReportListRes gateWayData = checkHisResponse(response);
        if (gateWayData == null) {
            return BaseResponse.success();
        }

        ReportDetailRes reportDetail = new ReportDetailRes();
        // Copies the properties whose names and types match; datas is then overwritten below with
        // mapped items.
        BeanUtils.copyProperties(gateWayData, reportDetail);

        //报告详细数据
        List<LisReportListResData> lisReportListResDataList = gateWayData.getDatas();
        // The partly built reportDetail is discarded and an empty success returned when the
        // gateway gives no item list.
        if (lisReportListResDataList == null) {
            logger.error("request his gateway error - 暂无数据");
            return BaseResponse.success();
        }

        List<ReportDetailData> reportDetailDataList = lisReportListResDataList.stream()
                .map(this::matchJyReportDetail)
                .collect(Collectors.toList());
        reportDetail.setDatas(reportDetailDataList);

        try
        {
            // Birth is parsed here with a fixed yyyy-MM-dd pattern; on ParseException age is left
            // unset while name and sex are still filled.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date birthday = simpleDateFormat.parse(cardDetail.getBirth());
            String age = String.valueOf(DateUtils.getAgeByBirth(birthday));
            reportDetail.setAge(age);
        } catch (ParseException e)
        {
            logger.info(e.toString());
        }

        reportDetail.setPatientName(cardDetail.getPatientName());
        reportDetail.setSex(String.valueOf(cardDetail.getGender()));

        return BaseResponse.success(reportDetail);
    }

    /**
     * Same flow as queryLisReportList but always calls the imaging endpoint, does not rewrite
     * document URLs and does not add patient name, sex or age.
     */
    @Override
    public BaseResponse<ListReportHosRes> queryPacsReportList(ListReportHosReq param) {
        //设置通用报告查询参数
        CardDetailsInfoRespVO cardDetail = getCardDetail(param.getCardId());
        if(null == cardDetail){
            logger.error("【检验报告列表查询】======获取患者id失败=====");
            return null;
        }
        GetReportListsReq listReportParam = new GetReportListsReq();
        listReportParam.setCardNo(cardDetail.getCardNo());
        listReportParam.setPatientId(cardDetail.getOrganPmi());
        listReportParam.setBeginTime(param.getBeginDate());
        listReportParam.setEndTime(param.getEndDate());
        GatewayRequest<GetReportListsReq> gatewayRequest = getGateWayParam(param, listReportParam);
        BaseResponse<GetReportListsRes> response = electronicReportClient.getpacsReportLists(gatewayRequest);
        GetReportListsRes gateWayData = checkHisResponse(response);
        if (gateWayData == null) {
            return BaseResponse.success();
        }

        List<GetReportListsData> reportDataList = gateWayData.getDatas();
        if (reportDataList == null) {
            logger.error("request his gateway error - 暂无数据");
            return BaseResponse.success();
        }

        ListReportHosRes data = new ListReportHosRes();
        List<ReportInfo> reportInfoList = reportDataList.stream()
                .sorted(Comparator.comparing(GetReportListsData::getReportDate, Comparator.nullsFirst(Comparator.naturalOrder())).reversed())
                .map(this::matchReportData)
                .collect(Collectors.toList());
        if(CollectionUtils.isEmpty(reportInfoList)){
            reportInfoList = new ArrayList<>();
        }
        // Only the blank-date fallback is applied to each item here.
        for (ReportInfo reportInfo : reportInfoList) {
            if(StringUtils.isBlank(reportInfo.getReportDate())){
                reportInfo.setReportDate(reportInfo.getReportTime());
            }
        }
        data.setReportList(reportInfoList);

        return BaseResponse.success(data);
    }

    /**
     * 检查报告明细
     *
     * @param param
     * @return
     */
    @Override
    public BaseResponse<CheckReportDetailsRes> queryCheckReportDetail(CheckReportDetailsReq param) {
        // The request body is built before the card lookup; it is simply dropped if the lookup
        // fails.
        PacsReportListReq pacsReportListReq = new PacsReportListReq();
        //设置检查报告明细参数
        pacsReportListReq.setReportNo(param.getReportNo());
        CardDetailsInfoRespVO cardDetail = getCardDetail(param.getCardId());
        if(null == cardDetail){
            logger.error("【检查报告明细查询】======获取患者信息失败=====");
            return null;
        }
        GatewayRequest<PacsReportListReq> gatewayRequest = getGateWayParam(param, pacsReportListReq);
        BaseResponse<PacsReportListRes> response = electronicReportClient.pacsReportList(gatewayRequest);

        PacsReportListRes gateWayData = checkHisResponse(response);
        if (gateWayData == null) {
            return BaseResponse.success();
        }

        CheckReportDetailsRes reportDetail = new CheckReportDetailsRes();
        BeanUtils.copyProperties(gateWayData, reportDetail);
        // Admission type is set to "O" for every imaging detail, whatever the gateway returned.
        reportDetail.setAdmType("O");

        // stringToSimpleDate runs outside the try, so only a ParseException from getAgeByBirth is
        // caught, leaving age unset.
        Date birth = DateUtils.stringToSimpleDate(cardDetail.getBirth());
        int age = 0;
        try {
            age = DateUtils.getAgeByBirth(birth);
            reportDetail.setAge(String.valueOf(age));
        } catch (ParseException e) {
            logger.error("【检查报告明细查询】======转换患者年龄失败=====",e);
        }

        reportDetail.setPatientName(cardDetail.getPatientName());
        reportDetail.setSex(String.valueOf(cardDetail.getGender()));
        // The gateway's doctor name is exposed as authUser, and the check images are set
        // explicitly after the bulk copy.
        reportDetail.setAuthUser(gateWayData.getDoctorName());
        reportDetail.setCheckImages(gateWayData.getCheckImages());
        return BaseResponse.success(reportDetail);
    }

    /**
     * 通过卡id获取个人信息
     * @return
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId){
        // Channel code is always "app" here, independent of the channel carried in the report
        // request.
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
        // May return null; every public method checks for that before building a gateway request.
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }

    /**
     * Maps one lab item; the nested micro results are mapped one by one into the app's own type.
     */
    private ReportDetailData matchJyReportDetail(LisReportListResData lisReportListResData) {
        ReportDetailData reportDetailData = new ReportDetailData();
        BeanUtils.copyProperties(lisReportListResData, reportDetailData);

        // When the source has micro results, the mapped list replaces whatever copyProperties put
        // in micDatas; when it is null, no mapping runs.
        List<LisReportListResMicData> micDataList = lisReportListResData.getMicDatas();
        if (micDataList != null) {
            List<ReportDetailMicData> detailMicDataList = micDataList.stream()
                    .map(this::matchJyReportData)
                    .collect(Collectors.toList());
            reportDetailData.setMicDatas(detailMicDataList);
        }

        return reportDetailData;
    }

    private ReportDetailMicData matchJyReportData(LisReportListResMicData lisReportListResMicData) {
        ReportDetailMicData reportDetailMicData = new ReportDetailMicData();
        BeanUtils.copyProperties(lisReportListResMicData, reportDetailMicData);

        return reportDetailMicData;
    }

    /**
     * Field-by-field mapping because several names differ: clinicalDiagnosis becomes diagnosis and
     * reportDoctorName becomes doctorName.
     */
    private ReportInfo matchReportData(GetReportListsData hisReportData) {
        ReportInfo reportData = new ReportInfo();
        reportData.setReportNo(hisReportData.getReportNo());
        reportData.setReportName(hisReportData.getReportName());
        reportData.setReportType(hisReportData.getReportType());
        reportData.setReportDate(hisReportData.getReportDate());
        reportData.setReportTime(hisReportData.getReportTime());
        reportData.setDeptName(hisReportData.getDeptName());
        reportData.setDiagnosis(hisReportData.getClinicalDiagnosis());
        reportData.setDoctorName(hisReportData.getReportDoctorName());
        reportData.setTsName(hisReportData.getTsName());
        reportData.setTsCode(hisReportData.getTsCode());
        reportData.setDocUrl(hisReportData.getDocUrl());

        return reportData;
    }

    /**
     * Checks run in order, no reply, failure flag, then null data, and each logs its own cause
     * before returning null, so callers need only one null check.
     */
    private <T> T checkHisResponse(BaseResponse<T> response){
        if(response == null){
            logger.error("request his gateway error - 无响应");
            return null;
        }
        if(!response.isSuccess()){
            logger.error("request his gateway error - 请求结果-失败");
            return null;
        }
        if(response.getData() == null){
            logger.error("request his gateway error - 返回实体数据异常");
            return null;
        }

        return response.getData();
    }

    /**
     * Copies organ code and channel fields from the incoming request and attaches the body; a new
     * random UUID per call lets each gateway call be matched to its log line.
     */
    private <T> GatewayRequest<T> getGateWayParam(NetReportBaseRequest baseRequest, T body){
        GatewayRequest<T> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setOrganCode(baseRequest.getOrganCode());
        gatewayRequest.setBody(body);
        gatewayRequest.setChannel(baseRequest.getChannel());
        gatewayRequest.setChannelName(baseRequest.getChannelName());
        String transactionId = UUID.randomUUID().toString();
        gatewayRequest.setTransactionId(transactionId);

        // 非敏感信息打印
        logger.info("his gateway - transactionId:{}", transactionId);

        return gatewayRequest;
    }
}
