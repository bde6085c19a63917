/*
 * Runs outpatient fee payment against a hospital information system gateway and the local order
 * tables. It lists unpaid visits, fetches the fee items for a visit, pays them from the patient's
 * card balance, confirms the payment with the gateway, and handles refunds and order queries.
 * getPayItem mints an outPatientId and caches a fee snapshot in Redis under that key for two
 * hours. outpatientPayment later reads that snapshot, rechecks its total against fresh gateway
 * data, and only when the totals match inserts the business order, its detail rows and a payment
 * order. The business order and the recharge payment order, both keyed by outPatientId, are the
 * shared state that the payment, confirmation, detail and refund methods read and update.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.api.OutpatientPaymentApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.card.QueryAccountInfoResVo;
import com.tormeria.his.pojo.vo.outpatient.ComfirmPayNewReq;
import com.tormeria.his.pojo.vo.outpatient.ComfirmPayNewRes;
import com.tormeria.his.pojo.vo.outpatient.GetAdmissionReq;
import com.tormeria.his.pojo.vo.outpatient.GetAdmissionRes;
import com.tormeria.his.pojo.vo.outpatient.PayItemReq;
import com.tormeria.his.pojo.vo.outpatient.PayItemRes;
import com.tormeria.his.pojo.vo.outpatient.datas.PayItemResDatas;
import com.tormeria.his.pojo.vo.outpatient.items.GetAdmissionItems;
import com.tormeria.his.pojo.vo.outpatient.items.PayItemResItems;
import com.tormeria.his.pojo.vo.outpatient.respmsg.ComfirmPayNewReqMsg;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.ItemTypeEnum;
import com.tormeria.wisdommedical.common.enums.medical.OrderTypeEnum;
import com.tormeria.wisdommedical.common.enums.medical.PayStatusEnum;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpGuideEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.HisPayRes;
import com.tormeria.wisdommedical.model.OpBusinessOrderDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpGuideEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.RefundReq;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.PayItemDatasDTO;
import com.tormeria.wisdommedical.pojo.vo.HealthRegisteredResVo;
import com.tormeria.wisdommedical.pojo.vo.RechargeCardToHosReqVo;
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
import com.tormeria.wisdommedical.pojo.vo.reqvo.QueryOutPatientPayStatusReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.RefundOrderVoReq;
import com.tormeria.wisdommedical.service.ICardService;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.EncryptUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

/**
 * Spring singleton whose fields are only injected beans and constants, so all state between calls
 * lives in Redis and in the tables reached through the mappers.
 */
@Service
public class OutpatientPaymentServiceImpl implements OutpatientPaymentService {

    private static final Logger log = LoggerFactory.getLogger(OutpatientPaymentServiceImpl.class);
    /**
     * Lifetime in seconds of the cached fee snapshot, since Redis EXPIRE takes seconds. After 7200
     * seconds outpatientPayment rejects an outPatientId that has no database order yet.
     */
    public static final int TWO_HOURS = 7200;
    /**
     * admType values stored on the business order. An admType of "E" maps to EMERGENCY_TREATMENT
     * (2); every other value, including null, maps to OUTPATIENT_DEPARTMENT (1).
     */
    public static final byte OUTPATIENT_DEPARTMENT = 1;
    public static final byte EMERGENCY_TREATMENT = 2;
    /**
     * Byte payStatus values for the recharge payment order. TO_BE_PAID is written when the row is
     * inserted, and PAID once the gateway confirms the payment.
     */
    public static final byte TO_BE_PAID = 0;
    public static final byte PAID = 1;
    /**
     * Compared with the payment order's paymentSeq to pick the display name of the payment method
     * in the pay-success view. Any other value leaves that name unset.
     */
    public static final String WECHAT = "WECHAT";
    public static final String ALIPAY = "ALIPAY";


    /**
     * Source of unique numeric ids, used both for gateway transaction ids and for new outPatientId
     * values.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * Holds the fee snapshot JSON written by getPayItem, keyed by outPatientId, until
     * outpatientPayment turns it into database rows.
     */
    @Autowired
    private JedisCluster jedisCluster;

    /**
     * Gateway client for the getAdmission, payItem and comfirmPayNew calls. Each call is checked
     * for a null response and a code other than "1".
     */
    @Autowired
    private OutpatientPaymentApi outpatientPaymentApi;

    /**
     * Business orders looked up by outPatientId, by card number and user, and by admId when the
     * visit list is built.
     */
    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    /**
     * Detail rows, one per fee item, each tagged with the outPatientId of its order.
     */
    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;

    /**
     * Recharge payment orders: one PAYMENT_ORDER row per paid visit, plus REFUND_ORDER rows added
     * when a refund is started.
     */
    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    @Autowired
    private TaskExecutor taskExecutor;

    /**
     * Supplies the organ code, merchant code, business system sequence, and the notify and refund
     * URLs used in requests.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Looks up card details by card id; they supply patient name, gender, credential number, card
     * number and card type.
     */
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    /**
     * Stores guide text per outPatientId, which getGuidedInfo splits into items for the order
     * detail view.
     */
    @Autowired
    private OpGuideEntityMapper opGuideEntityMapper;

    /**
     * Merchant configuration whose merchant sequence and apply key are used to sign pay and refund
     * requests.
     */
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    /**
     * Sends the encrypted refund request and refund query used by outPatientRefundEasy.
     */
    @Autowired
    private EncryptUtils encryptUtils;

    /**
     * Card account service queried for the balance before a payment is accepted.
     */
    @Autowired
    private ICardService iCardService;
    /**
     * @param getAdmissionReqVO
     * @return java.util.List<com.tormeria.wisdommedical.pojo.vo.repsvo.GetAdmissionRespVO>
     * @description 查询待缴费门诊列表
     */
    @Override
    public List<GetAdmissionRespVO> getAdmission(GetAdmissionReqVO getAdmissionReqVO) throws OutpatientPaymentException {
        // 构建his查询待缴费门诊列表参数
        GatewayRequest<GetAdmissionReq> gatewayRequest = buildGetAdmissionGatewayReq(getAdmissionReqVO);

        // The private overload throws OutpatientPaymentException for no response, a failure code,
        // a missing body or no items. So when there are no unpaid visits, the caller gets an
        // exception, not an empty list.
        log.info("OutpatientPaymentServiceImpl.getAdmission->查询待缴费门诊列表,请求his参数 gatewayRequest:{}",gatewayRequest);

        // 调用his接口查询待缴费门诊列表
        List<GetAdmissionItems> getAdmissionItemsList = getAdmission(gatewayRequest);

        // 构造门诊返回实体
        return buildOutpatientPaymentRespVOList(getAdmissionItemsList, getAdmissionReqVO.getCardId());

    }

