/*
 * Forwards report queries to an HTTP front service and converts report data between HIS types and
 * this service's own types. Each of the four public query methods wraps its request body in a
 * FrontRequest stamped with an id from snowflakeIdWorker. It posts that request as JSON to the
 * configured front URL plus a fixed path, and parses the text reply into a typed FrontResponse;
 * transport failures surface as IllegalStateException. The private helpers copy lab report and
 * microbe data, map a HIS report entry to ReportInfo, unwrap a BaseResponse, build a
 * GatewayRequest with a UUID transaction id, and fetch card details. The class keeps no per-call
 * state in fields, only injected beans.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.api.ElectronicReportApi;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.report.datas.GetReportListsData;
import com.tormeria.his.pojo.vo.report.datas.LisReportListResData;
import com.tormeria.his.pojo.vo.report.datas.micDatas.LisReportListResMicData;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.pojo.vo.NetReportBaseRequest;
import com.tormeria.wisdommedical.pojo.vo.ReponseLisListVo;
import com.tormeria.wisdommedical.pojo.vo.ReponseLisResultVo;
import com.tormeria.wisdommedical.pojo.vo.ReponsePacsListVo;
import com.tormeria.wisdommedical.pojo.vo.ReponsePacsResultVo;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailData;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailMicData;
import com.tormeria.wisdommedical.pojo.vo.ReportInfo;
import com.tormeria.wisdommedical.pojo.vo.RequestLisListVo;
import com.tormeria.wisdommedical.pojo.vo.RequestLisResultVo;
import com.tormeria.wisdommedical.pojo.vo.RequestPacsListVo;
import com.tormeria.wisdommedical.pojo.vo.RequestPacsResultVo;
import com.tormeria.wisdommedical.service.NetReportService;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: 电子化报告接口
 */
@Service
public class NetReportServiceImpl implements NetReportService {
    @Resource
    private ElectronicReportApi electronicReportClient;
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    /**
     * Supplies the front base URL. Each path is appended by plain string concatenation with no
     * separator, so the configured value has to end with a slash for "inspection/list" and the
     * other paths to form valid URLs.
     */
    @Autowired
    private ProPropertiesConstant projProperties;


