/*
 * Runs outpatient fee payment against a hospital information system (HIS) gateway, local order
 * tables and an HTTP payment service. getAdmission lists the visits that can be paid. getPayItem
 * fetches the fee groups for one visit, rounds their amounts to two places and caches a snapshot
 * in Redis for two hours under a new snowflake id, outPatientId. outpatientPayment reads that
 * snapshot back by the same id. It writes the business order and its detail rows if they are
 * missing, asks HIS to pre-settle, posts the order to the payment service, and cancels the
 * pre-settlement if that post reports failure. The read methods rebuild views from the rows keyed
 * by outPatientId, or from HIS paid-record queries when no id is given. Each HIS call sends a
 * GatewayRequest with a keyword, channel, organ code and a fresh snowflake transaction id, and
 * treats any response code other than "1" as a failure.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.api.AppointApi;
import com.tormeria.his.api.MedicalCardApi;
import com.tormeria.his.api.OutpatientPaymentApi;
import com.tormeria.his.pojo.vo.appoint.AppointOrderStatusReq;
import com.tormeria.his.pojo.vo.appoint.AppointOrderStatusRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.card.QueryCardInfoReqVO;
import com.tormeria.his.pojo.vo.card.QueryCardInfoResVO;
import com.tormeria.his.pojo.vo.outpatient.GetAdmissionReq;
import com.tormeria.his.pojo.vo.outpatient.GetAdmissionRes;
import com.tormeria.his.pojo.vo.outpatient.GetPayRecordDetailItemsRes;
import com.tormeria.his.pojo.vo.outpatient.GetPayRecordDetailReq;
import com.tormeria.his.pojo.vo.outpatient.GetPayRecordDetailRes;
import com.tormeria.his.pojo.vo.outpatient.GetPayRecordsReq;
import com.tormeria.his.pojo.vo.outpatient.GetPayRecordsRes;
import com.tormeria.his.pojo.vo.outpatient.PayItemReq;
import com.tormeria.his.pojo.vo.outpatient.PayItemRes;
import com.tormeria.his.pojo.vo.outpatient.PrePayReq;
import com.tormeria.his.pojo.vo.outpatient.PrePayRes;
import com.tormeria.his.pojo.vo.outpatient.datas.PayItemResDatas;
import com.tormeria.his.pojo.vo.outpatient.items.GetAdmissionItems;
import com.tormeria.his.pojo.vo.outpatient.items.PayItemResItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.HISPayChannelEnum;
import com.tormeria.wisdommedical.common.enums.PayChannelEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.common.enums.medical.AdmStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.OrderTypeEnum;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.model.OpBusinessOrderDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.pojo.dto.PayItemDatasDTO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetAdmissionRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetPayInfoRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetPayItemRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ItemTypeVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderDetailRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PayItemResVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PaySuccessInfoRespVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.CreateOutpatientPaymentReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetPayItemReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPayReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentReqVO;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

import redis.clients.jedis.JedisCluster;

/**
 * <p>
 * 门诊缴费
 * </p>
 *
 */
@Service
public class OutpatientPaymentServiceImpl implements OutpatientPaymentService {
    private static final Logger log = LoggerFactory.getLogger(OutpatientPaymentServiceImpl.class);

    /**
     * Redis lifetime in seconds of the getPayItem snapshot: 2 * 60 * 60 = 7200. Once it lapses,
     * outpatientPayment finds no snapshot and asks the user to fetch the items again.
     */
    public static final int TWO_HOURS = 2 * 60 * 60;

    /**
     * Values stored in the business order's admType. buildOpBusinessOrderEntity maps HIS type "E"
     * to 2 and every other value to 1.
     */
    public static final byte OUTPATIENT_DEPARTMENT = 1;
    public static final byte EMERGENCY_TREATMENT = 2;

    /**
     * Pay-status byte codes; buildOpRechargePaymentOrderEntity writes TO_BE_PAID (0) as the
     * initial status of a payment-request row.
     */
    public static final byte TO_BE_PAID = 0;
    public static final byte PAID = 1;


    /**
     * Compared with the stored paymentSeq, which holds the client's payChannel string, to pick the
     * display name on the success page.
     */
    public static final String WECHAT = "WECHAT";
    public static final String ALIPAY = "ALIPAY";


    /**
     * Supplies the outPatientId for each getPayItem call and the transactionId of every gateway
     * request.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * Holds the JSON snapshot written by getPayItem, keyed by the bare outPatientId string with no
     * prefix.
     */
    @Autowired
    private JedisCluster jedisCluster;

    /**
     * HIS gateway for admissions, fee items, pre-settlement, its cancellation and paid records.
     */
    @Autowired
    private OutpatientPaymentApi outpatientPaymentApi;

    /**
     * HIS card gateway, used only by getCardInfo.
     */
    @Autowired
    private MedicalCardApi cardApi;

    /**
     * HIS gateway whose orderStatusQuery answers outPatHisOrderStatusQuery.
     */
    @Autowired
    private AppointApi appointApi;

    /**
     * Business order table; the outPatientId column is the lookup key in every read path.
     */
    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    /**
     * One detail row per fee item of an order, tied to the order by outPatientId.
     */
    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;

    /**
     * Payment-request rows, at most one per outPatientId because outpatientPayment inserts only
     * when none exists.
     */
    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    @Autowired
    private TaskExecutor taskExecutor;

    /**
     * Source of the organ code sent to HIS, the merchant code and the payment-service URL.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Card-detail lookup behind getCardDetail.
     */
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    @Autowired
    private PayUtil payUtil;

    @Autowired
    private RabbitTemplate rabbitTemplate;


    @Override
    public List<GetAdmissionRespVO> getAdmission(GetAdmissionReqVO getAdmissionReqVO) throws OutpatientPaymentException {

        //组装请求his的门诊缴费查询参数
        GatewayRequest<GetAdmissionReq> gatewayRequest = buildGetAdmissionGatewayReq(getAdmissionReqVO);
        // The request is logged through its toString, not as JSON.
        log.info("OutpatientPaymentServiceImpl.getAdmission->查询待缴费门诊列表,请求his参数 gatewayRequest:{}", gatewayRequest);

        //请求his，查询待缴费门诊
        List<GetAdmissionItems> getAdmissionItemsList = getAdmission(gatewayRequest);

        // The caller's cardId is copied onto every row, because the HIS items do not carry it.
        return buildOutpatientPaymentRespVOList(getAdmissionItemsList, getAdmissionReqVO.getCardId());
    }

    /**
     * 查询待缴费门诊列表
     */
    private List<GetAdmissionItems> getAdmission(GatewayRequest<GetAdmissionReq> gatewayRequest) throws OutpatientPaymentException {
        // Checks run in order: null response, code not "1", null data, then an empty item list.
        // Each one throws, so callers never receive null or an empty list from here. A HIS failure
        // message is used as the exception text when there is one.
        GatewayResponse<GetAdmissionRes> gatewayResponse = outpatientPaymentApi.getAdmission(gatewayRequest);
        log.info("查询待缴费门诊列表:" + JSON.toJSONString(gatewayResponse));
        //空校验
        if (null == gatewayResponse) {
            log.error("查询待缴费门诊列表 OutpatientPaymentServiceImpl.getAdmission -> his请求无响应");
            throw new OutpatientPaymentException("his请求无响应");
        }

        // "1" is the gateway's success code. Any other value, including null, is a failure.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("查询待缴费门诊列表 OutpatientPaymentServiceImpl.getAdmission -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new OutpatientPaymentException(gatewayResponse.getMsg());
        }

        if (null == gatewayResponse.getData()) {
            log.error("查询待缴费门诊列表 OutpatientPaymentServiceImpl.getAdmission -> his响应实体异常");
            throw new OutpatientPaymentException(gatewayResponse.getMsg());
        }

        GetAdmissionRes getAdmissionRes = gatewayResponse.getData();

        // Having no unpaid visits is reported as an exception, not as an empty result.
        if (null == getAdmissionRes.getItems() || getAdmissionRes.getItems().isEmpty()) {
            log.error("查询待缴费门诊列表 OutpatientPaymentServiceImpl.getAdmission -> his暂无待缴费门诊信息");
            throw new OutpatientPaymentException("暂无待缴费门诊信息");
        }


