/*
 * Runs the outpatient fee flow against the hospital HIS through OutpatientPaymentClient: pending
 * visits are fetched, merged and sorted, then the fee items of a chosen visit are fetched and
 * saved in Redis as a JSON snapshot. The snapshot is keyed by a new snowflake outPatientId and
 * lasts two hours. outpatientPayment and saveOutPatientOrder need that snapshot, so getPayItem
 * must come first; they write the business order, its detail rows and a recharge-payment row.
 * outpatientPayment also asks the payment service for a signed pay order and caches a successful
 * answer under outPatientId plus "_pay" for thirty minutes. After payment, comfirmPayToHis reports
 * the charge to HIS and marks both rows paid; the refund methods send a signed request to a
 * configured refund URL.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.OutpatientPaymentClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.model.HisClinicFeeYbMasterRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.model.chargeitem.GetProjectPriceReq;
import com.tormeria.his.model.chargeitem.GetProjectPriceRes;
import com.tormeria.his.model.outpatient.ComfirmPayNewReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.QueryOutPatientPayStatusReqVO;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.his.pojo.vo.outpatient.ComfirmPayNewRes;
import com.tormeria.his.pojo.vo.outpatient.GetAdmissionReq;
import com.tormeria.his.pojo.vo.outpatient.GetAdmissionRes;
import com.tormeria.his.pojo.vo.outpatient.GetPayRecordDetailReq;
import com.tormeria.his.pojo.vo.outpatient.GetPayRecordsReq;
import com.tormeria.his.model.outpatient.GetYbAdmissionReq;
import com.tormeria.his.model.outpatient.OutpatientGuideReq;
import com.tormeria.his.model.outpatient.OutpatientGuideRes;
import com.tormeria.his.pojo.vo.outpatient.PayItemReq;
import com.tormeria.his.model.outpatient.PayItemRes;
import com.tormeria.his.model.outpatient.datas.PayItemResDatas;
import com.tormeria.his.model.outpatient.items.GetAdmissionItems;
import com.tormeria.his.model.outpatient.items.GetPayRecordDetailsItem;
import com.tormeria.his.model.outpatient.items.GetPayRecordsResItems;
import com.tormeria.his.pojo.vo.outpatient.items.PayItemResItems;
import com.tormeria.his.model.outpatient.respmsg.ComfirmPayNewReqMsg;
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
import com.tormeria.wisdommedical.model.OpBusinessOrderDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpGuideEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.GetGuideInfoReqDTO;
import com.tormeria.wisdommedical.pojo.dto.GetPayRecordDetailReqDTO;
import com.tormeria.wisdommedical.pojo.dto.GetPayRecordListReqDTO;
import com.tormeria.wisdommedical.pojo.dto.PayItemDatasDTO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetAdmissionRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetGuideInfoRespVO;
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
import com.tormeria.wisdommedical.service.CacheService;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.params.SetParams;

/**
 * @ Description   :门诊缴费
 */
@Slf4j
@Service
public class OutpatientPaymentServiceImpl implements OutpatientPaymentService {

    /**
     * Lifetime in seconds of the Redis fee snapshot written by getPayItem: 2 × 60 × 60 = 7200,
     * passed to jedisCluster.expire, which takes seconds.
     */
    public static final int TWO_HOURS = 2 * 60 * 60;
    /**
     * Visit-type codes stored in the business order's admType; buildOpBusinessOrderEntity picks
     * EMERGENCY_TREATMENT (2) when the snapshot admType is "E" and OUTPATIENT_DEPARTMENT (1) for
     * any other value, null included.
     */
    public static final byte OUTPATIENT_DEPARTMENT = 1; //商户订单类型 门诊
    public static final byte EMERGENCY_TREATMENT = 2;//急诊
    /**
     * Pay-status codes for the recharge-payment row: buildOpRechargePaymentOrderEntity writes
     * TO_BE_PAID on creation and comfirmPayToHis writes PAID after HIS accepts the charge.
     */
    public static final byte TO_BE_PAID = 0;//患者收费状态-代缴费
    public static final byte PAID = 1;//患者收费状态-已缴费

    /**
     * Compared with the recharge row's paymentSeq in buildPaySuccessInfoRespVO to choose the
     * payment method label shown to the patient.
     */
    public static final String WECHAT = "WECHAT";//微信
    public static final String ALIPAY = "ALIPAY";//支付宝


    /**
     * Supplies the unique ids used as gateway transaction ids, as the outPatientId that ties the
     * snapshot and the order rows together, and as the trade number of partial refunds.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    /**
     * Holds two kinds of keys: outPatientId maps to the fee snapshot, and outPatientId + "_pay"
     * maps to the last successful pay-order response.
     */
    @Autowired
    private JedisCluster jedisCluster;
    /**
     * Sends the signed pay-order request in payCreateOrder.
     */
    @Autowired
    private PayUtil payUtil;
    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;

    /**
     * Table of payment and refund records; one outPatientId can have a payment-type row and later
     * refund-type rows, which are told apart by orderType.
     */
    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    @Autowired
    private TaskExecutor taskExecutor;

    /**
     * Source of the merchant code, organ code, business system codes, notify URLs and refund URL
     * used when building payment, refund and confirmation requests.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    @Autowired
    private OpGuideEntityMapper opGuideEntityMapper;
    
    /**
     * Gives the merchant sequence and the apply key; the key signs every payment and refund
     * request built here.
     */
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    /**
     * Gateway client for every HIS call in this class: pending visits, fee items, confirmation,
     * pay records, guide info and project prices.
     */
    @Autowired
    private OutpatientPaymentClient outpatientPaymentClient;

    /**
     * Maps an organ id to the hospital area code that each HIS request body carries.
     */
    @Autowired
    private CacheService cacheService;


    /**
     * Returns the pending-payment visits for a card, merged by doctor and patient, with the
     * greatest admDate first; it throws OutpatientPaymentException when HIS fails or has no
     * pending visit.
     */
    @Override
    public List<GetAdmissionItems> getAdmission(GetAdmissionReqVO getAdmissionReqVO) throws OutpatientPaymentException {
        //日志区分测试用户与正式用户
        if (getAdmissionReqVO.getCardNo().equals("0021165641") ||
                getAdmissionReqVO.getCardNo().equals("0022388207")) {
            // The two fixed card numbers only pick the log label; the request that follows is the
            // same for both branches.
            log.info("测试用户:{}", getAdmissionReqVO.getCardNo());
        } else {
            log.info("正式用户:{}", getAdmissionReqVO.getCardNo());
        }

        //setp 1构建入参
        FrontRequest<GetAdmissionReq> gatewayRequest = buildGetAdmissionGatewayReq(getAdmissionReqVO);
        //setp 2请求his
        log.info("OutpatientPaymentServiceImpl.getAdmission->查询待缴费门诊列表,请求his参数 gatewayRequest:{}", gatewayRequest);

        // The private overload validates the HIS response and merges duplicate visits, so the list
        // here already holds one entry per merge key.
        List<GetAdmissionItems> getAdmissionItemsList = getAdmission(gatewayRequest);
        //获取时间进行排序
        getAdmissionItemsList.sort(Comparator.comparing(GetAdmissionItems::getAdmDate).reversed());

        // The sort is needed because the merge collects entries through a HashMap, which keeps no
        // order; reversed() puts the largest admDate first.
        return getAdmissionItemsList;
    }

	/**
	 * Passes a medical-insurance visit query to HIS after filling in the hospital area code for
	 * the organ, and returns the response body as received, with no check of the response code.
	 */
	@Override
	public HisClinicFeeYbMasterRes getYbAdmission(GetYbAdmissionReq getYbAdmissionReq, String organId) throws Exception {
		 FrontRequest<GetYbAdmissionReq> frontRequest = new FrontRequest<>();
		 String hospAreaCode = cacheService.getHospAreaCode(organId);
		 getYbAdmissionReq.setHospAreaCode(hospAreaCode);
		 frontRequest.setBody(getYbAdmissionReq);
         FrontResponse<HisClinicFeeYbMasterRes> ybAdmission = outpatientPaymentClient.getYbAdmission(frontRequest);
         return ybAdmission.getBody();
	}

	/**
	 * Checks the HIS answer in a fixed order (no response, code other than "1", missing body,
	 * empty item list) and throws OutpatientPaymentException at the first failure, carrying HIS's
	 * message where there is one.
	 */
	private List<GetAdmissionItems> getAdmission(FrontRequest<GetAdmissionReq> gatewayRequest) throws OutpatientPaymentException {
        //请求his门诊待缴费列表
        FrontResponse<GetAdmissionRes> gatewayResponse = outpatientPaymentClient.getAdmission(gatewayRequest);
        log.info("查询待缴费门诊列表:" + JSON.toJSONString(gatewayResponse));
        //区分his是否请求成功，及其他异常处理
        if (null == gatewayResponse) {
            log.error("查询待缴费门诊列表 OutpatientPaymentServiceImpl.getAdmission -> his请求无响应");
            throw new OutpatientPaymentException("his请求无响应");
        }
        // Only the literal code "1" counts as success; a null code also fails this test, because
        // the literal is on the left of equals.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("查询待缴费门诊列表 OutpatientPaymentServiceImpl.getAdmission -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMessage());
            throw new OutpatientPaymentException(gatewayResponse.getMessage());
        }
        if (null == gatewayResponse.getBody()) {
            log.error("查询待缴费门诊列表 OutpatientPaymentServiceImpl.getAdmission -> his响应实体异常");
            throw new OutpatientPaymentException(gatewayResponse.getMessage());
        }
        GetAdmissionRes getAdmissionRes = gatewayResponse.getBody();

