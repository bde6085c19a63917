/*
 * Runs outpatient fee payment against the hospital information system (HIS) and an ICBC payment
 * service. getAdmission lists a card's visits awaiting payment. getPayItem prices one visit's fee
 * items, generates an outpatient id and caches the priced order as JSON in the Redis cluster under
 * that id for two hours. outpatientPayment must come after getPayItem: it reads that cache entry,
 * writes business order, detail and payment-order rows, and asks the ICBC service for a payment.
 * The refund methods check the stored payment row, sign a RefundOrderVoReq with the merchant key
 * and post it to the refund URL.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.api.OutpatientPaymentClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.HisClinicFeeYbMasterRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.base.GatewayRequest;
import com.tormeria.his.model.outpatient.ComfirmPayNewReq;
import com.tormeria.his.model.outpatient.GetAdmissionReq;
import com.tormeria.his.model.outpatient.GetAdmissionRes;
import com.tormeria.his.model.outpatient.GetYbAdmissionReq;
import com.tormeria.his.model.outpatient.PayItemRes;
import com.tormeria.his.model.outpatient.datas.PayItemResDatas;
import com.tormeria.his.model.outpatient.items.GetAdmissionItems;
import com.tormeria.his.model.outpatient.items.PayItemResItems;
import com.tormeria.his.model.outpatient.respmsg.ComfirmPayNewReqMsg;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.ItemTypeEnum;
import com.tormeria.wisdommedical.common.enums.medical.OrderTypeEnum;
import com.tormeria.wisdommedical.common.enums.medical.PayStatusEnum;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.mapper.IcbcPayConfigMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpGuideEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.IcbcPayConfigEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpGuideEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.PayItemDatasDTO;
import com.tormeria.wisdommedical.pojo.icbc.IcbcPaymentConversion;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetAdmissionRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetPayItemRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GuidedInfoResVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ItemTypeVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderDetailRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PayItemResVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PaySuccessInfoRespVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetPayItemReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPayReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.QueryPayStatusReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.RefundOrderVoReq;
import com.tormeria.wisdommedical.service.IcbcPaySerivce;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.RandomUtil;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

/**
 * 门诊缴费service
 */
@Service
public class OutpatientPaymentServiceImpl implements OutpatientPaymentService {

    /**
     * Shared logger; the refund helpers log under a RefundServiceImpl prefix even though they live
     * in this class.
     */
    private static final Logger log = LoggerFactory.getLogger(OutpatientPaymentServiceImpl.class);

    //回调地址
    @Value("${icbc.outpatientPaymentCallback}")
    private String outpatientPaymentCallback;

    /**
     * 过期时间2小时
     **/
    public static final int TWO_HOURS = 2 * 60 * 60;

    /**
     * 门诊，急诊字段
     **/
    public static final byte OUTPATIENT_DEPARTMENT = 1,
            EMERGENCY_TREATMENT = 2;

    /**
     * 待支付、已支付字段
     **/
    public static final byte TO_BE_PAID = 0,
            PAID = 1;

    /**
     * 微信、支付宝渠道
     **/
    public static final String WECHAT = "WECHAT",
            ALIPAY = "ALIPAY";

    /**
     * Admission and insurance-registration lookups go through this client; payItem uses the second
     * injected field of the same client type.
     */
    @Autowired
    private OutpatientPaymentClient outpatientPaymentApi;

    /**
     * Supplies numeric ids, used as HIS transaction ids and as the trade number of each partial
     * refund.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * Holds three kinds of key: the pending order under the bare outpatient id, a cached pay
     * response under ICBC_PAY_KEY plus the id, and a payment-centre response under the id plus
     * "_pay".
     */
    @Autowired
    private JedisCluster jedisCluster;

    /**
     * Only the first row returned by selectAll is used as the ICBC payment configuration.
     */
    @Autowired
    private IcbcPayConfigMapper icbcPayConfigMapper;

    /**
     * Sends the signed payment-centre order in payCreateOrder.
     */
    @Autowired
    private PayUtil payUtil;

    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;

    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    @Autowired
    private TaskExecutor taskExecutor;

    /**
     * Source of the organ code, merchant code, business system sequence, notify URLs and refund
     * URL used to build outgoing requests.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Fetches card details for getCardDetail.
     */
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    /**
     * Reads the guidance text that getGuidedInfo splits into items.
     */
    @Autowired
    private OpGuideEntityMapper opGuideEntityMapper;

    /**
     * Looked up by merchant code and the bizSysSeqJF property; the row gives the apply code
     * (merchantSeq) and the signing key (applyKey) for payment and refund requests.
     */
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    /**
     * Used only by payItem to fetch the fee items of a visit.
     */
    @Autowired
    private OutpatientPaymentClient outpatientPaymentClient;

    /**
     * Performs the ICBC payment for both new and already existing business orders.
     */
    @Autowired
    private IcbcPaySerivce icbcPaySerivce;


    /**
     * Prefix for a cached pay response; when a value exists under prefix plus outpatient id,
     * outpatientPayment returns it without touching the database.
     */
    private final String ICBC_PAY_KEY = "icbc_pay_response";

    /**
     * @param getAdmissionReqVO
     * @return
     * @throws OutpatientPaymentException
     */
    @Override
    public List<GetAdmissionItems> getAdmission(GetAdmissionReqVO getAdmissionReqVO) throws OutpatientPaymentException {

        //构建his请求参数
        FrontRequest<GetAdmissionReq> gatewayRequest = buildGetAdmissionGatewayReq(getAdmissionReqVO);
        //请求his查询待缴费门诊列表
        log.info("OutpatientPaymentServiceImpl.getAdmission->查询待缴费门诊列表,请求his参数 gatewayRequest:{}", gatewayRequest);
        // The private overload throws OutpatientPaymentException on no response, a failure code, a
        // null body or an empty item list, so a list returned here always has at least one entry.
        List<GetAdmissionItems> getAdmissionItemsList = getAdmission(gatewayRequest);

        // Sorts the HIS list in place by admission date, newest first, so the caller receives the
        // same list object reordered.
        getAdmissionItemsList.sort(Comparator.comparing(GetAdmissionItems::getAdmDate).reversed());
        return getAdmissionItemsList;
    }

    /**
     * 医保登记
     *
     * @param getYbAdmissionReq
     * @return
     * @throws Exception
     */
    @Override
    public HisClinicFeeYbMasterRes getYbAdmission(GetYbAdmissionReq getYbAdmissionReq) throws Exception {
        // Only the body is set; unlike the admission request, no channel, organ code or
        // transaction id is filled in.
        FrontRequest<GetYbAdmissionReq> frontRequest = new FrontRequest<>();
        frontRequest.setBody(getYbAdmissionReq);
        // The response body is returned as is, without checking the response code; a null response
        // makes getBody throw NullPointerException.
        FrontResponse<HisClinicFeeYbMasterRes> ybAdmission = outpatientPaymentApi.getYbAdmission(frontRequest);
        return ybAdmission.getBody();
    }