        return getAdmissionRes.getItems();
    }

    private List<GetAdmissionRespVO> buildOutpatientPaymentRespVOList(List<GetAdmissionItems> getAdmissionItemsList, String cardId) {
        // Defensive guard; the HIS helper above already throws on an empty list.
        if (CollectionUtils.isEmpty(getAdmissionItemsList)) {
            return new ArrayList<>();
        }
        // Keeps only items whose admStatus, parsed with Integer.valueOf, equals BEING_ADM. A null
        // or non-numeric status throws NumberFormatException and fails the whole call. Calling
        // intValue on both sides compares values, not Integer identity.
        List<GetAdmissionRespVO> listOutpatientPaymentRespVOs = getAdmissionItemsList.stream()
                .filter(getAdmissionItems -> AdmStatusEnum.BEING_ADM.getValue().intValue() == Integer.valueOf(getAdmissionItems.getAdmStatus()).intValue())
                .map(getAdmissionItems -> {
                    GetAdmissionRespVO getAdmissionRespVO = new GetAdmissionRespVO();
                    // copyProperties fills every same-named property. cardId and payStatus are set
                    // after it, so they win over any copied value.
                    BeanUtils.copyProperties(getAdmissionItems, getAdmissionRespVO);
                    getAdmissionRespVO.setCardId(cardId);
                    // "0" marks every listed visit as unpaid; only visits that HIS still reports
                    // are listed.
                    getAdmissionRespVO.setPayStatus("0");
                    return getAdmissionRespVO;
                }).collect(Collectors.toList());

        return listOutpatientPaymentRespVOs;
    }

    /**
     * 组装获取待缴费门诊请求参数
     */
    private GatewayRequest<GetAdmissionReq> buildGetAdmissionGatewayReq(GetAdmissionReqVO getAdmissionReqVO) throws OutpatientPaymentException {

        // When either date bound is missing or empty, both are replaced. The end becomes today in
        // ISO form (LocalDate.toString gives yyyy-MM-dd) and the start becomes two days before
        // now. For a request on day D the range is D-2 to D. A lone supplied bound is discarded.
        GetAdmissionReq getAdmissionReq = new GetAdmissionReq();
        //未传入查询日期时，默认查询近两天
        if (null == getAdmissionReqVO.getBgDate() || "".equals(getAdmissionReqVO.getBgDate())
                || null == getAdmissionReqVO.getEdDate() || "".equals(getAdmissionReqVO.getEdDate())) {
            getAdmissionReq.setEdDate(LocalDate.now().toString());
            getAdmissionReq.setBgDate(DateUtils.dateToSimpleString(DateUtils.getDateBefore(new Date(), 2)));
        } else {
            getAdmissionReq.setBgDate(getAdmissionReqVO.getBgDate());
            getAdmissionReq.setEdDate(getAdmissionReqVO.getEdDate());
        }

        // The card number goes to HIS; the card id is only echoed back on the result rows.
        getAdmissionReq.setCardNo(getAdmissionReqVO.getCardNo());


        // Raw GatewayRequest, so the typed body setter accepts GetAdmissionReq without generics.
        GatewayRequest gatewayRequest = new GatewayRequest();
        // The keyword selects the HIS operation behind the gateway.
        gatewayRequest.setKeyWord("getAdmission");
        // The channel name is the ChannelEnum display text for the caller's code; the code itself
        // goes in channel.
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(getAdmissionReqVO.getChannelCode()));
        gatewayRequest.setChannel(getAdmissionReqVO.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(getAdmissionReq);
        // A fresh snowflake id per request lets each HIS call be traced separately.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayRequest;
    }

    @Override
    public GetPayItemRespVO getPayItem(GetPayItemReqVO getPayItemReqVO) throws OutpatientPaymentException {

        // Filled in two steps: the ids here, then the patient, item and total fields in
        // buildPayItemDatasRespVO.
        GetPayItemRespVO getPayItemRespVO = new GetPayItemRespVO();

        // Order matters: the HIS items are fetched first and throw when empty, so no card lookup
        // or id is wasted on a visit with nothing to pay.
        GatewayRequest<PayItemReq> gatewayRequest = buildPayItemGatewayReq(getPayItemReqVO);
        log.info("OutpatientPaymentServiceImpl.getPayItem->获取门诊收费项目,请求his参数 gatewayRequest:{}", gatewayRequest);

        List<PayItemResDatas> payItemResDatasList = payItem(gatewayRequest);
        log.info("OutpatientPaymentServiceImpl.getPayItem->获取门诊收费项目,请求his出数 payItemResDatasList:{}", payItemResDatasList);
        //查询就诊卡信息
        CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardDetail(getPayItemReqVO.getCardId());

        //生成同一笔门诊缴费订单id
        String outPatientId = String.valueOf(snowflakeIdWorker.nextId());
        // The outPatientId returned to the client is the Redis key that outpatientPayment reads
        // later. A second getPayItem call for the same visit makes a new id and a separate
        // snapshot instead of overwriting the first.
        getPayItemRespVO.setAdmId(getPayItemReqVO.getAdmId());
        getPayItemRespVO.setOutPatientId(outPatientId);
        //组装返回数据
        buildPayItemDatasRespVO(getPayItemReqVO, getPayItemRespVO, payItemResDatasList, cardDetailsInfoRespVO);


        //存在redis数据信息
        PayItemDatasDTO payItemDatasDTO = buildPayItemDatasDTOForRedis(outPatientId, getPayItemReqVO, payItemResDatasList, cardDetailsInfoRespVO);
        // The snapshot is built from the same HIS list as the response. Its rounding is recomputed
        // to identical values, so the total shown to the user equals the total later charged.
        String payItemDatasDTOStr = JSON.toJSONString(payItemDatasDTO);
        // set and expire are separate calls; together they give the key its 7200-second life.
        jedisCluster.set(outPatientId, payItemDatasDTOStr);
        jedisCluster.expire(outPatientId, TWO_HOURS);


        return getPayItemRespVO;
    }


    /**
     * 获取门诊缴费项目
     */
    private List<PayItemResDatas> payItem(GatewayRequest<PayItemReq> gatewayRequest) throws OutpatientPaymentException {
        // Same checks as the admission query: null response, code not "1", null data and empty
        // datas all throw. A visit with no fee groups therefore ends the flow here.
        GatewayResponse<PayItemRes> gatewayResponse = outpatientPaymentApi.payItem(gatewayRequest);

        //空校验
        if (null == gatewayResponse) {
            log.error("获取门诊收费项目 payItem -> his请求无响应");
            throw new OutpatientPaymentException("his请求无响应");
        }

        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("获取门诊收费项目 payItem -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new OutpatientPaymentException(gatewayResponse.getMsg());
        }

        if (null == gatewayResponse.getData()) {
            log.error("获取门诊收费项目 payItem -> his响应实体异常");
            throw new OutpatientPaymentException(gatewayResponse.getMsg());
        }

        PayItemRes payItemRes = gatewayResponse.getData();

        // Every fee group later needs an orderNo, and the first group's orderNo becomes the
        // receipt id, so a non-empty list is required downstream.
        if (null == payItemRes.getDatas() || payItemRes.getDatas().isEmpty()) {
            log.error("获取门诊收费项目 payItem -> his暂无门诊收费项目信息");
            throw new OutpatientPaymentException("暂无门诊收费项目信息");
        }

        return payItemRes.getDatas();
    }

    /**
     * 构建返回数据
     */
    private void buildPayItemDatasRespVO(GetPayItemReqVO getPayItemReqVO,
                                         GetPayItemRespVO getPayItemRespVO,
                                         List<PayItemResDatas> payItemResDatasList,
                                         CardDetailsInfoRespVO cardDetailsInfoRespVO) {
        //设置基本信息
        getPayItemRespVO.setName(cardDetailsInfoRespVO.getPatientName());
        // Gender is turned into text with toString, and buildOpBusinessOrderEntity later parses it
        // back with Integer.parseInt. Age is derived from the ID-card number and joined with "" to
        // make a string.
        getPayItemRespVO.setSex(cardDetailsInfoRespVO.getGender().toString());
        getPayItemRespVO.setAge(IdCardUtil.getAgeByIdCard(cardDetailsInfoRespVO.getCredNo()) + "");
        getPayItemRespVO.setCardTypeName(cardDetailsInfoRespVO.getCardTypeName());

        // Building the list also rounds the price and sum of each HIS item object in place.
        // Rounding is idempotent, so the second pass for the Redis snapshot yields the same
        // strings.
        List<PayItemResVo> payItemResVos = buildPayItemResVoList(payItemResDatasList, getPayItemReqVO.getAdmId());

        BigDecimal amount = BigDecimal.ZERO;

        //累积求和
        for (PayItemResVo payItemResVo : payItemResVos) {
            // The total adds group amounts that were already rounded to two places. Two groups of
            // 1.005 each give 1.01 + 1.01 = 2.02, not the 2.01 that rounding their raw sum would
            // give.
            amount = amount.add(new BigDecimal(payItemResVo.getAmount()));
        }

        // BigDecimal.toString of a sum of two-place values keeps two places, e.g. "2.02".
        getPayItemRespVO.setAmount(amount.toString());

        getPayItemRespVO.setPayItemResVoList(payItemResVos);

        //设置请求参数
        getPayItemRespVO.setCardNo(getPayItemReqVO.getCardNo());

        //接口组装数据
        getPayItemRespVO.setDeptName(getPayItemReqVO.getDeptName());
        getPayItemRespVO.setDocName(getPayItemReqVO.getDocName());
        getPayItemRespVO.setAdmId(getPayItemReqVO.getAdmId());

    }

    private List<PayItemResVo> buildPayItemResVoList(List<PayItemResDatas> payItemResDatasList, String admId) {
        // One PayItemResVo per HIS data group, in HIS order.
        List<PayItemResVo> payItemResList = new ArrayList<>();
        payItemResDatasList.forEach(payItemResDatas -> {
            // Only the type name, amount, orderNo and items are copied; other group fields are
            // dropped.
            PayItemResVo payItemResVo = new PayItemResVo();
            //设置收费项目分类名称
            payItemResVo.setItemTypeName(payItemResDatas.getItemTypeName());

            //金额特殊处理
            BigDecimal amount = new BigDecimal(payItemResDatas.getAmount());
            // HALF_UP to two places: "12.345" becomes "12.35" and "3" becomes "3.00". A null
            // amount throws NullPointerException and a non-numeric one throws
            // NumberFormatException, which aborts the whole request.
            payItemResVo.setAmount(amount.setScale(2, BigDecimal.ROUND_HALF_UP).toString());


            // Each group keeps its own HIS order number; only the first group's number is used
            // later, as the receipt id.
            payItemResVo.setOrderNo(payItemResDatas.getOrderNo());
            // The items list is shared with the HIS response object, not copied, so the rewrites
            // below change that object too.
            payItemResVo.setItems(payItemResDatas.getItems());

            //特殊处理切换保留两位小数
            payItemResVo.getItems().forEach(payItemResItems -> {
                String sum_str = payItemResItems.getSum();
                BigDecimal sum = new BigDecimal(sum_str);
                payItemResItems.setSum(sum.setScale(2, BigDecimal.ROUND_HALF_UP).toString());

                String price_str = payItemResItems.getPrice();
                BigDecimal price = new BigDecimal(price_str);
                payItemResItems.setPrice(price.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            });
            payItemResList.add(payItemResVo);
        });
        return payItemResList;
    }

    /**
     * 构建要放入redis的数据信息
     */
    private PayItemDatasDTO buildPayItemDatasDTOForRedis(String outPatientId,
                                                         GetPayItemReqVO getPayItemReqVO,
                                                         List<PayItemResDatas> payItemResDatasList,
                                                         CardDetailsInfoRespVO cardDetailsInfoRespVO) {

        // Holds everything outpatientPayment needs to write orders without another HIS or card
        // call: visit, doctor, patient identity, card and the priced items.
        PayItemDatasDTO payItemDatasDTO = new PayItemDatasDTO();
        payItemDatasDTO.setOutPatientId(outPatientId);
        payItemDatasDTO.setUserId(getPayItemReqVO.getUserId());
        payItemDatasDTO.setCardNo(getPayItemReqVO.getCardNo());
        payItemDatasDTO.setCardId(getPayItemReqVO.getCardId());
        // patientId and the organ patient number come from the card service, not from the request.
        payItemDatasDTO.setPatientId(cardDetailsInfoRespVO.getPatientId());
        payItemDatasDTO.setAdmDate(getPayItemReqVO.getAdmDate());
        payItemDatasDTO.setAdmType(getPayItemReqVO.getAdmType());
        payItemDatasDTO.setPatientOrganId(cardDetailsInfoRespVO.getOrganPmi());
        // The ID-card number is stored with the order and also drives the age in the next lines.
        payItemDatasDTO.setIdCard(cardDetailsInfoRespVO.getCredNo());
        payItemDatasDTO.setName(cardDetailsInfoRespVO.getPatientName());
        payItemDatasDTO.setAge(IdCardUtil.getAgeByIdCard(cardDetailsInfoRespVO.getCredNo()) + "");
        payItemDatasDTO.setSex(cardDetailsInfoRespVO.getGender().toString());
        payItemDatasDTO.setAdmId(getPayItemReqVO.getAdmId());
        payItemDatasDTO.setDeptName(getPayItemReqVO.getDeptName());
        payItemDatasDTO.setDeptCode(getPayItemReqVO.getDeptCode());
        payItemDatasDTO.setDocName(getPayItemReqVO.getDocName());
        payItemDatasDTO.setDocCode(getPayItemReqVO.getDocCode());

        // Recomputed from the same HIS objects that were already rounded in place; the values
        // equal those sent to the client.
        List<PayItemResVo> payItemResVos = buildPayItemResVoList(payItemResDatasList, getPayItemReqVO.getAdmId());

        BigDecimal amount = BigDecimal.ZERO;

        //累积求和
        for (PayItemResVo payItemResVo : payItemResVos) {
            // Summed the same way as the client-facing total, so the stored amount string equals
            // the displayed one.
            amount = amount.add(new BigDecimal(payItemResVo.getAmount()));
        }

        payItemDatasDTO.setAmount(amount.toString());
        payItemDatasDTO.setPayItemResVoList(payItemResVos);


        return payItemDatasDTO;

    }

    /**
     * 查询就诊卡信息
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId) throws OutpatientPaymentException {
        // The channel code is fixed to "app" whatever channel the caller used.
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
        log.info("获取就诊卡信息入参：" + JSON.toJSONString(cardDetailsInfoReqVO));
        // Callers treat a null result differently: getOutpatientPaymentOrder throws a clear error,
        // the HIS branch of the detail query skips card fields, and getPayItem reads fields from
        // it directly.
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);

        return respVO;
    }


    /**
     * 组装获取门诊缴费项目请求参数
     */
    private GatewayRequest<PayItemReq> buildPayItemGatewayReq(GetPayItemReqVO getPayItemReqVO) {

        // HIS identifies the fee items by visit id and card number only.
        PayItemReq payItemReq = new PayItemReq();
        payItemReq.setAdmId(getPayItemReqVO.getAdmId());
        payItemReq.setCardNo(getPayItemReqVO.getCardNo());

        GatewayRequest gatewayRequest = new GatewayRequest();
        // "payItem" selects the fee-item query on the gateway.
        gatewayRequest.setKeyWord("payItem");
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(getPayItemReqVO.getChannelCode()));
        gatewayRequest.setChannel(getPayItemReqVO.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(payItemReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayRequest;
    }

    @Override
    public String createOutpatientPayment(CreateOutpatientPaymentReqVO createOutpatientPaymentReqVO) {
        //从redis获取门诊信息
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，key为：{}", createOutpatientPaymentReqVO.getOutPatientId());
        String payItemDatasDTOStr = jedisCluster.get(createOutpatientPaymentReqVO.getOutPatientId());
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，获取的结果为：{}", payItemDatasDTOStr);
        PayItemDatasDTO payItemDatasDTO = JSON.parseObject(payItemDatasDTOStr, PayItemDatasDTO.class);
        //记录创建的时间
        Date createDate = new Date();

        String outPatientId = String.valueOf(snowflakeIdWorker.nextId());
        return outPatientId;
    }

    /**
     * 构建门诊业务订单
     */
    private OpBusinessOrderEntity buildOpBusinessOrderEntity(Date createDate, PayItemDatasDTO payItemDatasDTO, OutpatientPaymentReqVO outpatientPaymentReqVO) {

        // createTime and updateTime use the same instant as the detail rows, so all rows written
        // for one payment attempt share one timestamp.
        OpBusinessOrderEntity opBusinessOrderEntity = new OpBusinessOrderEntity();

        opBusinessOrderEntity.setCreateTime(createDate);
        opBusinessOrderEntity.setUpdateTime(createDate);
        // A new order starts with remark "待支付" and status NOT_PAY; only those two values are set
        // here.
        opBusinessOrderEntity.setRemark("待支付");

        // The snapshot's outPatientId is the key shared by the order, its detail rows and the
        // payment-request row.
        opBusinessOrderEntity.setOutPatientId(payItemDatasDTO.getOutPatientId());
        opBusinessOrderEntity.setOrganCode(propertiesConstant.getOrganCode());
        // The hospital name comes from the payment request, since the snapshot does not hold it.
        opBusinessOrderEntity.setOrganName(outpatientPaymentReqVO.getHospitalName());
        opBusinessOrderEntity.setAdmId(payItemDatasDTO.getAdmId());
        opBusinessOrderEntity.setAdmTime(payItemDatasDTO.getAdmDate());
        //就诊类型：急诊(E)为2，其余为门诊1
        if ("E".equals(payItemDatasDTO.getAdmType())) {
            // Only the exact string "E" counts as emergency; null or any other type is stored as
            // outpatient.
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

        // Gender is left unset when missing or empty. A non-numeric string throws
        // NumberFormatException while the order is being built.
        if (null != payItemDatasDTO.getSex() && !"".equals(payItemDatasDTO.getSex())) {
            opBusinessOrderEntity.setPatientGender(Integer.parseInt(payItemDatasDTO.getSex()));
        }

        opBusinessOrderEntity.setPatientAge(payItemDatasDTO.getAge());
        opBusinessOrderEntity.setCardNo(payItemDatasDTO.getCardNo());
        opBusinessOrderEntity.setCardId(payItemDatasDTO.getCardId());
        opBusinessOrderEntity.setIdCard(payItemDatasDTO.getIdCard());
        opBusinessOrderEntity.setUserId(payItemDatasDTO.getUserId());
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.NOT_PAY.getValue());
        // The money is parsed from the snapshot's total string, e.g. "2.02", so it already holds
        // two places.
        opBusinessOrderEntity.setMoney(new BigDecimal(payItemDatasDTO.getAmount()));

        //取第一组收费项目的单号作为收据号
        String orderNo = payItemDatasDTO.getPayItemResVoList().get(0).getOrderNo();
        // The first group's orderNo becomes the receipt id, which HIS pre-settlement and its
        // cancellation both send as orderNo. payItem rejects an empty group list, so index 0
        // exists for snapshots it produced.
        opBusinessOrderEntity.setReceiptId(orderNo);

        return opBusinessOrderEntity;
    }

    /**
     * 构建门诊业务订单详情
     */
    private List<OpBusinessOrderDetailEntity> buildOpBusinessOrderDetailEntity(Date createDate,
                                                                               PayItemDatasDTO payItemDatasDTO,
                                                                               OutpatientPaymentReqVO outpatientPaymentReqVO) {

        // Flattens every item of every group into one row each. Group boundaries are not stored,
        // only each item's itemType, which is why the read path regroups by itemType.
        ArrayList<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntityList = new ArrayList<>();

        List<PayItemResVo> payItemResVoList = payItemDatasDTO.getPayItemResVoList();
        for (PayItemResVo payItemResVo : payItemResVoList) {
            List<PayItemResItems> items = payItemResVo.getItems();
            for (PayItemResItems payItemResItems : items) {
                // Quantity is parsed with Double.parseDouble, and price and sum with new
                // BigDecimal, from the two-place strings. A null or non-numeric value throws and
                // aborts the insert loop.
                OpBusinessOrderDetailEntity opBusinessOrderDetailEntity = new OpBusinessOrderDetailEntity();
                opBusinessOrderDetailEntity.setCreateTime(createDate);
                opBusinessOrderDetailEntity.setUpdateTime(createDate);
                opBusinessOrderDetailEntity.setOrganCode(propertiesConstant.getOrganCode());
                // Organ code and hospital name are repeated on every row so detail rows can be
                // read without the order.
                opBusinessOrderDetailEntity.setOrganName(outpatientPaymentReqVO.getHospitalName());
                opBusinessOrderDetailEntity.setOutPatientId(payItemDatasDTO.getOutPatientId());
                opBusinessOrderDetailEntity.setItemName(payItemResItems.getDesc());

                //收费项目分类
                opBusinessOrderDetailEntity.setItemType(payItemResItems.getItemType());
                //项目 ID
                opBusinessOrderDetailEntity.setItemId(payItemResItems.getItemTypeNo());
                //项目数量
                opBusinessOrderDetailEntity.setQuantity(Double.parseDouble(payItemResItems.getQty()));
                opBusinessOrderDetailEntity.setUnit(payItemResItems.getUnit());
                //单价
                opBusinessOrderDetailEntity.setPrice(new BigDecimal(payItemResItems.getPrice()));
                //项目金额(总钱数)
                opBusinessOrderDetailEntity.setMoney(new BigDecimal(payItemResItems.getSum()));
                // The prescription number is kept per item; nothing in this class reads it back.
                opBusinessOrderDetailEntity.setPrescriptionNo(payItemResItems.getPrescriptionNo());

                // Rows are appended in group order, then item order.
                opBusinessOrderDetailEntityList.add(opBusinessOrderDetailEntity);
            }
        }

        return opBusinessOrderDetailEntityList;
    }

    @Override
    public OutpatientPaymentOrderDetailRespVO getOutpatientSucssessDetail(OutpatientPaymentOrderDetailReqVO outpatientPaymentOrderDetailReqVO) throws OutpatientPaymentException {
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        // Looked up from the request's card id first. In the stored-order branch it is replaced by
        // the card of the stored order, and in the HIS branch it supplies name, age and sex.
        CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardDetail(outpatientPaymentOrderDetailReqVO.getCardId());
        OutpatientPaymentOrderDetailRespVO outpatientPaymentOrderDetailRespVO = new OutpatientPaymentOrderDetailRespVO();

        //先查询数据库是否存在该笔数据
        if (null != outpatientPaymentOrderDetailReqVO.getOutPatientId() && !"".equals(outpatientPaymentOrderDetailReqVO.getOutPatientId())) {
            // A non-empty outPatientId selects the local tables; an id with no matching order
            // throws instead of falling back to HIS.
            OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentOrderDetailReqVO.getOutPatientId());
            if (null == opBusinessOrderEntity) {
                throw new OutpatientPaymentException("门诊缴费订单查询失败");
            }

            List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntitiesList = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outpatientPaymentOrderDetailReqVO.getOutPatientId());

            // Only null is rejected here. An empty detail list passes, giving no groups and a
            // total of 0.
            if (null == opBusinessOrderDetailEntitiesList) {
                throw new OutpatientPaymentException("门诊缴费订单详情查询失败");
            }

            // The card is looked up again from the stored order, so the card type shown belongs to
            // the card that paid.
            cardDetailsInfoRespVO = getCardDetail(opBusinessOrderEntity.getCardId());
            outpatientPaymentOrderDetailRespVO.setOutPatientId(opBusinessOrderEntity.getOutPatientId());
            outpatientPaymentOrderDetailRespVO.setName(opBusinessOrderEntity.getPatientName());
            // Name, sex and age come from the order as stored at payment time, not from the
            // current card record.
            outpatientPaymentOrderDetailRespVO.setSex(opBusinessOrderEntity.getPatientGender());
            outpatientPaymentOrderDetailRespVO.setAge(opBusinessOrderEntity.getPatientAge());
            outpatientPaymentOrderDetailRespVO.setCardNo(opBusinessOrderEntity.getCardNo());
            outpatientPaymentOrderDetailRespVO.setCardTypeName(cardDetailsInfoRespVO.getCardTypeName());

            // Stored rows are regrouped by itemType, so two original HIS groups that share a type
            // are merged into one group here.
            List<PayItemResVo> payItemResVos = buidPayItemResVoList(opBusinessOrderDetailEntitiesList);
            outpatientPaymentOrderDetailRespVO.setPayItemResVoList(payItemResVos);

            BigDecimal amount = BigDecimal.ZERO;

            //累积求和
            for (PayItemResVo payItemResVo : payItemResVos) {
                // The total is the sum of the regrouped amounts, which are plain sums of the
                // stored two-place money values.
                amount = amount.add(new BigDecimal(payItemResVo.getAmount()));
            }

            outpatientPaymentOrderDetailRespVO.setAmount(amount.toString());

            outpatientPaymentOrderDetailRespVO.setDeptName(opBusinessOrderEntity.getDeptName());
            outpatientPaymentOrderDetailRespVO.setDocName(opBusinessOrderEntity.getDocName());
            outpatientPaymentOrderDetailRespVO.setAdmId(opBusinessOrderEntity.getAdmId());
            outpatientPaymentOrderDetailRespVO.setAdmDate(opBusinessOrderEntity.getAdmTime());
            // Times are formatted with DateUtils.dateToFullString.
            outpatientPaymentOrderDetailRespVO.setCreateTime(DateUtils.dateToFullString(opBusinessOrderEntity.getCreateTime()));
            outpatientPaymentOrderDetailRespVO.setPayTime(DateUtils.dateToFullString(opBusinessOrderEntity.getPayTime()));
        } else //去his查询
        {
            // Without an outPatientId the detail comes from HIS by card number and visit id. The
            // request's channel name fills both channel fields of the gateway call.
            GetPayRecordDetailRes getPayRecordDetailRes = getPaidRecordDetail(outpatientPaymentOrderDetailReqVO.getCardNo(),
                    outpatientPaymentOrderDetailReqVO.getAdmId(),
                    outpatientPaymentOrderDetailReqVO.getChannelName());

            // A missing HIS result gives a null response to the caller instead of an exception.
            if (null == getPayRecordDetailRes) {
                return null;
            }

            // A record without line items is treated the same as no record and also returns null.
            if (CollectionUtils.isEmpty(getPayRecordDetailRes.getGetPayRecordDetailItemsResList())) {
                return null;
            }

            outpatientPaymentOrderDetailRespVO.setAdmId(getPayRecordDetailRes.getAdmId());
            outpatientPaymentOrderDetailRespVO.setDeptName(getPayRecordDetailRes.getDeptName());

            // Card-derived fields are filled only when the card lookup returned something; the
            // other fields are still built.
            if (null != cardDetailsInfoRespVO) {
                outpatientPaymentOrderDetailRespVO.setCardNo(outpatientPaymentOrderDetailReqVO.getCardNo());
                //将返回的bir转换为Date格式
                try {
                    // Age is computed from the card's birth string. A parse failure is logged and
                    // rethrown as OutpatientPaymentException, ending the whole query.
                    int age = DateUtils.getAgeByBirth(DateUtils.stringToSimpleDate(cardDetailsInfoRespVO.getBirth()));
                    outpatientPaymentOrderDetailRespVO.setAge(String.valueOf(age));
                } catch (ParseException e) {
                    log.error("【查询缴费历史订单详情】年龄转换异常: " + e.getMessage());
                    throw new OutpatientPaymentException(e.getMessage());
                }
                outpatientPaymentOrderDetailRespVO.setName(cardDetailsInfoRespVO.getPatientName());
                //性别
                outpatientPaymentOrderDetailRespVO.setSex(cardDetailsInfoRespVO.getGender());
            }

            List<PayItemResVo> payItemResVoList = new ArrayList<>();
            List<PayItemResItems> payItemResItemsList = new ArrayList<>();
            // Starts at zero and adds each record's unrounded amount; rounding is applied once, to
            // the final total.
            BigDecimal amount = new BigDecimal(0);
            //HIS返回的List == 我们的items
            for (GetPayRecordDetailItemsRes getPayRecordDetailItemsRes : getPayRecordDetailRes.getGetPayRecordDetailItemsResList()) {
                PayItemResVo payItemResVo = new PayItemResVo();
                PayItemResItems payItemResItems = new PayItemResItems();

                //因为返回的金额数字有".", BigDecimal输入必须要"0."
                String resAmount_str = getPayRecordDetailItemsRes.getAmount();
                // String.replace rewrites every "." in the value, which for a single leading dot
                // turns ".5" into "0.5". That then rounds to "0.50".
                if (resAmount_str.startsWith(".")) {
                    resAmount_str = resAmount_str.replace(".", "0.");
                }
                BigDecimal resAmount = new BigDecimal(resAmount_str);
                // The group amount and the item sum below both come from the same amount field, so
                // they always show the same two-place value.
                payItemResVo.setAmount(resAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toString());

                //收费单位
                payItemResItems.setUnit(getPayRecordDetailItemsRes.getUnit());
                //收费数量
                payItemResItems.setQty(getPayRecordDetailItemsRes.getNum());

                //因为返回的金额数字有".", BigDecimal输入必须要"0."
                String price_str = getPayRecordDetailItemsRes.getPrice();
                if (price_str.startsWith(".")) {
                    price_str = price_str.replace(".", "0.");
                }
                BigDecimal price = new BigDecimal(price_str);
                // The price is rounded HALF_UP to two places, like the sum.
                payItemResItems.setPrice(price.setScale(2, BigDecimal.ROUND_HALF_UP).toString());

                //因为返回的金额数字有".", BigDecimal输入必须要"0."
                String amount_str = getPayRecordDetailItemsRes.getAmount();
                if (amount_str.startsWith(".")) {
                    amount_str = amount_str.replace(".", "0.");
                }
                BigDecimal sum = new BigDecimal(amount_str);
                payItemResItems.setSum(sum.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                //收费项目名称
                payItemResItems.setDesc(getPayRecordDetailItemsRes.getArcmiDesc());
                // Arrays.asList gives a fixed-size list of one element, so later code cannot add
                // items to this group.
                payItemResVo.setItems(Arrays.asList(payItemResItems));
                // The unrounded value is added. With two records of 0.125, each group shows 0.13
                // while the total is 0.250, which rounds to 0.25.
                amount = amount.add(sum);
                payItemResVoList.add(payItemResVo);
            }
            // Only the grand total is rounded here.
            outpatientPaymentOrderDetailRespVO.setAmount(String.valueOf(amount.setScale(2, BigDecimal.ROUND_HALF_UP)));

            if (null != cardDetailsInfoRespVO) {
                outpatientPaymentOrderDetailRespVO.setCardTypeName(cardDetailsInfoRespVO.getCardTypeName());
            }
            outpatientPaymentOrderDetailRespVO.setPayItemResVoList(payItemResVoList);
        }

        return outpatientPaymentOrderDetailRespVO;
    }

    private GetPayRecordDetailRes getPaidRecordDetail(String cardNo, String admId, String channel) {
        // Asks HIS for one paid visit's line items by card number and visit id. The channel string
        // fills both channel and channelName.
        GatewayRequest<GetPayRecordDetailReq> gatewayRequest = new GatewayRequest<>();

        GetPayRecordDetailReq getPayRecordDetailReq = new GetPayRecordDetailReq();

        getPayRecordDetailReq.setAdmId(admId);
        getPayRecordDetailReq.setCardNo(cardNo);

        gatewayRequest.setBody(getPayRecordDetailReq);
        gatewayRequest.setChannelName(channel);
        gatewayRequest.setChannel(channel);
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        // "GetPayRecordDetailReq" is the keyword that names this operation for the gateway.
        gatewayRequest.setKeyWord("GetPayRecordDetailReq");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【his查询已缴费订单详情】请求入参：" + gatewayRequest);
        GatewayResponse<GetPayRecordDetailRes> gatewayResponse = outpatientPaymentApi.getPayRecordsDetail(gatewayRequest);
        log.info("【his查询已缴费订单详情】请求出参：" + gatewayResponse);

        //空处理
        if (gatewayResponse == null) {
            // With no response at all, null is returned and the caller's null check turns it into
            // a null result.
            log.error("【his查询已缴费订单详情】getPayRecordsDetail -> his请求无响应");
            return null;
        }

        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("【his查询已缴费订单详情】getPayRecordsDetail -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
        }

        if (gatewayResponse.getData() == null) {
            log.error("【his查询已缴费订单详情】getPayRecordsDetail -> his响应实体异常");
        }

        GetPayRecordDetailRes getPayRecordDetailRes = gatewayResponse.getData();

        return getPayRecordDetailRes;
    }


    /**
     * 构建查询已缴费订单详情的items
     */
    private List<PayItemResVo> buidPayItemResVoList(List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList) {
        // Collectors.groupingBy collects into a HashMap, so the order of groups in the result is
        // not the order of the rows. A row with a null itemType makes groupingBy throw
        // NullPointerException.
        List<PayItemResVo> payItemResVoList = new ArrayList<>();
        //按收费项目分类分组
        Map<String, List<OpBusinessOrderDetailEntity>> map = opBusinessOrderDetailList.stream().collect(Collectors.groupingBy(OpBusinessOrderDetailEntity::getItemType));
        for (Map.Entry<String, List<OpBusinessOrderDetailEntity>> entry : map.entrySet()) {
            // The helper returns null only for an empty group, and groupingBy never produces one,
            // so no null entries are added here.
            PayItemResVo treatmentPayItemResVo = buildPayItemResVoForDetail(entry.getValue());
            payItemResVoList.add(treatmentPayItemResVo);
        }
        return payItemResVoList;
    }

    /**
     * 构建门诊组数据对象
     */
    private PayItemResVo buildPayItemResVoForDetail(List<OpBusinessOrderDetailEntity> payItemList) {
        // A null or empty list gives null instead of an empty group.
        if (!CollectionUtils.isEmpty(payItemList)) {
            List<PayItemResItems> items = buildPayItemResItems(payItemList);
            if (CollectionUtils.isEmpty(items)) {
                return null;
            }
            // The group amount is the plain sum of the stored money values, with no rescaling; two
            // sums of 1.50 and 2.00 give "3.50".
            BigDecimal amount = BigDecimal.ZERO;

            //累积求和
            for (PayItemResItems payItemResItems : items) {
                amount = amount.add(new BigDecimal(payItemResItems.getSum()));
            }

            PayItemResVo payItemResVo = new PayItemResVo();
            payItemResVo.setAmount(amount.toString());
            payItemResVo.setItems(items);
            // The group title is the itemType code of the first item, since detail rows hold no
            // separate type name.
            payItemResVo.setItemTypeName(items.get(0).getItemType());

            return payItemResVo;
        }

        return null;
    }

    private List<PayItemResItems> buildPayItemResItems(List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntitiesList) {

        List<PayItemResItems> payItemResItemsList = new ArrayList<>();

        // An empty or null list returns the empty list at once; both branches return the same list
        // object.
        if (null != opBusinessOrderDetailEntitiesList && !opBusinessOrderDetailEntitiesList.isEmpty()) {
            for (OpBusinessOrderDetailEntity opBusinessOrderDetailEntity : opBusinessOrderDetailEntitiesList) {
                PayItemResItems payItemResItems = new PayItemResItems();
                // The item id is the itemTypeNo that was stored as itemId when the order was
                // written.
                payItemResItems.setId(opBusinessOrderDetailEntity.getItemId());
                payItemResItems.setDesc(opBusinessOrderDetailEntity.getItemName());
                payItemResItems.setUnit(opBusinessOrderDetailEntity.getUnit());
                // BigDecimal.toString keeps the scale read back from the database, and
                // Double.toString renders quantity 2 as "2.0".
                payItemResItems.setPrice(opBusinessOrderDetailEntity.getPrice().toString());
                payItemResItems.setQty(opBusinessOrderDetailEntity.getQuantity().toString());
                payItemResItems.setSum(opBusinessOrderDetailEntity.getMoney().toString());
                payItemResItems.setItemType(opBusinessOrderDetailEntity.getItemType());

                payItemResItemsList.add(payItemResItems);
            }
        } else {
            return payItemResItemsList;
        }

        return payItemResItemsList;
    }

    @Override
    public GetPayInfoRespVO getPayInfo(String outPatientId) throws OutpatientPaymentException {

        // Reads only the stored order, so it works only after outpatientPayment has inserted it.
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);

        if (null == opBusinessOrderEntity) {
            throw new OutpatientPaymentException("获取待支付订单信息错误");
        }

        GetPayInfoRespVO getPayInfoRespVO = new GetPayInfoRespVO();
        // The amount is the stored order money, already two places from the snapshot total.
        getPayInfoRespVO.setAmount(opBusinessOrderEntity.getMoney().toString());
        // Creation time is returned as epoch milliseconds.
        getPayInfoRespVO.setCreateTime(opBusinessOrderEntity.getCreateTime().getTime());
        getPayInfoRespVO.setOutPatientId(outPatientId);
        getPayInfoRespVO.setAdmId(opBusinessOrderEntity.getAdmId());
        getPayInfoRespVO.setCardNo(opBusinessOrderEntity.getCardNo());

        return getPayInfoRespVO;
    }

    /**
     * 门诊缴费请求支付
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public BaseResponse<String> outpatientPayment(OutpatientPaymentReqVO outpatientPaymentReqVO) throws OutpatientPaymentException {
        //查询redis的缓存数据
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，key为：{}", outpatientPaymentReqVO.getOutPatientId());
        // The key is the outPatientId handed out by getPayItem.
        String payItemDatasDTOStr = jedisCluster.get(outpatientPaymentReqVO.getOutPatientId());
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，获取的结果为：{}", payItemDatasDTOStr);
        PayItemDatasDTO payItemDatasDTO = JSON.parseObject(payItemDatasDTOStr, PayItemDatasDTO.class);
        // An expired or never-written key leaves the DTO null, and the user is told to fetch the
        // items again.
        if (null == payItemDatasDTO) {
            throw new OutpatientPaymentException("门诊缴费信息已过期，请重新获取");
        }

        //记录创建的时间
        Date createDate = new Date();

        //1.生成订单信息
        //生成门诊缴费信息
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        // The order and its details are inserted only on the first attempt for an outPatientId. A
        // retry with the same id reuses the stored order and adds no detail rows.
        if (null == opBusinessOrderEntity) {
            opBusinessOrderEntity = buildOpBusinessOrderEntity(createDate, payItemDatasDTO, outpatientPaymentReqVO);
            opBusinessOrderEntityMapper.insertSelective(opBusinessOrderEntity);

            //生成门诊缴费详情
            List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntityList = buildOpBusinessOrderDetailEntity(createDate, payItemDatasDTO, outpatientPaymentReqVO);
            // Details are inserted one row at a time, in group then item order.
            for (OpBusinessOrderDetailEntity opBusinessOrderDetailEntity : opBusinessOrderDetailEntityList) {
                opBusinessOrderDetailEntityMapper.insertSelective(opBusinessOrderDetailEntity);
            }
        }

        //2.预结算
        PrePayRes prePayRes = hisPrePay(opBusinessOrderEntity, outpatientPaymentReqVO.getPayChannel(), outpatientPaymentReqVO.getChannelCode());

        //3.调用支付方创建订单
        //查询已有的门诊缴费支付请求记录
        OpRechargePaymentOrderEntity opRechargePaymentOrder = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());

        //调用支付方创建支付订单
        OutpatientPayReqVO outpatientPayReqVO = buildOutpatientPayReqVO(opBusinessOrderEntity, outpatientPaymentReqVO);
        // By this point HIS has already pre-settled this call; a pre-settlement failure throws
        // before any payment request is made. The stored payment-request row was read just before
        // and decides at the end whether a new row is inserted.
        log.info("outpatientPayment 门诊缴费支付参数-> :{}", outpatientPayReqVO);
        BaseResponse<String> baseResponse = payCreateOrder(outpatientPayReqVO);
        log.info("outpatientPayment 门诊缴费请求支付返回信息：baseResponse:{}", baseResponse);

        //如果支付下单失败，调用撤销预结算接口
        if (!baseResponse.isSuccess()) {
            // A failed payment call triggers cancellation of the pre-settlement by receipt id. If
            // the cancellation itself fails, it throws; otherwise the failed response still goes
            // back to the caller.
            hisCancelPrePay(opBusinessOrderEntity, outpatientPaymentReqVO.getChannelCode());
        }
        //4.更新订单数据
        //更新支付渠道
        opBusinessOrderEntity.setChannelCode(outpatientPaymentReqVO.getChannelCode());
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

        // An existing payment-request row means an earlier attempt already recorded one, so no
        // second row is written for this outPatientId.
        if (null != opRechargePaymentOrder) {
            return baseResponse;
        }

        //构建门诊缴费支付请求数据
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = buildOpRechargePaymentOrderEntity(outpatientPaymentReqVO, opBusinessOrderEntity);
        opRechargePaymentOrderEntityMapper.insertSelective(opRechargePaymentOrderEntity);

        return baseResponse;
    }

    /**
     * his预结算
     */
    private PrePayRes hisPrePay(OpBusinessOrderEntity opBusinessOrderEntity, String payChannel, String channel) throws OutpatientPaymentException {
        // Pre-settles the whole order in HIS. The amount is the order money and orderNo is the
        // receipt id, the first fee group's number.
        GatewayRequest<PrePayReq> gatewayRequest = new GatewayRequest<>();

        PrePayReq prePayReq = new PrePayReq();
        prePayReq.setAmount(opBusinessOrderEntity.getMoney().toString());
        prePayReq.setCardNo(opBusinessOrderEntity.getCardNo());
        prePayReq.setOrderNo(opBusinessOrderEntity.getReceiptId());

        // The client's WECHAT or ALIPAY value is mapped to HIS's own code. Any other channel
        // leaves the HIS pay channel unset and is still sent.
        if (PayChannelEnum.WECHAT.getValue().equals(payChannel)) {
            prePayReq.setPayChannel(HISPayChannelEnum.WECHAT.getValue());
        } else if (PayChannelEnum.ALIPAY.getValue().equals(payChannel)) {
            prePayReq.setPayChannel(HISPayChannelEnum.ALIPAY.getValue());
        }

        gatewayRequest.setBody(prePayReq);
        gatewayRequest.setChannel(channel);
        gatewayRequest.setChannelName(channel);
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        // "prePay" selects pre-settlement on the gateway.
        gatewayRequest.setKeyWord("prePay");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【门诊缴费his预结算】请求his入参：" + gatewayRequest);

        GatewayResponse<PrePayRes> gatewayResponse = outpatientPaymentApi.prePay(gatewayRequest);
        log.info("【门诊缴费his预结算】请求his出参：" + gatewayResponse);

        //空处理
        if (gatewayResponse == null) {
            log.error("【门诊缴费his预结算】prePay -> his请求无响应");
            // A null response, a code other than "1" and null data all throw, so outpatientPayment
            // never reaches the payment call without a pre-settlement.
            throw new OutpatientPaymentException("门诊缴费his预结算失败");
        }

        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("【门诊缴费his预结算】prePay -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new OutpatientPaymentException("门诊缴费his预结算失败，失败信息：" + gatewayResponse.getMsg());
        }

        if (gatewayResponse.getData() == null) {
            log.error("【门诊缴费his预结算】prePay -> his响应实体异常");
            throw new OutpatientPaymentException("门诊缴费his预结算失败，失败信息：" + gatewayResponse.getMsg());
        }

        PrePayRes prePayRes = gatewayResponse.getData();

        return prePayRes;
    }

    /**
     * Cancels the pre-settlement identified by receipt id and card number; no amount is sent.
     */
    private void hisCancelPrePay(OpBusinessOrderEntity opBusinessOrderEntity, String channelCode) throws OutpatientPaymentException {
        GatewayRequest<PrePayReq> gatewayRequest = new GatewayRequest<>();
        PrePayReq prePayReq = new PrePayReq();
        prePayReq.setOrderNo(opBusinessOrderEntity.getReceiptId());
        prePayReq.setCardNo(opBusinessOrderEntity.getCardNo());

        gatewayRequest.setBody(prePayReq);
        gatewayRequest.setChannelName(channelCode);
        gatewayRequest.setChannel(channelCode);
        gatewayRequest.setKeyWord("cancelPrePay");
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【门诊缴费his撤销预结算】请求his入参：" + gatewayRequest);

        GatewayResponse gatewayResponse = outpatientPaymentApi.cancelPrePay(gatewayRequest);
        log.info("【门诊缴费his撤销预结算】请求his出参：" + gatewayResponse);

        // A null response or a code other than "1" throws; data is not inspected.
        if (null == gatewayResponse) {
            log.error("【门诊缴费his撤销预结算】cancelPrePay -> his请求无响应");
            throw new OutpatientPaymentException("门诊缴费his撤销预结算失败");
        }

        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("【门诊缴费his撤销预结算】cancelPrePay -> his查询失败 err_code:{},msg:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new OutpatientPaymentException("门诊缴费his撤销预结算失败, 失败信息：" + gatewayResponse.getMsg());
        }
    }

    /**
     * 查询卡
     */
    private QueryCardInfoResVO getCardInfo(String cardNo, String channelName) {
        // Looks up a card in HIS by number, putting the number in both cardNo and credNo.
        GatewayRequest<QueryCardInfoReqVO> gatewayRequest = new GatewayRequest();

        QueryCardInfoReqVO queryCardInfoReqVO = new QueryCardInfoReqVO();
        queryCardInfoReqVO.setCardNo(cardNo);
        queryCardInfoReqVO.setCredNo(cardNo);

        gatewayRequest.setBody(queryCardInfoReqVO);
        gatewayRequest.setChannel(channelName);
        gatewayRequest.setChannelName(channelName);
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("QueryCardInfoReqVO");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【查询就诊卡信息】请求his入参：" + gatewayRequest);
        GatewayResponse<QueryCardInfoResVO> gatewayResponse = cardApi.queryCardInfo(gatewayRequest);
        log.info("【查询就诊卡信息】请求his出参：" + gatewayResponse);

        //空处理
        if (gatewayResponse == null) {
            log.error("【查询就诊卡信息】queryCardInfo -> his请求无响应");
            return null;
        }

        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("【查询就诊卡信息】 queryCardInfo -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return null;
        }

        if (gatewayResponse.getData() == null) {
            log.error("【查询就诊卡信息】 queryCardInfo -> his响应实体异常");
            return null;
        }

        QueryCardInfoResVO queryCardInfoResVO = gatewayResponse.getData();

        return queryCardInfoResVO;
    }

    /**
     * 构造OutpatientPayReqVO
     */

    private OutpatientPayReqVO buildOutpatientPayReqVO(OpBusinessOrderEntity opBusinessOrderEntity, OutpatientPaymentReqVO outpatientPaymentReqVO) {
        OutpatientPayReqVO outpatientPayReqVO = new OutpatientPayReqVO();

        // The merchant code comes from configuration, and the product text is fixed as outpatient
        // payment.
        outpatientPayReqVO.setMchCode(propertiesConstant.getMchCode());
        // outTradeNo is the outPatientId, so the payment service's order matches the local rows by
        // the same key.
        outpatientPayReqVO.setOutTradeNo(outpatientPaymentReqVO.getOutPatientId());
        outpatientPayReqVO.setPayChannel(outpatientPaymentReqVO.getPayChannel());
        outpatientPayReqVO.setPayType(outpatientPaymentReqVO.getPayType());
        outpatientPayReqVO.setProductInfo("门诊缴费");
        outpatientPayReqVO.setServiceCode(ServiceCodeEnum.OUTPATIENT.getValue());
        // Actual and total amounts are both the full order money; no discount is applied here.
        outpatientPayReqVO.setActuallyAmount(opBusinessOrderEntity.getMoney());
        outpatientPayReqVO.setTotalAmount(opBusinessOrderEntity.getMoney());
        // The payer's openId is sent as userSign.
        outpatientPayReqVO.setUserSign(outpatientPaymentReqVO.getOpenId());

        return outpatientPayReqVO;
    }

    private OpRechargePaymentOrderEntity buildOpRechargePaymentOrderEntity(OutpatientPaymentReqVO outpatientPaymentReqVO, OpBusinessOrderEntity opBusinessOrderEntity) {
        // Takes its own new Date rather than the order's createDate, so the two timestamps can
        // differ slightly.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = new OpRechargePaymentOrderEntity();

        Date date = new Date();
        opRechargePaymentOrderEntity.setCreateTime(date);
        opRechargePaymentOrderEntity.setUpdateTime(date);
        opRechargePaymentOrderEntity.setRemark("待支付");
        opRechargePaymentOrderEntity.setOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        // The order type is the PAYMENT_ORDER value narrowed to a byte.
        opRechargePaymentOrderEntity.setOrderType(OrderTypeEnum.PAYMENT_ORDER.getValue().byteValue());
        //支付金额
        opRechargePaymentOrderEntity.setDealMoney(opBusinessOrderEntity.getMoney());
        //业务系统编码(门诊缴费)
        opRechargePaymentOrderEntity.setBizSysSeq(ServiceCodeEnum.OUTPATIENT.getValue());
        //默认支付状态为未支付0
        opRechargePaymentOrderEntity.setPayStatus(TO_BE_PAID);
        opRechargePaymentOrderEntity.setMerchantSeq(propertiesConstant.getMchCode());
        //WECHAT ALIPAY...
        opRechargePaymentOrderEntity.setPaymentSeq(outpatientPaymentReqVO.getPayChannel());
        opRechargePaymentOrderEntity.setUserId(outpatientPaymentReqVO.getUserId());

        return opRechargePaymentOrderEntity;
    }


    /**
     * 请求支付方创建支付订单
     */
    private BaseResponse<String> payCreateOrder(OutpatientPayReqVO outpatientPayReqVO) {
        try {
            // Posts the request as JSON to the configured payment URL and parses the reply into
            // BaseResponse.
            String body = HttpKit.jsonPost(propertiesConstant.getPayUrl(), JSON.toJSONString(outpatientPayReqVO));

            // The cast is unchecked: BaseResponse is bound by its raw class, so the data field is
            // whatever the JSON held.
            BaseResponse<String> baseResponse = (BaseResponse<String>) JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("OutpatientPaymentServiceImpl.payCreateOrder->发起支付返回参数baseResponse: " + baseResponse);
            // A reply that parses to null becomes an error response instead of a null return.
            if (null != baseResponse) {
                return baseResponse;
            }
            return BaseResponse.error("发起支付失败");
        } catch (Exception e) {
            log.error("OutpatientPaymentServiceImpl.payCreateOrder门诊缴费发起失败,失败信息为：" + e.getMessage());
            return BaseResponse.error("发起支付失败");
        }
    }

    @Override
    public PaySuccessInfoRespVO getPaySuccessInfo(String outPatientId) throws OutpatientPaymentException {

        // The order, its payment-request row and at least one detail row must all exist; if any is
        // missing, a message-less OutpatientPaymentException is thrown.
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);

        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);


        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outPatientId);

        if (null == opBusinessOrderEntity || null == opRechargePaymentOrderEntity || CollectionUtils.isEmpty(opBusinessOrderDetailList)) {
            throw new OutpatientPaymentException();
        }

        return buildPaySuccessInfoRespVO(opBusinessOrderEntity, opRechargePaymentOrderEntity, opBusinessOrderDetailList);
    }

    private PaySuccessInfoRespVO buildPaySuccessInfoRespVO(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity, List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList) {

        PaySuccessInfoRespVO paySuccessInfoRespVO = new PaySuccessInfoRespVO();

        paySuccessInfoRespVO.setDeptName(opBusinessOrderEntity.getDeptName());
        paySuccessInfoRespVO.setDocName(opBusinessOrderEntity.getDocName());
        paySuccessInfoRespVO.setAdmDate(opBusinessOrderEntity.getAdmTime());

        // The amount comes from the payment-request dealMoney, which was copied from the order
        // money when the row was created.
        paySuccessInfoRespVO.setAmount(opRechargePaymentOrderEntity.getDealMoney().toString());


        paySuccessInfoRespVO.setOutPatientId(opRechargePaymentOrderEntity.getOutPatientId());
        paySuccessInfoRespVO.setPaymentSeq(opRechargePaymentOrderEntity.getPaymentSeq());

        //查询订单详情表里的数据
        List<ItemTypeVo> itemTypes = new ArrayList<>();
        // A TreeSet both removes duplicate types and sorts them; rows of types B, A, B give the
        // list A, B.
        Set<String> itemTypeSet = new TreeSet<String>();

        //去重ItemType
        for (OpBusinessOrderDetailEntity opBusinessOrderDetail : opBusinessOrderDetailList) {
            // Null and empty item types are left out of the list.
            if (!StringUtils.isEmpty(opBusinessOrderDetail.getItemType())) {
                itemTypeSet.add(opBusinessOrderDetail.getItemType());
            }
        }

        itemTypeSet.forEach(itemType -> {
            ItemTypeVo itemTypeVo = new ItemTypeVo();
            itemTypeVo.setPayItem(itemType);
            itemTypes.add(itemTypeVo);
        });

        paySuccessInfoRespVO.setItemType(itemTypes);

        // Only WECHAT and ALIPAY get a display name; any other channel leaves it unset.
        if (opRechargePaymentOrderEntity.getPaymentSeq() != null && WECHAT.equals(opRechargePaymentOrderEntity.getPaymentSeq())) {
            paySuccessInfoRespVO.setPaymentSeqName("微信支付");
        } else if (opRechargePaymentOrderEntity.getPaymentSeq() != null && ALIPAY.equals(opRechargePaymentOrderEntity.getPaymentSeq())) {
            paySuccessInfoRespVO.setPaymentSeqName("支付宝支付");
        }

        return paySuccessInfoRespVO;
    }

    /**
     * 获取门诊缴费订单列表
     */
    @Override
    public List<OutpatientPaymentOrderRespVO> getOutpatientPaymentOrder(OutpatientPaymentOrderReqVO outpatientPaymentOrderReqVO) throws OutpatientPaymentException {

        List<OutpatientPaymentOrderRespVO> outpatientPaymentOrderRespVOList = new ArrayList<>();


        // The card lookup gates the query: no card detail means an error, although the list itself
        // is chosen by user id and card number.
        CardDetailsInfoRespVO cardDetail = getCardDetail(outpatientPaymentOrderReqVO.getCardId());

        if (null == cardDetail) {
            throw new OutpatientPaymentException("查询就诊卡信息失败！");
        }


        // A probe entity carries only userId and cardNo for the mapper's query.
        OpBusinessOrderEntity opBusinessOrderEntity = new OpBusinessOrderEntity();
        opBusinessOrderEntity.setUserId(outpatientPaymentOrderReqVO.getUserId());
        opBusinessOrderEntity.setCardNo(outpatientPaymentOrderReqVO.getCardNo());

        //门诊缴费订单列表
        List<OpBusinessOrderEntity> opBusinessOrderEntities = opBusinessOrderEntityMapper.selectByCardNoAndUserId(opBusinessOrderEntity);

        // No orders yields an empty list, not an exception.
        if (null == opBusinessOrderEntities || opBusinessOrderEntities.isEmpty()) {
            return outpatientPaymentOrderRespVOList;
        }


        for (OpBusinessOrderEntity opBusinessOrder : opBusinessOrderEntities) {
            OutpatientPaymentOrderRespVO outpatientPaymentOrderRespVO = new OutpatientPaymentOrderRespVO();
            // Creation time is sent as epoch milliseconds, and the status byte becomes its decimal
            // string.
            outpatientPaymentOrderRespVO.setCreateTime(opBusinessOrder.getCreateTime().getTime());
            outpatientPaymentOrderRespVO.setDeptName(opBusinessOrder.getDeptName());
            outpatientPaymentOrderRespVO.setDocName(opBusinessOrder.getDocName());
            outpatientPaymentOrderRespVO.setOutPatientId(opBusinessOrder.getOutPatientId());
            outpatientPaymentOrderRespVO.setPayStatus(opBusinessOrder.getStatus().toString());
            outpatientPaymentOrderRespVO.setAmount(opBusinessOrder.getMoney().toString());
            outpatientPaymentOrderRespVOList.add(outpatientPaymentOrderRespVO);

        }


        return outpatientPaymentOrderRespVOList;
    }

    /**
     * 查询his已经缴费的订单
     */
    private GetPayRecordsRes getPaidRecords(String cardNo, String channelName) {
        // Asks HIS for paid records of one card, from three months ago until today.
        GatewayRequest<GetPayRecordsReq> gatewayRequest = new GatewayRequest();

        GetPayRecordsReq getPayRecordsReq = new GetPayRecordsReq();
        getPayRecordsReq.setCardNo(cardNo);
        //查询近三个月的数据
        getPayRecordsReq.setEndDate(DateUtils.getCurrentDate("yyyy-MM-dd"));
        getPayRecordsReq.setStartDate(DateUtils.dateToSimpleString(DateUtils.getSubtractMonth(DateUtils.getCurrentDate(), 3)));

        gatewayRequest.setBody(getPayRecordsReq);

        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        gatewayRequest.setChannel(channelName);
        gatewayRequest.setChannelName(channelName);
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        // "GetPayRecordsReq" names the operation for the gateway; the channel string fills both
        // channel fields.
        gatewayRequest.setKeyWord("GetPayRecordsReq");
        log.info("【his查询已缴费历史订单】请求入参：" + gatewayRequest);
        GatewayResponse<GetPayRecordsRes> gatewayResponse = outpatientPaymentApi.getPayRecords(gatewayRequest);
        log.info("【his查询已缴费历史订单】请求出参：" + gatewayResponse);

        //空处理
        if (gatewayResponse == null) {
            // With no response at all, null is returned.
            log.error("【his查询已缴费历史订单】getPayRecords -> his请求无响应");
            return null;
        }

        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("【his查询已缴费历史订单】getPayRecords -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
        }

        if (gatewayResponse.getData() == null) {
            log.error("【his查询已缴费历史订单】getPayRecords -> his响应实体异常");
        }

        GetPayRecordsRes getPayRecordsRes = gatewayResponse.getData();
        return getPayRecordsRes;
    }

    /**
     * 查询his门诊缴费订单状态
     */
    @Override
    public AppointOrderStatusRes outPatHisOrderStatusQuery(String hisTradeNo, String channel) throws OutpatientPaymentException {

        // Looks up an order's HIS status by HIS trade number, through the appointment gateway's
        // orderStatusQuery.
        GatewayRequest<AppointOrderStatusReq> gatewayRequest = new GatewayRequest<>();

        AppointOrderStatusReq appointOrderStatusReq = new AppointOrderStatusReq();
        appointOrderStatusReq.setHisTradeNo(hisTradeNo);

        gatewayRequest.setBody(appointOrderStatusReq);
        gatewayRequest.setChannel(channel);
        gatewayRequest.setChannelName(channel);
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        // "AppointOrderStatusReq" is the keyword sent for this status query.
        gatewayRequest.setKeyWord("AppointOrderStatusReq");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【his查询缴费订单详情】请求入参：" + gatewayRequest);

        GatewayResponse<AppointOrderStatusRes> gatewayResponse = appointApi.orderStatusQuery(gatewayRequest);
        log.info("【his查询缴费订单详情】请求出参：" + gatewayResponse);

        //空处理
        if (gatewayResponse == null) {
            log.error("【his查询缴费订单详情】orderStatusQuery -> his请求无响应");
            return null;
        }

        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("【his查询缴费订单详情】orderStatusQuery -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return null;
        }

        if (gatewayResponse.getData() == null) {
            log.error("【his查询缴费订单详情】orderStatusQuery -> his响应实体异常");
            return null;
        }

        AppointOrderStatusRes appointOrderStatusRes = gatewayResponse.getData();
        return appointOrderStatusRes;
    }

}
