/*
 * Fetches a patient's reports from a hospital gateway through NetReportClient and reshapes them
 * for the caller. There are three queries: a report list, a lab report with its items and their
 * micDatas entries, and a check report. Each call wraps its payload in a FrontRequest carrying an
 * organ code, a channel and a new UUID transaction id. getGateWayParam takes the organ code from
 * configuration, while getGateWayParamNew takes it from the incoming request. The list and check
 * paths pass the reply through checkHisResponse, which yields null unless the reply exists, has
 * code "1" and has a body. Patient age comes from a birth date, either in the lab reply or from a
 * card lookup.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.api.NetReportClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.his.pojo.vo.report.GetReportListsReq;
import com.tormeria.his.pojo.vo.report.GetReportListsRes;
import com.tormeria.his.pojo.vo.report.LisReportListReq;
import com.tormeria.his.pojo.vo.report.LisReportListRes;
import com.tormeria.his.pojo.vo.report.PacsReportListRes;
import com.tormeria.his.pojo.vo.report.datas.GetReportListsData;
import com.tormeria.his.pojo.vo.report.datas.LisReportListResData;
import com.tormeria.his.pojo.vo.report.datas.micDatas.LisReportListResMicData;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsReq;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.NetReportBaseRequest;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailData;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailMicData;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailRes;
import com.tormeria.wisdommedical.pojo.vo.ReportInfo;
import com.tormeria.wisdommedical.service.NetReportService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 网络报告查询服务
 * </p>
 */
@Service
public class NetReportServiceImpl implements NetReportService {


  private static final Logger log = LoggerFactory.getLogger(NetReportServiceImpl.class);

    /**
     * Source of the organ code that getGateWayParam puts into every list and lab request.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * Gateway client; each call takes a FrontRequest and returns a FrontResponse whose body is the
     * typed payload.
     */
    @Autowired
    private NetReportClient netReportClient;

    /**
     * Used by getCardDetail to fetch the birth date, name and gender that enrich the check report.
     */
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;


    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 查询网络报告列表
     * @param param 网络数据请求参数
     * @return BaseResponse
     */
    @Override
    public BaseResponse<GetReportListsRes> queryReportHosList(ListReportHosReq param)
            throws NoSuchAlgorithmException, IOException, NoSuchProviderException, ExecutionException,
            InterruptedException, KeyManagementException {
        // Copies card number, credential, report type and date range into the gateway request; the
        // begin and end dates go into the BeginTime and EndTime fields.
        GetReportListsReq listReportParam=new GetReportListsReq();
        listReportParam.setCardNo( param.getCardNo());
        listReportParam.setCredNo( param.getCredNo());
        listReportParam.setReportType( param.getReportType());
        listReportParam.setBeginTime(param.getBeginDate());
        listReportParam.setEndTime(param.getEndDate());
        // The organ code here comes from configuration, not from the request.
        com.tormeria.his.pojo.vo.base.FrontRequest<GetReportListsReq>  gatewayRequest =   getGateWayParam(param,listReportParam);
        FrontResponse<GetReportListsRes> reportLists =  netReportClient.getReportLists(gatewayRequest);
        log.info("报告记录" + JSONObject.toJSONString(reportLists));
        // Null here means no reply, a code other than "1", or no body; checkHisResponse has
        // already logged which.
        GetReportListsRes  gateWayData = checkHisResponse(reportLists);

        if (gateWayData == null) {
            logger.error("request his  - 暂无数据");
            return BaseResponse.error("未查询到报告记录");
        }
        List<GetReportListsData> reportDataList = gateWayData.getDatas();
        //首条数据没有报告编号时视为无报告记录
        if (null!=reportDataList&&!reportDataList.isEmpty()&&null==reportDataList.get(0).getReportNo()){
            return  BaseResponse.error("未查询到报告记录");
        }

        // A null or empty list falls through to the same error as a missing body.
        if (null!=reportDataList&&reportDataList.size()>0){
            // Sorts in place with the latest report date first; reversed() also flips the null
            // handling, so records with a null date end up last. For dates d1 < d2 and one null,
            // the order becomes d2, d1, null.
            reportDataList.sort(Comparator.comparing(GetReportListsData::getReportDate, Comparator.nullsFirst(Comparator.naturalOrder())).reversed());
            gateWayData.setDatas(reportDataList);
            log.info("列表智慧就医出参{}",gateWayData);
            return BaseResponse.success(gateWayData);
        }

        logger.error("request his  - 暂无数据");
        return BaseResponse.error("未查询到报告记录");
    }