    /**
     * @param gatewayRequest
     * @return java.util.List<com.tormeria.his.pojo.vo.outpatient.items.GetAdmissionItems>
     * @description 查询待缴费门诊列表
     */
    private List<GetAdmissionItems> getAdmission(GatewayRequest<GetAdmissionReq> gatewayRequest) throws OutpatientPaymentException {
        // Checks run in a fixed order so each later check can safely read what an earlier one
        // proved non-null: response, code, data, then items.
        GatewayResponse<GetAdmissionRes> gatewayResponse = outpatientPaymentApi.getAdmission(gatewayRequest);
        log.info("查询待缴费门诊列表:"+ JSON.toJSONString(gatewayResponse));
        // A null response means the gateway gave nothing back; the exception carries a fixed
        // message because there is no gateway message to use.
        if (null == gatewayResponse) {
            log.error("查询待缴费门诊列表 OutpatientPaymentServiceImpl.getAdmission -> his请求无响应");
            throw new OutpatientPaymentException("查询待缴费门诊列表请求his无响应");
        }
        // "1" is the only code treated as success. The gateway's own message becomes the exception
        // message, so the client sees the gateway's reason.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("查询待缴费门诊列表 OutpatientPaymentServiceImpl.getAdmission -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new OutpatientPaymentException(gatewayResponse.getMsg());
        }
        if (null == gatewayResponse.getData()) {
            log.error("查询待缴费门诊列表 OutpatientPaymentServiceImpl.getAdmission -> his响应实体异常");
            throw new OutpatientPaymentException(gatewayResponse.getMsg());
        }
        GetAdmissionRes getAdmissionRes = gatewayResponse.getData();
        // A null or empty item list is turned into an exception here, so
        // buildOutpatientPaymentRespVOList only receives a non-empty list from this path.
        if (null == getAdmissionRes.getItems() || getAdmissionRes.getItems().isEmpty()) {
            log.error("查询待缴费门诊列表 OutpatientPaymentServiceImpl.getAdmission -> his暂无待缴费门诊信息");
            throw new OutpatientPaymentException("暂无待缴费门诊信息");
        }
        return getAdmissionRes.getItems();
    }

    /**
     * @param getAdmissionItemsList
     * @param cardId
     * @return java.util.List<com.tormeria.wisdommedical.pojo.vo.repsvo.GetAdmissionRespVO>
     * @description 构造门诊返回实体
     */
    private List<GetAdmissionRespVO> buildOutpatientPaymentRespVOList(List<GetAdmissionItems> getAdmissionItemsList, String cardId) {

        // A null or empty input returns a new mutable list instead of null.
        if(CollectionUtils.isEmpty(getAdmissionItemsList)) {
            return new ArrayList<>();
        }

        List<GetAdmissionRespVO> listOutpatientPaymentRespVOs = getAdmissionItemsList.stream().map(getAdmissionItems -> {
            GetAdmissionRespVO getAdmissionRespVO = new GetAdmissionRespVO();
            //拷贝属性
            BeanUtils.copyProperties(getAdmissionItems,getAdmissionRespVO);
            // admDate is split on spaces and part 0 kept, so a date-time value keeps only its date
            // part. A null admDate throws NullPointerException here.
            String date = getAdmissionItems.getAdmDate().split(" ")[0];
            // A date written with the characters 年, 月 or 日 is converted by DateUtils.hzToString.
            // Any other form is passed on unchanged.
            if (date.contains("年")||date.contains("月")||date.contains("日")) {
                getAdmissionRespVO.setAdmDate(DateUtils.hzToString(date));
            } else {
                getAdmissionRespVO.setAdmDate(date);
            }
            // The card id comes from the request, not from the gateway item, so every row carries
            // the caller's card.
            getAdmissionRespVO.setCardId(cardId);

            // 状态默认待支付
            getAdmissionRespVO.setPayStatus("0");
            // 查询门诊id
            OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByAdmId(getAdmissionItems.getAdmId());
            // If a business order is already stored for this admId, its outPatientId is attached,
            // so the client can resume that order instead of fetching fees again. This costs one
            // database lookup per listed visit.
            if(Objects.nonNull(opBusinessOrderEntity)) {

                getAdmissionRespVO.setOutPatientId(opBusinessOrderEntity.getOutPatientId());
            }

            return getAdmissionRespVO;
        }).collect(Collectors.toList());

        return listOutpatientPaymentRespVOs;
    }

    /**
     * @param getAdmissionReqVO
     * @return com.tormeria.his.pojo.vo.base.GatewayRequest<com.tormeria.his.pojo.vo.outpatient.GetAdmissionReq>
     * @description 构建his查询待缴费门诊列表参数
     */
    private GatewayRequest<GetAdmissionReq> buildGetAdmissionGatewayReq(GetAdmissionReqVO getAdmissionReqVO) throws OutpatientPaymentException {
        // Builds the getAdmission request from the date range and card number, with a new
        // snowflake transaction id on each call.
        GetAdmissionReq getAdmissionReq = new GetAdmissionReq();
        getAdmissionReq.setBgDate(getAdmissionReqVO.getBgDate());
        getAdmissionReq.setEdDate(getAdmissionReqVO.getEdDate());
        getAdmissionReq.setCardNo(getAdmissionReqVO.getCardNo());

        GatewayRequest gatewayRequest = new GatewayRequest();
        // keyWord names the gateway operation. The channel display name is resolved from the
        // channel code through ChannelEnum, and the organ code comes from configuration.
        gatewayRequest.setKeyWord("getAdmission");
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(getAdmissionReqVO.getChannelCode()));
        gatewayRequest.setChannel(getAdmissionReqVO.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(getAdmissionReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * @param getPayItemReqVO
     * @return com.tormeria.wisdommedical.pojo.vo.repsvo.GetPayItemRespVO
     * @description 获取门诊收费项目
     */
    @Override
    public GetPayItemRespVO getPayItem(GetPayItemReqVO getPayItemReqVO) throws OutpatientPaymentException {

        // Both the response object and the cached DTO are built from the same gateway result, so
        // the total the client sees equals the total cached for the later payment check.
        GetPayItemRespVO getPayItemRespVO = new GetPayItemRespVO();

        // 构建his获取门诊收费项目参数
        GatewayRequest<PayItemReq> gatewayRequest = buildPayItemGatewayReq(getPayItemReqVO);
        log.info("OutpatientPaymentServiceImpl.getPayItem->获取门诊收费项目,请求his参数 gatewayRequest:{}",gatewayRequest);

        // 调用his获取门诊收费项目
        PayItemRes payItemRes = payItem(gatewayRequest);


        // Card details supply the name, the gender, the age derived from the credential number,
        // and the card type for both the response and the snapshot.
        CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardDetail(getPayItemReqVO.getCardId());

        // A new outPatientId is minted on every call, so two calls for one visit leave two Redis
        // keys. Only the id the client later pays with becomes an order.
        String outPatientId = String.valueOf(snowflakeIdWorker.nextId());

        getPayItemRespVO.setAdmId(getPayItemReqVO.getAdmId());
        getPayItemRespVO.setOutPatientId(outPatientId);

        // 构造返回实体
        buildPayItemDatasRespVO(outPatientId, getPayItemReqVO, getPayItemRespVO, payItemRes, cardDetailsInfoRespVO);

        // 构造需存入redis的实体，缓存2h
        PayItemDatasDTO payItemDatasDTO = buildPayItemDatasDTOForRedis(outPatientId, getPayItemReqVO, payItemRes, cardDetailsInfoRespVO);
        String payItemDatasDTOStr = JSON.toJSONString(payItemDatasDTO);

        // SET stores the JSON and EXPIRE follows it. A plain SET clears any earlier TTL on the
        // key, so the expiry must come after the write for the two-hour lifetime to hold.
        jedisCluster.set(outPatientId, payItemDatasDTOStr);
        jedisCluster.expire(outPatientId, TWO_HOURS);

        return getPayItemRespVO;
    }

    /**
     * @param gatewayRequest
     * @return com.tormeria.his.pojo.vo.outpatient.PayItemRes
     * @description 获取门诊收费项目
     */
    private PayItemRes payItem(GatewayRequest<PayItemReq> gatewayRequest) throws OutpatientPaymentException {
        // Same validation chain as getAdmission. It ends with an exception when datas is null or
        // empty, so callers always get at least one data entry.
        GatewayResponse<PayItemRes> gatewayResponse = outpatientPaymentApi.payItem(gatewayRequest);
        if (null == gatewayResponse) {
            log.error("获取门诊收费项目 payItem -> his请求无响应");
            throw new OutpatientPaymentException("获取门诊收费项目请求his无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("获取门诊收费项目 payItem -> his查询失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMsg());
            throw new OutpatientPaymentException(gatewayResponse.getMsg());
        }
        if (null == gatewayResponse.getData()) {
            log.error("获取门诊收费项目 payItem -> his响应实体异常");
            throw new OutpatientPaymentException(gatewayResponse.getMsg());
        }
        PayItemRes payItemRes = gatewayResponse.getData();

        if (null == payItemRes.getDatas() || payItemRes.getDatas().isEmpty()) {
            log.error("获取门诊收费项目 payItem -> his暂无门诊收费项目信息");
            throw new OutpatientPaymentException("暂无门诊收费项目信息");
        }
        return payItemRes;
    }

    /**
     *
     * @param outPatientId
     * @param getPayItemReqVO
     * @param getPayItemRespVO
     * @param payItemRes
     * @param cardDetailsInfoRespVO
     */
    private void buildPayItemDatasRespVO(String outPatientId, GetPayItemReqVO getPayItemReqVO, GetPayItemRespVO getPayItemRespVO, PayItemRes payItemRes, CardDetailsInfoRespVO cardDetailsInfoRespVO) {

        getPayItemRespVO.setOutPatientId(outPatientId);

        getPayItemRespVO.setName(cardDetailsInfoRespVO.getPatientName());
        // The gender object is turned into text with toString, so a null gender throws
        // NullPointerException. The text is later parsed back to an int when the order is built.
        getPayItemRespVO.setSex(cardDetailsInfoRespVO.getGender().toString());
        // Age is computed from the credential number by IdCardUtil and concatenated with an empty
        // string to make it a String.
        getPayItemRespVO.setAge(IdCardUtil.getAgeByIdCard(cardDetailsInfoRespVO.getCredNo()) + "");
        getPayItemRespVO.setCardTypeName(cardDetailsInfoRespVO.getCardTypeName());

        getPayItemRespVO.setAdmDate(getPayItemReqVO.getAdmDate());

        // createTime is the time of this fee query, not of any stored order.
        getPayItemRespVO.setCreateTime(DateUtils.dateToFullString(new Date()));
        // 构建收费项目列表
        List<PayItemResVo> payItemResVos = buildPayItemResVoList(payItemRes.getDatas(), getPayItemReqVO.getAdmId());

        // The total is summed over the built PayItemResVo list, which holds at most one entry, so
        // it equals that entry's amount. For example, data amounts 12.50 and 3.00 give 15.50.
        BigDecimal amount = BigDecimal.ZERO;
        // 计算总金额
        for (PayItemResVo payItemResVo : payItemResVos) {
            amount = amount.add(new BigDecimal(payItemResVo.getAmount()));
        }
        // 设置总金额
        getPayItemRespVO.setAmount(amount.toString());
        // 设置收费项目列表
        getPayItemRespVO.setPayItemResVoList(payItemResVos);

        getPayItemRespVO.setCardNo(getPayItemReqVO.getCardNo());

        getPayItemRespVO.setDeptName(getPayItemReqVO.getDeptName());
        getPayItemRespVO.setDocName(getPayItemReqVO.getDocName());

        getPayItemRespVO.setAdmId(getPayItemReqVO.getAdmId());
    }

    /**
     * @param
     * @return java.util.List<com.tormeria.wisdommedical.pojo.vo.repsvo.PayItemResVo>
     * @description 构建收费项目列表
     */
    private List<PayItemResVo> buildPayItemResVoList(List<PayItemResDatas> payItemResDatasList, String admId) {

        // All gateway data entries are merged into a single PayItemResVo, so the list is empty or
        // holds one element.
        List<PayItemResVo> payItemResList = new ArrayList<>();

        // 构造诊疗费用
        PayItemResVo treatmentPayItemResVo = buildPayItemResVo(payItemResDatasList);
        if (null != treatmentPayItemResVo) {
            payItemResList.add(treatmentPayItemResVo);
        }

        return payItemResList;
    }

    /**
     * @param payList
     * @return com.tormeria.wisdommedical.pojo.vo.repsvo.PayItemResVo
     * @description 构建单个收费项目
     */
    private PayItemResVo buildPayItemResVo(List<PayItemResDatas> payList) {

        // 诊疗费用不为空,构建收费项目
        if (!CollectionUtils.isEmpty(payList)) {
            // Amounts are parsed with new BigDecimal from strings, so a null or malformed amount
            // throws. BigDecimal keeps scale: 12.5 plus 3.00 prints as 15.50.
            PayItemResVo payItemResVo = new PayItemResVo();
            BigDecimal amount = BigDecimal.ZERO;
            List<PayItemResItems> items = new ArrayList<>();
            List<String> feeIdList = new ArrayList<>();
            for (PayItemResDatas payItemResDatas : payList) {
                amount = amount.add(new BigDecimal(payItemResDatas.getAmount()));
                // Items from every data entry are concatenated in order, giving one flat list;
                // each item later becomes one detail row.
                items.addAll(payItemResDatas.getItems());
            }
            payItemResVo.setFeeId(feeIdList);
            // The item type shown is taken from the first data entry only.
            payItemResVo.setItemType(payList.get(0).getItemType());
            payItemResVo.setItems(items);
            payItemResVo.setAmount(amount.toString());
            return payItemResVo;
        }
        return null;
    }

    private PayItemDatasDTO buildPayItemDatasDTOForRedis(String outPatientId, GetPayItemReqVO getPayItemReqVO, PayItemRes payItemRes, CardDetailsInfoRespVO cardDetailsInfoRespVO) {

        // This snapshot is read back by outpatientPayment and buildOpBusinessOrderEntity, so every
        // field needed to create the order has to be set here.
        PayItemDatasDTO payItemDatasDTO = new PayItemDatasDTO();
        payItemDatasDTO.setIdCard(cardDetailsInfoRespVO.getCredNo());
        payItemDatasDTO.setUserId(getPayItemReqVO.getUserId());

        payItemDatasDTO.setOutPatientId(outPatientId);

        // Both the patient id and the patient organ id take the card's organPmi; the detail view
        // later shows it as the clinic number.
        payItemDatasDTO.setPatientId(cardDetailsInfoRespVO.getOrganPmi());
        payItemDatasDTO.setPatientOrganId(cardDetailsInfoRespVO.getOrganPmi());

        payItemDatasDTO.setCardId(cardDetailsInfoRespVO.getCardId());
        payItemDatasDTO.setCardNo(cardDetailsInfoRespVO.getCardNo());

        String date = getPayItemReqVO.getAdmDate();

        // Unlike the visit list, this date is not split on a space. Only the 年/月/日 form is
        // converted, and a null admDate throws NullPointerException.
        if (date.contains("年")||date.contains("月")||date.contains("日")) {
            payItemDatasDTO.setAdmDate(DateUtils.hzToString(date));
        } else {
            payItemDatasDTO.setAdmDate(date);
        }
        payItemDatasDTO.setAdmType(getPayItemReqVO.getAdmType());

        payItemDatasDTO.setName(cardDetailsInfoRespVO.getPatientName());
        payItemDatasDTO.setAge(IdCardUtil.getAgeByIdCard(cardDetailsInfoRespVO.getCredNo()) + "");
        payItemDatasDTO.setSex(cardDetailsInfoRespVO.getGender().toString());

        payItemDatasDTO.setAdmId(getPayItemReqVO.getAdmId());

        payItemDatasDTO.setDeptName(getPayItemReqVO.getDeptName());
        payItemDatasDTO.setDeptCode(getPayItemReqVO.getDeptCode());

        payItemDatasDTO.setDocName(getPayItemReqVO.getDocName());
        payItemDatasDTO.setDocCode(getPayItemReqVO.getDocCode());

        // 构建收费项目列表
        List<PayItemResVo> payItemResVos = buildPayItemResVoList(payItemRes.getDatas(), getPayItemReqVO.getAdmId());

        // The total is computed the same way as in the response builder. outpatientPayment
        // compares this cached total with one rebuilt the same way from fresh gateway data.
        BigDecimal amount = BigDecimal.ZERO;
        // 计算总金额
        for (PayItemResVo payItemResVo : payItemResVos) {
            amount = amount.add(new BigDecimal(payItemResVo.getAmount()));
        }
        // 设置总金额
        payItemDatasDTO.setAmount(amount.toString());
        // 设置收费项目列表
        payItemDatasDTO.setPayItemResVoList(payItemResVos);
        return payItemDatasDTO;
    }

    /**
     * The channel code is fixed to "app" whatever channel the caller used. The response is
     * returned as received, with no null check here.
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId) throws OutpatientPaymentException {
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
        log.info("获取就诊卡信息入参："+ JSON.toJSONString(cardDetailsInfoReqVO));
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }



    /**
     * @param getPayItemReqVO
     * @return com.tormeria.his.pojo.vo.base.GatewayRequest<com.tormeria.his.pojo.vo.outpatient.PayItemReq>
     * @description 构建his获取门诊收费项目参数
     */
    private GatewayRequest<PayItemReq> buildPayItemGatewayReq(GetPayItemReqVO getPayItemReqVO) {
        // Only admId and cardNo go to the gateway. The other request fields are used locally when
        // the snapshot is built.
        PayItemReq payItemReq = new PayItemReq();
        payItemReq.setAdmId(getPayItemReqVO.getAdmId());
        payItemReq.setCardNo(getPayItemReqVO.getCardNo());

        GatewayRequest gatewayRequest = new GatewayRequest();
        gatewayRequest.setKeyWord("payItem");
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(getPayItemReqVO.getChannelCode()));
        gatewayRequest.setChannel(getPayItemReqVO.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(payItemReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * @param payItemDatasDTO
     * @param outpatientPaymentReqVO
     * @return com.tormeria.wisdommedical.model.OpBusinessOrderEntity
     * @description 构建门诊业务订单实体
     */
    private OpBusinessOrderEntity buildOpBusinessOrderEntity(PayItemDatasDTO payItemDatasDTO, OutpatientPaymentReqVO outpatientPaymentReqVO) {

        // Creates the NOT_PAY business order from the snapshot. The organ name comes from the
        // payment request's hospital name, while the organ code comes from configuration.
        OpBusinessOrderEntity opBusinessOrderEntity = new OpBusinessOrderEntity();
        opBusinessOrderEntity.setRemark("待支付");
        opBusinessOrderEntity.setOutPatientId(payItemDatasDTO.getOutPatientId());
        opBusinessOrderEntity.setOrganCode(propertiesConstant.getOrganCode());
        opBusinessOrderEntity.setOrganName(outpatientPaymentReqVO.getHospitalName());
        opBusinessOrderEntity.setAdmId(payItemDatasDTO.getAdmId());

        opBusinessOrderEntity.setAdmTime(payItemDatasDTO.getAdmDate());

        // "E" is the only admType value treated as emergency.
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
        // Gender was stored as text in the snapshot and is parsed back to an int. A non-numeric
        // value throws NumberFormatException, which stops outPatientToPay before its first insert.
        opBusinessOrderEntity.setPatientGender(Integer.parseInt(payItemDatasDTO.getSex()));
        opBusinessOrderEntity.setPatientAge(payItemDatasDTO.getAge());

        opBusinessOrderEntity.setCardNo(payItemDatasDTO.getCardNo());
        opBusinessOrderEntity.setCardId(payItemDatasDTO.getCardId());
        opBusinessOrderEntity.setIdCard(payItemDatasDTO.getIdCard());
        opBusinessOrderEntity.setUserId(payItemDatasDTO.getUserId());

        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.NOT_PAY.getValue());

        // The order money is the snapshot total. It is later sent to payment, to the gateway
        // confirmation, and to refunds as the total amount.
        opBusinessOrderEntity.setMoney(new BigDecimal(payItemDatasDTO.getAmount()));

        // payCreateOrder later overwrites receiptId with the outPatientId once the balance check
        // passes.
        opBusinessOrderEntity.setReceiptId(payItemDatasDTO.getFeeIds());

        return opBusinessOrderEntity;
    }

    /**
     * @param payItemDatasDTO
     * @return java.util.List<com.tormeria.wisdommedical.model.OpBusinessOrderDetailEntity>
     * @description 构建门诊业务订单详情实体
     */

    private List<OpBusinessOrderDetailEntity> buildOpBusinessOrderDetailEntity(PayItemDatasDTO payItemDatasDTO, String hospitalName) {


        // Builds one detail row for each fee item across all PayItemResVo entries. Each row is
        // tagged with the outPatientId so the detail, pay-success and refund views can find it.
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
                // Quantity is parsed as a double, while price and sum are parsed as BigDecimal.
                // Because the whole list is built before any insert, a malformed number throws
                // before any detail row is written.
                opBusinessOrderDetailEntity.setQuantity(Double.parseDouble(payItemResItems.getQty()));
                opBusinessOrderDetailEntity.setUnit(payItemResItems.getUnit());
                opBusinessOrderDetailEntity.setPrice(new BigDecimal(payItemResItems.getPrice()));

                opBusinessOrderDetailEntity.setMoney(new BigDecimal(payItemResItems.getSum()));

                opBusinessOrderDetailEntity.setPrescriptionNo(payItemResItems.getPrescriptionNo());

                opBusinessOrderDetailEntityList.add(opBusinessOrderDetailEntity);
            }
        }
        return opBusinessOrderDetailEntityList;
    }

    /**
     * @param outpatientPaymentOrderDetailReqVO
     * @return com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderDetailRespVO
     * @description 查询门诊缴费订单详情
     */
    @Override
    public OutpatientPaymentOrderDetailRespVO getOutpatientSucssessDetail(OutpatientPaymentOrderDetailReqVO outpatientPaymentOrderDetailReqVO) throws OutpatientPaymentException {
        // A missing business order throws. A null detail list also throws, but an empty list
        // passes and yields no item groups and a total of 0.
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentOrderDetailReqVO.getOutPatientId());
        if (null == opBusinessOrderEntity) {
            throw new OutpatientPaymentException("门诊缴费订单查询失败");
        }
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntitiesList = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outpatientPaymentOrderDetailReqVO.getOutPatientId());
        if (null == opBusinessOrderDetailEntitiesList) {
            throw new OutpatientPaymentException("门诊缴费订单详情查询失败");
        }
        new CardDetailsInfoReqVO();
        // Card details are fetched live by the stored card id to supply the card number and card
        // type name.
        CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardDetail(opBusinessOrderEntity.getCardId());

        OutpatientPaymentOrderDetailRespVO outpatientPaymentOrderDetailRespVO = new OutpatientPaymentOrderDetailRespVO();

        outpatientPaymentOrderDetailRespVO.setOutPatientId(opBusinessOrderEntity.getOutPatientId());
        outpatientPaymentOrderDetailRespVO.setName(opBusinessOrderEntity.getPatientName());
        outpatientPaymentOrderDetailRespVO.setSex(opBusinessOrderEntity.getPatientGender().toString());
        outpatientPaymentOrderDetailRespVO.setAge(opBusinessOrderEntity.getPatientAge());

        outpatientPaymentOrderDetailRespVO.setCardNo(cardDetailsInfoRespVO.getCardNo());
        outpatientPaymentOrderDetailRespVO.setCardTypeName(cardDetailsInfoRespVO.getCardTypeName());

        outpatientPaymentOrderDetailRespVO.setAdmDate(opBusinessOrderEntity.getAdmTime());

        outpatientPaymentOrderDetailRespVO.setCreateTime(DateUtils.dateToFullString(opBusinessOrderEntity.getCreateTime()));
        // payTime is set only after the gateway confirmation, so unpaid orders show no pay time.
        if(Objects.nonNull(opBusinessOrderEntity.getPayTime())) {

            outpatientPaymentOrderDetailRespVO.setPayTime(DateUtils.dateToFullString(opBusinessOrderEntity.getPayTime()));
        }

        // 构建收费项目列表
        List<PayItemResVo> payItemResVos = buidPayItemResVoList(opBusinessOrderDetailEntitiesList);
        outpatientPaymentOrderDetailRespVO.setPayItemResVoList(payItemResVos);

        // The total is recomputed from the stored detail money, not read from the order's money
        // column.
        BigDecimal amount = BigDecimal.ZERO;
        // 计算总金额
        for (PayItemResVo payItemResVo : payItemResVos) {
            amount = amount.add(new BigDecimal(payItemResVo.getAmount()));
        }
        // 设置状态
        outpatientPaymentOrderDetailRespVO.setStatus(opBusinessOrderEntity.getStatus());
        // 设置电子票据号
        outpatientPaymentOrderDetailRespVO.setEleStr(opBusinessOrderEntity.getEleStr());
        // 设置总金额
        outpatientPaymentOrderDetailRespVO.setAmount(amount.toString());

        outpatientPaymentOrderDetailRespVO.setDeptName(opBusinessOrderEntity.getDeptName());
        outpatientPaymentOrderDetailRespVO.setDocName(opBusinessOrderEntity.getDocName());
        outpatientPaymentOrderDetailRespVO.setAdmId(opBusinessOrderEntity.getAdmId());
        // The clinic number shown is the stored patientId, which came from the card's organPmi.
        outpatientPaymentOrderDetailRespVO.setClinicNumber(opBusinessOrderEntity.getPatientId());
        outpatientPaymentOrderDetailRespVO.setGuidedInfoList(getGuidedInfo(outpatientPaymentOrderDetailReqVO.getOutPatientId()));


        return outpatientPaymentOrderDetailRespVO;
    }

    /**
     * Mirrors buildPayItemResVoList for stored rows: at most one grouped entry.
     */
    private List<PayItemResVo> buidPayItemResVoList(List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList) {
        List<PayItemResVo> payItemResVoList = new ArrayList<>();
        // 构造诊疗费用
        PayItemResVo treatmentPayItemResVo = buildPayItemResVoForDetail(opBusinessOrderDetailList);
        if (null != treatmentPayItemResVo) {
            payItemResVoList.add(treatmentPayItemResVo);
        }
        return payItemResVoList;
    }

    /**
     * Returns null for an empty input or an empty mapped list. Otherwise it sums each item's sum
     * string (2.00 and 1.50 give 3.50) and takes the item type of the first item.
     */
    private PayItemResVo buildPayItemResVoForDetail(List<OpBusinessOrderDetailEntity> payItemList) {
        if (!CollectionUtils.isEmpty(payItemList)) {
            // 构造payItemResItemsList
            List<PayItemResItems> items = buildPayItemResItems(payItemList);
            if (CollectionUtils.isEmpty(items)) {
                return null;
            }
            BigDecimal amount = BigDecimal.ZERO;
            for (PayItemResItems payItemResItems : items) {
                amount = amount.add(new BigDecimal(payItemResItems.getSum()));
            }
            PayItemResVo payItemResVo = new PayItemResVo();
            payItemResVo.setAmount(amount.toString());
            payItemResVo.setItems(items);
            payItemResVo.setItemType(items.get(0).getItemType());
            return payItemResVo;
        }
        return null;
    }


    private List<PayItemResItems> buildPayItemResItems(List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntitiesList) {
        List<PayItemResItems> payItemResItemsList = new ArrayList<>();
        if (null == opBusinessOrderDetailEntitiesList || opBusinessOrderDetailEntitiesList.isEmpty()) {
            return payItemResItemsList;
        }
        for (OpBusinessOrderDetailEntity opBusinessOrderDetailEntity : opBusinessOrderDetailEntitiesList) {
            PayItemResItems payItemResItems = new PayItemResItems();
            payItemResItems.setId(opBusinessOrderDetailEntity.getItemId());
            payItemResItems.setDesc(opBusinessOrderDetailEntity.getItemName());
            payItemResItems.setUnit(opBusinessOrderDetailEntity.getUnit());
            // Price, quantity and money are read back with toString, so a null column throws
            // NullPointerException.
            payItemResItems.setPrice(opBusinessOrderDetailEntity.getPrice().toString());
            payItemResItems.setQty(opBusinessOrderDetailEntity.getQuantity().toString());
            payItemResItems.setSum(opBusinessOrderDetailEntity.getMoney().toString());
            payItemResItems.setItemType(opBusinessOrderDetailEntity.getItemType());
            payItemResItemsList.add(payItemResItems);
        }
        return payItemResItemsList;
    }

    /**
     * @param
     * @return com.tormeria.framework.response.BaseResponse
     * @description 门诊缴费
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public BaseResponse outpatientPayment(OutpatientPaymentReqVO outpatientPaymentReqVO) throws OutpatientPaymentException {
        // 查询指定商户的某个服务的相关配置
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        // Without merchant configuration there is no merchant sequence or apply key to sign with,
        // so an error response returns before any order lookup.
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }

        // 查询数据库，该订单是否已存在
        OpBusinessOrderEntity orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        // A stored order for this outPatientId means no new rows are inserted. The stored order is
        // rechecked against the gateway and paid through payCreateOrder again.
        if(null != orderEntity) {
            // 数据库中该订单存在，再次请求his核对金额

            PayItemDatasDTO payItemDatasDTO = checkOutPatientMoney(outpatientPaymentReqVO, orderEntity);
            // checkOutPatientMoney returns null on any failure, including gateway errors, and that
            // null is turned into an exception here.
            if (null == payItemDatasDTO) {
                throw new OutpatientPaymentException("获取门诊收费项目失败");
            }
            //比较金额
            BigDecimal newAmount = new BigDecimal(payItemDatasDTO.getAmount());
            BigDecimal oldAmount=orderEntity.getMoney();
            // compareTo ignores scale, so 15.5 and 15.50 count as equal, which equals would not.
            int compareTo = newAmount.compareTo(oldAmount);
            // 如果金额不一致，取消订单
            if(compareTo != 0) {
                // 更新数据库订单状态
                OpBusinessOrderEntity opBusinessOrder = new OpBusinessOrderEntity();
                // Only the id, status and remark are set on a fresh entity for the selective
                // update that cancels the stored order.
                opBusinessOrder.setId(orderEntity.getId());
                opBusinessOrder.setStatus(BusinessOrderStatusEnum.HAS_CANCEL.getValue());
                opBusinessOrder.setRemark(BusinessOrderStatusEnum.HAS_CANCEL.getDisplay());
                opBusinessOrderEntityMapper.updateByPrimaryKeySelective(opBusinessOrder);

                // Code "3", with an empty message and no data, tells the client the fee changed.
                // In this branch the stored order has also just been cancelled.
                return new BaseResponse("3", "", null);

            }else{
                // 如果金额一致，发起收款
                OutpatientPayReqVO outpatientPayReqVO = buildOutpatientPayReqVO(orderEntity, outpatientPaymentReqVO, serviceMerchantConfigEntity);
                log.info("outpatientPayment 门诊缴费支付参数-> :{}", outpatientPayReqVO);
                BaseResponse baseResponse = payCreateOrder(outpatientPayReqVO);
                log.info("outpatientPayment 门诊缴费请求支付返回信息：baseResponse:{}", baseResponse);

                // payCreateOrder returns "10" only after the balance check passed and the deal
                // sequence was stored; the gateway confirmation then decides the result. A balance
                // shortfall returns a different response that carries the top-up amount, and it is
                // passed back unchanged.
                if("10".equals(baseResponse.getCode())) {
                    QueryOutPatientPayStatusReqVO queryOutPatientPayStatusReqVO = new QueryOutPatientPayStatusReqVO();
                    queryOutPatientPayStatusReqVO.setOutPatientId(orderEntity.getOutPatientId());
                    queryOutPatientPayStatusReqVO.setHospitalName(orderEntity.getOrganName());
                    queryOutPatientPayStatusReqVO.setChannelCode(outpatientPaymentReqVO.getPayChannel());
                    queryOutPatientPayStatusReqVO.setPayType(outpatientPaymentReqVO.getPayType());
                    queryOutPatientPayStatusReqVO.setPayItemResItemsList(outpatientPaymentReqVO.getPayItemResItemsList());
                    queryOutPatientPayStatusReqVO.setClinicNo(orderEntity.getAdmId());
                    // Confirms with the gateway and marks both orders paid. Any code other than
                    // "1" is returned to the client as is.
                    BaseResponse stringBaseResponse = queryOutPatientPayStatus(queryOutPatientPayStatusReqVO);
                    if(!"1".equals(stringBaseResponse.getCode())){
                        return stringBaseResponse;
                    }
                    return BaseResponse.success("缴费成功");
                }
                return baseResponse;
            }


        }

        // 数据库中无该订单，从redis查询该单信息
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，key为：{}", outpatientPaymentReqVO.getOutPatientId());
        // On this path the snapshot cached by getPayItem is the only source of the order data, so
        // an expired or unknown key means the client has to fetch the fee items again.
        String payItemDatasDTOStr = jedisCluster.get(outpatientPaymentReqVO.getOutPatientId());

        //redis中无该订单缓存，订单信息已失效
        if (StringUtils.isEmpty(payItemDatasDTOStr)) {
            throw new OutpatientPaymentException("该订单已失效，请重新操作下单！");
        }
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，获取的结果为：{}", payItemDatasDTOStr);
        PayItemDatasDTO payItemDatasDTO = JSON.parseObject(payItemDatasDTOStr, PayItemDatasDTO.class);

        // A temporary entity with no id carries the snapshot's visit data into
        // checkOutPatientMoney. Because it has no id, the fresh snapshot reuses the request's
        // outPatientId.
        OpBusinessOrderEntity opBusinessOrderDb = new OpBusinessOrderEntity();
        opBusinessOrderDb.setAdmId(payItemDatasDTO.getAdmId());
        opBusinessOrderDb.setCardId(payItemDatasDTO.getCardId());
        opBusinessOrderDb.setCardNo(payItemDatasDTO.getCardNo());
        opBusinessOrderDb.setChannelCode(outpatientPaymentReqVO.getChannelCode());
        opBusinessOrderDb.setCardId(payItemDatasDTO.getCardId());
        opBusinessOrderDb.setDeptCode(payItemDatasDTO.getDeptCode());
        opBusinessOrderDb.setDeptName(payItemDatasDTO.getDeptName());
        opBusinessOrderDb.setDocCode(payItemDatasDTO.getDocCode());
        opBusinessOrderDb.setDocName(payItemDatasDTO.getDocName());
        opBusinessOrderDb.setUserId(payItemDatasDTO.getUserId());
        opBusinessOrderDb.setAdmTime(payItemDatasDTO.getAdmDate());
        PayItemDatasDTO payItemDatasDTODB = checkOutPatientMoney(outpatientPaymentReqVO, opBusinessOrderDb);
        if (null == payItemDatasDTODB) {
            throw new OutpatientPaymentException("获取门诊收费项目失败");
        }

        //比较金额
        BigDecimal newAmount = new BigDecimal(payItemDatasDTODB.getAmount());
        BigDecimal oldAmount=new BigDecimal(payItemDatasDTO.getAmount());
        // The fresh gateway total is compared with the cached one. For example, cached 15.50
        // against fresh 18.00 returns code "3" before anything is written to the database.
        int compareTo = newAmount.compareTo(oldAmount);

        // 如果金额不一致,取消订单
        if(compareTo != 0) {
            return new BaseResponse("3", "", null);
        }
        // 如果金额一致，发起支付
        BaseResponse baseResponse = outPatientToPay(payItemDatasDTODB, outpatientPaymentReqVO, serviceMerchantConfigEntity);
        return baseResponse;
    }

    /**
     * @param payItemDatasDTO
     * @param outpatientPaymentReqVO
     * @param serviceMerchantConfigEntity
     * @return com.tormeria.framework.response.BaseResponse
     */
    private BaseResponse outPatientToPay(PayItemDatasDTO payItemDatasDTO, OutpatientPaymentReqVO outpatientPaymentReqVO, ServiceMerchantConfigEntity serviceMerchantConfigEntity) {
        // 插入门诊业务订单
        OpBusinessOrderEntity opBusinessOrderEntity = buildOpBusinessOrderEntity(payItemDatasDTO, outpatientPaymentReqVO);
        // The order of steps matters: the business order and its details are inserted first, then
        // the PAYMENT_ORDER row, and only then payCreateOrder runs, because it looks that row up
        // by outPatientId to store the deal sequence.
        opBusinessOrderEntityMapper.insertSelective(opBusinessOrderEntity);

        // 插入门诊业务订单详情
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntityList = buildOpBusinessOrderDetailEntity(payItemDatasDTO, outpatientPaymentReqVO.getHospitalName());
        for (OpBusinessOrderDetailEntity opBusinessOrderDetailEntity : opBusinessOrderDetailEntityList) {
            opBusinessOrderDetailEntityMapper.insertSelective(opBusinessOrderDetailEntity);
        }

        // 查询门诊充值支付订单
        opRechargePaymentOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());

        // The pay request is built from the new entity, whose money is the fresh snapshot total.
        // It is signed inside buildOutpatientPayReqVO.
        OutpatientPayReqVO outpatientPayReqVO = buildOutpatientPayReqVO(opBusinessOrderEntity, outpatientPaymentReqVO, serviceMerchantConfigEntity);

        // The payment row takes its deal money from the business order, so both rows carry the
        // same amount.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = buildOpRechargePaymentOrderEntity(payItemDatasDTO, outpatientPaymentReqVO, opBusinessOrderEntity);
        opRechargePaymentOrderEntityMapper.insertSelective(opRechargePaymentOrderEntity);

        opBusinessOrderEntity.setChannelCode(outpatientPaymentReqVO.getChannelCode());
        // The channel code is written with a full primary-key update after the inserts.
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

        log.info("outpatientPayment 门诊缴费支付参数-> :{}", outpatientPayReqVO);
        BaseResponse<String> baseResponse = payCreateOrder(outpatientPayReqVO);
        log.info("outpatientPayment 门诊缴费请求支付返回信息：baseResponse:{}", baseResponse);

        // Same confirmation step as the stored-order branch of outpatientPayment: "10" leads to
        // gateway confirmation, and any other response goes back to the client as is.
        if("10".equals(baseResponse.getCode())) {
            QueryOutPatientPayStatusReqVO queryOutPatientPayStatusReqVO = new QueryOutPatientPayStatusReqVO();
            queryOutPatientPayStatusReqVO.setOutPatientId(opBusinessOrderEntity.getOutPatientId());
            queryOutPatientPayStatusReqVO.setHospitalName(opBusinessOrderEntity.getOrganName());
            queryOutPatientPayStatusReqVO.setChannelCode(outpatientPaymentReqVO.getPayChannel());
            queryOutPatientPayStatusReqVO.setPayType(outpatientPaymentReqVO.getPayType());
            queryOutPatientPayStatusReqVO.setPayItemResItemsList(outpatientPaymentReqVO.getPayItemResItemsList());
            queryOutPatientPayStatusReqVO.setClinicNo(opBusinessOrderEntity.getAdmId());
            BaseResponse stringBaseResponse = queryOutPatientPayStatus(queryOutPatientPayStatusReqVO);
            if(!"1".equals(stringBaseResponse.getCode())){
                return stringBaseResponse;
            }
            return BaseResponse.success("缴费成功");
        }
        return baseResponse;
    }


    @Override
    public BaseResponse<String> outPatientRefundEasy(String outPatientId) {

        // Both lookups must return a row; a missing one throws NullPointerException when its
        // fields are read.
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);

        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);

        //退款请求
        RefundReq refundReq = new RefundReq();
        refundReq.setMachineNo("wechat");
        refundReq.setTrace(opBusinessOrderEntity.getOutPatientId());//退款流水
        refundReq.setCardNo(opBusinessOrderEntity.getCardNo());//卡号
        refundReq.setTotalFee(opBusinessOrderEntity.getMoney().toString());//退款金额
        refundReq.setOutTradeNo(opRechargePaymentOrderEntity.getDealSeq());//支付时生成的订单号
        // The trace is the outPatientId, and outTradeNo is the deal sequence that payCreateOrder
        // stored on the payment row.
        log.info("预约挂号自动退款请求参数为:{}", JSON.toJSONString(refundReq));
        //只有0 才调用查询退款接口
        HashMap<String, Object> map = new HashMap<>();
        map.put("refundReq", refundReq);
        // The refund request goes through EncryptUtils.encrypt to the configured refund endpoint.
        // The same map is reused for the follow-up query.
        HisPayRes hisPayRes = encryptUtils.encrypt("004", map, propertiesConstant.getRefund(), HisPayRes.class);//退款请求接口id
        //0 退款成功
        if (Objects.equals(hisPayRes.getResultCode(), "0")) {
            log.info("--查询退款请求参数为:{}", JSON.toJSONString(refundReq));
            HisPayRes res = encryptUtils.queryPolymer("005", map, propertiesConstant.getRefundQuery(), HisPayRes.class);//退款查询接口id
            log.info("--查询退款请求参数为:{}", JSON.toJSONString(res));
            //0退款成功
            if (Objects.equals(res.getResultCode(), "0")) {
                return BaseResponse.success(res.getResultMsg());
            } else {
                return BaseResponse.error(res.getResultMsg());
            }
        } else {
            return BaseResponse.error(hisPayRes.getResultMsg());
        }


    }

    @Override
    public BaseResponse<String> queryOutPatientPayStatus(QueryOutPatientPayStatusReqVO queryOutPatientPayStatusReqVO) {
        // 查询门诊充值支付订单
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(queryOutPatientPayStatusReqVO.getOutPatientId());

        // 查询open_business_order以获得缴费时需要参数
        OpBusinessOrderEntity orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(queryOutPatientPayStatusReqVO.getOutPatientId());
        // payTime is set on the loaded entity before the request is built because
        // bulidComfirmPayNew formats it as the accounting date. This in-memory value is not saved;
        // the update below sets its own time.
        orderEntity.setPayTime(new Date());

        GatewayRequest<ComfirmPayNewReq> comfirmPayNewReqGatewayRequest = bulidComfirmPayNew(queryOutPatientPayStatusReqVO, orderEntity);

        //请求his确认支付
        GatewayResponse<ComfirmPayNewRes> gatewayResponse = outpatientPaymentApi.comfirmPayNew(comfirmPayNewReqGatewayRequest);

        log.info("门诊缴费支付确认 gatewayResponse:{}",JSON.toJSONString(gatewayResponse));

        // A null response or a code other than "1" returns an error response and leaves both
        // orders unchanged.
        if (null == gatewayResponse) {
            log.error("门诊缴费支付确认 deposit -> his请求无响应");
            return BaseResponse.error("门诊缴费支付确认请求his无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("门诊缴费支付确认 deposit -> his支付确认失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMsg());
            return BaseResponse.error(gatewayResponse.getMsg());
        }

        gatewayResponse.getData().getEleStr().split("--");
        // 电子票据号去重
        String eleStr = restEleStr(gatewayResponse.getData().getEleStr());

        // 更新订单状态为已支付
        OpBusinessOrderEntity opBusinessOrderEntity = new OpBusinessOrderEntity();
        // The business order becomes PAID with the receipt string and a new payTime, through a
        // selective update of a fresh entity carrying the loaded id.
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue());
        opBusinessOrderEntity.setRemark("已支付");
        opBusinessOrderEntity.setId(orderEntity.getId());
        opBusinessOrderEntity.setEleStr(eleStr);
        opBusinessOrderEntity.setPayTime(new Date());

        opBusinessOrderEntityMapper.updateByPrimaryKeySelective(opBusinessOrderEntity);

        // 更新数据库表open_recharge_payment_order
        OpRechargePaymentOrderEntity opRechargePaymentOrder = new OpRechargePaymentOrderEntity();
        opRechargePaymentOrder.setPayStatus(PAID);
        opRechargePaymentOrder.setRemark("已支付");

        opRechargePaymentOrder.setId(opRechargePaymentOrderEntity.getId());

        opRechargePaymentOrder.setPaymentTime(new Date());

        // The payment sequence records the pay channel from this request; the pay-success view
        // later maps it to a display name.
        opRechargePaymentOrder.setPaymentSeq(queryOutPatientPayStatusReqVO.getPayChannel());
        opRechargePaymentOrderEntityMapper.updateByPrimaryKeySelective(opRechargePaymentOrder);

        return BaseResponse.success("支付成功");
    }

    private GatewayRequest<ComfirmPayNewReq> bulidComfirmPayNew(QueryOutPatientPayStatusReqVO queryOutPatientPayStatusReqVO, OpBusinessOrderEntity opBusinessOrderEntity) {
        // A new SimpleDateFormat is created per call because that class is not thread-safe and
        // this service is a shared singleton. accdate is the pay date in yyyy-MM-dd form.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        GatewayRequest<ComfirmPayNewReq> gatewayRequest = new GatewayRequest<>();
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        comfirmPayNewReqMsg.setPayment(opBusinessOrderEntity.getMoney().toString());
        comfirmPayNewReqMsg.setOrderid(opBusinessOrderEntity.getOutPatientId());
        comfirmPayNewReqMsg.setAccdate(simpleDateFormat.format(opBusinessOrderEntity.getPayTime()));
        comfirmPayNewReqMsg.setPosid(opBusinessOrderEntity.getPatientName());
        comfirmPayNewReq.setRespmsg(comfirmPayNewReqMsg);
        // id is the clinic number (the admId), flowNo is the outPatientId, and paychannel is fixed
        // to "CP".
        comfirmPayNewReq.setId(queryOutPatientPayStatusReqVO.getClinicNo());
        comfirmPayNewReq.setAmount(opBusinessOrderEntity.getMoney().toString());
        comfirmPayNewReq.setPaychannel("CP");
        comfirmPayNewReq.setFlowNo(queryOutPatientPayStatusReqVO.getOutPatientId());
        comfirmPayNewReq.setCardNo(opBusinessOrderEntity.getCardNo());
        comfirmPayNewReq.setPayItemResItemsList(queryOutPatientPayStatusReqVO.getPayItemResItemsList());
        gatewayRequest.setBody(comfirmPayNewReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(queryOutPatientPayStatusReqVO.getPayChannel()));
        gatewayRequest.setChannel(queryOutPatientPayStatusReqVO.getPayChannel());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("comfirmPayNew");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * @param outPatientId
     * @return com.tormeria.framework.response.BaseResponse<java.lang.String>
     * @description 门诊退款
     */
    @Override
    public BaseResponse<String> outPatientRefund( String outPatientId) {
        // 查询业务订单
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);

        // 查询充值订单讯息
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientAndOrderType(outPatientId, String.valueOf(OrderTypeEnum.PAYMENT_ORDER.getValue()));

        // Only the PAYMENT_ORDER row is looked up, so REFUND_ORDER rows from earlier refunds are
        // not matched here.
        if (null == opRechargePaymentOrderEntity) {
            return BaseResponse.error("没有查到可退款订单");
        }

        // The payStatus byte is widened to int and boxed for comparison with the enum's value.
        // Only HAS_PAY_OR_REFUND allows a refund.
        if (!PayStatusEnum.HAS_PAY_OR_REFUND.getValue().equals((int)opRechargePaymentOrderEntity.getPayStatus().byteValue())) {
            return BaseResponse.error("当前状态不可退");
        }

        // outpatientRefund returns the remote response even when its code is not "1", so this
        // isSuccess check decides whether any local state changes.
        BaseResponse<String> baseResponse = outpatientRefund(opBusinessOrderEntity, opRechargePaymentOrderEntity);
        if(!baseResponse.isSuccess()) {
            log.error("发起退款失败");
            return BaseResponse.error("发起退款失败");
        }

        // A full primary-key update of the loaded order sets the refund status and its display
        // text as the remark.
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue());
        opBusinessOrderEntity.setRemark(BusinessOrderStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getDisplay());
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

        // The original payment row is left as it is; a new REFUND_ORDER row records the refund.
        saveOpRechargePaymentOrder(opRechargePaymentOrderEntity);

        return BaseResponse.success("发起退款成功");

    }

    /**
     * @param opRechargePaymentOrderEntity
     * @return void
     * @description 添加门诊充值订单为退款订单
     */
    private void saveOpRechargePaymentOrder(OpRechargePaymentOrderEntity opRechargePaymentOrderEntity) {
        // Copies the deal sequence, deal money, business system sequence, merchant fields, payment
        // sequence and user from the payment row, so the refund row carries the same outPatientId
        // and deal sequence as the payment it reverses.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntityNew = new OpRechargePaymentOrderEntity();

        opRechargePaymentOrderEntityNew.setRemark("门诊缴费，管理端发起退款");

        opRechargePaymentOrderEntityNew.setOutPatientId(opRechargePaymentOrderEntity.getOutPatientId());
        opRechargePaymentOrderEntityNew.setDealSeq(opRechargePaymentOrderEntity.getDealSeq());

        opRechargePaymentOrderEntityNew.setOrderType((byte)OrderTypeEnum.REFUND_ORDER.getValue().intValue());

        Date now = new Date();
        opRechargePaymentOrderEntityNew.setCreateTime(now);
        opRechargePaymentOrderEntityNew.setUpdateTime(now);
        opRechargePaymentOrderEntityNew.setDealMoney(opRechargePaymentOrderEntity.getDealMoney());
        opRechargePaymentOrderEntityNew.setBizSysSeq(opRechargePaymentOrderEntity.getBizSysSeq());

        // 退款订单的PayStatus状态值为待退款
        opRechargePaymentOrderEntityNew.setPayStatus( (byte)PayStatusEnum.WAIT_PAY_OR_REFUND.getValue().intValue() );
        opRechargePaymentOrderEntityNew.setMerchantSeq(opRechargePaymentOrderEntity.getMerchantSeq());
        opRechargePaymentOrderEntityNew.setMerchantId(opRechargePaymentOrderEntity.getMerchantId());
        opRechargePaymentOrderEntityNew.setPaymentSeq(opRechargePaymentOrderEntity.getPaymentSeq());
        opRechargePaymentOrderEntityNew.setUserId(opRechargePaymentOrderEntity.getUserId());

        opRechargePaymentOrderEntityMapper.insertSelective(opRechargePaymentOrderEntityNew);
    }

    /**
     * @param opBusinessOrderEntity
     * @param opRechargePaymentOrderEntity
     * @return com.tormeria.framework.response.BaseResponse<java.lang.String>
     * @description 门诊退款
     */
    private BaseResponse<String> outpatientRefund(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity) {

        //查询指定商户的某个服务的相关配置
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        // Without merchant configuration no signature can be made, so an error returns before the
        // request is built.
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }

        //钱包退款
        RefundOrderVoReq refundOrderVoReq = new RefundOrderVoReq();

        //退款操作跟充值的时候走的通道是一样的
        refundOrderVoReq.setPayChannel(opRechargePaymentOrderEntity.getPaymentSeq());
        // The refund goes back through the pay channel recorded on the payment row. outTradeNo is
        // the outPatientId, and dealTradeNo is the deal sequence stored by payCreateOrder.
        refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        refundOrderVoReq.setOutTradeNo(opRechargePaymentOrderEntity.getOutPatientId());
        refundOrderVoReq.setDealTradeNo(opRechargePaymentOrderEntity.getDealSeq());
        // The total is the order money and the refund amount is the payment row's deal money; both
        // came from the same order total, so this is a full refund.
        refundOrderVoReq.setTotalAmount(opBusinessOrderEntity.getMoney());
        refundOrderVoReq.setRefundAmount(opRechargePaymentOrderEntity.getDealMoney());
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getOutpatientRefundNotifyUrl());

        //获取签名
        Map<String , String> map = SignUtil.getKeyAndValue(refundOrderVoReq);
        // The signature is computed over the fields collected by SignUtil.getKeyAndValue, using
        // the merchant apply key, after every other field is set. A field changed after signing
        // would not be covered.
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        refundOrderVoReq.setSign(sign);
        log.info("RefundServiceImpl.refund->start，请求参数refundOrderVoReq为：{}", refundOrderVoReq);

        BaseResponse<String> baseResponse = refund(refundOrderVoReq);
        log.info("RefundServiceImpl.refund->请求退款返回信息：baseResponse:{}", baseResponse);
        if (baseResponse == null) {
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，返回参数baseResponse为空");
            return BaseResponse.error("发起退款失败");
        }
        // A code other than "1" is only logged; the response is still returned so the caller's
        // isSuccess check decides.
        if (!baseResponse.getCode().equals("1")) {
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，错误信息为：{}", baseResponse.getMsg());
        }

        return baseResponse;

    }

    /**
     * @param opBusinessOrderEntity
     * @param outpatientPaymentReqVO
     * @param serviceMerchantConfigEntity
     * @return com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPayReqVO
     */
    private OutpatientPayReqVO buildOutpatientPayReqVO(OpBusinessOrderEntity opBusinessOrderEntity, OutpatientPaymentReqVO outpatientPaymentReqVO, ServiceMerchantConfigEntity serviceMerchantConfigEntity) {
        // The actual and total amounts both equal the order money. userSign carries the openId,
        // and the notify URL is the configured payment callback.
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
        outpatientPayReqVO.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        outpatientPayReqVO.setPayNotifyUrl(propertiesConstant.getJfPayNotifyUrl());

        outpatientPayReqVO.setPatientName(opBusinessOrderEntity.getPatientName());//患者名称

        outpatientPayReqVO.setCardNo(opBusinessOrderEntity.getCardNo());//卡号
        outpatientPayReqVO.setHosCode(opBusinessOrderEntity.getOrganCode());//医院编码

        // 获取签名
        Map<String, String> map = SignUtil.getKeyAndValue(outpatientPayReqVO);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        outpatientPayReqVO.setSign(sign);
        return outpatientPayReqVO;
    }

    /**
     * @param payItemDatasDTO
     * @param outpatientPaymentReqVO
     * @param opBusinessOrderEntity
     * @return com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity
     */
    private OpRechargePaymentOrderEntity buildOpRechargePaymentOrderEntity(PayItemDatasDTO payItemDatasDTO, OutpatientPaymentReqVO outpatientPaymentReqVO, OpBusinessOrderEntity opBusinessOrderEntity) {
        // Creates the PAYMENT_ORDER row in TO_BE_PAID state with the order money. dealSeq stays
        // empty until payCreateOrder fills it.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = new OpRechargePaymentOrderEntity();

        Date date = new Date();
        opRechargePaymentOrderEntity.setCreateTime(date);
        opRechargePaymentOrderEntity.setUpdateTime(date);
        opRechargePaymentOrderEntity.setRemark("待支付");
        opRechargePaymentOrderEntity.setOutPatientId(payItemDatasDTO.getOutPatientId());
        opRechargePaymentOrderEntity.setOrderType((byte) OrderTypeEnum.PAYMENT_ORDER.getValue().intValue());
        opRechargePaymentOrderEntity.setDealMoney(opBusinessOrderEntity.getMoney());
        opRechargePaymentOrderEntity.setBizSysSeq(ServiceCodeEnum.OUTPATIENT.getValue());
        opRechargePaymentOrderEntity.setPayStatus(TO_BE_PAID);
        opRechargePaymentOrderEntity.setMerchantSeq(propertiesConstant.getMchCode());
        opRechargePaymentOrderEntity.setUserId(outpatientPaymentReqVO.getUserId());
        return opRechargePaymentOrderEntity;
    }

    /**
     * @param outpatientPayReqVO
     * @return com.tormeria.framework.response.BaseResponse
     */
    private BaseResponse payCreateOrder(OutpatientPayReqVO outpatientPayReqVO) {


        // Any exception in the balance check or the updates is caught and turned into an error
        // response, so none reaches the transactional caller.
        try {
            BigDecimal bigDecimal = new BigDecimal("100");
            // The amount is turned into integer cents: 12.34 × 100 = 1234.00, and intValue gives
            // 1234. Digits beyond cents are truncated, so 12.345 also becomes 1234.
            String totalfee = String.valueOf(outpatientPayReqVO.getActuallyAmount().multiply(bigDecimal).intValue());
            //查询余额
            RechargeCardToHosReqVo rechargeCardToHosReqVo = new RechargeCardToHosReqVo();
            rechargeCardToHosReqVo.setCardNo(outpatientPayReqVO.getCardNo());
            rechargeCardToHosReqVo.setChannelCode(outpatientPayReqVO.getPayChannel());
            rechargeCardToHosReqVo.setHosCode(outpatientPayReqVO.getHosCode());
            // Fetches the card balance for the card, pay channel and hospital code. Any code other
            // than "1" returns that message as an error.
            BaseResponse<QueryAccountInfoResVo> queryAccountInfoResVoBaseResponse = iCardService.queryCardAccount(rechargeCardToHosReqVo);
            if (!"1".equals(queryAccountInfoResVoBaseResponse.getCode())) {
                return BaseResponse.error(queryAccountInfoResVoBaseResponse.getMsg());
            }

            QueryAccountInfoResVo queryAccountInfoResVo = queryAccountInfoResVoBaseResponse.getData();
            // The balance (vacancy) is scaled to cents in the same way, so it can be compared with
            // totalfee.
            BigDecimal multiply = new BigDecimal(queryAccountInfoResVo.getVacancy()).multiply(bigDecimal);
            //小于0则余额不足
            int flag = multiply.compareTo(new BigDecimal(totalfee));
            //余额不足,提示需要充值并返回差额
            if (flag < 0) {
                // Worked shortfall: a fee of 12.34 gives totalfee 1234, and a balance of 10.00
                // gives 1000.00. Then 1234 − 1000.00 = 234.00, and dividing by 100 gives 2.34 to
                // top up. Dividing by 100 always terminates, so divide without a rounding mode
                // does not throw.
                BigDecimal subtract = new BigDecimal(totalfee).subtract(multiply);
                String sub = subtract.divide(bigDecimal).toString();
                HealthRegisteredResVo healthRegisteredResVo = new HealthRegisteredResVo();
                healthRegisteredResVo.setMessage("余额不足,请充值!卡余额:" + queryAccountInfoResVo.getVacancy().toString() + ",应补缴:" + sub);
                healthRegisteredResVo.setSumMoney(sub);
                // A shortfall returns a success response carrying data, not code "10", so callers
                // return it without confirming payment.
                return BaseResponse.success(healthRegisteredResVo);//补缴
            }

            log.error("outpatientPayReqVO.getOutTradeNo():{}",JSON.toJSONString(outpatientPayReqVO.getOutTradeNo()));
            OpRechargePaymentOrderEntity paymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outpatientPayReqVO.getOutTradeNo());
            log.error("paymentOrderEntity:{}",JSON.toJSONString(paymentOrderEntity));
            // With enough balance, the business order's receiptId and the payment row's dealSeq
            // are both set to the outTradeNo, which is the outPatientId. Refunds later send this
            // dealSeq.
            opBusinessOrderEntityMapper.updateReceiptIdByOutPatientId(outpatientPayReqVO.getOutTradeNo(),outpatientPayReqVO.getOutTradeNo());
            if (!Objects.isNull(paymentOrderEntity)) {
                OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = new OpRechargePaymentOrderEntity();
                opRechargePaymentOrderEntity.setId(paymentOrderEntity.getId());
                opRechargePaymentOrderEntity.setDealSeq(outpatientPayReqVO.getOutTradeNo());
                opRechargePaymentOrderEntityMapper.updateByPrimaryKeySelective(opRechargePaymentOrderEntity);
            }

            // Code "10" tells outpatientPayment and outPatientToPay to run the gateway
            // confirmation.
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.setCode("10");
            return baseResponse;
        } catch (Exception e) {
            log.error("OutpatientPaymentServiceImpl.payCreateOrder门诊缴费发起失败,失败信息为：" + e.getMessage());
            return BaseResponse.error("发起支付失败");
        }
    }

    /**
     *
     * @param outPatientId
     * @return com.tormeria.wisdommedical.pojo.vo.repsvo.PaySuccessInfoRespVO
     */
    @Override
    public PaySuccessInfoRespVO getPaySuccessInfo(String outPatientId) throws OutpatientPaymentException {

        // 查询门诊支付业务订单
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);

        // 查询支付信息
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);

        // 查询门诊支付业务订单详情
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outPatientId);

        // All three records must exist. A missing one, or an empty detail list, throws an
        // OutpatientPaymentException with no message.
        if(null == opBusinessOrderEntity || null == opRechargePaymentOrderEntity || CollectionUtils.isEmpty(opBusinessOrderDetailList)) {
            throw new OutpatientPaymentException();
        }

        // 构造支付成功信息
        PaySuccessInfoRespVO paySuccessInfoRespVO =  buildPaySuccessInfoRespVO(opBusinessOrderEntity, opRechargePaymentOrderEntity, opBusinessOrderDetailList);

        return paySuccessInfoRespVO;
    }

    /**
     *
     * @param opBusinessOrderEntity
     * @param opRechargePaymentOrderEntity
     * @param opBusinessOrderDetailList
     * @return com.tormeria.wisdommedical.pojo.vo.repsvo.PaySuccessInfoRespVO
     */
    private PaySuccessInfoRespVO buildPaySuccessInfoRespVO(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity, List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList) {

        // The amount shown is the payment row's deal money, and the order number comes from the
        // payment row.
        PaySuccessInfoRespVO paySuccessInfoRespVO = new PaySuccessInfoRespVO();
        // 科室名称
        paySuccessInfoRespVO.setDeptName(opBusinessOrderEntity.getDeptName());
        // 医生名称
        paySuccessInfoRespVO.setDocName(opBusinessOrderEntity.getDocName());

        // 就诊日期
        paySuccessInfoRespVO.setAdmDate(opBusinessOrderEntity.getAdmTime());
        // 支付金额
        paySuccessInfoRespVO.setAmount(opRechargePaymentOrderEntity.getDealMoney().toString());
        // 订单号
        paySuccessInfoRespVO.setOutPatientId(opRechargePaymentOrderEntity.getOutPatientId());
        // 支付方式
        paySuccessInfoRespVO.setPaymentSeq(opRechargePaymentOrderEntity.getPaymentSeq());

        // 缴费项目
        TreeSet<String> itemType = new TreeSet<>();
        // A TreeSet drops duplicate item types and keeps them in natural order, giving one entry
        // per distinct non-empty type.
        for (OpBusinessOrderDetailEntity opBusinessOrderDetail : opBusinessOrderDetailList) {
            if(!org.springframework.util.StringUtils.isEmpty(opBusinessOrderDetail.getItemType())) {

                itemType.add(opBusinessOrderDetail.getItemType());
            }
        }
        // 缴费项目
        if(!CollectionUtils.isEmpty(itemType)) {
            List<ItemTypeVo> list=new ArrayList<>();
            // Each type produces an ItemTypeVo. Types other than MEDICAL_PAY and DIAGNOSIS_PAY
            // still add an entry, with payItem left unset.
            for (String key : itemType){
                ItemTypeVo itemTypeVo=new ItemTypeVo();
                if (ItemTypeEnum.MEDICAL_PAY.getValue().equals(key)) {
                    itemTypeVo.setPayItem(ItemTypeEnum.MEDICAL_PAY.getDisplay());
                }
                if(ItemTypeEnum.DIAGNOSIS_PAY.getValue().equals(key)) {
                    itemTypeVo.setPayItem(ItemTypeEnum.DIAGNOSIS_PAY.getDisplay());
                }
                list.add(itemTypeVo);
            }
            paySuccessInfoRespVO.setItemType(list);
        }


        // 支付方式
        if(opRechargePaymentOrderEntity.getPaymentSeq() != null && WECHAT.equals(opRechargePaymentOrderEntity.getPaymentSeq())) {
            paySuccessInfoRespVO.setPaymentSeqName("微信支付");
        } else if (opRechargePaymentOrderEntity.getPaymentSeq() != null && ALIPAY.equals(opRechargePaymentOrderEntity.getPaymentSeq())) {
            paySuccessInfoRespVO.setPaymentSeqName("支付宝支付");
        }

        return paySuccessInfoRespVO;
    }

    @Override
    public List<OutpatientPaymentOrderRespVO> getOutpatientPaymentOrder(OutpatientPaymentOrderReqVO outpatientPaymentOrderReqVO) throws OutpatientPaymentException {
        List<OutpatientPaymentOrderRespVO> outpatientPaymentOrderRespVOList = new ArrayList<>();
        // The probe entity carries userId and cardNo as the mapper's query criteria. No matches
        // returns an empty list.
        OpBusinessOrderEntity opBusinessOrderEntity = new OpBusinessOrderEntity();
        opBusinessOrderEntity.setUserId(outpatientPaymentOrderReqVO.getUserId());
        opBusinessOrderEntity.setCardNo(outpatientPaymentOrderReqVO.getCardNo());
        List<OpBusinessOrderEntity> opBusinessOrderEntities = opBusinessOrderEntityMapper.selectByCardNoAndUserId(opBusinessOrderEntity);
        if(null == opBusinessOrderEntities || opBusinessOrderEntities.isEmpty()) {
            return outpatientPaymentOrderRespVOList;
        }

        for (OpBusinessOrderEntity opBusinessOrder : opBusinessOrderEntities){
            OutpatientPaymentOrderRespVO outpatientPaymentOrderRespVO = new OutpatientPaymentOrderRespVO();
            //插入时间
            outpatientPaymentOrderRespVO.setCreateTime(opBusinessOrder.getCreateTime().getTime());
            outpatientPaymentOrderRespVO.setDeptName(opBusinessOrder.getDeptName());
            outpatientPaymentOrderRespVO.setDocName(opBusinessOrder.getDocName());
            outpatientPaymentOrderRespVO.setOutPatientId(opBusinessOrder.getOutPatientId());
            outpatientPaymentOrderRespVO.setPayStatus(opBusinessOrder.getStatus().toString());
            // admTime is reformatted by DateUtils.hzToXx, and the formatted value is used both for
            // display and for sorting.
            outpatientPaymentOrderRespVO.setAdmDate(DateUtils.hzToXx(opBusinessOrder.getAdmTime()));
            outpatientPaymentOrderRespVO.setAmount(opBusinessOrder.getMoney());
            outpatientPaymentOrderRespVO.setClinicNumber(opBusinessOrder.getPatientId());
            outpatientPaymentOrderRespVOList.add(outpatientPaymentOrderRespVO);
        }
        //排序
        outpatientPaymentOrderRespVOList.sort(Comparator.comparing(OutpatientPaymentOrderRespVO::getAdmDate).reversed());
        return outpatientPaymentOrderRespVOList;
    }



    /**
     *
     * @param refundOrderVoReq
     * @return com.tormeria.framework.response.BaseResponse<java.lang.String>
     */
    private BaseResponse<String> refund(RefundOrderVoReq refundOrderVoReq) {
        // Posts the signed request as JSON to the configured refund URL and maps the reply into
        // BaseResponse. An unparsable or null reply and a network error all become the same error
        // response.
        try {
            //调用退款接口
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(refundOrderVoReq));
            BaseResponse<String> baseResponse = (BaseResponse<String>)JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            if (null != baseResponse) {
                return baseResponse;
            }
            return BaseResponse.error("调用失败");
        } catch (Exception e) {
            log.error("RefundServiceImpl.refund->调用退款接口失败，失败信息为：{}", e.getMessage());
            return BaseResponse.error("调用失败");
        }
    }

    private List<GuidedInfoResVO> getGuidedInfo(String outPatientId) {
        OpGuideEntity opGuideEntity = opGuideEntityMapper.selectByOutPatientId(outPatientId);
        // No guide row gives an empty list.
        if(null == opGuideEntity) {
            return new ArrayList<>();
        }
        String guideInfo = opGuideEntity.getGuideInfo();
        // guideInfo is split on a literal "||" into entries, and each entry on "^^" into an item
        // and a description; the symbols are escaped because split takes a regex. Example:
        // "A^^first||B" gives (A, first) and (B, "").
        String[] split = guideInfo.split("\\|\\|");
        List<GuidedInfoResVO> guidedInfoList = new ArrayList<>();
        for(int i=0;i<split.length;i++){
            String[] split1 = split[i].split("\\^\\^");
            System.out.println(split1.length);
            GuidedInfoResVO guidedInfoResVO = new GuidedInfoResVO();
            guidedInfoResVO.setGuidedItem(split1[0]);
            // An entry without "^^" gets an empty description instead of failing on index 1.
            guidedInfoResVO.setGuidedDesc(split1.length > 1 ? split1[1] : "");
            guidedInfoList.add(guidedInfoResVO);
        }
        return  guidedInfoList;
    }

    private String restEleStr(String eleStr) {

        String newEleStr = "";
        // Null or empty input returns an empty string.
        if(org.springframework.util.StringUtils.isEmpty(eleStr)){
            return newEleStr;
        }

        // 去重
        String[] split = eleStr.split("--");
        // Splits on "--", keeps the first occurrence of each part in order, and rejoins with a
        // trailing separator, so "A--B--A" becomes "A--B--". Trailing empty parts disappear
        // because split drops them.
        List<String> collect = Arrays.stream(split).distinct().collect(Collectors.toList());
        for(String s: collect){
            newEleStr = newEleStr.concat(s).concat("--");
        }
        return newEleStr;
    }

    private PayItemDatasDTO checkOutPatientMoney(OutpatientPaymentReqVO outpatientPaymentReqVO, OpBusinessOrderEntity opBusinessOrderEntity) {

        // Rebuilds a GetPayItemReqVO from the stored order or the temporary entity, so the gateway
        // is queried with the same admId, card and visit data as the original getPayItem. Any
        // failure is logged and null is returned.
        try {
            // 调用his接口，查询门诊金额，用于对比金额是否一致
            GetPayItemReqVO getPayItemReqVO = new GetPayItemReqVO();
            getPayItemReqVO.setAdmId(opBusinessOrderEntity.getAdmId());
            getPayItemReqVO.setCardNo(opBusinessOrderEntity.getCardNo());
            getPayItemReqVO.setChannelCode(outpatientPaymentReqVO.getChannelCode());

            getPayItemReqVO.setCardId(opBusinessOrderEntity.getCardId());

            getPayItemReqVO.setDeptCode(opBusinessOrderEntity.getDeptCode());
            getPayItemReqVO.setDeptName(opBusinessOrderEntity.getDeptName());

            getPayItemReqVO.setDocCode(opBusinessOrderEntity.getDocCode());
            getPayItemReqVO.setDocName(opBusinessOrderEntity.getDocName());


            getPayItemReqVO.setUserId(opBusinessOrderEntity.getUserId());

            getPayItemReqVO.setAdmDate(opBusinessOrderEntity.getAdmTime());
            new GetPayItemRespVO();
            // 构建his获取门诊收费项目参数
            GatewayRequest<PayItemReq> gatewayRequest = buildPayItemGatewayReq(getPayItemReqVO);
            log.info("OutpatientPaymentServiceImpl.getPayItem->获取门诊收费项目,请求his参数 gatewayRequest:{}",gatewayRequest);

            // 调用his获取门诊收费项目
            PayItemRes payItemRes = payItem(gatewayRequest);
            log.info("OutpatientPaymentServiceImpl.getPayItem->获取门诊收费项目,请求his结果 payItemRes:{}",payItemRes);

            // Card details are fetched again so the rebuilt snapshot has the same personal fields
            // as the cached one.
            CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardDetail(getPayItemReqVO.getCardId());

            String outPatientId = String.valueOf(snowflakeIdWorker.nextId());

            // An entity with no id (the Redis path) keeps the client's outPatientId, so inserted
            // rows use the key the client holds. An entity with an id gets a new id, and that
            // caller reads only the amount.
            if (Objects.isNull(opBusinessOrderEntity.getId())) {
                outPatientId = outpatientPaymentReqVO.getOutPatientId();
            }

            // 构造收费明细实体
            PayItemDatasDTO payItemDatasDTO = buildPayItemDatasDTOForRedis(outPatientId, getPayItemReqVO, payItemRes, cardDetailsInfoRespVO);

            log.info("获取待缴费详情返回值为:{}",JSON.toJSONString(payItemDatasDTO));

            return payItemDatasDTO;

        } catch (Exception e) {
            log.error("OutpatientPaymentServiceImpl.checkOutPatientMoney->获取门诊收费项目失败，失败信息为：{}", e.getMessage());
            return null;
        }
    }
}