    /**
     * 请求his查询待缴费门诊列表
     *
     * @param gatewayRequest
     * @return
     * @throws OutpatientPaymentException
     */
    private List<GetAdmissionItems> getAdmission(FrontRequest<GetAdmissionReq> gatewayRequest) throws OutpatientPaymentException {
        //请求his查询待缴费门诊列表
        FrontResponse<GetAdmissionRes> gatewayResponse = outpatientPaymentApi.getAdmission(gatewayRequest);
        // The whole HIS response is logged before any check so failures can be traced.
        log.info("查询待缴费门诊列表:" + JSON.toJSONString(gatewayResponse));
        // A null response means HIS did not answer; this is reported as an exception rather than
        // an empty list.
        if (null == gatewayResponse) {
            log.error("查询待缴费门诊列表 OutpatientPaymentServiceImpl.getAdmission -> his请求无响应");
            throw new OutpatientPaymentException("his请求无响应");
        }

        //1：成功 0：失败
        if (!"1".equals(gatewayResponse.getCode())) {
            // Any code other than the string "1", including null, counts as failure, and the HIS
            // message is passed into the exception.
            log.error("查询待缴费门诊列表 OutpatientPaymentServiceImpl.getAdmission -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMessage());
            throw new OutpatientPaymentException(gatewayResponse.getMessage());
        }

        // A successful code with no body is still treated as an error, reusing the HIS message.
        if (null == gatewayResponse.getBody()) {
            log.error("查询待缴费门诊列表 OutpatientPaymentServiceImpl.getAdmission -> his响应实体异常");
            throw new OutpatientPaymentException(gatewayResponse.getMessage());
        }

        GetAdmissionRes getAdmissionRes = gatewayResponse.getBody();
        // An empty item list is raised as "no pending visits" instead of being returned, so
        // callers must handle the exception rather than check for emptiness.
        if (getAdmissionRes.getItems().size() == 0) {
            log.error("查询待缴费门诊列表 OutpatientPaymentServiceImpl.getAdmission -> his暂无待缴费门诊信息");
            throw new OutpatientPaymentException("暂无待缴费门诊信息");
        }

        //获取his门诊结果集
        return getAdmissionRes.getItems();
    }

    /**
     * 构建门诊结果集
     *
     * @param getAdmissionItemsList
     * @return
     */
    private List<GetAdmissionRespVO> buildOutpatientPaymentRespVOList(List<GetAdmissionItems> getAdmissionItemsList, String cardId) {
        // Null or empty input yields a new empty list, never null.
        if (CollectionUtils.isEmpty(getAdmissionItemsList)) {
            return new ArrayList<>();
        }

        //构建门诊结果集 适配前端展示
        List<GetAdmissionRespVO> listOutpatientPaymentRespVOs = getAdmissionItemsList.stream().map(getAdmissionItems -> {
            GetAdmissionRespVO getAdmissionRespVO = new GetAdmissionRespVO();
            // BeanUtils copies every property whose name and type match; the admission date and
            // card id are then set explicitly and the pay status is forced to "0".
            BeanUtils.copyProperties(getAdmissionItems, getAdmissionRespVO);
            getAdmissionRespVO.setAdmDate(getAdmissionItems.getAdmDate());
            getAdmissionRespVO.setCardId(cardId);
            //设置未支付
            getAdmissionRespVO.setPayStatus("0");
            return getAdmissionRespVO;
        }).collect(Collectors.toList());

        return listOutpatientPaymentRespVOs;
    }

    /**
     * 构建门急诊缴费 查询门急诊号 GetAdmissionReq 请求参数
     *
     * @param getAdmissionReqVO
     * @return
     */
    private FrontRequest<GetAdmissionReq> buildGetAdmissionGatewayReq(GetAdmissionReqVO getAdmissionReqVO) throws OutpatientPaymentException {
        GetAdmissionReq getAdmissionReq = new GetAdmissionReq();
        // The query window covers the last three days up to now: if now is 10:00 on day D, the
        // start is 10:00 on day D-3, formatted as yyyy-MM-dd HH:mm:ss.
        getAdmissionReq.setBgDate(DateUtil.format(DateUtil.offsetDay(DateUtil.date(), -3), "yyyy-MM-dd HH:mm:ss"));
        getAdmissionReq.setEdDate(DateUtil.now());
        // For these four card numbers only, the start is replaced by a fixed earlier timestamp,
        // widening the window; the card number must be non-null because equals is called on it.
        if (getAdmissionReqVO.getCardNo().equals("1435699")
                || getAdmissionReqVO.getCardNo().equals("1443164")
                || getAdmissionReqVO.getCardNo().equals("1453477")
                || getAdmissionReqVO.getCardNo().equals("1418395")
        ) {
            getAdmissionReq.setBgDate("2023-05-01 00:00:00");
        }
        getAdmissionReq.setCardNo(getAdmissionReqVO.getCardNo());
        getAdmissionReq.setPatientID(getAdmissionReqVO.getPatientID());

        // Channel name is the ChannelEnum display text for the channel code, and each request gets
        // a fresh snowflake transaction id.
        FrontRequest gatewayRequest = new FrontRequest();
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(getAdmissionReqVO.getChannelCode()));
        gatewayRequest.setChannel(getAdmissionReqVO.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(getAdmissionReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayRequest;
    }


    /**
     * 查询待缴费详情
     *
     * @param getPayItemReqVO
     * @return
     */

    @Override
    public GetPayItemRespVO getPayItem(GetPayItemReqVO getPayItemReqVO) throws Exception {
        // Steps: fetch fee items from HIS, fetch the card's pending visits, keep those whose
        // admission id appears in the recipe id, copy visit data into the request, build the
        // response and cache the order for outpatientPayment.
        GetPayItemRespVO getPayItemRespVO = new GetPayItemRespVO();
        //构建查询参数
        FrontRequest<GetAdmissionReq> gatewayRequest = buildPayItemGatewayReq(getPayItemReqVO);
        //查询待缴费详情
        List<PayItemResDatas> payItemResDatasList = payItem(gatewayRequest);
        GetAdmissionReqVO getAdmissionReqVO = new GetAdmissionReqVO();
        // The admission lookup reuses the card number as both card number and patient ID, matching
        // how buildPayItemGatewayReq fills its request.
        getAdmissionReqVO.setCardNo(gatewayRequest.getBody().getCardNo());
        getAdmissionReqVO.setPatientID(gatewayRequest.getBody().getCardNo());
        // If HIS has no pending visits, getAdmission throws, and the exception leaves getPayItem
        // before anything is cached.
        List<GetAdmissionItems> admission = getAdmission(getAdmissionReqVO);
        if (CollUtil.isEmpty(admission)) {
            return new GetPayItemRespVO();
        }
        // 过滤与当前查询待缴费信息唯一匹配
        List<GetAdmissionItems> collect = admission.stream().filter(item -> getPayItemReqVO.getRecipeId().contains(item.getAdmId())).collect(Collectors.toList());
        // 如果没有取到唯一信息 则返回空
        if (CollUtil.isEmpty(collect)) {
            // No matching visit returns an empty response object, and nothing is cached.
            return new GetPayItemRespVO();
        }
        //生成门诊缴费业务订单id

        String outPatientId = RandomUtil.kzNumber("M");
        getPayItemRespVO.setAdmId(getPayItemReqVO.getAdmId());
        getPayItemRespVO.setOutPatientId(outPatientId);
        // The first fee group's start date is written here but replaced by the visit's admission
        // date a few steps below.
        getPayItemReqVO.setAdmDate(payItemResDatasList.get(0).getStartDate());
        getPayItemReqVO.setPatientId(gatewayRequest.getBody().getPatientID());
        //从挂号处获取数据
        getPayItemReqVO.setDeptCode(collect.get(0).getDeptCode());
        getPayItemReqVO.setDeptName(collect.get(0).getDeptName());
        getPayItemReqVO.setDocCode(collect.get(0).getDocCode());
        getPayItemReqVO.setAdmType(collect.get(0).getAdmType());
        getPayItemReqVO.setAdmDate(collect.get(0).getAdmDate());
        getPayItemReqVO.setDocName(collect.get(0).getDocName());
        //构建待缴费返回实体对象
        buildPayItemDatasRespVO(outPatientId, getPayItemReqVO, getPayItemRespVO, payItemResDatasList, null);
        PayItemDatasDTO payItemDatasDTO = buildPayItemDatasDTOForRedis(outPatientId, getPayItemReqVO, payItemResDatasList, null);
        //缓存待缴费结果到redis约定2小时作废
        String payItemDatasDTOStr = JSON.toJSONString(payItemDatasDTO);
        // Set and expire are two separate calls; the entry lives 7200 seconds, after which
        // outpatientPayment rejects the id as expired.
        jedisCluster.set(outPatientId, payItemDatasDTOStr);
        jedisCluster.expire(outPatientId, TWO_HOURS);

        return getPayItemRespVO;
    }

    /**
     * 查询待缴费详情
     *
     * @param gatewayRequest
     * @return
     */
    private List<PayItemResDatas> payItem(FrontRequest<GetAdmissionReq> gatewayRequest) throws OutpatientPaymentException {

        // Request and response are logged in full as JSON for tracing.
        log.info("请求his获取代缴费详情入参->{}", JSON.toJSONString(gatewayRequest));
        FrontResponse<PayItemRes> payItemResFrontResponse = outpatientPaymentClient.payItem(gatewayRequest);
        log.info("请求his获取代缴费详情出参->{}", JSON.toJSONString(payItemResFrontResponse));
        // Hutool's BeanUtil.isEmpty is true for a null response, and also for an object whose
        // fields are all null.
        if (BeanUtil.isEmpty(payItemResFrontResponse)) {
            throw new OutpatientPaymentException("his返回为空");
        }

        // Only an explicit "0" is rejected here; any other code passes on to the data check.
        if (payItemResFrontResponse.getCode().equals("0")) {
            throw new OutpatientPaymentException(payItemResFrontResponse.getMessage());
        }
        // An empty data list is an error even with a non-failure code, so callers always get at
        // least one fee group.
        if (CollUtil.isEmpty(payItemResFrontResponse.getBody().getDatas())) {
            throw new OutpatientPaymentException(payItemResFrontResponse.getMessage());
        }
        // Each element is one HIS fee group carrying its own amount string, fee ids, item type and
        // items.
        return payItemResFrontResponse.getBody().getDatas();
    }

    /**
     * 构建PayItemDatasRespVO返回实体对象
     *
     * @param outPatientId
     * @param getPayItemReqVO
     * @param getPayItemRespVO
     * @param payItemResDatasList
     */
    private void buildPayItemDatasRespVO(String outPatientId, GetPayItemReqVO getPayItemReqVO, GetPayItemRespVO getPayItemRespVO,
                                         List<PayItemResDatas> payItemResDatasList, CardDetailsInfoRespVO cardDetailsInfoRespVO) {
        // Fills the response from the merged item list plus the visit fields already copied onto
        // the request; the card details argument is not read.
        getPayItemRespVO.setOutPatientId(outPatientId);
        List<PayItemResVo> payItemResVos = buildPayItemResVoList(payItemResDatasList, getPayItemReqVO.getAdmId());
        BigDecimal amount = BigDecimal.ZERO;
        // The list holds zero or one element, so the total is that element's amount, or 0 when
        // there are no fee groups.
        for (PayItemResVo payItemResVo : payItemResVos) {
            amount = amount.add(payItemResVo.getAmount());
        }
        // BigDecimal.toString keeps scale: groups of "12.50" and "23.00" give "35.50".
        getPayItemRespVO.setAmount(amount.toString());
        getPayItemRespVO.setPayItemResVoList(payItemResVos);
        getPayItemRespVO.setCardNo(getPayItemReqVO.getCardNo());
        getPayItemRespVO.setDeptName(getPayItemReqVO.getDeptName());
        getPayItemRespVO.setDocName(getPayItemReqVO.getDocName());
        getPayItemRespVO.setAdmId(getPayItemReqVO.getAdmId());
        // Creation time is the current time as a yyyy-MM-dd HH:mm:ss string, not a value from HIS.
        getPayItemRespVO.setCreateTime(DateUtil.now());
    }

    /**
     * 构建待缴费列表返回实体对象
     *
     * @param payItemResDatasList 待缴费结果集
     * @return
     */
    private List<PayItemResVo> buildPayItemResVoList(List<PayItemResDatas> payItemResDatasList, String admId) {
        // Always returns a list, with zero or one merged entry.
        List<PayItemResVo> payItemResList = new ArrayList<>();
        //检查费用项目(数组 )
        PayItemResVo treatmentPayItemResVo = buildPayItemResVo(payItemResDatasList);
        if (null != treatmentPayItemResVo) {
            payItemResList.add(treatmentPayItemResVo);
        }

        return payItemResList;
    }

    /**
     * 构建待缴返回实体
     *
     * @param payList
     * @return
     */
    private PayItemResVo buildPayItemResVo(List<PayItemResDatas> payList) {
        // Merges every HIS fee group into one entry: amounts are summed and items concatenated,
        // while fee id and item type come from the first group only.
        if (!CollectionUtils.isEmpty(payList)) {
            PayItemResVo payItemResVo = new PayItemResVo();
            BigDecimal amount = BigDecimal.ZERO;
            List<PayItemResItems> items = new ArrayList<>();
            List<String> feeIdList = new ArrayList<>();
            for (PayItemResDatas payItemResDatas : payList) {
                // Amounts are parsed with new BigDecimal, so a non-numeric string throws
                // NumberFormatException; "10.00" plus "5.5" gives 15.50.
                amount = amount.add(new BigDecimal(payItemResDatas.getAmount()));
                items.addAll(payItemResDatas.getItems());
            }
            feeIdList.add(payList.get(0).getFeeIds());
            payItemResVo.setFeeId(feeIdList);
            payItemResVo.setItemType(payList.get(0).getItemType());
            payItemResVo.setItems(items);
            payItemResVo.setAmount(amount);
            return payItemResVo;
        }
        // Null signals no fee groups; buildPayItemResVoList then leaves its list empty.
        return null;
    }


    /**
     * 构建待缴费结果集，用于缓存到redis
     *
     * @param outPatientId
     * @param getPayItemReqVO
     * @param payItemResDatasList
     * @return
     */
    private PayItemDatasDTO buildPayItemDatasDTOForRedis(String outPatientId, GetPayItemReqVO getPayItemReqVO, List<PayItemResDatas> payItemResDatasList, CardDetailsInfoRespVO cardDetailsInfoRespVO) {
        // Produces the object serialized to Redis and read back by outpatientPayment; patient
        // organ id is filled with the card number.
        PayItemDatasDTO payItemDatasDTO = new PayItemDatasDTO();
        payItemDatasDTO.setPatientId(getPayItemReqVO.getPatientId());
        payItemDatasDTO.setOutPatientId(outPatientId);
        payItemDatasDTO.setPatientOrganId(getPayItemReqVO.getCardNo());
        payItemDatasDTO.setCardId(getPayItemReqVO.getCardId());
        payItemDatasDTO.setCardNo(getPayItemReqVO.getCardNo());
        payItemDatasDTO.setAdmDate(getPayItemReqVO.getAdmDate());
        payItemDatasDTO.setAdmType(getPayItemReqVO.getAdmType());
        payItemDatasDTO.setCardNo(getPayItemReqVO.getCardNo());
        payItemDatasDTO.setUserId(getPayItemReqVO.getUserId());
        payItemDatasDTO.setAdmId(getPayItemReqVO.getAdmId());
        payItemDatasDTO.setDeptName(getPayItemReqVO.getDeptName());
        payItemDatasDTO.setDeptCode(getPayItemReqVO.getDeptCode());
        payItemDatasDTO.setDocName(getPayItemReqVO.getDocName());
        payItemDatasDTO.setDocCode(getPayItemReqVO.getDocCode());
        // Rebuilds the same merged item list as the response so the cached amount equals the
        // displayed amount.
        List<PayItemResVo> payItemResVos = buildPayItemResVoList(payItemResDatasList, getPayItemReqVO.getAdmId());

        BigDecimal amount = BigDecimal.ZERO;
        List<String> feeIdList = new ArrayList<>();
        // Sums the merged entries exactly as buildPayItemDatasRespVO does.
        for (PayItemResVo payItemResVo : payItemResVos) {
            amount = amount.add(payItemResVo.getAmount());
            feeIdList.addAll(payItemResVo.getFeeId());
        }

        // Fee ids are the raw string of the first HIS fee group; outpatientPayment later stores
        // this value on the order as hisYbMedorgord.
        payItemDatasDTO.setFeeIds(payItemResDatasList.get(0).getFeeIds());
        payItemDatasDTO.setAmount(amount.toString());
        payItemDatasDTO.setPayItemResVoList(payItemResVos);
        return payItemDatasDTO;
    }

    /**
     * 查询卡信息
     *
     * @param cardId
     * @return
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId) throws OutpatientPaymentException {
        //获取门诊信息
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        // Card details are always requested with channel code "app".
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
        log.info("获取就诊卡信息入参：" + JSON.toJSONString(cardDetailsInfoReqVO));
        // Whatever GetCardInfoUtil returns, including null, is handed back unchecked.
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;

    }


    /**
     * 构建获取门诊缴费详情请求参数体
     *
     * @param getPayItemReqVO
     * @return
     */
    private FrontRequest<GetAdmissionReq> buildPayItemGatewayReq(GetPayItemReqVO getPayItemReqVO) {

        // Builds the fee-item query; the start date is fixed far back, so fee items are not
        // limited to a recent window the way the admission query is.
        GetAdmissionReq getAdmissionReq = new GetAdmissionReq();
        getAdmissionReq.setBgDate("2016-01-01 00:00:00");
        getAdmissionReq.setEdDate(DateUtil.now());
        getAdmissionReq.setCardNo(getPayItemReqVO.getCardNo());
        // Patient ID is filled with the card number, here and again below.
        getAdmissionReq.setPatientID(getPayItemReqVO.getCardNo());
        // The recipe id is sent as HIS register number alongside the admission id.
        getAdmissionReq.setRegisterNo(getPayItemReqVO.getRecipeId());
        getAdmissionReq.setAdmId(getPayItemReqVO.getAdmId());
        getAdmissionReq.setPatientID(getPayItemReqVO.getCardNo());

        // Only the transaction id and body are set; channel and organ code stay empty.
        FrontRequest<GetAdmissionReq> frontRequest = new FrontRequest<>();
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        frontRequest.setBody(getAdmissionReq);

        return frontRequest;
    }

    /**
     * 构建门诊业务订单信息
     *
     * @param payItemDatasDTO
     * @param outpatientPaymentReqVO
     * @return
     */
    private OpBusinessOrderEntity buildOpBusinessOrderEntity(PayItemDatasDTO payItemDatasDTO, OutpatientPaymentReqVO outpatientPaymentReqVO) {
        // Builds the unpaid business order from the cached pending order plus request data such as
        // hospital name, admission date, id card and user id.
        OpBusinessOrderEntity opBusinessOrderEntity = new OpBusinessOrderEntity();
        opBusinessOrderEntity.setRemark("待支付");
        opBusinessOrderEntity.setOutPatientId(payItemDatasDTO.getOutPatientId());
        opBusinessOrderEntity.setOrganCode(propertiesConstant.getOrganCode());
        opBusinessOrderEntity.setOrganName(outpatientPaymentReqVO.getHospitalName());
        opBusinessOrderEntity.setAdmId(payItemDatasDTO.getAdmId());
        opBusinessOrderEntity.setAdmTime(outpatientPaymentReqVO.getAdmDate());
        // Only admission type "E" is stored as emergency (2); any other value, including null, is
        // stored as outpatient (1).
        if ("E".equals(payItemDatasDTO.getAdmType())) {
            opBusinessOrderEntity.setAdmType(EMERGENCY_TREATMENT);
        } else {
            opBusinessOrderEntity.setAdmType(OUTPATIENT_DEPARTMENT);
        }
        opBusinessOrderEntity.setDeptName(payItemDatasDTO.getDeptName());
        opBusinessOrderEntity.setDeptCode(payItemDatasDTO.getDeptCode());
        opBusinessOrderEntity.setDocName(payItemDatasDTO.getDocName());
        opBusinessOrderEntity.setDocCode(payItemDatasDTO.getDocCode());
        opBusinessOrderEntity.setPatientId(payItemDatasDTO.getPatientId());
        opBusinessOrderEntity.setPatientOrganId(payItemDatasDTO.getPatientOrganId());
        opBusinessOrderEntity.setPatientName(payItemDatasDTO.getName());
        //身份证
        opBusinessOrderEntity.setIdCard(outpatientPaymentReqVO.getIdCard());
        opBusinessOrderEntity.setUserId(outpatientPaymentReqVO.getUserId());
        opBusinessOrderEntity.setCardNo(payItemDatasDTO.getCardNo());
        //待支付
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.NOT_PAY.getValue());
        // The stored money is the cached amount string parsed as BigDecimal, the same total the
        // user was shown.
        opBusinessOrderEntity.setMoney(new BigDecimal(payItemDatasDTO.getAmount()));
        // Pay time is set to the creation time even though the order is still unpaid.
        opBusinessOrderEntity.setPayTime(new Date());
        List<PayItemResVo> payItemResVoList = payItemDatasDTO.getPayItemResVoList();
        // The receipt id is overwritten on every item, so it ends up holding the item-type number
        // of the last item in the last group.
        for (PayItemResVo payItemResVo : payItemResVoList) {
            List<PayItemResItems> items = payItemResVo.getItems();
            for (PayItemResItems payItemResItems : items) {
                opBusinessOrderEntity.setReceiptId(payItemResItems.getItemTypeNo());

            }
        }
        // Channel code is kept because later HIS confirmation requests derive their channel from
        // it.
        opBusinessOrderEntity.setChannelCode(outpatientPaymentReqVO.getChannelCode());
        opBusinessOrderEntity.setHisYbMedorgord(payItemDatasDTO.getFeeIds());

        return opBusinessOrderEntity;
    }

    /**
     * 构建门诊业务订单信息详情
     *
     * @param payItemDatasDTO
     * @return
     */
    private List<OpBusinessOrderDetailEntity> buildOpBusinessOrderDetailEntity(PayItemDatasDTO payItemDatasDTO, String hospitalName) {
        // Creates one detail row per item across all groups, all sharing the outpatient id so they
        // can be read back by it.
        ArrayList<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntityList = new ArrayList<>();
        List<PayItemResVo> payItemResVoList = payItemDatasDTO.getPayItemResVoList();
        for (PayItemResVo payItemResVo : payItemResVoList) {
            List<PayItemResItems> items = payItemResVo.getItems();
            for (PayItemResItems payItemResItems : items) {
                OpBusinessOrderDetailEntity opBusinessOrderDetailEntity = new OpBusinessOrderDetailEntity();
                opBusinessOrderDetailEntity.setOrganCode(propertiesConstant.getOrganCode());
                opBusinessOrderDetailEntity.setOrganName(hospitalName);
                opBusinessOrderDetailEntity.setOutPatientId(payItemDatasDTO.getOutPatientId());
                opBusinessOrderDetailEntity.setItemName(payItemResItems.getDesc());
                opBusinessOrderDetailEntity.setItemType(payItemResItems.getItemType());
                opBusinessOrderDetailEntity.setItemId(payItemResItems.getId());
                // Quantity is parsed as a double and price and sum as BigDecimal; a non-numeric
                // value throws before the row is added.
                opBusinessOrderDetailEntity.setQuantity(Double.parseDouble(payItemResItems.getQty()));
                opBusinessOrderDetailEntity.setUnit(payItemResItems.getUnit());
                opBusinessOrderDetailEntity.setPrice(new BigDecimal(payItemResItems.getPrice()));
                opBusinessOrderDetailEntity.setMoney(new BigDecimal(payItemResItems.getSum()));
                opBusinessOrderDetailEntity.setPrescriptionNo(payItemResItems.getPrescriptionNo());
                //itemTypeNo -- his分单id
                opBusinessOrderDetailEntity.setRemark(payItemResItems.getItemTypeNo());
                opBusinessOrderDetailEntityList.add(opBusinessOrderDetailEntity);
            }

        }
        return opBusinessOrderDetailEntityList;
    }

    /**
     * 获取门诊缴费订单详情
     *
     * @param outpatientPaymentOrderDetailReqVO
     * @return
     * @throws Exception
     */
    @Override
    public OutpatientPaymentOrderDetailRespVO getOutpatientSucssessDetail(OutpatientPaymentOrderDetailReqVO outpatientPaymentOrderDetailReqVO) throws Exception {

        // Reads the order and its details by outpatient id; a missing order throws.
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentOrderDetailReqVO.getOutPatientId());
        if (null == opBusinessOrderEntity) {
            throw new OutpatientPaymentException("门诊缴费订单查询失败");
        }
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntitiesList = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outpatientPaymentOrderDetailReqVO.getOutPatientId());
        // Only a null detail list throws; an empty list passes and produces an empty item list.
        if (null == opBusinessOrderDetailEntitiesList) {
            throw new OutpatientPaymentException("门诊缴费订单详情查询失败");
        }