    /**
     * Built from getClass(), so a subclass would log under its own name; only checkHisResponse and
     * getGateWayParam write to it.
     */
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public FrontResponse<ReponseLisListVo> queryReportHosList(RequestLisListVo requestLisListVo) {
        // The caller's VO is sent unchanged as the body; this method adds only the envelope and
        // the transaction id.
        FrontRequest<RequestLisListVo> param = new FrontRequest<>();
        param.setBody(requestLisListVo);
        // The numeric id from nextId() is sent as a string, so each outbound call carries a newly
        // drawn id of its own.
        param.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        String response = null;
        try {
            // The whole FrontRequest, envelope and body, is serialized with fastjson; the reply is
            // taken as raw text and parsed only after the call returns.
            response = HttpKit.jsonPost(projProperties.getHisFrontUrl()+"inspection/list",JSON.toJSONString(param));
        } catch (IOException e) {
            // Each checked failure is rethrown as an unchecked IllegalStateException with the path
            // in its message and the original cause attached, so the interface method needs no
            // throws clause.
            throw new IllegalStateException("request his front error - inspection/list", e);
        } catch (ExecutionException e) {
            throw new IllegalStateException("request his front error - inspection/list", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException clears, so code
            // further up the call stack can still see that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("request his front error - inspection/list", e);
        }
        // The anonymous TypeReference keeps the generic argument, so the body is parsed as
        // ReponseLisListVo rather than a plain JSON object. If the post threw, an
        // IllegalStateException is raised instead of parsing.
        FrontResponse<ReponseLisListVo> frontResponse=JSON.parseObject(response,new TypeReference<FrontResponse<ReponseLisListVo>>(){});
        // The parsed response is returned without checking its success flag or body, so callers
        // must inspect it themselves.
        return frontResponse;
    }

    @Override
    public FrontResponse<ReponseLisResultVo> queryReportDetail(RequestLisResultVo requestLisResultVo) {
        // Same flow as queryReportHosList but against inspection/results; setting the transaction
        // id before the body makes no difference to the request sent.
        FrontRequest<RequestLisResultVo> param = new FrontRequest<>();
        param.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        param.setBody(requestLisResultVo);
        String response = null;
        try {
            response = HttpKit.jsonPost(projProperties.getHisFrontUrl()+"inspection/results",JSON.toJSONString(param));
        } catch (IOException e) {
            throw new IllegalStateException("request his front error - inspection/results", e);
        } catch (ExecutionException e) {
            throw new IllegalStateException("request his front error - inspection/results", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("request his front error - inspection/results", e);
        }
        FrontResponse<ReponseLisResultVo> frontResponse=JSON.parseObject(response,new TypeReference<FrontResponse<ReponseLisResultVo>>(){});
        return frontResponse;
    }

    @Override
    public FrontResponse<ReponsePacsListVo> queryCheckReportList(RequestPacsListVo requestPacsListVo) {
        // Check reports use the inspection/check/list path; the envelope, error handling and
        // parsing match the lab list call.
        FrontRequest<RequestPacsListVo> param = new FrontRequest<>();
        param.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        param.setBody(requestPacsListVo);
        String response = null;
        try {
            response = HttpKit.jsonPost(projProperties.getHisFrontUrl()+"inspection/check/list",JSON.toJSONString(param));
        } catch (IOException e) {
            throw new IllegalStateException("request his front error - inspection/check/list", e);
        } catch (ExecutionException e) {
            throw new IllegalStateException("request his front error - inspection/check/list", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("request his front error - inspection/check/list", e);
        }
        FrontResponse<ReponsePacsListVo> frontResponse=JSON.parseObject(response,new TypeReference<FrontResponse<ReponsePacsListVo>>(){});
        return frontResponse;
    }

    @Override
    public FrontResponse<ReponsePacsResultVo> queryCheckReportDetail(RequestPacsResultVo requestPacsResultVo) {
        // Fetches check report results from inspection/check/results with the same envelope,
        // exception wrapping and typed parsing as the other three queries.
        FrontRequest<RequestPacsResultVo> param = new FrontRequest<>();
        param.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        param.setBody(requestPacsResultVo);
        String response = null;
        try {
            response = HttpKit.jsonPost(projProperties.getHisFrontUrl()+"inspection/check/results",JSON.toJSONString(param));
        } catch (IOException e) {
            throw new IllegalStateException("request his front error - inspection/check/results", e);
        } catch (ExecutionException e) {
            throw new IllegalStateException("request his front error - inspection/check/results", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("request his front error - inspection/check/results", e);
        }
        FrontResponse<ReponsePacsResultVo> frontResponse=JSON.parseObject(response,new TypeReference<FrontResponse<ReponsePacsResultVo>>(){});
        return frontResponse;
    }

    /**
     * @description 组装检验报告详情数据（包含涂片和培养数据）
     * @param lisReportListResData 检验详情数据
     * @return ReportDetailData 匹配后的报告详情数据
     */
    private ReportDetailData matchJyReportDetail(LisReportListResData lisReportListResData) {
        ReportDetailData reportDetailData = new ReportDetailData();
        // Copies each readable property of the source onto a same-named, type-compatible writable
        // property of the target; the microbe list is then handled separately below.
        BeanUtils.copyProperties(lisReportListResData, reportDetailData);
        //如果报告没有微生物数据，直接返回
        List<LisReportListResMicData> micDataList = lisReportListResData.getMicDatas();
        // A null microbe list leaves micDatas as the bean copy set it; an empty list yields an
        // empty converted list.
        if (micDataList != null) {
            //将微生物数据进行组装
            List<ReportDetailMicData> detailMicDataList = micDataList.stream().map(this::matchJyReportData).collect(Collectors.toList());
            reportDetailData.setMicDatas(detailMicDataList);
        }
        return reportDetailData;
    }

    /**
     * @description 将微生物数据进行组装
     * @param lisReportListResMicData 微生物数据
     * @return ReportDetailMicData 微生物数据详细信息
     */
    private ReportDetailMicData matchJyReportData(LisReportListResMicData lisReportListResMicData) {
        ReportDetailMicData reportDetailMicData = new ReportDetailMicData();
        // A shallow property copy: nested objects and lists are shared with the source, not
        // duplicated.
        BeanUtils.copyProperties(lisReportListResMicData, reportDetailMicData);
        return reportDetailMicData;
    }


    /**
     * @description HIS服务返回的检验检查报告数据转换为该服务自定义的类
     * @param hisReportData HIS服务返回的报告数据
     * @return ReportInfo 匹配后的报告单对象
     */
    private ReportInfo matchReportData(GetReportListsData hisReportData) {
        // Only the seven report fields set below are carried over; any other field of
        // GetReportListsData is dropped.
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
     * @description 验证HIS接口的响应结构
     * @param response 响应结果
     * @param <T> 响应泛型
     * @return T 返回实体数据，若返回数据异常，则返回空数据
     */
    private <T> T checkHisResponse(BaseResponse<T> response) {
        // The three checks run in order: missing response, failed status, then missing data. All
        // three return null, so a caller gets the same result for each and only the log line tells
        // them apart.
        if (response == null) {
            logger.error("request his gateway error - 无响应");
            return null;
        }
        if (!response.isSuccess()) {
            logger.error("request his gateway error - 请求结果-失败");
            return null;
        }
        if (response.getData() == null) {
            logger.error("request his gateway error - 返回实体数据异常");
            return null;
        }
        // Reached only when the response exists, reports success and has non-null data.
        return response.getData();
    }

    /**
     * @description 通用获取入参的方法
     * @param baseRequest 基础请求体
     * @param body 入参实体
     * @param <T> 入参泛型
     * @return GatewayRequest 返回网关服务的入参
     */
    private <T> GatewayRequest<T> getGateWayParam(NetReportBaseRequest baseRequest, T body) {
        GatewayRequest<T> gatewayRequest = new GatewayRequest<>();
        // Organ and channel fields come from the base request, while the body is passed through as
        // given.
        gatewayRequest.setOrganCode(baseRequest.getOrganCode());
        gatewayRequest.setBody(body);
        gatewayRequest.setChannel(baseRequest.getChannel());
        gatewayRequest.setChannelName(baseRequest.getChannelName());
        //使用UUID生成透传参数
        String transactionId = UUID.randomUUID().toString();
        gatewayRequest.setTransactionId(transactionId);
        logger.info("his gateway - transactionId:{}", transactionId);
        return gatewayRequest;
    }

    /**
     * 概要：获取卡信息
     * 描述：获取卡信息
     * 逻辑 1:通过获取的卡ID 查询卡信息
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId) {
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        // The channel code is fixed to "app" whatever the caller's channel; only the card id
        // varies.
        cardDetailsInfoReqVO.setChannelCode("app");
        // The util's result is returned directly, with no null or status check here.
        CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return cardDetailsInfoRespVO;
    }
}