        // An empty item list is reported as an error ("no pending visit") instead of an empty
        // result, so callers of getAdmission never see an empty list.
        if (getAdmissionRes.getItems().size() == 0) {
            log.error("查询待缴费门诊列表 OutpatientPaymentServiceImpl.getAdmission -> his暂无待缴费门诊信息");
            throw new OutpatientPaymentException("暂无待缴费门诊信息");
        }
        ArrayList<GetAdmissionItems> items = getAdmissionRes.getItems();
        // 合并列表
        return consolidatePaymentProcessing(items);
    }

    /**
     * Merges visits that share department code, doctor code, reception id, doctor name and patient
     * name. The first visit with a key stays in the result and gains an admIds list, and later
     * matches only add their admId to that list. Example: rows A1 and A2 with the same key plus B1
     * with another key give two entries, one with admIds [A1, A2] and one with [B1]. The input
     * items are changed in place.
     */
    private static List<GetAdmissionItems> consolidatePaymentProcessing(List<GetAdmissionItems> itemList) {
        Map<String, GetAdmissionItems> itemMap = new HashMap<>();
        // 按科室、医生、接诊号、医生姓名、患者姓名合并，收集各自的admId
        for (GetAdmissionItems item : itemList) {
            // Fields are joined with "-" by string concatenation, so a null field becomes the text
            // "null" in the key, and two visits that both lack that field still merge.
            String key = item.getDeptCode() + "-" + item.getDocCode() + "-" + item.getReceptId() + "-" + item.getDocName() + "-" + item.getName();
            if (itemMap.containsKey(key)) {
                GetAdmissionItems existingItem = itemMap.get(key);
                existingItem.getAdmIds().add(item.getAdmId());
            } else {
                // Only the first item of a key gets a new list, so the admIds on the kept item
                // hold every admId of its group, in input order.
                item.setAdmIds(new ArrayList<>());
                item.getAdmIds().add(item.getAdmId());
                itemMap.put(key, item);
            }
        }

        log.info("合并列表订单处理完成");
        // 返回合并后的列表
        return new ArrayList<>(itemMap.values());
    }

    /**
     * Copies each visit into a response VO with the caller's cardId and payStatus "0"; a null or
     * empty input gives an empty list.
     */
    private List<GetAdmissionRespVO> buildOutpatientPaymentRespVOList(List<GetAdmissionItems> getAdmissionItemsList, String cardId) {
        if (CollectionUtils.isEmpty(getAdmissionItemsList)) {
            return new ArrayList<>();
        }
        List<GetAdmissionRespVO> listOutpatientPaymentRespVOs = getAdmissionItemsList.stream().map(getAdmissionItems -> {
            GetAdmissionRespVO getAdmissionRespVO = new GetAdmissionRespVO();
            // copyProperties copies matching property names; admDate is then set explicitly.
            BeanUtils.copyProperties(getAdmissionItems, getAdmissionRespVO);
            getAdmissionRespVO.setAdmDate(getAdmissionItems.getAdmDate());
            getAdmissionRespVO.setCardId(cardId);
            getAdmissionRespVO.setPayStatus("0");
            return getAdmissionRespVO;
        }).collect(Collectors.toList());
        return listOutpatientPaymentRespVOs;
    }


    /**
     * Builds the HIS pending-visit request from the caller's VO: the date range, card number and
     * patient id are passed through, the hospital area code comes from the organ id, and a new
     * snowflake id becomes the transaction id.
     */
    private FrontRequest<GetAdmissionReq> buildGetAdmissionGatewayReq(GetAdmissionReqVO getAdmissionReqVO) throws OutpatientPaymentException {
        String timeStamp = DateUtils.getCurrentDateSimpleToString();
        Date dateBefore = DateUtils.getDateBefore(new Date(System.currentTimeMillis()), 2);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = sdf.format(dateBefore);
        GetAdmissionReq getAdmissionReq = new GetAdmissionReq();
        //根据机构ID获取院区code
        String hospAreaCode = cacheService.getHospAreaCode(getAdmissionReqVO.getOrganId());
        getAdmissionReq.setHospAreaCode(hospAreaCode);
        getAdmissionReq.setBgDate(getAdmissionReqVO.getBgDate());
        getAdmissionReq.setEdDate(getAdmissionReqVO.getEdDate());
        getAdmissionReq.setCardNo(getAdmissionReqVO.getCardNo());
        getAdmissionReq.setPatientID(getAdmissionReqVO.getPatientID());

        FrontRequest frontRequest = new FrontRequest();
        // The channel name is looked up from the channel code through ChannelEnum, so both fields
        // of the request come from the one code the caller sent.
        frontRequest.setChannelName(ChannelEnum.getDisplay(getAdmissionReqVO.getChannelCode()));
        frontRequest.setChannel(getAdmissionReqVO.getChannelCode());
        frontRequest.setOrganCode(getAdmissionReqVO.getOrganId());
        frontRequest.setBody(getAdmissionReq);
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return frontRequest;
    }

    /**
     * Fetches the fee items of a visit, or of every merged visit, and sums them into a response.
     * It also saves a snapshot of the same data in Redis under a new outPatientId for two hours.
     * The later payment and order-saving steps read only that snapshot, not HIS.
     */
    @Override
    public GetPayItemRespVO getPayItem(GetPayItemReqVO getPayItemReqVO) throws Exception {
        GetPayItemRespVO getPayItemRespVO = new GetPayItemRespVO();
        List<PayItemResDatas> payItemResDatasList = new ArrayList<>();
        //setp 1构建入参
        if (!CollectionUtils.isEmpty(getPayItemReqVO.getAdmIds())) {
            // Merged visits are queried one admId at a time, and all returned fee data lists are
            // joined into one list.
            log.info("有合并属性，开始合并查询。{}", JSON.toJSONString(getPayItemReqVO));
            // 存在合并属性，进行合并查询
            for (String admId : getPayItemReqVO.getAdmIds()) {
                // The request VO is reused and its admId is overwritten each pass, so after the
                // loop admId holds the last id in admIds; that value goes into the response and
                // the cached snapshot.
                getPayItemReqVO.setAdmId(admId);
                FrontRequest<PayItemReq> gatewayRequest = buildPayItemGatewayReq(getPayItemReqVO);
                payItemResDatasList.addAll(payItem(gatewayRequest));
            }

        } else {
            FrontRequest<PayItemReq> gatewayRequest = buildPayItemGatewayReq(getPayItemReqVO);
            payItemResDatasList = payItem(gatewayRequest);
        }
        // Card details supply the patient name, gender, credential number and card type used in
        // both the response and the snapshot.
        CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardDetail(getPayItemReqVO.getCardId());
        // This id is the only link between this call and the later payment call: it is returned to
        // the client, used as the Redis key, and later becomes the outPatientId of every order
        // row.
        String outPatientId = String.valueOf(snowflakeIdWorker.nextId());
        getPayItemRespVO.setAdmId(getPayItemReqVO.getAdmId());
        getPayItemRespVO.setOutPatientId(outPatientId);
        // admDate is parsed with stringToSimpleDateJS and formatted again with dateToSimpleString
        // only after the HIS requests above were built, so HIS received the caller's original text
        // and the snapshot keeps the reformatted one.
        Date date = DateUtils.stringToSimpleDateJS(getPayItemReqVO.getAdmDate());
        getPayItemReqVO.setAdmDate(DateUtils.dateToSimpleString(date));

        // The response and the snapshot are built from the same fee list, so their amounts and
        // item groups match.
        buildPayItemDatasRespVO(outPatientId, getPayItemReqVO, getPayItemRespVO, payItemResDatasList, cardDetailsInfoRespVO);
        PayItemDatasDTO payItemDatasDTO = buildPayItemDatasDTOForRedis(outPatientId, getPayItemReqVO, payItemResDatasList, cardDetailsInfoRespVO);
        String payItemDatasDTOStr = JSON.toJSONString(payItemDatasDTO);
        // set and expire are two separate calls; the 7200 seconds take effect only once expire
        // runs, after which outpatientPayment and saveOutPatientOrder report the order as expired.
        jedisCluster.set(outPatientId, payItemDatasDTOStr);
        //设置过期时间 2个小时
        jedisCluster.expire(outPatientId, TWO_HOURS);
        return getPayItemRespVO;
    }

    /**
     * Calls HIS for the fee data of one visit and applies the same three response checks as
     * getAdmission; an empty data list is returned as is and not treated as an error.
     */
    private List<PayItemResDatas> payItem(FrontRequest<PayItemReq> gatewayRequest) throws OutpatientPaymentException {

        FrontResponse<PayItemRes> gatewayResponse = outpatientPaymentClient.payItem(gatewayRequest);
        log.info("请求his门诊收费列表出参->{}", JSON.toJSONString(gatewayResponse, SerializerFeature.WriteMapNullValue));
        //区分his是否请求成功，及其他异常处理
        if (null == gatewayResponse) {
            log.error("获取门诊收费项目 payItem -> his请求无响应");
            throw new OutpatientPaymentException("his请求无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("获取门诊收费项目 payItem -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMessage());
            throw new OutpatientPaymentException(gatewayResponse.getMessage());
        }
        // Spring's StringUtils.isEmpty(Object) is true for null or the empty string, so for this
        // object body it acts as a null check.
        if (StringUtils.isEmpty(gatewayResponse.getBody())) {
            log.error("获取门诊收费项目 payItem -> his响应实体异常");
            throw new OutpatientPaymentException(gatewayResponse.getMessage());
        }
        PayItemRes payItemRes = gatewayResponse.getBody();
        return payItemRes.getDatas();
    }

    /**
     * Fills the fee-item response: patient fields come from the card details, visit fields from
     * the request, and the amount is the sum over the grouped items.
     */
    private void buildPayItemDatasRespVO(String outPatientId, GetPayItemReqVO getPayItemReqVO,
                                         GetPayItemRespVO getPayItemRespVO,
                                         List<PayItemResDatas> payItemResDatasList,
                                         CardDetailsInfoRespVO cardDetailsInfoRespVO) {
        getPayItemRespVO.setOutPatientId(outPatientId);
        getPayItemRespVO.setName(cardDetailsInfoRespVO.getPatientName());
        getPayItemRespVO.setSex(cardDetailsInfoRespVO.getGender().toString());
        // Age is derived from the credential number by IdCardUtil only when the credential type
        // code is "01"; for other types the age stays unset.
        if ("01".equals(cardDetailsInfoRespVO.getCredTypeCode())) {
            getPayItemRespVO.setAge(IdCardUtil.getAgeByIdCard(cardDetailsInfoRespVO.getCredNo()) + "");
        }
        getPayItemRespVO.setCardTypeName(cardDetailsInfoRespVO.getCardTypeName());
        List<PayItemResVo> payItemResVos = buildPayItemResVoList(payItemResDatasList, getPayItemReqVO.getAdmId());
        BigDecimal amount = BigDecimal.ZERO;
        // buildPayItemResVoList returns at most one group, so this loop adds either nothing
        // (amount "0") or that group's total.
        for (PayItemResVo payItemResVo : payItemResVos) {
            amount = amount.add(payItemResVo.getAmount());
        }
        getPayItemRespVO.setAmount(amount.toString());
        getPayItemRespVO.setPayItemResVoList(payItemResVos);
        getPayItemRespVO.setCardNo(getPayItemReqVO.getCardNo());
        getPayItemRespVO.setDeptName(getPayItemReqVO.getDeptName());
        getPayItemRespVO.setDocName(getPayItemReqVO.getDocName());
        getPayItemRespVO.setAdmId(getPayItemReqVO.getAdmId());
        // Hutool's DateUtil.now() gives the current time as a "yyyy-MM-dd HH:mm:ss" string.
        getPayItemRespVO.setCreateTime(DateUtil.now());
    }

    /**
     * Wraps the single grouped fee VO in a list, or returns an empty list when there is no fee
     * data.
     */
    private List<PayItemResVo> buildPayItemResVoList(List<PayItemResDatas> payItemResDatasList, String admId) {
        List<PayItemResVo> payItemResList = new ArrayList<>();
        PayItemResVo treatmentPayItemResVo = buildPayItemResVo(payItemResDatasList);
        if (null != treatmentPayItemResVo) {
            payItemResList.add(treatmentPayItemResVo);
        }
        return payItemResList;
    }

    /**
     * Collapses all fee data of a visit into one group: amounts are parsed as BigDecimal and
     * added, item lists are joined, fee ids are collected in order, and the item type is taken
     * from the first entry. Example: data F1 "12.50" and F2 "3.00" give amount 15.50 and feeIds
     * [F1, F2]. It returns null for a null or empty list.
     */
    private PayItemResVo buildPayItemResVo(List<PayItemResDatas> payList) {
        if (!CollectionUtils.isEmpty(payList)) {
            PayItemResVo payItemResVo = new PayItemResVo();
            BigDecimal amount = BigDecimal.ZERO;
            List<PayItemResItems> items = new ArrayList<>();
            List<String> feeIdList = new ArrayList<>();
            for (PayItemResDatas payItemResDatas : payList) {
                // new BigDecimal on the HIS amount string throws NumberFormatException for
                // non-numeric text, which ends getPayItem.
                amount = amount.add(new BigDecimal(payItemResDatas.getAmount()));
                items.addAll(payItemResDatas.getItems());
                feeIdList.add(payItemResDatas.getFeeId());
            }
            payItemResVo.setFeeId(feeIdList);
            payItemResVo.setItemType(payList.get(0).getItemType());
            payItemResVo.setItems(items);
            payItemResVo.setAmount(amount);
            return payItemResVo;
        }
        return null;
    }

    /**
     * Builds the snapshot that outpatientPayment and saveOutPatientOrder turn into order rows. It
     * holds patient and card data, visit data, the merged admIds, the grouped items, their total
     * and the fee ids.
     */
    private PayItemDatasDTO buildPayItemDatasDTOForRedis(String outPatientId, GetPayItemReqVO getPayItemReqVO,
                                                         List<PayItemResDatas> payItemResDatasList,
                                                         CardDetailsInfoRespVO cardDetailsInfoRespVO) {
        PayItemDatasDTO payItemDatasDTO = new PayItemDatasDTO();
        payItemDatasDTO.setIdCard(cardDetailsInfoRespVO.getCredNo());
        payItemDatasDTO.setPatientId(getPayItemReqVO.getPatientId());
        payItemDatasDTO.setOutPatientId(outPatientId);
        // patientOrganId is filled with the card number, the same value as cardNo below.
        payItemDatasDTO.setPatientOrganId(cardDetailsInfoRespVO.getCardNo());
        payItemDatasDTO.setCardId(cardDetailsInfoRespVO.getCardId());
        payItemDatasDTO.setCardNo(cardDetailsInfoRespVO.getCardNo());
        payItemDatasDTO.setAdmDate(getPayItemReqVO.getAdmDate());
        payItemDatasDTO.setAdmType(getPayItemReqVO.getAdmType());
        payItemDatasDTO.setName(cardDetailsInfoRespVO.getPatientName());
        if ("01".equals(cardDetailsInfoRespVO.getCredTypeCode())) {
            payItemDatasDTO.setAge(IdCardUtil.getAgeByIdCard(cardDetailsInfoRespVO.getCredNo()) + "");
        }
        payItemDatasDTO.setSex(cardDetailsInfoRespVO.getGender().toString());
        payItemDatasDTO.setAdmId(getPayItemReqVO.getAdmId());
        payItemDatasDTO.setDeptName(getPayItemReqVO.getDeptName());
        payItemDatasDTO.setDeptCode(getPayItemReqVO.getDeptCode());
        payItemDatasDTO.setDocName(getPayItemReqVO.getDocName());
        payItemDatasDTO.setDocCode(getPayItemReqVO.getDocCode());
        payItemDatasDTO.setAdmIds(getPayItemReqVO.getAdmIds());
        List<PayItemResVo> payItemResVos = buildPayItemResVoList(payItemResDatasList, getPayItemReqVO.getAdmId());
        BigDecimal amount = BigDecimal.ZERO;
        List<String> feeIdList = new ArrayList<>();
        for (PayItemResVo payItemResVo : payItemResVos) {
            amount = amount.add(payItemResVo.getAmount());
            feeIdList.addAll(payItemResVo.getFeeId());
        }
        // Fee ids are joined with "|", so [F1, F2] becomes "F1|F2"; buildOpBusinessOrderEntity
        // stores this string as hisYbMedorgord.
        payItemDatasDTO.setFeeIds(String.join("|", feeIdList));
        payItemDatasDTO.setAmount(amount.toString());
        payItemDatasDTO.setPayItemResVoList(payItemResVos);
        return payItemDatasDTO;
    }


    /**
     * @param cardId
     * @return cardDetailsInfoRespVO
     * @ Description 获取就诊卡信息
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId) throws OutpatientPaymentException {
        // Looks up card details through GetCardInfoUtil with channel code "app" and returns the
        // result unchanged; callers read the gender and credential fields from it.
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
        log.info("获取就诊卡信息入参：" + JSON.toJSONString(cardDetailsInfoReqVO));
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }

    /**
     * Builds the HIS fee-item request for one visit; the hospital area code comes from the organ
     * id and the transaction id is a new snowflake id.
     */
    private FrontRequest<PayItemReq> buildPayItemGatewayReq(GetPayItemReqVO getPayItemReqVO) {
        PayItemReq payItemReq = new PayItemReq();
        String hospAreaCode = cacheService.getHospAreaCode(getPayItemReqVO.getOrganId());
        payItemReq.setHospAreaCode(hospAreaCode);
        // Only the text before the first comma is sent, so "A1,A2" queries A1; admId must not be
        // null here.
        payItemReq.setAdmId(getPayItemReqVO.getAdmId().split(",")[0]);
        payItemReq.setCardNo(getPayItemReqVO.getCardNo());
        // The admDate still has the caller's format at this point, since getPayItem reformats it
        // only after the HIS calls.
        payItemReq.setAdmDate(getPayItemReqVO.getAdmDate());
        FrontRequest gatewayRequest = new FrontRequest();
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(getPayItemReqVO.getChannelCode()));
        gatewayRequest.setChannel(getPayItemReqVO.getChannelCode());
        gatewayRequest.setOrganCode(getPayItemReqVO.getOrganId());
        gatewayRequest.setBody(payItemReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Turns the cached snapshot plus the payment request into an unpaid business order (status
     * NOT_PAY, remark "待支付"). The money comes from the snapshot total, and the visit time comes
     * from the payment request, not the snapshot.
     */
    private OpBusinessOrderEntity buildOpBusinessOrderEntity(PayItemDatasDTO payItemDatasDTO, OutpatientPaymentReqVO outpatientPaymentReqVO) {
        OpBusinessOrderEntity opBusinessOrderEntity = new OpBusinessOrderEntity();
        opBusinessOrderEntity.setRemark("待支付");
        opBusinessOrderEntity.setOutPatientId(payItemDatasDTO.getOutPatientId());
        opBusinessOrderEntity.setOrganCode(outpatientPaymentReqVO.getOrganId());
        opBusinessOrderEntity.setOrganName(outpatientPaymentReqVO.getHospitalName());
        opBusinessOrderEntity.setAdmId(payItemDatasDTO.getAdmId());
        opBusinessOrderEntity.setAdmTime(outpatientPaymentReqVO.getAdmDate());
        // Only the exact value "E" marks emergency; every other admType, null included, is stored
        // as outpatient.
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
        // sex was written as gender.toString() in the snapshot, so parseInt turns it back into the
        // integer gender.
        opBusinessOrderEntity.setPatientGender(Integer.parseInt(payItemDatasDTO.getSex()));
        opBusinessOrderEntity.setIdCard(payItemDatasDTO.getIdCard());
        opBusinessOrderEntity.setUserId(outpatientPaymentReqVO.getUserId());
        opBusinessOrderEntity.setCardNo(payItemDatasDTO.getCardNo());
        opBusinessOrderEntity.setCardId(payItemDatasDTO.getCardId());
        opBusinessOrderEntity.setPatientAge(payItemDatasDTO.getAge());
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.NOT_PAY.getValue());
        opBusinessOrderEntity.setMoney(new BigDecimal(payItemDatasDTO.getAmount()));
        opBusinessOrderEntity.setHisYbMedorgord(payItemDatasDTO.getFeeIds());
        List<PayItemResVo> payItemResVoList = payItemDatasDTO.getPayItemResVoList();
        // receiptId is overwritten for each item, so it ends with the prescription number of the
        // last item of the last group; with no items it stays unset. comfirmPayToHis later
        // replaces it with HIS's receipt id.
        for (PayItemResVo payItemResVo : payItemResVoList) {
            List<PayItemResItems> items = payItemResVo.getItems();
            for (PayItemResItems payItemResItems : items) {
                opBusinessOrderEntity.setReceiptId(payItemResItems.getPrescriptionNo());
            }
        }
        // 如果存在合并属性则保存。
        if (!CollectionUtils.isEmpty(payItemDatasDTO.getAdmIds())) {
            String admIds = String.join("|", payItemDatasDTO.getAdmIds());
            opBusinessOrderEntity.setAdmIds(admIds);
        }
        return opBusinessOrderEntity;
    }

    /**
     * Builds one detail row per fee item across all groups, each tagged with the outPatientId of
     * the order.
     */
    private List<OpBusinessOrderDetailEntity> buildOpBusinessOrderDetailEntity(PayItemDatasDTO payItemDatasDTO, OutpatientPaymentReqVO outpatientPaymentReqVO) {
        ArrayList<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntityList = new ArrayList<>();
        List<PayItemResVo> payItemResVoList = payItemDatasDTO.getPayItemResVoList();
        for (PayItemResVo payItemResVo : payItemResVoList) {
            List<PayItemResItems> items = payItemResVo.getItems();
            for (PayItemResItems payItemResItems : items) {
                OpBusinessOrderDetailEntity opBusinessOrderDetailEntity = new OpBusinessOrderDetailEntity();
                opBusinessOrderDetailEntity.setOrganCode(outpatientPaymentReqVO.getOrganId());
                opBusinessOrderDetailEntity.setOrganName(outpatientPaymentReqVO.getHospitalName());
                opBusinessOrderDetailEntity.setOutPatientId(payItemDatasDTO.getOutPatientId());
                opBusinessOrderDetailEntity.setItemName(payItemResItems.getDesc());
                opBusinessOrderDetailEntity.setItemType(payItemResItems.getItemType());
                opBusinessOrderDetailEntity.setItemId(payItemResItems.getId());
                // Quantity is stored as a double parsed from the HIS string; price and money stay
                // BigDecimal.
                opBusinessOrderDetailEntity.setQuantity(Double.parseDouble(payItemResItems.getQty()));
                opBusinessOrderDetailEntity.setUnit(payItemResItems.getUnit());
                opBusinessOrderDetailEntity.setPrice(new BigDecimal(payItemResItems.getPrice()));

                // 计算 price * sumPrice
                BigDecimal bigDecimal = new BigDecimal(payItemResItems.getPrice());
                BigDecimal sumPrice = new BigDecimal(payItemResItems.getQty());
                // HIS's line total is checked against price × quantity. compareTo ignores scale,
                // so 2.50 × 2 = 5.00 matches a sum of "5.0" and the HIS value is stored. Example
                // of a mismatch: price "3.20", quantity "2", sum "6.50" stores the computed 6.40
                // and logs all three values.
                BigDecimal mulNum1 = bigDecimal.multiply(sumPrice);

                // 获取 PayItemRespItems 的总价
                BigDecimal big2 = new BigDecimal(payItemResItems.getSum());

                // 使用 compareTo 比较大小
                int result = mulNum1.compareTo(big2);
                if (result == 0) {
                    opBusinessOrderDetailEntity.setMoney(new BigDecimal(payItemResItems.getSum()));
                } else {
                    log.info("总价不对，取计算的金额，单价{},数量{},返回的金额{}", payItemResItems.getPrice(), payItemResItems.getQty(), payItemResItems.getSum());
                    opBusinessOrderDetailEntity.setMoney(mulNum1);
                }
                opBusinessOrderDetailEntity.setPrescriptionNo(payItemResItems.getPrescriptionNo());
                opBusinessOrderDetailEntityList.add(opBusinessOrderDetailEntity);
            }
        }
        return opBusinessOrderDetailEntityList;
    }


    /**
     * Rebuilds a paid order's detail view from the stored rows. It throws
     * OutpatientPaymentException when the order or the detail query result is null; an empty
     * detail list passes and gives amount "0".
     */
    @Override
    public OutpatientPaymentOrderDetailRespVO getOutpatientSucssessDetail(OutpatientPaymentOrderDetailReqVO outpatientPaymentOrderDetailReqVO) throws Exception {
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentOrderDetailReqVO.getOutPatientId());
        if (null == opBusinessOrderEntity) {
            throw new OutpatientPaymentException("门诊缴费订单查询失败");
        }
        //组装OutpatientPaymentOrderDetailRespVO
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntitiesList = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outpatientPaymentOrderDetailReqVO.getOutPatientId());
        if (null == opBusinessOrderDetailEntitiesList) {
            throw new OutpatientPaymentException("门诊缴费订单详情查询失败");
        }
        OutpatientPaymentOrderDetailRespVO outpatientPaymentOrderDetailRespVO = new OutpatientPaymentOrderDetailRespVO();
        outpatientPaymentOrderDetailRespVO.setOutPatientId(opBusinessOrderEntity.getOutPatientId());
        outpatientPaymentOrderDetailRespVO.setName(opBusinessOrderEntity.getPatientName());
        outpatientPaymentOrderDetailRespVO.setSex(opBusinessOrderEntity.getPatientGender().toString());
        outpatientPaymentOrderDetailRespVO.setAge(opBusinessOrderEntity.getPatientAge());
        outpatientPaymentOrderDetailRespVO.setCardNo(opBusinessOrderEntity.getCardNo());
        outpatientPaymentOrderDetailRespVO.setAdmDate(opBusinessOrderEntity.getAdmTime());
        outpatientPaymentOrderDetailRespVO.setCreateTime(DateUtils.dateToFullString(opBusinessOrderEntity.getCreateTime()));
        // payTime is set only by comfirmPayToHis, so unconfirmed orders return no pay time.
        if (opBusinessOrderEntity.getPayTime() != null) {
            outpatientPaymentOrderDetailRespVO.setPayTime(DateUtils.dateToFullString(opBusinessOrderEntity.getPayTime()));

        }
        // The items come from the stored detail rows, not from HIS, so the view shows what was
        // recorded when the order was created.
        List<PayItemResVo> payItemResVos = buidPayItemResVoList(opBusinessOrderDetailEntitiesList);

        outpatientPaymentOrderDetailRespVO.setPayItemResVoList(payItemResVos);

        BigDecimal amount = BigDecimal.ZERO;
        // At most one group is returned, so amount is that group's total or 0.
        for (PayItemResVo payItemResVo : payItemResVos) {
            amount = amount.add(payItemResVo.getAmount());
        }
        outpatientPaymentOrderDetailRespVO.setAmount(amount.toString());
        outpatientPaymentOrderDetailRespVO.setDeptName(opBusinessOrderEntity.getDeptName());
        outpatientPaymentOrderDetailRespVO.setDocName(opBusinessOrderEntity.getDocName());
        outpatientPaymentOrderDetailRespVO.setAdmId(opBusinessOrderEntity.getAdmId());
        outpatientPaymentOrderDetailRespVO.setReceiptId(opBusinessOrderEntity.getReceiptId());
        log.info("返回值outpatientPaymentOrderDetailRespVO={}", JSONObject.toJSONString(outpatientPaymentOrderDetailRespVO));
        return outpatientPaymentOrderDetailRespVO;
    }

    /**
     * Wraps the single group built from the detail rows in a list, or returns an empty list.
     */
    private List<PayItemResVo> buidPayItemResVoList(List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList) {
        List<PayItemResVo> payItemResVoList = new ArrayList<>();
        PayItemResVo treatmentPayItemResVo = buildPayItemResVoForDetail(opBusinessOrderDetailList);
        if (null != treatmentPayItemResVo) {
            payItemResVoList.add(treatmentPayItemResVo);
        }
        return payItemResVoList;
    }

    /**
     * Builds one group from the stored detail rows and recomputes its total using the same price ×
     * quantity rule as buildOpBusinessOrderDetailEntity. A stored money value was either HIS's
     * matching sum or the computed product, so normally each line adds its stored money. The item
     * type comes from the first row, and no fee ids are set here.
     */
    private PayItemResVo buildPayItemResVoForDetail(List<OpBusinessOrderDetailEntity> payItemList) {
        if (!CollectionUtils.isEmpty(payItemList)) {
            List<PayItemResItems> items = buildPayItemResItems(payItemList);
            if(CollectionUtils.isEmpty(items)) {
                return null;
            }
            BigDecimal amount = BigDecimal.ZERO;
            for (PayItemResItems payItemResItems : items) {
                // 计算 price * sumPrice
                BigDecimal bigDecimal = new BigDecimal(payItemResItems.getPrice());
                BigDecimal sumPrice = new BigDecimal(payItemResItems.getQty());
                BigDecimal mulNum1 = bigDecimal.multiply(sumPrice);

                // 获取 PayItemRespItems 的总价
                BigDecimal big2 = new BigDecimal(payItemResItems.getSum());

                // 使用 compareTo 比较大小
                int result = mulNum1.compareTo(big2);
                // When the stored money differs from price × quantity, the product wins again and
                // the mismatch is logged.
                if (result == 0) {
                    amount = amount.add(new BigDecimal(payItemResItems.getSum()));
                } else {
                    log.info("总价不对，取计算的金额，单价{},数量{},返回的金额{}", payItemResItems.getPrice(), payItemResItems.getQty(), payItemResItems.getSum());
                    amount = amount.add(mulNum1);
                }
            }
            PayItemResVo payItemResVo = new PayItemResVo();
            payItemResVo.setAmount(amount);
            payItemResVo.setItems(items);
            payItemResVo.setItemType(items.get(0).getItemType());
            return payItemResVo;
        }
        return null;
    }

    /**
     * Converts detail rows back into item objects with price, quantity and money as strings, so
     * the total logic above can parse them again; a Double quantity prints like "2.0", which
     * BigDecimal accepts.
     */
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
            payItemResItems.setPrice(opBusinessOrderDetailEntity.getPrice().toString());
            payItemResItems.setQty(opBusinessOrderDetailEntity.getQuantity().toString());
            payItemResItems.setSum(opBusinessOrderDetailEntity.getMoney().toString());
            payItemResItems.setItemType(opBusinessOrderDetailEntity.getItemType());
            payItemResItemsList.add(payItemResItems);
        }
        return payItemResItemsList;
    }

    /**
     * @param outpatientPaymentReqVO
     * @return java.lang.String
     * @ Description 调起门诊缴费支付
     */
    @Override
    public BaseResponse<String> outpatientPayment(OutpatientPaymentReqVO outpatientPaymentReqVO) throws OutpatientPaymentException {
        // Starts payment for an order prepared by getPayItem. A cached successful pay response is
        // returned at once. Without a snapshot it throws. An existing order only gets a new
        // payment request. Otherwise the order and detail rows are written, payment is requested,
        // and a recharge-payment row is added or updated. The rows are written even when
        // payCreateOrder returns an error, so a retry takes the existing-order branch.
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，key为：{}", outpatientPaymentReqVO.getOutPatientId());
        // The "_pay" key is written by payCreateOrder only after a successful response and lasts
        // 1800 seconds, so repeated calls within thirty minutes replay the same pay response and
        // create no new order.
        String payment = jedisCluster.get(outpatientPaymentReqVO.getOutPatientId() + "_pay");
        if (payment != null) {
            // 直接解析成 BaseResponse 对象
            return JSON.parseObject(payment, BaseResponse.class);
        }
        // A missing snapshot means getPayItem was not called for this id or its two hours have
        // passed.
        String payItemDatasDTOStr = jedisCluster.get(outpatientPaymentReqVO.getOutPatientId());
        if (org.apache.commons.lang3.StringUtils.isEmpty(payItemDatasDTOStr)) {
            throw new OutpatientPaymentException("该订单已失效，请重新操作下单！");
        }
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，获取的结果为：{}", payItemDatasDTOStr);
        PayItemDatasDTO payItemDatasDTO = JSON.parseObject(payItemDatasDTOStr, PayItemDatasDTO.class);
        log.info("===》payItemDatasDTO：{}", payItemDatasDTO);


        //###### 1. 订单处理
        OpBusinessOrderEntity orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        //当前订单在进行支付，如不存在订单则进行订单创建，若存在，则直接进行支付。
        if (null != orderEntity) {
            // For an existing order the payment amount is the stored order money, not the snapshot
            // amount.
            OutpatientPayReqVO outpatientPayReqVO = buildOutpatientPayReqVO(orderEntity, outpatientPaymentReqVO);
            log.info("outpatientPayment 门诊缴费支付参数-> :{}", outpatientPayReqVO);
            BaseResponse<String> baseResponse = payCreateOrder(outpatientPayReqVO, orderEntity);
            log.info("outpatientPayment 门诊缴费请求支付返回信息：baseResponse:{}", baseResponse);
            return baseResponse;
        }

        //订单处理
        OpBusinessOrderEntity opBusinessOrderEntity = buildOpBusinessOrderEntity(payItemDatasDTO, outpatientPaymentReqVO);
        // The business order is inserted before the details and before the payment call, so it
        // exists even if a later step fails.
        opBusinessOrderEntityMapper.insertSelective(opBusinessOrderEntity);

        //订单详情处理
        log.info("=====>存订单详情表begin");
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntityList = buildOpBusinessOrderDetailEntity(payItemDatasDTO, outpatientPaymentReqVO);
        for (OpBusinessOrderDetailEntity opBusinessOrderDetailEntity : opBusinessOrderDetailEntityList) {
            opBusinessOrderDetailEntityMapper.insertSelective(opBusinessOrderDetailEntity);
        }
        log.info("======>存订单详情表end");


        //新增充值支付订单表
        OpRechargePaymentOrderEntity opRechargePaymentOrder = opRechargePaymentOrderEntityMapper.selectPayOrderByOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        // Payment is requested before the recharge row is written; the pay response is returned
        // even when payment creation failed.
        OutpatientPayReqVO outpatientPayReqVO = buildOutpatientPayReqVO(opBusinessOrderEntity, outpatientPaymentReqVO);
        log.info("outpatientPayment 门诊缴费支付参数-> :{}", outpatientPayReqVO);
        BaseResponse<String> baseResponse = payCreateOrder(outpatientPayReqVO, opBusinessOrderEntity);
        log.info("outpatientPayment 门诊缴费请求支付返回信息：baseResponse:{}", baseResponse);
        log.info("=====>businessOrder表更新begin");
        // The channel code is written after insert through a full-row update;
        // buildComfirmPayNewReq later reads it to set the HIS channel.
        opBusinessOrderEntity.setChannelCode(outpatientPaymentReqVO.getChannelCode());
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        log.info("=====>businessOrder表更新end");
        // This recharge row was looked up before payment; when one already exists it is left as it
        // was and the method ends here.
        if (null != opRechargePaymentOrder) {
            return baseResponse;
        }
        log.info("=====>recharge新增begin");
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = buildOpRechargePaymentOrderEntity(outpatientPaymentReqVO, opBusinessOrderEntity);
        // A second lookup by outPatientId reuses the id of the first row found and updates it
        // selectively, so no second row is inserted for this order.
        List<OpRechargePaymentOrderEntity> opRechargePaymentOrderEntities = opRechargePaymentOrderEntityMapper.selectListByOutPatientId(opRechargePaymentOrderEntity.getOutPatientId());
        if (CollectionUtils.isEmpty(opRechargePaymentOrderEntities)) {
          opRechargePaymentOrderEntityMapper.insertSelective(opRechargePaymentOrderEntity);
        } else {
          log.info("=====>recharge已存在，做修改");
          opRechargePaymentOrderEntity.setId(opRechargePaymentOrderEntities.get(0).getId());
          opRechargePaymentOrderEntityMapper.updateByPrimaryKeySelective(opRechargePaymentOrderEntity);
        }

        log.info("=====>recharge新增end");
        return baseResponse;
    }

    /**
     * Builds the HIS payment confirmation: the visit id, card number and order money form the
     * body, while the message part carries the outPatientId and the amount actually charged (the
     * recharge row's dealMoney). The channel comes from the channel code stored on the order, and
     * the organ code comes from configuration. Both entities must be non-null.
     */
    public FrontRequest<ComfirmPayNewReq> buildComfirmPayNewReq(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity) {
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        comfirmPayNewReq.setId(opBusinessOrderEntity.getAdmId());
        comfirmPayNewReq.setCardNo(opBusinessOrderEntity.getCardNo());
        comfirmPayNewReq.setAmount(opBusinessOrderEntity.getMoney().toString());
        comfirmPayNewReq.setPaychannel("HLWYYWXZF");
        comfirmPayNewReq.setCardNo(opBusinessOrderEntity.getCardNo());
        // The patient id field is filled with the card number.
        comfirmPayNewReq.setPatientId(opBusinessOrderEntity.getCardNo());

        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        comfirmPayNewReqMsg.setOrderid(opBusinessOrderEntity.getOutPatientId());
        comfirmPayNewReqMsg.setPayment(opRechargePaymentOrderEntity.getDealMoney().toString());
        comfirmPayNewReq.setRespmsg(comfirmPayNewReqMsg);
        FrontRequest<ComfirmPayNewReq> gatewayRequest = new FrontRequest();
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(opBusinessOrderEntity.getChannelCode()));
        gatewayRequest.setChannel(opBusinessOrderEntity.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(comfirmPayNewReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Starts a partial refund of a given amount. It is rejected when no paid recharge row exists,
     * when the pay status is not HAS_PAY_OR_REFUND, or when the amount is not above zero or
     * exceeds the charged dealMoney. Example: with dealMoney 50.00, "20" is sent, and "0" or "60"
     * is rejected. Local order and recharge rows are not changed here.
     */
    @Override
    public BaseResponse<String> outPatientRefundNew(String outPatientId, String money) {
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectPayOrderByOutPatientId(outPatientId);
        if (null == opRechargePaymentOrderEntity) {
            return BaseResponse.error("没有查到可退款订单");
        }
        if (null == opRechargePaymentOrderEntity.getPayStatus()
                || !PayStatusEnum.HAS_PAY_OR_REFUND.getValue().equals(opRechargePaymentOrderEntity.getPayStatus().intValue())) {
            return BaseResponse.error("当前状态不可退");
        }
        // new BigDecimal throws NumberFormatException for non-numeric money text before any check
        // runs.
        BigDecimal refundAmount = new BigDecimal(money);
        BigDecimal paidAmount = opRechargePaymentOrderEntity.getDealMoney();
        if (refundAmount.signum() <= 0 || null == paidAmount || refundAmount.compareTo(paidAmount) > 0) {
            return BaseResponse.error("退款金额不正确");
        }
        BaseResponse<String> baseResponse = outpatientRefundNew(opBusinessOrderEntity, opRechargePaymentOrderEntity,money);
        return baseResponse;
    }

    /**
     * Builds, signs and sends a refund for the requested amount. The trade number is a new
     * snowflake id, so each partial refund of the same order carries its own number, while the
     * deal number and total amount link it to the original payment.
     */
    private BaseResponse<String> outpatientRefundNew(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity,String money) {
        // The merchant config is found by the configured merchant code and the outpatient business
        // system code; without it nothing is sent.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        if(null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }

        RefundOrderVoReq refundOrderVoReq = new RefundOrderVoReq();
        //支付流水号
        refundOrderVoReq.setPayChannel(opRechargePaymentOrderEntity.getPaymentSeq());
        refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        refundOrderVoReq.setOutTradeNo(String.valueOf(snowflakeIdWorker.nextId()));
        //商户流水号
        refundOrderVoReq.setDealTradeNo(opRechargePaymentOrderEntity.getDealSeq());
        refundOrderVoReq.setTotalAmount(opBusinessOrderEntity.getMoney());
        refundOrderVoReq.setRefundAmount(new BigDecimal(money));
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getOutpatientRefundNotifyUrl());
        // The signature covers the key-value map built from the request at this moment, so any
        // field set after createSign would not be covered; sign must be set last.
        Map<String,String> map = SignUtil.getKeyAndValue(refundOrderVoReq);
        String sign = SignUtil.createSign(map,serviceMerchantConfigEntity.getApplyKey());
        refundOrderVoReq.setSign(sign);
        log.info("RefundServiceImpl.refund->start，请求参数refundOrderVoReq为：{}", refundOrderVoReq);
        BaseResponse<String> baseResponse = refund(refundOrderVoReq);
        log.info("RefundServiceImpl.refund->请求退款返回信息：baseResponse:{}", baseResponse);
        if(baseResponse == null) {
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，返回参数baseResponse为空");
            return BaseResponse.error("发起退款失败");
        }
        // A non-"1" code is only logged; the gateway's response is handed back to the caller
        // either way.
        if(!baseResponse.getCode().equals("1")) {
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，错误信息为：{}", baseResponse.getMsg());
        }

        return baseResponse;
    }

    /**
     * 就诊卡充值完成后向his确认门诊缴费
     */
    @Override
    public BaseResponse<String> queryOutPatientPayStatus(QueryOutPatientPayStatusReqVO queryOutPatientPayStatusReqVO) {
        // Looks up the order by outPatientId and asks HIS to confirm it; the request's payChannel
        // is stored as the recharge row's paymentSeq on success.
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(queryOutPatientPayStatusReqVO.getOutPatientId());
        return comfirmPayToHis(opBusinessOrderEntity, queryOutPatientPayStatusReqVO.getPayChannel());
    }

    /**
     * 第三方支付成功并完成就诊卡充值后向his确认门诊缴费
     */
    @Override
    public void outPatientCallBackV2(OpBusinessOrderEntity opBusinessOrderEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        // Runs the same HIS confirmation from the payment notify path; the result is only logged,
        // so a failed confirmation leaves the rows unchanged for a later queryOutPatientPayStatus.
        BaseResponse<String> baseResponse = comfirmPayToHis(opBusinessOrderEntity, responseNotifyRestVo.getPayChannel());
        log.info("门诊缴费his确认结果-->{}", JSON.toJSONString(baseResponse));
    }

    /**
     * 请求his确认缴费，成功后缴费订单与充值支付记录置为已支付
     */
    private BaseResponse<String> comfirmPayToHis(OpBusinessOrderEntity opBusinessOrderEntity, String payChannel) {
        // The recharge row is loaded with selectByOutPatientId, and its dealMoney becomes the
        // payment amount in the confirmation.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(opBusinessOrderEntity.getOutPatientId());
        FrontRequest<ComfirmPayNewReq> gatewayRequest = buildComfirmPayNewReq(opBusinessOrderEntity, opRechargePaymentOrderEntity);
        log.info("门诊缴费支付确认入参-->{}", JSON.toJSONString(gatewayRequest));
        FrontResponse<ComfirmPayNewRes> frontResponse = outpatientPaymentClient.comfirmPayReal(gatewayRequest);
        log.info("门诊缴费支付确认出参-->{}", JSON.toJSONString(frontResponse));
        // On no response or a code other than "1", no row is changed, so the confirmation can be
        // repeated.
        if (null == frontResponse) {
            return BaseResponse.error("门诊缴费支付确认请求his无响应");
        }
        if (!"1".equals(frontResponse.getCode())) {
            return BaseResponse.error(frontResponse.getMessage());
        }
        // On success the business order becomes PAID, gets HIS's receipt id in place of the
        // prescription number set at creation, and is stamped with the pay time read by
        // getOutpatientSucssessDetail.
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue());
        opBusinessOrderEntity.setReceiptId(frontResponse.getBody().getReceiptId());
        opBusinessOrderEntity.setRemark("已支付");
        opBusinessOrderEntity.setPayTime(new Date());
        opBusinessOrderEntityMapper.updateByPrimaryKeySelective(opBusinessOrderEntity);
        // A new entity carrying only the id and the changed fields is used, so
        // updateByPrimaryKeySelective writes just status, remark, payment time and paymentSeq.
        OpRechargePaymentOrderEntity opRechargePaymentOrder = new OpRechargePaymentOrderEntity();
        opRechargePaymentOrder.setId(opRechargePaymentOrderEntity.getId());
        opRechargePaymentOrder.setPayStatus(PAID);
        opRechargePaymentOrder.setRemark("已支付");
        opRechargePaymentOrder.setPaymentTime(new Date());
        // paymentSeq is replaced by the channel reported at payment; buildPaySuccessInfoRespVO
        // compares it with WECHAT and ALIPAY.
        opRechargePaymentOrder.setPaymentSeq(payChannel);
        opRechargePaymentOrderEntityMapper.updateByPrimaryKeySelective(opRechargePaymentOrder);
        return BaseResponse.success("支付成功");
    }

    /**
     * @param outPatientId
     * @return java.lang.String
     * @ Description 门诊缴费退款
     */
    @Override
    public BaseResponse<String> outPatientRefund(String outPatientId) {
        // Refunds the whole charged amount from the admin side. After the gateway accepts, the
        // business order is set to ADMIN_LAUNCH_REFUND_SUCCESS with its display text as the
        // remark, and a separate refund-type recharge row is added. The original payment row is
        // left unchanged.
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectPayOrderByOutPatientId(outPatientId);
        if (null == opRechargePaymentOrderEntity) {
            return BaseResponse.error("没有查到可退款订单");
        }
        // Only a row whose pay status equals HAS_PAY_OR_REFUND can be refunded.
        if (!PayStatusEnum.HAS_PAY_OR_REFUND.getValue().equals(opRechargePaymentOrderEntity.getPayStatus().intValue())) {
            return BaseResponse.error("当前状态不可退");
        }
        BaseResponse<String> baseResponse = outpatientRefund(opBusinessOrderEntity, opRechargePaymentOrderEntity);
        if (!baseResponse.isSuccess()) {
            log.error("发起退款失败");
            return BaseResponse.error("发起退款失败");
        }
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue());
        opBusinessOrderEntity.setRemark(BusinessOrderStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getDisplay());
        // updateByPrimaryKey writes every column of the entity loaded above, not just status and
        // remark.
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        //保存新增唯一一条退款订单
        saveOpRechargePaymentOrder(opRechargePaymentOrderEntity);
        return BaseResponse.success("发起退款成功");
    }

    /**
     * Builds the keyword-routed "comfirmPayNew" gateway request. Both id and flow number are the
     * outPatientId, the patient id is the request's card number, and the prescription numbers come
     * from the request's flowNo. The account date is the order's pay time as yyyy-MM-dd;
     * SimpleDateFormat.format throws on a null date, so payTime must be set.
     */
    private GatewayRequest<ComfirmPayNewReq> bulidComfirmPayNew(QueryPayStatusReqVo queryPayStatusReqVo, OpBusinessOrderEntity opBusinessOrderEntity) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        GatewayRequest<ComfirmPayNewReq> gatewayRequest = new GatewayRequest<>();
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        comfirmPayNewReqMsg.setPayment(opBusinessOrderEntity.getMoney().toString());
        comfirmPayNewReqMsg.setOrderid(opBusinessOrderEntity.getOutPatientId());
        comfirmPayNewReqMsg.setAccdate(sdf.format(opBusinessOrderEntity.getPayTime()));
        comfirmPayNewReq.setRespmsg(comfirmPayNewReqMsg);
        comfirmPayNewReq.setId(queryPayStatusReqVo.getOutPatientId());
        comfirmPayNewReq.setAmount(opBusinessOrderEntity.getMoney().toString());
        comfirmPayNewReq.setPaychannel(opBusinessOrderEntity.getChannelCode());
        comfirmPayNewReq.setFlowNo(queryPayStatusReqVo.getOutPatientId());
        comfirmPayNewReq.setPatientId(queryPayStatusReqVo.getCardNo());
        comfirmPayNewReq.setPrescriptionNos(queryPayStatusReqVo.getFlowNo());
        gatewayRequest.setBody(comfirmPayNewReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(queryPayStatusReqVo.getPayChannel()));
        gatewayRequest.setChannel(queryPayStatusReqVo.getPayChannel());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("comfirmPayNew");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }
    /**
     * @param opBusinessOrderEntity
     * @param opRechargePaymentOrderEntity
     * @return BaseResponse
     * @ Description 门诊缴费退款
     */
    private BaseResponse<String> outpatientRefund(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity) {
        // Builds, signs and sends a full refund. Unlike the partial refund, the trade number is
        // the outPatientId and the refund amount is the whole dealMoney.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        if(null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }

        RefundOrderVoReq refundOrderVoReq = new RefundOrderVoReq();
        //支付流水号
        refundOrderVoReq.setPayChannel(opRechargePaymentOrderEntity.getPaymentSeq());
        refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        refundOrderVoReq.setOutTradeNo(opRechargePaymentOrderEntity.getOutPatientId());
        refundOrderVoReq.setDealTradeNo(opRechargePaymentOrderEntity.getDealSeq());
        refundOrderVoReq.setTotalAmount(opBusinessOrderEntity.getMoney());
        refundOrderVoReq.setRefundAmount(opRechargePaymentOrderEntity.getDealMoney());
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getOutpatientRefundNotifyUrl());
        // As with partial refunds, every field must be set before the map is built and signed.
        Map<String, String> map = SignUtil.getKeyAndValue(refundOrderVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        refundOrderVoReq.setSign(sign);
        log.info("RefundServiceImpl.refund->start，请求参数refundOrderVoReq为：{}", refundOrderVoReq);
        BaseResponse<String> baseResponse = refund(refundOrderVoReq);
        log.info("RefundServiceImpl.refund->请求退款返回信息：baseResponse:{}", baseResponse);
        if (baseResponse == null) {
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，返回参数baseResponse为空");
            return BaseResponse.error("发起退款失败");
        }
        // The code check only logs; the caller outPatientRefund decides from isSuccess.
        if (!baseResponse.getCode().equals("1")) {
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，错误信息为：{}", baseResponse.getMsg());
        }

        return baseResponse;
    }

    /**
     * Maps the order into the internal pay request. Actual and total amounts are both the order
     * money, the trade number is the outPatientId (the same on every retry for this order), and
     * the user sign is the caller's openId.
     */
    private OutpatientPayReqVO buildOutpatientPayReqVO(OpBusinessOrderEntity opBusinessOrderEntity, OutpatientPaymentReqVO outpatientPaymentReqVO) {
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
        outpatientPayReqVO.setPayNotifyUrl(propertiesConstant.getOutpatientPayNotifyUrl());
        return outpatientPayReqVO;
    }

    /**
     * Builds the payment-type recharge row in TO_BE_PAID state. dealMoney is the order money,
     * which comfirmPayToHis later reports to HIS as the charged amount. paymentSeq starts as the
     * requested pay channel, and create, update and payment times are all set to now.
     */
    private OpRechargePaymentOrderEntity buildOpRechargePaymentOrderEntity(OutpatientPaymentReqVO outpatientPaymentReqVO, OpBusinessOrderEntity opBusinessOrderEntity) {
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = new OpRechargePaymentOrderEntity();
        Date date = new Date();
        opRechargePaymentOrderEntity.setCreateTime(date);
        opRechargePaymentOrderEntity.setUpdateTime(date);
        opRechargePaymentOrderEntity.setRemark("待支付");
        opRechargePaymentOrderEntity.setOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        opRechargePaymentOrderEntity.setOrderType((byte) OrderTypeEnum.PAYMENT_ORDER.getValue().intValue());
        opRechargePaymentOrderEntity.setDealMoney(opBusinessOrderEntity.getMoney());
        opRechargePaymentOrderEntity.setBizSysSeq(ServiceCodeEnum.OUTPATIENT.getValue());
        opRechargePaymentOrderEntity.setPayStatus(TO_BE_PAID);
        opRechargePaymentOrderEntity.setMerchantSeq(propertiesConstant.getMchCode());
        opRechargePaymentOrderEntity.setPaymentSeq(outpatientPaymentReqVO.getPayChannel());
        opRechargePaymentOrderEntity.setUserId(outpatientPaymentReqVO.getUserId());
        opRechargePaymentOrderEntity.setPaymentTime(new Date());
        return opRechargePaymentOrderEntity;
    }


    /**
     * @param outpatientPayReqVO
     * @return java.lang.String
     * @ Description   门诊缴费
     */
    private BaseResponse<String> payCreateOrder(OutpatientPayReqVO outpatientPayReqVO, OpBusinessOrderEntity opBusinessOrderEntity) {
        // Signs and sends the pay-order request for this order. It never throws: a missing
        // merchant config, a null or unsuccessful response, or any exception becomes a
        // BaseResponse, and only a successful response is cached.
        try {
            log.info("缴费支付入参：" + JSON.toJSONString(outpatientPayReqVO));

            String sysCode = "ZHJYJF";
            // The merchant config is chosen by the order's organ code and a fixed system code;
            // both the merchant code and the apply code of the request come from this config, not
            // from the mchCode set by buildOutpatientPayReqVO.
            ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByOrganIdAndSysSeq(opBusinessOrderEntity.getOrganCode(), sysCode);
            if (null == serviceMerchantConfigEntity) {
                return BaseResponse.error("业务配置信息为空，支付失败");
            }
            PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
            payRequestVoReq.setMchCode(serviceMerchantConfigEntity.getMerchantSeq());
            payRequestVoReq.setOutTradeNo(outpatientPayReqVO.getOutTradeNo());
            payRequestVoReq.setPayChannel(outpatientPayReqVO.getPayChannel());
            payRequestVoReq.setPayType(outpatientPayReqVO.getPayType());
            payRequestVoReq.setProductInfo("门诊缴费");
            payRequestVoReq.setServiceCode(ServiceCodeEnum.OUTPATIENT.getValue());
            // The actual amount is filled from totalAmount too, so both amounts always match.
            payRequestVoReq.setActuallyAmount(outpatientPayReqVO.getTotalAmount());
            payRequestVoReq.setTotalAmount(outpatientPayReqVO.getTotalAmount());
            payRequestVoReq.setUserSign(outpatientPayReqVO.getUserSign());
            payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
            payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            payRequestVoReq.setPayNotifyUrl(propertiesConstant.getOutpatientPayNotifyUrl());
            Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            // The signature covers the fields set above, so any new field must be set before
            // getKeyAndValue.
            payRequestVoReq.setSign(sign);
            // 调用 payUtil.payCreateOrder
            BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
            //支付创建异常，直接返回异常
            if (baseResponse == null) {
                log.error("支付服务返回空响应，请检查接口是否可用。请求参数：{}", JSON.toJSONString(payRequestVoReq));
                return BaseResponse.error("支付服务返回空响应");
            }
            if (!baseResponse.isSuccess()) {
                log.warn("支付服务返回非成功状态码: {}, 错误信息: {}", baseResponse.getCode(), baseResponse.getMsg());
                return baseResponse;
            }
            // 保存成功的响应到 Redis
            jedisCluster.set(outpatientPayReqVO.getOutTradeNo() + "_pay", JSON.toJSONString(baseResponse), SetParams.setParams().nx().ex(1800L));
            return baseResponse;
        } catch (Exception e) {
            log.error("未知异常: ", e);
            return BaseResponse.error("系统异常，请稍后再试");
        }
    }


    /**
     * Returns the pay-success summary; it throws a message-less OutpatientPaymentException when
     * the order, its recharge row or its detail rows are missing, an empty detail list included.
     */
    @Override
    public PaySuccessInfoRespVO getPaySuccessInfo(String outPatientId) throws OutpatientPaymentException {
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);

        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outPatientId);
        if (null == opBusinessOrderEntity || null == opRechargePaymentOrderEntity
                || CollectionUtils.isEmpty(opBusinessOrderDetailList)) {
            throw new OutpatientPaymentException();
        }
        return buildPaySuccessInfoRespVO(opBusinessOrderEntity, opRechargePaymentOrderEntity, opBusinessOrderDetailList);
    }

    /**
     * Combines visit fields from the order with the charged amount and paymentSeq from the
     * recharge row. It adds one item-type entry per distinct type and a payment method label.
     */
    private PaySuccessInfoRespVO buildPaySuccessInfoRespVO(OpBusinessOrderEntity opBusinessOrderEntity,
                                                           OpRechargePaymentOrderEntity opRechargePaymentOrderEntity,
                                                           List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList) {
        PaySuccessInfoRespVO paySuccessInfoRespVO = new PaySuccessInfoRespVO();
        paySuccessInfoRespVO.setDeptName(opBusinessOrderEntity.getDeptName());
        paySuccessInfoRespVO.setDocName(opBusinessOrderEntity.getDocName());
        paySuccessInfoRespVO.setAdmDate(opBusinessOrderEntity.getAdmTime());
        paySuccessInfoRespVO.setAmount(opRechargePaymentOrderEntity.getDealMoney().toString());
        paySuccessInfoRespVO.setOutPatientId(opRechargePaymentOrderEntity.getOutPatientId());
        paySuccessInfoRespVO.setPaymentSeq(opRechargePaymentOrderEntity.getPaymentSeq());

        // The TreeSet drops duplicate and empty item types and orders the rest, so detail types
        // "B", "A", "B" give entries for A then B.
        TreeSet<String> itemType = new TreeSet<>();
        for (OpBusinessOrderDetailEntity opBusinessOrderDetail : opBusinessOrderDetailList) {
            if (!StringUtils.isEmpty(opBusinessOrderDetail.getItemType())) {
                itemType.add(opBusinessOrderDetail.getItemType());
            }
        }
        if (!CollectionUtils.isEmpty(itemType)) {
            List<ItemTypeVo> list = new ArrayList<>();
            for (String key :
                    itemType) {
                ItemTypeVo itemTypeVo = new ItemTypeVo();
                // Only MEDICAL_PAY and DIAGNOSIS_PAY values get a label; any other type still adds
                // an entry with no payItem set.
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
        // A paymentSeq other than WECHAT or ALIPAY leaves paymentSeqName unset.
        if (opRechargePaymentOrderEntity.getPaymentSeq() != null && WECHAT.equals(opRechargePaymentOrderEntity.getPaymentSeq())) {
            paySuccessInfoRespVO.setPaymentSeqName("微信支付");
        } else if (opRechargePaymentOrderEntity.getPaymentSeq() != null && ALIPAY.equals(opRechargePaymentOrderEntity.getPaymentSeq())) {
            paySuccessInfoRespVO.setPaymentSeqName("支付宝支付");
        }
        return paySuccessInfoRespVO;
    }

    /**
     * Lists stored outpatient orders matching the query VO, with creation time as epoch
     * milliseconds and the numeric status as text. It returns an empty list when the mapper finds
     * nothing, and sorts by admDate so the largest value comes first.
     */
    @Override
    public List<OutpatientPaymentOrderRespVO> getOutpatientPaymentOrder(OutpatientPaymentOrderReqVO outpatientPaymentOrderReqVO) throws OutpatientPaymentException {
        List<OutpatientPaymentOrderRespVO> outpatientPaymentOrderRespVOList = new ArrayList<>();
        List<OpBusinessOrderEntity> opBusinessOrderEntities = opBusinessOrderEntityMapper.selectByOutpatientPaymentOrderReqVO(outpatientPaymentOrderReqVO);
        if (null == opBusinessOrderEntities || opBusinessOrderEntities.isEmpty()) {
            return outpatientPaymentOrderRespVOList;
        }
        for (OpBusinessOrderEntity opBusinessOrder : opBusinessOrderEntities) {
            OutpatientPaymentOrderRespVO outpatientPaymentOrderRespVO = new OutpatientPaymentOrderRespVO();
            outpatientPaymentOrderRespVO.setCreateTime(opBusinessOrder.getCreateTime().getTime());
            outpatientPaymentOrderRespVO.setDeptName(opBusinessOrder.getDeptName());
            outpatientPaymentOrderRespVO.setDocName(opBusinessOrder.getDocName());
            outpatientPaymentOrderRespVO.setOutPatientId(opBusinessOrder.getOutPatientId());
            outpatientPaymentOrderRespVO.setPayStatus(opBusinessOrder.getStatus().toString());
            outpatientPaymentOrderRespVO.setAdmDate(opBusinessOrder.getAdmTime());
            outpatientPaymentOrderRespVO.setAmount(opBusinessOrder.getMoney());
            outpatientPaymentOrderRespVOList.add(outpatientPaymentOrderRespVO);
        }
        //按照就诊日期倒序排列
        outpatientPaymentOrderRespVOList.sort(Comparator.comparing(OutpatientPaymentOrderRespVO::getAdmDate).reversed());
        return outpatientPaymentOrderRespVOList;
    }


    /**
     * @param opRechargePaymentOrderEntity
     * @return void
     * @ Description 保存订单表
     */
    private void saveOpRechargePaymentOrder(OpRechargePaymentOrderEntity opRechargePaymentOrderEntity) {
        //保存新增唯一一条退款订单
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntityNew = new OpRechargePaymentOrderEntity();
        // Adds one refund-type row in WAIT_PAY_OR_REFUND state that copies the charged amount,
        // deal number, merchant fields, channel and user of the payment row, so the payment row
        // keeps its own paid state.
        opRechargePaymentOrderEntityNew.setRemark("门诊缴费，管理端发起退款");
        opRechargePaymentOrderEntityNew.setOutPatientId(opRechargePaymentOrderEntity.getOutPatientId());
        opRechargePaymentOrderEntityNew.setDealSeq(opRechargePaymentOrderEntity.getDealSeq());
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
     * @param refundOrderVoReq
     * @return BaseResponse
     * @description: 调用退款接口发起退款
     */
    private BaseResponse<String> refund(RefundOrderVoReq refundOrderVoReq) {
        // Posts the refund request as JSON to the configured refund URL and maps the reply into a
        // BaseResponse. HTTP or parse failures are logged by message and a null parse result falls
        // through, so both give the error "调用失败" instead of an exception.
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(refundOrderVoReq));
            BaseResponse<String> baseResponse = (BaseResponse<String>) JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            if (null != baseResponse) {
                return baseResponse;
            }
        } catch (Exception e) {
            log.error("RefundServiceImpl.refund->调用退款接口失败，失败信息为：{}", e.getMessage());
            return BaseResponse.error("调用失败");
        }
        return BaseResponse.error("调用失败");
    }

    /**
     * Parses an order's stored guide text into item-description pairs: entries are split on "||"
     * and each entry on "^^". Example: "X^^a||Y" gives (X, "a") and (Y, ""). It returns an empty
     * list when no guide row exists.
     */
    private List<GuidedInfoResVO> getGuidedInfo(String outPatientId) {
        OpGuideEntity opGuideEntity = opGuideEntityMapper.selectByOutPatientId(outPatientId);
        if (null == opGuideEntity) {
            return new ArrayList<>();
        }
        String guideInfo = opGuideEntity.getGuideInfo();
        // The pipes and carets are escaped because split takes a regular expression, where both
        // are special characters.
        String[] split = guideInfo.split("\\|\\|");
        List<GuidedInfoResVO> guidedInfoList = new ArrayList<>();

        for (int i = 0; i < split.length; i++) {
            String[] split1 = split[i].split("\\^\\^");
            System.out.println(split1.length);
            GuidedInfoResVO guidedInfoResVO = new GuidedInfoResVO();
            guidedInfoResVO.setGuidedItem(split1[0]);
            // Entries without "^^" get an empty description instead of failing on the missing
            // index.
            guidedInfoResVO.setGuidedDesc(split1.length > 1 ? split1[1] : "");
            guidedInfoList.add(guidedInfoResVO);
        }
        return guidedInfoList;
    }

    /**
     * Saves the order rows without requesting payment. It returns the cached pay response, an
     * expired-order error or plain success for an order that already exists. Otherwise it inserts
     * the order, its details and a new recharge row in one transaction; rollbackFor Exception
     * undoes all of them if any step throws.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse saveOutPatientOrder(OutpatientPaymentReqVO outpatientPaymentReqVO) {
        log.info("OutpatientPaymentServiceImpl.saveOutPatientOrder->从redis获取数据，key为：{}", outpatientPaymentReqVO.getOutPatientId());
        String payment = jedisCluster.get(outpatientPaymentReqVO.getOutPatientId() + "_pay");
        if (payment != null) {
            return JSON.parseObject(payment, BaseResponse.class);
        }
        String payItemDatasDTOStr = jedisCluster.get(outpatientPaymentReqVO.getOutPatientId());
        // Here a missing snapshot is returned as an error response, while outpatientPayment throws
        // for the same case.
        if (StringUtils.isEmpty(payItemDatasDTOStr)) {
            return BaseResponse.error("该订单已失效，请重新操作下单！");
        }
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，获取的结果为：{}", payItemDatasDTOStr);
        PayItemDatasDTO payItemDatasDTO = JSON.parseObject(payItemDatasDTOStr, PayItemDatasDTO.class);
        log.info("===》payItemDatasDTO：{}", payItemDatasDTO);


        //###### 1. 订单处理
        OpBusinessOrderEntity orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        //订单已存在则直接返回成功
        if (null != orderEntity) {
            return BaseResponse.success();
        }

        //订单处理
        OpBusinessOrderEntity opBusinessOrderEntity = buildOpBusinessOrderEntity(payItemDatasDTO, outpatientPaymentReqVO);
        opBusinessOrderEntityMapper.insertSelective(opBusinessOrderEntity);

        //订单详情处理
        log.info("=====>存订单详情表begin");
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntityList = buildOpBusinessOrderDetailEntity(payItemDatasDTO, outpatientPaymentReqVO);
        for (OpBusinessOrderDetailEntity opBusinessOrderDetailEntity : opBusinessOrderDetailEntityList) {
            opBusinessOrderDetailEntityMapper.insertSelective(opBusinessOrderDetailEntity);
        }
        log.info("======>存订单详情表end");


        log.info("=====>businessOrder表更新begin");
        opBusinessOrderEntity.setChannelCode(outpatientPaymentReqVO.getChannelCode());
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        log.info("=====>businessOrder表更新end");
        //新增充值支付订单表
        log.info("=====>recharge新增begin");
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = buildOpRechargePaymentOrderEntity(outpatientPaymentReqVO, opBusinessOrderEntity);
        // This path inserts the recharge row without the existing-row lookup used in
        // outpatientPayment.
        opRechargePaymentOrderEntityMapper.insertSelective(opRechargePaymentOrderEntity);
        log.info("=====>recharge新增end");

        return BaseResponse.success();
    }

    /**
     * Fetches the HIS payment records of a card over a date range; the card number goes in the
     * patient id field. Only the code "0" is treated as failure and turned into an empty list; any
     * other code returns HIS's body as is.
     */
    @Override
    public List<GetPayRecordsResItems> getPayRecordList(GetPayRecordListReqDTO getPayRecordListReqDTO,String organId) {
        FrontRequest<GetPayRecordsReq> frontRequest = new FrontRequest<>();
        GetPayRecordsReq getPayRecordsReq = new GetPayRecordsReq();
        getPayRecordsReq.setStartDate(getPayRecordListReqDTO.getStartDate());
        getPayRecordsReq.setEndDate(getPayRecordListReqDTO.getEndDate());
        getPayRecordsReq.setPatientId(getPayRecordListReqDTO.getCardNo());
        String hospAreaCode = cacheService.getHospAreaCode(organId);
        getPayRecordsReq.setHospAreaCode(hospAreaCode);
        frontRequest.setBody(getPayRecordsReq);
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        FrontResponse<List<GetPayRecordsResItems>> frontResponse = outpatientPaymentClient.getPayRecordList(frontRequest);
        log.info("请求his获取缴费记录出参->{}", JSON.toJSONString(frontResponse, SerializerFeature.WriteMapNullValue));
        if("0".equals(frontResponse.getCode())) {
            log.error("获取缴费记录失败:{}",frontResponse.getMessage());
            return new ArrayList<>();
        }
        return frontResponse.getBody();


    }

    /**
     * Fetches the line items of one HIS payment record by invoice number and visit id; as in
     * getPayRecordList, only code "0" gives an empty list.
     */
    @Override
    public List<GetPayRecordDetailsItem> getPayRecordDetail(GetPayRecordDetailReqDTO getPayRecordDetailReqDTO,String organId) {
        FrontRequest<GetPayRecordDetailReq> frontRequest = new FrontRequest<>();
        GetPayRecordDetailReq getPayRecordDetailReq = new GetPayRecordDetailReq();
        getPayRecordDetailReq.setInvoiceNo(getPayRecordDetailReqDTO.getInvoiceNo());
        getPayRecordDetailReq.setAdmId(getPayRecordDetailReqDTO.getAdmId());
        String hospAreaCode = cacheService.getHospAreaCode(organId);
        getPayRecordDetailReq.setHospAreaCode(hospAreaCode);
        frontRequest.setBody(getPayRecordDetailReq);
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        FrontResponse<List<GetPayRecordDetailsItem>> frontResponse = outpatientPaymentClient.getPayRecordDetail(frontRequest);
        log.info("请求his获取缴费记录详情出参->{}", JSON.toJSONString(frontResponse, SerializerFeature.WriteMapNullValue));
        if("0".equals(frontResponse.getCode())) {
            log.error("获取缴费记录详情失败:{}",frontResponse.getMessage());
            return new ArrayList<>();
        }
        return frontResponse.getBody();
    }

    /**
     * Fetches HIS guide information for a settlement and copies the patient info plus drug, lab,
     * exam and other guide sections into the response. It returns null when HIS answers with code
     * "0".
     */
    @Override
    public GetGuideInfoRespVO getGuideInfo(GetGuideInfoReqDTO getGuideInfoReqDTO,String organId) {
        FrontRequest<OutpatientGuideReq> frontRequest = new FrontRequest<>();
        OutpatientGuideReq outpatientGuideReq = new OutpatientGuideReq();
        outpatientGuideReq.setPatientId(getGuideInfoReqDTO.getCardNo());
        outpatientGuideReq.setSettleNo(getGuideInfoReqDTO.getSettleNo());
        String hospAreaCode = cacheService.getHospAreaCode(organId);
        outpatientGuideReq.setHospAreaCode(hospAreaCode);
        frontRequest.setBody(outpatientGuideReq);
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        FrontResponse<OutpatientGuideRes> frontResponse = outpatientPaymentClient.getOutpatientGuide(frontRequest);
        log.info("请求his获取导诊信息出参->{}", JSON.toJSONString(frontResponse, SerializerFeature.WriteMapNullValue));
        if("0".equals(frontResponse.getCode())) {
            log.error("获取导诊信息失败:{}",frontResponse.getMessage());
            return null;
        }
        OutpatientGuideRes outpatientGuideRes = frontResponse.getBody();
        GetGuideInfoRespVO getGuideInfoRespVO = new GetGuideInfoRespVO();
        getGuideInfoRespVO.setPatientInfo(outpatientGuideRes.getPatientInfo());
        getGuideInfoRespVO.setGuideDrugVO(outpatientGuideRes.getGuideDrugVO());
        getGuideInfoRespVO.setGuideLabVO(outpatientGuideRes.getGuideLabVO());
        getGuideInfoRespVO.setGuideExamVO(outpatientGuideRes.getGuideExamVO());
        getGuideInfoRespVO.setGuideOtherVO(outpatientGuideRes.getGuideOtherVO());
        return getGuideInfoRespVO;
    }

    /**
     * Looks up project prices from HIS. It writes the hospital area code into the caller's request
     * object before sending it, and returns HIS's body without checking the response code.
     */
    @Override
    public GetProjectPriceRes getPublicProjectPrice(GetProjectPriceReq getProjectPriceReq, String organId) {
        FrontRequest<GetProjectPriceReq> frontRequest = new FrontRequest<>();
        String hospAreaCode = cacheService.getHospAreaCode(organId);
        getProjectPriceReq.setHospAreaCode(hospAreaCode);
        frontRequest.setBody(getProjectPriceReq);
        FrontResponse<GetProjectPriceRes> frontResponse = outpatientPaymentClient.getProjectPrice(frontRequest);
        log.info("请求his获取项目价格出参->{}", JSON.toJSONString(frontResponse, SerializerFeature.WriteMapNullValue));
        return frontResponse.getBody();
    }


}