        OutpatientPaymentOrderDetailRespVO outpatientPaymentOrderDetailRespVO = new OutpatientPaymentOrderDetailRespVO();
        //业务订单信息
        outpatientPaymentOrderDetailRespVO.setOutPatientId(opBusinessOrderEntity.getOutPatientId());
        outpatientPaymentOrderDetailRespVO.setName(opBusinessOrderEntity.getPatientName());
        outpatientPaymentOrderDetailRespVO.setAge(opBusinessOrderEntity.getPatientAge());
        outpatientPaymentOrderDetailRespVO.setCardNo(opBusinessOrderEntity.getCardNo());
        outpatientPaymentOrderDetailRespVO.setAdmDate(opBusinessOrderEntity.getAdmTime());
        // Times are formatted as full date-time strings through DateUtils.
        outpatientPaymentOrderDetailRespVO.setCreateTime(DateUtils.dateToFullString(opBusinessOrderEntity.getCreateTime()));
        outpatientPaymentOrderDetailRespVO.setPayTime(DateUtils.dateToFullString(opBusinessOrderEntity.getPayTime()));
        //缴费详情列表
        List<PayItemResVo> payItemResVos = buidPayItemResVoList(opBusinessOrderDetailEntitiesList);
        outpatientPaymentOrderDetailRespVO.setPayItemResVoList(payItemResVos);
        //支付总金额
        BigDecimal amount = BigDecimal.ZERO;
        for (PayItemResVo payItemResVo : payItemResVos) {
            amount = amount.add(payItemResVo.getAmount());
        }
        // The reported amount is the order's stored money rather than a sum over the rebuilt
        // items.
        outpatientPaymentOrderDetailRespVO.setAmount(String.valueOf(opBusinessOrderEntity.getMoney()));
        outpatientPaymentOrderDetailRespVO.setDeptName(opBusinessOrderEntity.getDeptName());
        outpatientPaymentOrderDetailRespVO.setDocName(opBusinessOrderEntity.getDocName());
        outpatientPaymentOrderDetailRespVO.setAdmId(opBusinessOrderEntity.getAdmId());
        // Guidance is parsed from the guide row of the same outpatient id.
        outpatientPaymentOrderDetailRespVO.setGuidedInfoList(getGuidedInfo(outpatientPaymentOrderDetailReqVO.getOutPatientId()));
        return outpatientPaymentOrderDetailRespVO;
    }

    /**
     * 构建门诊缴费详情列表
     *
     * @param opBusinessOrderDetailList 门诊缴费详情集合
     * @return
     */
    private List<PayItemResVo> buidPayItemResVoList(List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList) {
        // Returns zero or one merged entry built from the stored detail rows.
        List<PayItemResVo> payItemResVoList = new ArrayList<>();
        PayItemResVo treatmentPayItemResVo = buildPayItemResVoForDetail(opBusinessOrderDetailList);
        if (null != treatmentPayItemResVo) {
            payItemResVoList.add(treatmentPayItemResVo);
        }

        return payItemResVoList;
    }

    /**
     * 构建门诊缴费项详情
     *
     * @param payItemList
     * @return
     */
    private PayItemResVo buildPayItemResVoForDetail(List<OpBusinessOrderDetailEntity> payItemList) {
        // Null or empty input returns null.
        if (!CollectionUtils.isEmpty(payItemList)) {
            List<PayItemResItems> items = buildPayItemResItems(payItemList);
            if (CollectionUtils.isEmpty(items)) {
                return null;
            }
            //支付总费用
            BigDecimal amount = BigDecimal.ZERO;
            for (PayItemResItems payItemResItems : items) {
                // Each item contributes its stored sum multiplied by its quantity: sum "20.00" and
                // qty "2.0" give 40.000.
                BigDecimal bigDecimal = (new BigDecimal(payItemResItems.getSum())).multiply(new BigDecimal(payItemResItems.getQty()));
                amount = amount.add(bigDecimal);
            }
            PayItemResVo payItemResVo = new PayItemResVo();
            payItemResVo.setAmount(amount);
            //设置详列表
            payItemResVo.setItems(items);
            //设置费用类型
            payItemResVo.setItemType(items.get(0).getItemType());
            return payItemResVo;
        }
        return null;
    }

    /**
     * opBusinessOrderDetailEntitiesList转成缴费详情
     *
     * @param opBusinessOrderDetailEntitiesList
     * @return
     */
    private List<PayItemResItems> buildPayItemResItems(List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntitiesList) {
        // Null or empty input gives an empty list, which makes buildPayItemResVoForDetail return
        // null.
        List<PayItemResItems> payItemResItemsList = new ArrayList<>();
        if (null == opBusinessOrderDetailEntitiesList || opBusinessOrderDetailEntitiesList.isEmpty()) {
            return payItemResItemsList;
        }

        for (OpBusinessOrderDetailEntity opBusinessOrderDetailEntity : opBusinessOrderDetailEntitiesList) {
            PayItemResItems payItemResItems = new PayItemResItems();
            // Maps stored detail columns back to HIS item fields; price, quantity and money are
            // converted with toString, so quantity reads like "2.0".
            payItemResItems.setId(opBusinessOrderDetailEntity.getItemId());
            payItemResItems.setDesc(opBusinessOrderDetailEntity.getItemName());
            payItemResItems.setUnit(opBusinessOrderDetailEntity.getUnit());
            payItemResItems.setPrice(opBusinessOrderDetailEntity.getPrice().toString());
            payItemResItems.setQty(opBusinessOrderDetailEntity.getQuantity().toString());
            payItemResItems.setSum(opBusinessOrderDetailEntity.getMoney().toString());
            payItemResItems.setItemType(opBusinessOrderDetailEntity.getItemType());
            payItemResItemsList.add(payItemResItems);
        }
        return payItemResItemsList;
    }

    /**
     * 创建门诊缴费业务(工行公众号渠道)
     *
     * @param outpatientPaymentReqVO
     * @return
     * @throws OutpatientPaymentException
     */
    @Override
    public BaseResponse<String> outpatientPayment(OutpatientPaymentReqVO outpatientPaymentReqVO) throws OutpatientPaymentException {
        //先查Redis缓存,有结果则直接返回
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，key为：{}", outpatientPaymentReqVO.getOutPatientId());
        // Returns any pay response already cached under ICBC_PAY_KEY plus the outpatient id,
        // before configuration, cache or database are read.
        String cachedPayResponse = jedisCluster.get(ICBC_PAY_KEY + outpatientPaymentReqVO.getOutPatientId());
        if (StrUtil.isNotBlank(cachedPayResponse)) {
            BaseResponse baseResponse = JSON.parseObject(cachedPayResponse, BaseResponse.class);
            return baseResponse;
        }

        // The ICBC configuration is required; an empty table gives an error response instead of an
        // exception.
        List<IcbcPayConfigEntity> icbcPayConfigEntities = icbcPayConfigMapper.selectAll();
        if (CollUtil.isEmpty(icbcPayConfigEntities)) {
            return BaseResponse.error("工行支付配置为空");
        }
        IcbcPayConfigEntity icbcPayConfigEntity = icbcPayConfigEntities.get(0);
        // A first row whose fields are all null is treated as missing configuration.
        if (BeanUtil.isEmpty(icbcPayConfigEntity)) {
            return BaseResponse.error("工行支付配置为空");
        }
        //从redis获取门诊缴费待支付列表
        String payItemDatasDTOStr = jedisCluster.get(outpatientPaymentReqVO.getOutPatientId());
        if (StringUtils.isEmpty(payItemDatasDTOStr)) {
            throw new OutpatientPaymentException("该订单已失效，请重新操作下单！");
        }
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，获取的结果为：{}", payItemDatasDTOStr);
        PayItemDatasDTO payItemDatasDTO = JSON.parseObject(payItemDatasDTOStr, PayItemDatasDTO.class);
        log.info("===》payItemDatasDTO：{}", payItemDatasDTO);
        //查询该订单UUID是在业务订单中已经存在
        OpBusinessOrderEntity orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        if(null != orderEntity ){
            IcbcPaymentConversion icbcPaymentConversion = new IcbcPaymentConversion();
            icbcPaymentConversion.setOutTradeNo(outpatientPaymentReqVO.getOutPatientId());
            icbcPaymentConversion.setPayAmount(orderEntity.getMoney().toString());
            icbcPaymentConversion.setOpenId(outpatientPaymentReqVO.getOpenId());
            icbcPaymentConversion.setBody("演示诊疗中心-门诊缴费");
            icbcPaymentConversion.setIcbcPaymentCallback(outpatientPaymentCallback);
            // Service code "2" is sent on both the repeat path and the first-time path.
            icbcPaymentConversion.setServiceCode("2");
            BaseResponse<String> stringBaseResponse = icbcPaySerivce.icbcGeneralPayment(icbcPaymentConversion, icbcPayConfigEntity);
            return stringBaseResponse;
        }
        //构建门诊业务订单信息 并插入数据
        OpBusinessOrderEntity opBusinessOrderEntity = buildOpBusinessOrderEntity(payItemDatasDTO, outpatientPaymentReqVO);
        log.info("opBusinessOrderEntity{}", JSON.toJSONString(opBusinessOrderEntity));
        opBusinessOrderEntityMapper.insertSelective(opBusinessOrderEntity);
        log.info("=====>存订单详情表begin");
        //构建门诊业务订单信息明细 并批量插入数据
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntityList = buildOpBusinessOrderDetailEntity(payItemDatasDTO, outpatientPaymentReqVO.getHospitalName());
        // Detail rows are inserted separately; a failure part way leaves the main order and
        // earlier details already written.
        for (OpBusinessOrderDetailEntity opBusinessOrderDetailEntity : opBusinessOrderDetailEntityList) {
            opBusinessOrderDetailEntityMapper.insertSelective(opBusinessOrderDetailEntity);
        }
        log.info("======>存订单详情表end");

        // Looked up before the payment call so that an existing payment row is not inserted twice.
        OpRechargePaymentOrderEntity opRechargePaymentOrder = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        IcbcPaymentConversion icbcPaymentConversion = new IcbcPaymentConversion();
        icbcPaymentConversion.setOutTradeNo(outpatientPaymentReqVO.getOutPatientId());
        icbcPaymentConversion.setPayAmount(opBusinessOrderEntity.getMoney().toString());
        icbcPaymentConversion.setOpenId(outpatientPaymentReqVO.getOpenId());
        icbcPaymentConversion.setBody("演示诊疗中心-门诊缴费");
        icbcPaymentConversion.setIcbcPaymentCallback(outpatientPaymentCallback);
        icbcPaymentConversion.setServiceCode("2");
        // The ICBC response is not checked; the payment-order row below is inserted whatever it
        // says.
        BaseResponse<String> baseResponse = icbcPaySerivce.icbcGeneralPayment(icbcPaymentConversion, icbcPayConfigEntity);
        // 已存在支付订单则不再新增
        if(null != opRechargePaymentOrder ){
            return baseResponse;
        }
        log.info("=====>recharge新增begin");
        // 构建构建门诊缴费业务订单信息
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = buildOpRechargePaymentOrderEntity(outpatientPaymentReqVO, opBusinessOrderEntity);
        opRechargePaymentOrderEntityMapper.insertSelective(opRechargePaymentOrderEntity);
        log.info("=====>recharge新增end");
        return baseResponse;
    }


    /**
     * comfirmPayNew (请求his提交缴费信息)参数
     * */
    public FrontRequest<ComfirmPayNewReq> buildComfirmPayNewReq(OpBusinessOrderEntity opBusinessOrderEntity,OpRechargePaymentOrderEntity opRechargePaymentOrderEntity){
        // Builds the HIS confirmation request: id is the admission id, amount is the order money,
        // and the inner message carries the outpatient id and the payment row's deal money.
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        comfirmPayNewReq.setId(opBusinessOrderEntity.getAdmId());
        comfirmPayNewReq.setCardNo(opBusinessOrderEntity.getCardNo());
        comfirmPayNewReq.setAmount(opBusinessOrderEntity.getMoney().toString());
        comfirmPayNewReq.setPaychannel("HLWYYWXZF");
        comfirmPayNewReq.setCardNo(opBusinessOrderEntity.getCardNo());
        //respmsg请求信息
        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        comfirmPayNewReqMsg.setOrderid(opBusinessOrderEntity.getOutPatientId());
        comfirmPayNewReqMsg.setPayment(opRechargePaymentOrderEntity.getDealMoney().toString());
        comfirmPayNewReq.setRespmsg(comfirmPayNewReqMsg);

        // Channel, organ code and a fresh transaction id are set as in the admission request.
        FrontRequest<ComfirmPayNewReq> gatewayRequest = new FrontRequest<>();
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(opBusinessOrderEntity.getChannelCode()));
        gatewayRequest.setChannel(opBusinessOrderEntity.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(comfirmPayNewReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayRequest;
    }

    /**
     * 支付退款（新）
     *
     * */
    @Override
    public BaseResponse<String> outPatientRefundNew(String outPatientId,String money){
        // Partial refund: needs a payment-type row with status HAS_PAY_OR_REFUND and an amount
        // greater than zero and no more than the paid deal money.
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientAndOrderType(outPatientId, String.valueOf(OrderTypeEnum.PAYMENT_ORDER.getValue()));
        if (null == opRechargePaymentOrderEntity) {
            return BaseResponse.error("没有查到可退款订单");
        }
        // A null status is rejected here before intValue is called.
        if (null == opRechargePaymentOrderEntity.getPayStatus()
                || !PayStatusEnum.HAS_PAY_OR_REFUND.getValue().equals(opRechargePaymentOrderEntity.getPayStatus().intValue())) {
            return BaseResponse.error("当前状态不可退");
        }
        // The amount string is parsed with new BigDecimal, so a non-numeric value throws
        // NumberFormatException.
        BigDecimal refundAmount = new BigDecimal(money);
        BigDecimal paidAmount = opRechargePaymentOrderEntity.getDealMoney();
        // With deal money 50.00, "20" is accepted, while "0" and "60" are rejected.
        if (null == paidAmount || refundAmount.compareTo(BigDecimal.ZERO) <= 0 || refundAmount.compareTo(paidAmount) > 0) {
            return BaseResponse.error("退款金额有误");
        }
        //退款
        BaseResponse<String> baseResponse = outpatientRefundNew(opBusinessOrderEntity, opRechargePaymentOrderEntity,money);
        return baseResponse;
    }

    /**
     * 门诊退款（新）
     * */
    private BaseResponse<String> outpatientRefundNew(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity,String money){
        //根据订单来源 获取对应配置信息
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        // Missing merchant configuration stops the refund with an error response.
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        //构建退款请求参数
        RefundOrderVoReq refundOrderVoReq = new RefundOrderVoReq();
        refundOrderVoReq.setPayChannel(opRechargePaymentOrderEntity.getPaymentSeq());
        refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        // Each partial refund gets a fresh snowflake trade number, so repeated partial refunds on
        // one order stay distinct.
        refundOrderVoReq.setOutTradeNo(String.valueOf(snowflakeIdWorker.nextId()));
        refundOrderVoReq.setDealTradeNo(opRechargePaymentOrderEntity.getDealSeq());
        // Total is the order money and refund is the requested amount: 50.00 total with "20"
        // refunds 20.
        refundOrderVoReq.setTotalAmount(opBusinessOrderEntity.getMoney());
        refundOrderVoReq.setRefundAmount(new BigDecimal(money));
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getOutpatientRefundNotifyUrl());
        // The signature is computed over the request fields while sign is still unset, using the
        // merchant apply key, and only then stored on the request.
        Map<String, String> map = SignUtil.getKeyAndValue(refundOrderVoReq);

        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());

        refundOrderVoReq.setSign(sign);
        //发送请求
        log.info("RefundServiceImpl.refund->start，请求参数refundOrderVoReq为：{}", refundOrderVoReq);
        BaseResponse<String> baseResponse = refund(refundOrderVoReq);
        log.info("RefundServiceImpl.refund->请求退款返回信息：baseResponse:{}", baseResponse);
        // refund returns an error response rather than null, so this branch only guards the
        // contract.
        if (baseResponse == null) {
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，返回参数baseResponse为空");
            return BaseResponse.error("发起退款失败");
        }
        // A code other than "1" is logged but still returned, so callers must check the code
        // themselves.
        if (!baseResponse.getCode().equals("1")) {
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，错误信息为：{}", baseResponse.getMsg());
        }
        return baseResponse;
    }


    /**
     * 门诊退款
     *
     * @param outPatientId 门诊id
     * @return
     */
    @Override
    public BaseResponse<String> outPatientRefund(String outPatientId) {
        // Full refund of the paid deal money; on success the order is marked refunded and a refund
        // row is added.
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientAndOrderType(outPatientId, String.valueOf(OrderTypeEnum.PAYMENT_ORDER.getValue()));
        if (null == opRechargePaymentOrderEntity) {
            return BaseResponse.error("没有查到可退款订单");
        }
        // Only the HAS_PAY_OR_REFUND status may be refunded; unlike the partial path there is no
        // null check, so a null status throws.
        if (!PayStatusEnum.HAS_PAY_OR_REFUND.getValue().equals(opRechargePaymentOrderEntity.getPayStatus().intValue())) {
            return BaseResponse.error("当前状态不可退");
        }
        //退款
        BaseResponse<String> baseResponse = outpatientRefund(opBusinessOrderEntity, opRechargePaymentOrderEntity);

        // isSuccess decides the outcome; failure returns a generic error and nothing is updated.
        if (!baseResponse.isSuccess()) {
            log.error("发起退款失败");
            return BaseResponse.error("发起退款失败");
        }
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue());
        opBusinessOrderEntity.setRemark(BusinessOrderStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getDisplay());
        // updateByPrimaryKey writes the whole entity back with the new status and remark.
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        // Records the refund as its own row rather than changing the payment row.
        saveOpRechargePaymentOrder(opRechargePaymentOrderEntity);
        return BaseResponse.success("发起退款成功");
    }


    /**
     * comfirmPayNew (请求his提交缴费信息)
     *
     * @param queryPayStatusReqVo
     * @return
     */
    private GatewayRequest<ComfirmPayNewReq> bulidComfirmPayNew(QueryPayStatusReqVo queryPayStatusReqVo, OpBusinessOrderEntity opBusinessOrderEntity) {

        // A new SimpleDateFormat per call; the account date is the order's pay time as yyyy-MM-dd.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        GatewayRequest<ComfirmPayNewReq> gatewayRequest = new GatewayRequest<>();
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        comfirmPayNewReqMsg.setPayment(opBusinessOrderEntity.getMoney().toString());
        comfirmPayNewReqMsg.setOrderid(opBusinessOrderEntity.getOutPatientId());
        comfirmPayNewReqMsg.setAccdate(simpleDateFormat.format(opBusinessOrderEntity.getPayTime()));
        comfirmPayNewReq.setRespmsg(comfirmPayNewReqMsg);
        // The outpatient id is used as both the request id and the flow number, while the caller's
        // flow number goes into prescriptionNos.
        comfirmPayNewReq.setId(queryPayStatusReqVo.getOutPatientId());
        comfirmPayNewReq.setAmount(opBusinessOrderEntity.getMoney().toString());
        comfirmPayNewReq.setPaychannel(opBusinessOrderEntity.getChannelCode());
        comfirmPayNewReq.setFlowNo(queryPayStatusReqVo.getOutPatientId());
        comfirmPayNewReq.setPrescriptionNos(queryPayStatusReqVo.getFlowNo());

        gatewayRequest.setBody(comfirmPayNewReq);
        // Channel comes from the caller's pay channel, whereas paychannel inside the body comes
        // from the order's channel code.
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(queryPayStatusReqVo.getPayChannel()));
        gatewayRequest.setChannel(queryPayStatusReqVo.getPayChannel());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        // The keyword "comfirmPayNew" names the HIS operation the gateway should call.
        gatewayRequest.setKeyWord("comfirmPayNew");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayRequest;
    }


    /**
     * 门诊退款
     *
     * @param opBusinessOrderEntity
     * @param opRechargePaymentOrderEntity
     * @return
     */
    private BaseResponse<String> outpatientRefund(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity) {
        //根据订单来源 获取对应配置信息
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        // Same flow as outpatientRefundNew, but always for the full deal money.
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        //构建退款请求参数
        RefundOrderVoReq refundOrderVoReq = new RefundOrderVoReq();
        refundOrderVoReq.setPayChannel(opRechargePaymentOrderEntity.getPaymentSeq());
        refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        // The outpatient id is the refund trade number, so repeating a full refund on one order
        // reuses the same number.
        refundOrderVoReq.setOutTradeNo(opRechargePaymentOrderEntity.getOutPatientId());
        refundOrderVoReq.setDealTradeNo(opRechargePaymentOrderEntity.getDealSeq());
        refundOrderVoReq.setTotalAmount(opBusinessOrderEntity.getMoney());
        // Refund amount is the whole deal money, while total is the order money.
        refundOrderVoReq.setRefundAmount(opRechargePaymentOrderEntity.getDealMoney());
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getOutpatientRefundNotifyUrl());
        Map<String, String> map = SignUtil.getKeyAndValue(refundOrderVoReq);
        // Signed over all fields before sign is set, using the merchant apply key.
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        refundOrderVoReq.setSign(sign);
        //发送请求
        log.info("RefundServiceImpl.refund->start，请求参数refundOrderVoReq为：{}", refundOrderVoReq);
        BaseResponse<String> baseResponse = refund(refundOrderVoReq);
        log.info("RefundServiceImpl.refund->请求退款返回信息：baseResponse:{}", baseResponse);
        if (baseResponse == null) {
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，返回参数baseResponse为空");
            return BaseResponse.error("发起退款失败");
        }
        // A code other than "1" is only logged; outPatientRefund then decides through isSuccess.
        if (!baseResponse.getCode().equals("1")) {
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，错误信息为：{}", baseResponse.getMsg());
        }

        return baseResponse;
    }


    /**
     * 构建门诊缴费参数
     *
     * @param opBusinessOrderEntity
     * @param outpatientPaymentReqVO
     * @return
     */
    private OutpatientPayReqVO buildOutpatientPayReqVO(OpBusinessOrderEntity opBusinessOrderEntity, OutpatientPaymentReqVO outpatientPaymentReqVO) {
        // Actual and total amounts are both the order money; the user's openId is passed as the
        // user sign.
        OutpatientPayReqVO outpatientPayReqVO = new OutpatientPayReqVO();
        outpatientPayReqVO.setMchCode(propertiesConstant.getMchCode());
        outpatientPayReqVO.setOutTradeNo(outpatientPaymentReqVO.getOutPatientId());
        outpatientPayReqVO.setPayChannel(outpatientPaymentReqVO.getPayChannel());
        outpatientPayReqVO.setPayType(outpatientPaymentReqVO.getPayType());
        outpatientPayReqVO.setProductInfo("门诊缴费");
        outpatientPayReqVO.setServiceCode(ServiceCodeEnum.OUTPATIENT.getValue());
        outpatientPayReqVO.setActuallyAmount(opBusinessOrderEntity.getMoney());
        outpatientPayReqVO.setTotalAmount(opBusinessOrderEntity.getMoney());
        outpatientPayReqVO.setUserSign(outpatientPaymentReqVO.getOpenId());
        outpatientPayReqVO.setNonceStr(SignUtil.getNonceStr());
        // Payment notifications go to the outpatient pay notify URL from properties.
        outpatientPayReqVO.setPayNotifyUrl(propertiesConstant.getOutpatientPayNotifyUrl());
        return outpatientPayReqVO;
    }

    /**
     * 构建门诊缴费业务订单信息
     *
     * @param outpatientPaymentReqVO
     * @param opBusinessOrderEntity
     * @return
     */
    private OpRechargePaymentOrderEntity buildOpRechargePaymentOrderEntity(OutpatientPaymentReqVO outpatientPaymentReqVO,
                                                                           OpBusinessOrderEntity opBusinessOrderEntity) {
        // Create and update times share one Date so they are equal on insert.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = new OpRechargePaymentOrderEntity();
        Date date = new Date();
        opRechargePaymentOrderEntity.setCreateTime(date);
        opRechargePaymentOrderEntity.setUpdateTime(date);
        opRechargePaymentOrderEntity.setRemark("待支付");
        opRechargePaymentOrderEntity.setOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        // Marks the row as a payment rather than a refund, which is the type the refund methods
        // look up.
        opRechargePaymentOrderEntity.setOrderType(OrderTypeEnum.PAYMENT_ORDER.getValue().byteValue());
        opRechargePaymentOrderEntity.setDealMoney(opBusinessOrderEntity.getMoney());
        opRechargePaymentOrderEntity.setBizSysSeq(ServiceCodeEnum.OUTPATIENT.getValue());
        opRechargePaymentOrderEntity.setPayStatus(TO_BE_PAID);
        opRechargePaymentOrderEntity.setMerchantSeq(propertiesConstant.getMchCode());
        // Pay channel is stored as paymentSeq, later compared with WECHAT and ALIPAY for the
        // channel label.
        opRechargePaymentOrderEntity.setPaymentSeq(outpatientPaymentReqVO.getPayChannel());
        opRechargePaymentOrderEntity.setUserId(outpatientPaymentReqVO.getUserId());
        opRechargePaymentOrderEntity.setPaymentTime(new Date());
        return opRechargePaymentOrderEntity;
    }

    /**
     * 支付中心创建支付订单
     *
     * @param outpatientPayReqVO
     * @param opBusinessOrderEntity
     * @return
     */
    private BaseResponse<String> payCreateOrder(OutpatientPayReqVO outpatientPayReqVO, OpBusinessOrderEntity opBusinessOrderEntity) {
        // Any exception inside is logged and becomes a generic failure response, so this method
        // does not throw.
        BaseResponse<String> baseResponse = new BaseResponse<>();
        try {
            log.info("缴费支付入参：" + JSON.toJSONString(outpatientPayReqVO));
            ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
            if (null == serviceMerchantConfigEntity) {
                return BaseResponse.error("业务配置信息为空，支付失败");
            }
            PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
            payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
            payRequestVoReq.setOutTradeNo(outpatientPayReqVO.getOutTradeNo());
            payRequestVoReq.setPayChannel(outpatientPayReqVO.getPayChannel());
            payRequestVoReq.setPayType(outpatientPayReqVO.getPayType());
            payRequestVoReq.setProductInfo("门诊缴费");
            payRequestVoReq.setServiceCode(ServiceCodeEnum.OUTPATIENT.getValue());
            // The actual amount is taken from the total amount of the input.
            payRequestVoReq.setActuallyAmount(outpatientPayReqVO.getTotalAmount());
            payRequestVoReq.setTotalAmount(outpatientPayReqVO.getTotalAmount());
            payRequestVoReq.setUserSign(outpatientPayReqVO.getUserSign());
            payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
            payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            payRequestVoReq.setPayNotifyUrl(propertiesConstant.getOutpatientPayNotifyUrl());
            // Signature is built from the request fields before sign is set, using the merchant
            // apply key.
            Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);

            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());


            payRequestVoReq.setSign(sign);
            baseResponse = payUtil.payCreateOrder(payRequestVoReq);
            log.info("缴费支付出参：" + JSON.toJSONString(baseResponse));
            log.info("OutpatientPaymentServiceImpl.payCreateOrder->发起支付返回参数baseResponse: " + baseResponse);
            // Caches the payment-centre response for 1800 seconds under trade number plus "_pay";
            // NX keeps the first value if the key already exists.
            jedisCluster.set(outpatientPayReqVO.getOutTradeNo() + "_pay", JSON.toJSONString(baseResponse), "NX", "EX", 30 * 60L);
            log.error("OutPatientId->{}", opBusinessOrderEntity.getOutPatientId());


        } catch (Exception e) {
            log.error("OutpatientPaymentServiceImpl.payCreateOrder门诊缴费发起失败,失败信息为：" + e);
            return BaseResponse.error("门诊缴费发起失败");
        }
        return baseResponse;
    }

    /**
     * 获取门诊缴费成功信息
     *
     * @param outPatientId
     * @return
     * @throws OutpatientPaymentException
     */
    @Override
    public PaySuccessInfoRespVO getPaySuccessInfo(String outPatientId) throws OutpatientPaymentException {

        // All three lookups use only the outpatient id; any one missing throws an exception with
        // no message.
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outPatientId);
        if (null == opBusinessOrderEntity || null == opRechargePaymentOrderEntity || CollectionUtils.isEmpty(opBusinessOrderDetailList)) {
            throw new OutpatientPaymentException();
        }
        return buildPaySuccessInfoRespVO(opBusinessOrderEntity, opRechargePaymentOrderEntity, opBusinessOrderDetailList);

    }

    /**
     * 构建缴费支付成功结果集
     *
     * @param opBusinessOrderEntity
     * @param opRechargePaymentOrderEntity
     * @return
     */
    private PaySuccessInfoRespVO buildPaySuccessInfoRespVO(OpBusinessOrderEntity opBusinessOrderEntity,
                                                           OpRechargePaymentOrderEntity opRechargePaymentOrderEntity,
                                                           List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList) {

        // Deal money from the payment row is shown as the paid amount.
        PaySuccessInfoRespVO paySuccessInfoRespVO = new PaySuccessInfoRespVO();
        paySuccessInfoRespVO.setDeptName(opBusinessOrderEntity.getDeptName());
        paySuccessInfoRespVO.setDocName(opBusinessOrderEntity.getDocName());
        paySuccessInfoRespVO.setAdmDate(opBusinessOrderEntity.getAdmTime());
        paySuccessInfoRespVO.setAmount(opRechargePaymentOrderEntity.getDealMoney().toString());
        paySuccessInfoRespVO.setOutPatientId(opRechargePaymentOrderEntity.getOutPatientId());
        paySuccessInfoRespVO.setPaymentSeq(opRechargePaymentOrderEntity.getPaymentSeq());
        // TreeSet removes duplicate item types and sorts them: "B", "A", "A" give entries for "A"
        // then "B".
        TreeSet<String> itemType = new TreeSet<>();
        for (OpBusinessOrderDetailEntity opBusinessOrderDetail : opBusinessOrderDetailList) {
            if (!StringUtils.isEmpty(opBusinessOrderDetail.getItemType())) {
                itemType.add(opBusinessOrderDetail.getItemType());
            }
        }
        if (!CollectionUtils.isEmpty(itemType)) {
            List<ItemTypeVo> list = new ArrayList<>();
            for (String key : itemType) {
                ItemTypeVo itemTypeVo = new ItemTypeVo();
                // Only MEDICAL_PAY and DIAGNOSIS_PAY values get a label; any other type still adds
                // an entry with no label.
                if (ItemTypeEnum.MEDICAL_PAY.getValue().equals(key)) {
                    itemTypeVo.setPayItem(ItemTypeEnum.MEDICAL_PAY.getDisplay());
                }
                if (ItemTypeEnum.DIAGNOSIS_PAY.getValue().equals(key)) {
                    itemTypeVo.setPayItem(ItemTypeEnum.DIAGNOSIS_PAY.getDisplay());
                }
                list.add(itemTypeVo);
            }
            paySuccessInfoRespVO.setItemType(list);
        }
        //设置渠道
        if (opRechargePaymentOrderEntity.getPaymentSeq() != null && WECHAT.equals(opRechargePaymentOrderEntity.getPaymentSeq())) {
            paySuccessInfoRespVO.setPaymentSeqName("微信支付");
        } else if (opRechargePaymentOrderEntity.getPaymentSeq() != null && ALIPAY.equals(opRechargePaymentOrderEntity.getPaymentSeq())) {
            paySuccessInfoRespVO.setPaymentSeqName("支付宝支付");
        }

        return paySuccessInfoRespVO;
    }

    /**
     * 查询门诊缴费记录
     *
     * @param outpatientPaymentOrderReqVO
     * @return
     * @throws OutpatientPaymentException
     */
    @Override
    public List<OutpatientPaymentOrderRespVO> getOutpatientPaymentOrder(OutpatientPaymentOrderReqVO outpatientPaymentOrderReqVO) throws OutpatientPaymentException {
        // Looks up orders by user id and card number through an example entity; no match gives an
        // empty list.
        List<OutpatientPaymentOrderRespVO> outpatientPaymentOrderRespVOList = new ArrayList<>();
        OpBusinessOrderEntity opBusinessOrderEntity = new OpBusinessOrderEntity();
        opBusinessOrderEntity.setUserId(outpatientPaymentOrderReqVO.getUserId());
        opBusinessOrderEntity.setCardNo(outpatientPaymentOrderReqVO.getCardNo());
        List<OpBusinessOrderEntity> opBusinessOrderEntities = opBusinessOrderEntityMapper.selectByCardNoAndUserId(opBusinessOrderEntity);

        if (null == opBusinessOrderEntities || opBusinessOrderEntities.isEmpty()) {
            return outpatientPaymentOrderRespVOList;
        }

        for (OpBusinessOrderEntity opBusinessOrder : opBusinessOrderEntities) {
            OutpatientPaymentOrderRespVO outpatientPaymentOrderRespVO = new OutpatientPaymentOrderRespVO();
            // Creation time is sent as epoch milliseconds and the numeric status as a string.
            outpatientPaymentOrderRespVO.setCreateTime(opBusinessOrder.getCreateTime().getTime());
            outpatientPaymentOrderRespVO.setDeptName(opBusinessOrder.getDeptName());
            outpatientPaymentOrderRespVO.setDocName(opBusinessOrder.getDocName());
            outpatientPaymentOrderRespVO.setOutPatientId(opBusinessOrder.getOutPatientId());
            outpatientPaymentOrderRespVO.setPayStatus(opBusinessOrder.getStatus().toString());
            outpatientPaymentOrderRespVO.setAdmDate(opBusinessOrder.getAdmTime());
            outpatientPaymentOrderRespVO.setAmount(opBusinessOrder.getMoney());
            outpatientPaymentOrderRespVOList.add(outpatientPaymentOrderRespVO);
        }
        // Sorted newest first by those milliseconds.
        outpatientPaymentOrderRespVOList.sort(Comparator.comparing(OutpatientPaymentOrderRespVO::getCreateTime).reversed());
        return outpatientPaymentOrderRespVOList;
    }


    /**
     * 保存退款订单（门诊缴费）
     *
     * @param opRechargePaymentOrderEntity
     */
    private void saveOpRechargePaymentOrder(OpRechargePaymentOrderEntity opRechargePaymentOrderEntity) {
        // Builds the refund row from the paid row, copying deal sequence, money, merchant, channel
        // and user, with a fresh create and update time.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntityNew = new OpRechargePaymentOrderEntity();
        opRechargePaymentOrderEntityNew.setRemark("门诊缴费，管理端发起退款");
        opRechargePaymentOrderEntityNew.setOutPatientId(opRechargePaymentOrderEntity.getOutPatientId());
        opRechargePaymentOrderEntityNew.setDealSeq(opRechargePaymentOrderEntity.getDealSeq());
        // Order type and pay status are stored as bytes cast from the enum values.
        opRechargePaymentOrderEntityNew.setOrderType((byte) OrderTypeEnum.REFUND_ORDER.getValue().intValue());
        Date now = new Date();
        opRechargePaymentOrderEntityNew.setCreateTime(now);
        opRechargePaymentOrderEntityNew.setUpdateTime(now);
        opRechargePaymentOrderEntityNew.setDealMoney(opRechargePaymentOrderEntity.getDealMoney());
        opRechargePaymentOrderEntityNew.setBizSysSeq(opRechargePaymentOrderEntity.getBizSysSeq());
        opRechargePaymentOrderEntityNew.setPayStatus((byte) PayStatusEnum.WAIT_PAY_OR_REFUND.getValue().intValue());
        opRechargePaymentOrderEntityNew.setMerchantSeq(opRechargePaymentOrderEntity.getMerchantSeq());
        opRechargePaymentOrderEntityNew.setMerchantId(opRechargePaymentOrderEntity.getMerchantId());
        opRechargePaymentOrderEntityNew.setPaymentSeq(opRechargePaymentOrderEntity.getPaymentSeq());
        opRechargePaymentOrderEntityNew.setUserId(opRechargePaymentOrderEntity.getUserId());
        opRechargePaymentOrderEntityMapper.insertSelective(opRechargePaymentOrderEntityNew);
    }

    /**
     * 请求支付工具 发起退款
     *
     * @param refundOrderVoReq
     * @return
     */
    private BaseResponse<String> refund(RefundOrderVoReq refundOrderVoReq) {
        // Posts the request as JSON to the refund URL and maps the reply onto BaseResponse.
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(refundOrderVoReq));
            JSONObject jsonObject = JSONObject.parseObject(body);
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(jsonObject, BaseResponse.class);
            if (null != baseResponse) {
                return baseResponse;
            }

        } catch (Exception e) {
            // Network or parse errors become an error response, so this method never returns null.
            log.error("RefundServiceImpl.refund->调用退款接口失败，失败信息为：{}", e.getMessage());
            return BaseResponse.error("调用失败");
        }
        return BaseResponse.error("调用失败");
    }

    /**
     * 导诊信息，格式为 "项^^说明||项^^说明"
     */
    private List<GuidedInfoResVO> getGuidedInfo(String outPatientId) {
        // No guide row gives an empty list.
        OpGuideEntity opGuideEntity = opGuideEntityMapper.selectByOutPatientId(outPatientId);
        if (null == opGuideEntity) {
            return new ArrayList<>();
        }
        String guideInfo = opGuideEntity.getGuideInfo();
        // Entries are split on "||" and item from description on "^^", escaped because | and ^ are
        // regex symbols.
        String[] split = guideInfo.split("\\|\\|");
        List<GuidedInfoResVO> guidedInfoList = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            String[] split1 = split[i].split("\\^\\^");
            System.out.println(split1.length);
            GuidedInfoResVO guidedInfoResVO = new GuidedInfoResVO();
            guidedInfoResVO.setGuidedItem(split1[0]);
            // A part with no "^^" gets an empty description: "A^^go left||B" yields (A, go left)
            // and (B, empty); text after a second "^^" is dropped.
            guidedInfoResVO.setGuidedDesc(split1.length > 1 ? split1[1] : "");
            guidedInfoList.add(guidedInfoResVO);
        }
        return guidedInfoList;
    }


}