    /**
     * 患者报告查询
     * @param param 患者报告查询请求参数
     * @return reportDetailRes
     */
    @Override
    public BaseResponse<ReportDetailRes> queryReportDetail(ReportDetailReq param){
        // Only report number and card number are sent; getGateWayParam again supplies the
        // configured organ code.
        LisReportListReq lisReportListReq = new LisReportListReq();
        lisReportListReq.setReportNo( param.getReportNo());
        lisReportListReq.setCardNo (param.getCardNo());

        com.tormeria.his.pojo.vo.base.FrontRequest<LisReportListReq>  gateWayParam = getGateWayParam( param,lisReportListReq);
        FrontResponse<LisReportListRes> response = netReportClient.lisReportList( gateWayParam);
        // Unlike the other two queries, the body is taken without checkHisResponse, so the reply
        // code is not examined here.
        LisReportListRes  gateWayData = response.getBody();

        // No body, and later no items, both give a success response with no data, whereas the list
        // query returns an error in that case.
        if (gateWayData == null) {
            return  BaseResponse.success();
        }
        ReportDetailRes reportDetail = new ReportDetailRes();
        // Copies same-named properties, including the birth date read below; datas is then
        // replaced with the converted list and age is filled in afterwards.
        BeanUtils.copyProperties( gateWayData, reportDetail);


        List<LisReportListResData> lisReportListResDataList = gateWayData.getDatas();

        if (lisReportListResDataList == null || lisReportListResDataList.size() == 0) {

            logger.error("request his  - 暂无数据");

            return BaseResponse.success();
        }
        logger.info(">{}",lisReportListResDataList);

        // Each lab item is converted on its own by matchJyReportDetail, keeping the reply's order.
        List<ReportDetailData> reportDetailDataList = lisReportListResDataList.stream()
                .map( this::matchJyReportDetail )
                .collect(Collectors.toList());
        reportDetail.setDatas( reportDetailDataList);

        try {
            // Age is set only when a birth date is present. Parsing uses yyyy-MM-dd and reads only
            // a leading match, so trailing time text still parses. Text that does not start with a
            // date throws ParseException, which is logged and leaves age unset.
            if(StringUtils.isNotEmpty(reportDetail.getPatientDOB())){
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
                Date birthday = simpleDateFormat.parse(reportDetail.getPatientDOB());
                String age = String.valueOf(DateUtils.getAgeByBirth(birthday));
                reportDetail.setAge(age);
            }

        }catch (ParseException e){
            logger.info(e.toString());
        }

        return BaseResponse.success(reportDetail);
    }
    /**
     * 将lis检验的结果转换为前端定义的对象
     * @param lisReportListResData
     * @return ReportDetailData
     */
    private ReportDetailData matchJyReportDetail(LisReportListResData lisReportListResData ){
        // Starts with a same-named property copy; micDatas is then rebuilt element by element
        // because its element type differs between the two classes.
        ReportDetailData reportDetailData = new ReportDetailData();
        BeanUtils.copyProperties(lisReportListResData,reportDetailData);

        List<LisReportListResMicData> micDataList = lisReportListResData.getMicDatas();
        // Without a micDatas list nothing is set here, and the target keeps whatever the property
        // copy left.
        if (micDataList!=null){
            List<ReportDetailMicData> detailMicDataList = micDataList.stream()
                    .map( this::matchJyReportData )
                    .collect(Collectors.toList());
            reportDetailData.setMicDatas(detailMicDataList);
        }
        return reportDetailData;
    }
    /**
     * 微生物数据结构转换器
     * @param lisReportListResMicData
     * @return reportDetailMicData
     */
    private ReportDetailMicData matchJyReportData(LisReportListResMicData lisReportListResMicData ){
        // Plain property copy; fields whose names differ between the two classes stay unset.
        ReportDetailMicData reportDetailMicData = new ReportDetailMicData();
        BeanUtils.copyProperties( lisReportListResMicData, reportDetailMicData);
        return reportDetailMicData;
    }

    /**
     * HIS报告单结构转换器
     * @param hisReportData
     * @return ReportInfo
     */
    private ReportInfo matchReportData(GetReportListsData hisReportData ){
        ReportInfo reportData = new ReportInfo();

        reportData.setReportNo( hisReportData.getReportNo());
        reportData.setReportName(hisReportData.getReportName());
        reportData.setReportType(hisReportData.getReportType());
        reportData.setReportDate(hisReportData.getReportDate());
        reportData.setReportTime(hisReportData.getReportTime());
        reportData.setTsName(hisReportData.getTsName());
        reportData.setTsCode(hisReportData.getTsCode());
        return reportData;
    }



