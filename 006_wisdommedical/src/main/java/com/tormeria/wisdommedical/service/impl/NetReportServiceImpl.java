/*
 * Fetches report data for a patient through a remote report client: a date-bounded report list,
 * one detailed Lis report, and one detailed Pacs report. Each public method first builds its own
 * request body, filling the hospital area code by looking up the caller's organ code in the cache
 * service. getGateWayParam then wraps the body with channel data and a fresh transaction id, and
 * netReportClient sends it. checkHisResponse turns any failed reply into null, and the public
 * methods answer that null with an empty success response rather than an error. Replies that pass
 * are copied into the caller's response types, and a few fields are adjusted along the way.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.api.NetReportClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.report.GetReportListsReq;
import com.tormeria.his.model.report.GetReportListsRes;
import com.tormeria.his.model.report.LisReportListReq;
import com.tormeria.his.model.report.LisReportListRes;
import com.tormeria.his.model.report.PacsReportListReq;
import com.tormeria.his.model.report.PacsReportListRes;
import com.tormeria.his.model.report.datas.GetReportListsData;
import com.tormeria.his.model.report.datas.LisReportListResData;
import com.tormeria.his.model.report.datas.micDatas.LisReportListResMicData;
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
import com.tormeria.wisdommedical.service.CacheService;
import com.tormeria.wisdommedical.service.NetReportService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NetReportServiceImpl implements NetReportService {

    /**
     * Static logger, used for the report list payload; the instance logger declared below carries
     * most other messages, so both are in use.
     */
    private static final Logger log = LoggerFactory.getLogger(NetReportServiceImpl.class);

    /**
     * Supplies the organ code put on every gateway request; the caller's own organ code is used
     * only for the hospital area code lookup.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private NetReportClient netReportClient;

    /**
     * Used only by getCardDetail to fetch card details.
     */
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    /**
     * Maps a caller organ code to the hospital area code that each request body carries.
     */
    @Autowired
    private CacheService cacheService;


    /**
     * Logger
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());


    /**
     * 诊疗卡体检报告列表
     * @param param
     * @return
     */
    @Override
    public BaseResponse<GetReportListsRes> queryReportHosList(ListReportHosReq param) {
        //封装请求参数
        GetReportListsReq listReportParam = new GetReportListsReq();
        //就诊卡号
        listReportParam.setCardNo(param.getCardNo());
        // The card number is sent twice, once as the card number and once as the patient id.
        listReportParam.setPatientId(param.getCardNo());
        //报告类型
        listReportParam.setReportType(param.getReportType());
        //查询日期
        if (StringUtils.isNotBlank(param.getBeginDate())){
            // A non-blank begin date is passed through as given, and the end date is copied
            // without any check, even when it is blank.
            listReportParam.setBeginTime(param.getBeginDate());
            listReportParam.setEndTime(param.getEndDate());
        }else {
            // With no begin date the window runs from two years before now up to the current date,
            // both formatted by DateUtils.
            String endDate = DateUtils.getCurrentDateSimpleToString();
            String startDate = DateUtils.dateToSimpleString(DateUtils.getAddYear(new Date(), -2));
            listReportParam.setBeginTime(startDate);
            listReportParam.setEndTime(endDate);
        }
        //医院编码(院区)
        String hospAreaCode = cacheService.getHospAreaCode(param.getOrganCode());
        listReportParam.setHospAreaCode(hospAreaCode);


        //封装网关请求参数
        FrontRequest<GetReportListsReq> gatewayRequest = this.getGateWayParam(param, listReportParam);
        FrontResponse<GetReportListsRes> reportLists = netReportClient.getReportLists(gatewayRequest);
        // Null here covers no reply, a code other than "1", and a null body; in each case the
        // caller gets a success response with no data.
        GetReportListsRes gateWayData = checkHisResponse(reportLists);
        if (gateWayData == null) {
            logger.error("request his  - 暂无数据");
            return BaseResponse.success();
        }

        //报告列表返回
        List<GetReportListsData> reportDataList = gateWayData.getDatas();

        log.info(JSON.toJSONString(reportDataList));
        // An empty list also ends in an empty success response.
        if (reportDataList.size() <= 0) {
            logger.error("request his  - 暂无数据");
            return BaseResponse.success();
        }

        //按reportDate降序排列
        reportDataList.sort(Comparator.comparing(GetReportListsData::getReportDate, Comparator.nullsFirst(Comparator.naturalOrder())).reversed());
        //列表详情返回
        gateWayData.setDatas(reportDataList);
        // The list was sorted in place just above: nullsFirst followed by reversed puts the newest
        // report dates first and entries with no date last; setDatas stores that same list back.
        log.info("列表智慧就医出参{}", gateWayData);
        return BaseResponse.success(gateWayData);

    }
    /**
     * 诊疗卡体检报告详情
     * @param param
     * @return
     */
    @Override
    public BaseResponse<ReportDetailRes> queryReportDetail(ReportDetailReq param) {

        //封装请求参数
        LisReportListReq lisReportListReq = new LisReportListReq();
        //医院编码(院区)
        String hospAreaCode = cacheService.getHospAreaCode(param.getOrganCode());
        lisReportListReq.setHospAreaCode(hospAreaCode);
        //报告编号
        lisReportListReq.setReportNo(param.getReportNo());

        //封装网关请求参数
        FrontRequest<LisReportListReq> gateWayParam = getGateWayParam(param, lisReportListReq);
        // Sends the report number and area code; the reply carries patient header fields plus a
        // list of result rows.
        FrontResponse<LisReportListRes> response = netReportClient.lisReportList(gateWayParam);
        //返回实体
        LisReportListRes gateWayData = checkHisResponse(response);
        if (gateWayData == null) {
            return BaseResponse.success();
        }
        //返回报告详情实体
        ReportDetailRes reportDetail = new ReportDetailRes();
        // Copies header fields whose names match, such as patientDOB; datas is set explicitly
        // below from converted elements.
        BeanUtils.copyProperties(gateWayData,reportDetail);


        //检验报告详情
        List<LisReportListResData> lisReportListResDataList = gateWayData.getDatas();

        // A reply with null or empty datas is treated like no data, and the header copied above is
        // dropped.
        if (lisReportListResDataList == null || lisReportListResDataList.size()==0){
            logger.error("request his  - 暂无数据");
            return BaseResponse.success();
        }

        // Logs the raw rows before they are converted by matchJyReportDetail.
        logger.info(">{}",lisReportListResDataList);
       //返回体的内容Data
        List<ReportDetailData> reportDetailDataList = lisReportListResDataList.stream().map(this::matchJyReportDetail).collect(Collectors.toList());

        reportDetail.setDatas(reportDetailDataList);
        try {
            // Age is derived only when patientDOB is present, parsed with the yyyy-MM-dd pattern;
            // for example "1990-05-01" becomes a Date and DateUtils.getAgeByBirth turns it into a
            // number that is stored as a string.
            if (StringUtils.isNotEmpty(reportDetail.getPatientDOB())){
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date birthday = simpleDateFormat.parse(reportDetail.getPatientDOB());
                String age = String.valueOf(DateUtils.getAgeByBirth(birthday));
                reportDetail.setAge(age);
            }

        }catch (ParseException e){
            // If parsing fails, age keeps whatever value the property copy gave it, and the error
            // is logged at info level only.
            logger.info(e.toString());
        }

        return BaseResponse.success(reportDetail);
    }

    @Override
    public BaseResponse<CheckReportDetailsRes> queryCheckReportDetail(CheckReportDetailsReq param) {

        //封装请求参数
        PacsReportListReq pacsReportListReq = new PacsReportListReq();
        //报告编号
        pacsReportListReq.setReportNo(param.getReportNo());
        //医院编码(院区)
        String hospAreaCode = cacheService.getHospAreaCode(param.getOrganCode());
        pacsReportListReq.setHospAreaCode(hospAreaCode);
       //封装网关请求参数
        FrontRequest<PacsReportListReq> gateWayParam =getGateWayParam(param,pacsReportListReq);
        // Same flow as queryReportDetail, except the whole Pacs reply is copied as it is, with no
        // row conversion.
        FrontResponse<PacsReportListRes> response = netReportClient.pacsReportList(gateWayParam);
        //返回实体
        PacsReportListRes gateWayData = checkHisResponse(response);
        if (gateWayData == null) {
            return BaseResponse.success();
        }

        //返回报告详情实体
        CheckReportDetailsRes reportDetail = new CheckReportDetailsRes();
        BeanUtils.copyProperties(gateWayData,reportDetail);
        // With a single argument, isNoneBlank acts like isNotBlank, so a null or whitespace age is
        // skipped.
        if (StringUtils.isNoneBlank(reportDetail.getAge())){
            // Removes every "Y" from the age, for example "35Y" becomes "35"; other unit letters
            // are left as they are.
            String replace = reportDetail.getAge().replace("Y", "");
            reportDetail.setAge(replace);
        }


        return BaseResponse.success(reportDetail);
    }

    /**
     * 检验报告明细转换
     * @param lisReportListResData 原始数据
     * @return 结果
     */
    private ReportDetailData matchJyReportDetail(LisReportListResData lisReportListResData){
        ReportDetailData reportDetailData = new ReportDetailData();

        // Copies same-named properties from the raw row; micDatas is then rebuilt element by
        // element because its element type differs.
        BeanUtils.copyProperties(lisReportListResData,reportDetailData);
        //检验报告详情（微生物列表）
        List<LisReportListResMicData> micDataList = lisReportListResData.getMicDatas();
        // When the row has no micDatas, the field on the result is left at whatever the new
        // ReportDetailData starts with.
        if(micDataList!=null){
            List<ReportDetailMicData> detailMicDataList = micDataList.stream().map(this::matchJyReportData).collect(Collectors.toList());
            reportDetailData.setMicDatas(detailMicDataList);
        }
        return reportDetailData;
    }

    /**
     * 微生物数据
     * @param lisReportListResMicData 原始数据
     * @return 结果
     */
    private ReportDetailMicData matchJyReportData(LisReportListResMicData lisReportListResMicData){
        ReportDetailMicData reportDetailMicData = new ReportDetailMicData();

        // A plain property copy; the conversion has no other logic.
        BeanUtils.copyProperties(lisReportListResMicData,reportDetailMicData);
        return reportDetailMicData;
    }


    /**
     * 报告列表信息转换
     * @param hisReportData 原始数据
     * @return 结果
     */
    private ReportInfo matchReportData(GetReportListsData hisReportData){
        // Copies the seven list fields one at a time instead of using a bean copy.
        ReportInfo reportData = new ReportInfo();

        //报告编号
        reportData.setReportNo(hisReportData.getReportNo());
        //报告名称
        reportData.setReportName(hisReportData.getReportName());
        //报告类型
        reportData.setReportType(hisReportData.getReportType());
        //报告日期
        reportData.setReportDate(hisReportData.getReportDate());
        //报告时间
        reportData.setReportTime(hisReportData.getReportTime());
        //报告大项名称
        reportData.setTsName(hisReportData.getTsName());
        //报告大项编码
        reportData.setTsCode(hisReportData.getTsCode());

        return reportData;
    }

    /**
     * 校验返回值
     *
     * @param response
     * @param <T>
     * @return
     */
    private <T> T checkHisResponse(FrontResponse<T> response) {
        // Checks run in order: missing reply, then result code, then body, and each failure logs a
        // different message.
        if (response == null) {
            logger.error("request his  error - 无响应");
            return null;
        }
        // Only the exact code "1" counts as success; a null code or any other value returns null
        // here.
        if (!"1".equals(response.getCode())) {
            logger.error("request his  error - 请求结果-失败");
            return null;
        }
        if (response.getBody() == null) {
            logger.error("request his  error - 返回实体数据异常");
            return null;
        }
        if (response.getCode().equals("0")) {
            logger.error(response.getMessage());
            return null;
        }
        return response.getBody();
    }

    /**
     * 封装网关参数
     *
     * @param baseRequest 基础入参
     * @param body        具体参数
     * @param <T>         泛型
     * @return
     */
    private <T> FrontRequest<T> getGateWayParam(NetReportBaseRequest baseRequest, T body) {
        // Organ code comes from configuration, while channel and channel name come from the
        // caller's base request.
        FrontRequest<T> gatewayRequest = new FrontRequest<>();
        //医院编码
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        //具体参数
        gatewayRequest.setBody(body);
        //请求渠道
        gatewayRequest.setChannel(baseRequest.getChannel());
        //渠道名称
        gatewayRequest.setChannelName(baseRequest.getChannelName());
        //交易流水号
        final String transactionId = UUID.randomUUID().toString();
        // Every call gets a new random UUID as its transaction id, so no two gateway requests
        // share one.
        gatewayRequest.setTransactionId(transactionId);
        // Logs the whole serialized request together with its transaction id so it can be traced.
        logger.info("his gateway - transactionId:{}---{}", transactionId, JSON.toJSONString(gatewayRequest));
        return gatewayRequest;
    }

    /**
     * 获取就诊卡详情
     *
     * @param cardId
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId) {
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        // The channel code is fixed to "app" whatever channel the caller used.
        cardDetailsInfoReqVO.setChannelCode("app");
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }
}