    /**
     * 检查网关返回数据是否有异常
     * @param response
     * @return T
     */
    private <T> T checkHisResponse(FrontResponse<T> response) {
        // Checks run in order: missing reply, code not "1", missing body. The first failing check
        // logs and returns null, so callers need only a null test.
        if (response == null) {
            logger.error("request his  error - 无响应");
            return null;
        }

        if (! "1".equals(response.getCode())) {
            logger.error("request his  error - 请求结果-失败");
            return null;
        }

        if (response.getBody() == null) {
            logger.error("request his  error - 返回实体数据异常");
            return null;
        }
        if(response.getCode().equals("0")){
            logger.error(response.getMessage());
            return null;
        }

        return response.getBody();
    }


    /**
     * 网关请求参数 设置
     * @param baseRequest  基础参数
     * @param body 请求内容
     * @return FrontRequest
     */

    private <T> com.tormeria.his.pojo.vo.base.FrontRequest<T> getGateWayParam(NetReportBaseRequest baseRequest, T body) {

        //构造网关参数
        com.tormeria.his.pojo.vo.base.FrontRequest<T> gatewayRequest = new com.tormeria.his.pojo.vo.base.FrontRequest<>();
        //网关配置的机构编号
        gatewayRequest.setOrganCode( propertiesConstant.getOrganCode());
        //内容
        gatewayRequest.setBody(body);
        //各平台的渠道编号
        gatewayRequest.setChannel(baseRequest.getChannel());
        gatewayRequest.setChannelName(baseRequest.getChannelName());
        //交易流水号
        String transactionId = UUID.randomUUID().toString();
        // Each call gets its own random UUID as the transaction id.
        gatewayRequest.setTransactionId(transactionId);
        // Logs the id together with the whole request as JSON, body included.
        logger.info("his gateway - transactionId:{}---{}", transactionId, JSON.toJSONString(gatewayRequest));
        return gatewayRequest;

    }

    /**
     * Looks up card details with the channel code fixed to "app"; the result may be null, which
     * the caller checks.
     */
    private  CardDetailsInfoRespVO getCardDetail(String cardId){
        CardDetailsInfoReqVO  cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        //  app渠道中台传
        cardDetailsInfoReqVO.setChannelCode("app");
        CardDetailsInfoRespVO  respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return  respVO;
    }

    @Override
    public BaseResponse<PacsReportListRes> queryCheckReportDetail(CheckReportDetailsReq param) {
        // The check query reuses LisReportListReq. The request's report type goes into the report
        // name field, and no card number is sent.
        LisReportListReq pacsReportListReq = new LisReportListReq();
        pacsReportListReq.setReportNo(param.getReportNo());
        pacsReportListReq.setReportName(param.getReportType());

        // The organ code here comes from the request itself rather than from configuration.
        FrontRequest<LisReportListReq> gatewayRequest = getGateWayParamNew(param, pacsReportListReq);
        FrontResponse<PacsReportListRes> response = netReportClient.pacsReportList(gatewayRequest);
        PacsReportListRes gateWayData = checkHisResponse(response);
        // A rejected or empty reply becomes an empty success, as in the lab query.
        if (gateWayData == null) {
            return BaseResponse.success();
        }
        // Name, sex and age are overwritten only when a card id is given and the card lookup
        // returns a record; otherwise the gateway's own values stay.
        if(StringUtils.isNotBlank(param.getCardId())){
            CardDetailsInfoRespVO  cardDetail = getCardDetail(param.getCardId());
            if(null!=cardDetail){
                logger.error("【检查报告明细查询】======获取患者信息失败=====");
                //获取患者的信息
                Date birth = DateUtils.stringToSimpleDate(cardDetail.getBirth());
                int age = 0;
                // A ParseException skips only the age; name and sex below are still set.
                try {
                    age = DateUtils.getAgeByBirth(birth);
                    gateWayData.setAge(String.valueOf(age));
                } catch (ParseException e) {
                    logger.error("【检查报告明细查询】======转换患者年龄失败=====",e);
                }
                gateWayData.setPatientName(cardDetail.getPatientName());
                gateWayData.setSex(String.valueOf(cardDetail.getGender()));
            }
        }

        return BaseResponse.success(gateWayData);
    }

    /**
     * Same as getGateWayParam, except that the organ code is read from the request and only the
     * transaction id is logged.
     */
    private <T> FrontRequest<T> getGateWayParamNew(NetReportBaseRequest baseRequest, T body) {
        //构造网关参数
        FrontRequest<T> gatewayRequest = new FrontRequest<>();
        //请求中的机构编号
        gatewayRequest.setOrganCode( baseRequest.getOrganCode());
        //内容
        gatewayRequest.setBody(body);
        //各平台的渠道编号
        gatewayRequest.setChannel(baseRequest.getChannel());
        gatewayRequest.setChannelName(baseRequest.getChannelName());
        //交易流水号
        String transactionId = UUID.randomUUID().toString();
        gatewayRequest.setTransactionId(transactionId);
        logger.info("his gateway - transactionId:{}", transactionId);
        return gatewayRequest;
    }
}
