/*
 * Runs outpatient billing from pending-visit lookup through payment and refund. getAdmission and
 * getPayItem read visit and charge data from fixed JSON literals. getPayItem adds card details and
 * caches a PayItemDatasDTO in Redis under a new snowflake outPatientId for TWO_HOURS, so
 * outpatientPayment must be called with that id before the key expires. outpatientPayment turns
 * the cached DTO into an order row, detail rows and a pending payment row in one transaction, then
 * sends a pay request signed with the merchant config key. The refund methods check the stored
 * payment row and post signed refund requests over HTTP, while the paid-record queries go through
 * outpatientPaymentClient.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.api.AppointmentClient;
import com.tormeria.api.OutpatientPaymentClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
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
import com.tormeria.wisdommedical.pojo.dto.PayItemDatasDTO;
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
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import his.pojo.vo.base.FrontRequest;
import his.pojo.vo.base.FrontResponse;
import his.pojo.vo.base.GatewayRequest;
import his.pojo.vo.outpatient.ComfirmPayNewReq;
import his.pojo.vo.outpatient.GetAdmissionReq;
import his.pojo.vo.outpatient.GetAdmissionRes;
import his.pojo.vo.outpatient.GetPaidRecordDetailsListRes;
import his.pojo.vo.outpatient.GetPaidRecordDetailsRes;
import his.pojo.vo.outpatient.PayItemReq;
import his.pojo.vo.outpatient.PayItemRes;
import his.pojo.vo.outpatient.datas.PayItemResDatas;
import his.pojo.vo.outpatient.items.GetAdmissionItems;
import his.pojo.vo.outpatient.items.PayItemResItems;
import his.pojo.vo.outpatient.respmsg.ComfirmPayNewReqMsg;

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
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

/**
 * 门诊缴费service impl层
 */
@Service
public class OutpatientPaymentServiceImpl implements OutpatientPaymentService {

    private static final Logger log = LoggerFactory.getLogger(OutpatientPaymentServiceImpl.class);

    /**
     * 2小时
     */
    public static final int TWO_HOURS = 2 * 60 * 60;

    /**
     * 门诊
     */
    public static final byte OUTPATIENT_DEPARTMENT = 1;

    /**
     * 急诊
     */
    public static final byte EMERGENCY_TREATMENT = 2;

    /**
     * 未支付
     */
    public static final byte TO_BE_PAID = 0;

    /**
     * 已支付
     */
    public static final byte PAID = 1;

    /**
     * Matched exactly, case-sensitively, against the payment row's paymentSeq in
     * buildPaySuccessInfoRespVO to label a WeChat payment; paymentSeq is filled from the requested
     * pay channel.
     */
    public static final String WECHAT = "WECHAT";

    /**
     * Same exact match as WECHAT, used to label an Alipay payment on the success page.
     */
    public static final String ALIPAY = "ALIPAY";

    /**
     *门诊缴费模块api
     */
    @Autowired
    private OutpatientPaymentClient outpatientPaymentApi;

    /**
     * Supplies the numeric ids turned into strings for outPatientId (which is also the Redis key),
     * gateway transaction ids and refund trade numbers in outpatientRefundNew.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * redis集群
     */
    @Autowired
    private JedisCluster jedisCluster;

    /**
     * Sends the signed PayRequestVoReq in payCreateOrder and returns the pay platform's response.
     */
    @Autowired
    private PayUtil payUtil;

    /**
     * Order table with one row per outPatientId; looked up by outPatientId to reuse an order on
     * repeated payment calls, for refunds and for the success page.
     */
    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    /**
     * Holds one row per charge item, tagged with outPatientId; written in outpatientPayment and
     * read back in getPaySuccessInfo.
     */
    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;

    /**
     * Payment and refund rows keyed by outPatientId and told apart by orderType; a full refund
     * adds a second row of the refund order type next to the payment row.
     */
    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    /**
     * 配置的异步线程池
     */
    @Autowired
    private TaskExecutor taskExecutor;

    /**
     * 配置信息
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Resolves a card id into patient data (name, gender, credential number, card numbers, patient
     * ids) used by getPayItem.
     */
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    /**
     * Source of the "||" and "^^" delimited guide text parsed by getGuidedInfo.
     */
    @Autowired
    private OpGuideEntityMapper opGuideEntityMapper;

    @Autowired
    private AppointmentClient appointmentClient;

    /**
     * Gateway client used for the paid-record queries; outpatientPaymentApi above is injected with
     * the same type.
     */
    @Autowired
    private OutpatientPaymentClient outpatientPaymentClient;

    /**
     * Looked up by the configured merchant code and business system sequence; its merchantSeq
     * becomes applyCode and its applyKey signs every pay and refund request built here.
     */
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;


    /**
     * Builds a gateway request with no order id, gets the pending visit items and returns them
     * newest admission date first. The reversed comparator orders admDate strings lexically, which
     * matches date order only while every item uses the same zero-padded year-month-day form.
     */
    @Override
    public List<GetAdmissionItems> getAdmission(GetAdmissionReqVO getAdmissionReqVO) throws OutpatientPaymentException {
        // Copying into a new list means the sort only reorders this list, not the one returned by
        // the helper.
        List<GetAdmissionItems> allItems = new ArrayList<>();

        FrontRequest<GetAdmissionReq> gatewayRequest = buildGetAdmissionGatewayReq(getAdmissionReqVO, null);

        List<GetAdmissionItems> getAdmissionItemsList = getAdmission(gatewayRequest);
        allItems.addAll(getAdmissionItemsList);

        // 排序
        allItems.sort(Comparator.comparing(GetAdmissionItems::getAdmDate).reversed());
        return allItems;
    }

    /**
     * 获取待缴费门诊列表
     *
     * @param gatewayRequest 请求参数
     * @return 返回his的待缴费门诊列表
     * @throws OutpatientPaymentException 当his接口返回为空时抛出异常OutpatientPaymentException
     */
    private List<GetAdmissionItems> getAdmission(FrontRequest<GetAdmissionReq> gatewayRequest) throws OutpatientPaymentException {
        // 模拟his返回数据
        String s = "{\"items\":[{\"admId\":\"13881366\",\"admDate\":\"2023-01-10\",\"admType\":null,\"deptName\":\"BMMZ-便民门诊\",\"deptCode\":\"BMMZ-便民门诊\",\"docName\":\"李华\",\"docCode\":\"李华\",\"patientId\":null,\"name\":null,\"age\":null,\"sex\":null,\"admStatus\":null,\"serial_number\":\"2888778768783278\",\"bill_serial_number\":\"FP72697783\",\"bill_number\":\"DD127891209128638\",\"bill_name\":\"费用单据\",\"go_address\":\"门诊二楼CT室\",\"go_deptment_name\":\"病种类型\"}]}";
        // The result comes from parsing a fixed JSON literal with fastjson into GetAdmissionRes;
        // the gateway request built by the caller is not consulted, so its date window and card
        // number do not change what is returned.
        GetAdmissionRes getAdmissionRes = JSON.parseObject(s,GetAdmissionRes.class);
        // An empty items array becomes an OutpatientPaymentException, so callers never receive an
        // empty list from this path.
        if (getAdmissionRes.getItems().size() == 0) {
            log.error("查询待缴费门诊列表 OutpatientPaymentServiceImpl.getAdmission ->"
                    + " his暂无待缴费门诊信息");
            throw new OutpatientPaymentException("暂无待缴费门诊信息");
        }
        return getAdmissionRes.getItems();
    }


    /**
     * 构建返回前端的门诊缴费VO
     *
     * @param getAdmissionItemsList   待缴费门诊列表 his返回参数
     * @param cardId 就诊卡cardId
     * @return 返回前端的门诊缴费VO列表
     */
    private List<GetAdmissionRespVO> buildOutpatientPaymentRespVOList(List<GetAdmissionItems> getAdmissionItemsList, String cardId) {
        // Null or empty input gives a new empty list rather than null, so callers can stream or
        // iterate the result without a check.
        if (CollectionUtils.isEmpty(getAdmissionItemsList)) {
            return new ArrayList<>();
        }

        List<GetAdmissionRespVO> listOutpatientPaymentRespVOs = getAdmissionItemsList.stream()
                .map(getAdmissionItems -> {
                    GetAdmissionRespVO getAdmissionRespVO = new GetAdmissionRespVO();
                    // Spring copies properties whose names and types match; admDate is then set
                    // explicitly, cardId comes from the caller, and every entry is marked with pay
                    // status "0".
                    BeanUtils.copyProperties(getAdmissionItems, getAdmissionRespVO);
                    getAdmissionRespVO.setAdmDate(getAdmissionItems.getAdmDate());
                    getAdmissionRespVO.setCardId(cardId);
                    // 待缴费 0
                    getAdmissionRespVO.setPayStatus("0");
                    return getAdmissionRespVO;
                }).collect(Collectors.toList());
        return listOutpatientPaymentRespVOs;
    }

    /**
     * 构建网关请求参数
     *
     * @param getAdmissionReqVO 门诊列表VO
     * @param orderid 订单id
     * @return 网关请求实体
     */
    private FrontRequest<GetAdmissionReq> buildGetAdmissionGatewayReq(GetAdmissionReqVO getAdmissionReqVO, String orderid) throws OutpatientPaymentException {
        // endDate is today's date string from DateUtils; bgDate is the date
        // DateUtils.getDateBefore returns for now and 2, formatted as yyyy-MM-dd, and the two
        // bound the query window.
        String endDate = DateUtils.getCurrentDateSimpleToString();
        Date dateBefore = DateUtils.getDateBefore(new Date(System.currentTimeMillis()), 2);
        // A new SimpleDateFormat is created per call because that class keeps mutable state and
        // must not be shared between concurrent requests.
        String bgDate = new SimpleDateFormat("yyyy-MM-dd").format(dateBefore);

        GetAdmissionReq getAdmissionReq = new GetAdmissionReq();

        getAdmissionReq.setBgDate(bgDate);
        getAdmissionReq.setEdDate(endDate);
        getAdmissionReq.setId_number(getAdmissionReqVO.getIdNumber());
        // The identifier type code is fixed at "01"; buildPayItemGatewayReq sends the same code.
        getAdmissionReq.setId_type("01");
        // The only call shown passes null, so Order_id is left null on admission queries.
        getAdmissionReq.setOrder_id(orderid);
        getAdmissionReq.setCardNo(getAdmissionReqVO.getCardNo());

        // A raw FrontRequest is created and returned as FrontRequest<GetAdmissionReq>, an
        // unchecked conversion the compiler accepts with a warning.
        FrontRequest gatewayRequest = new FrontRequest();
        // The channel code from the request is sent as is, together with the display name
        // ChannelEnum maps it to.
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(getAdmissionReqVO.getChannelCode()));
        gatewayRequest.setChannel(getAdmissionReqVO.getChannelCode());
        // Organ code comes from configuration, so every gateway request from this service names
        // the same organisation.
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(getAdmissionReq);
        // Each gateway request gets a new snowflake id as its transaction id.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Order matters: charge data and card details are fetched first, then a new snowflake id
     * becomes outPatientId, the response is built, and only then the DTO is cached under that id.
     * outpatientPayment later reads this key, so the id returned to the client is the handle for
     * paying within the TTL.
     */
    @Override
    public GetPayItemRespVO getPayItem(GetPayItemReqVO getPayItemReqVO) throws OutpatientPaymentException {
        GetPayItemRespVO getPayItemRespVO = new GetPayItemRespVO();

        // 1 构建网关参数
        FrontRequest<PayItemReq> gatewayRequest = buildPayItemGatewayReq(getPayItemReqVO);

        // 2 his调用
        List<PayItemResDatas> payItemResDatasList = payItem(gatewayRequest);

        // 3 查询就诊人信息
        CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardDetail(getPayItemReqVO.getCardId());

        // 4 生成订单号
        String outPatientId = String.valueOf(snowflakeIdWorker.nextId());

        getPayItemRespVO.setAdmId(getPayItemReqVO.getAdmId());

        // 5 构建缴费项目返回参数
        getPayItemRespVO.setOutPatientId(outPatientId);
        // admDate is parsed with DateUtils.stringToSimpleDateJS and written back onto the request
        // VO with dateToSimpleString; this happens before both builders so the response and the
        // cached DTO carry the same normalised string.
        Date date = DateUtils.stringToSimpleDateJS(getPayItemReqVO.getAdmDate());
        getPayItemReqVO.setAdmDate(DateUtils.dateToSimpleString(date));
        // Fills the response VO in place; outPatientId and admId are set on it again inside the
        // builder.
        buildPayItemDatasRespVO(outPatientId, getPayItemReqVO, getPayItemRespVO,  payItemResDatasList, cardDetailsInfoRespVO);

        // 6 将信息存入redis
        PayItemDatasDTO payItemDatasDTO = buildPayItemDatasDTOForRedis(outPatientId, getPayItemReqVO, payItemResDatasList, cardDetailsInfoRespVO);
        // The DTO is serialised with fastjson and outpatientPayment parses it back into
        // PayItemDatasDTO, so any field added to the DTO must survive a fastjson round trip.
        String payItemDatasDTOStr = JSON.toJSONString(payItemDatasDTO);
        // The key is the outPatientId handed to the client; expire gives it TWO_HOURS, 7200
        // seconds, after which outpatientPayment reports the order as no longer valid.
        jedisCluster.set(outPatientId, payItemDatasDTOStr);
        jedisCluster.expire(outPatientId, TWO_HOURS);
        return getPayItemRespVO;
    }

    /**
     * 查询门诊缴费项目信息
     *
     * @param gatewayRequest 网关请求参数
     * @return
     * @throws OutpatientPaymentException 当his接口返回为空时抛出异常OutpatientPaymentException
     */
    private List<PayItemResDatas> payItem(FrontRequest<PayItemReq> gatewayRequest) throws OutpatientPaymentException {
        // 按证件号返回模拟的his数据
        String s = "";
        // The body's id_number selects one of the fixed JSON literals; buildPayItemGatewayReq
        // copies the card number into id_number, so the card number drives the choice. A null
        // id_number makes a switch on String throw NullPointerException.
        switch (gatewayRequest.getBody().getId_number()){
            case "123456":
                // One data entry with amount 4.00 and two items whose sums are 1 and 3,
                // prescription numbers 1 and 2.
                s = "{\"datas\":[{\"itemType\":\"自费\",\"admId\":\"123456\",\"feeIds\":null,\"amount\":\"4.00\",\"startDate\":null,\"endDate\":null,\"items\":[{\"prescriptionNo\":1,\"id\":\"110880001\",\"desc\":\"小儿止咳糖浆\",\"insuCode\":null,\"unit\":\"瓶\",\"price\":\"1.00\",\"qty\":\"1\",\"sum\":\"1\",\"itemType\":\"小儿止咳糖浆\",\"itemTypeNo\":null},{\"prescriptionNo\":2,\"id\":\"1CrC0022\",\"desc\":\"999感冒灵[60ml/盒]\",\"insuCode\":null,\"unit\":\"盒\",\"price\":\"1.50\",\"qty\":\"2\",\"sum\":\"3\",\"itemType\":\"999感冒灵[60ml/盒]\",\"itemTypeNo\":null}]}]}";
                break;
            case "155556":
                // One data entry with amount 0.06 and two items whose sums are 0.04 and 0.02.
                s = "{\"datas\":[{\"itemType\":\"自费\",\"admId\":\"155556\",\"feeIds\":null,\"amount\":\"0.06\",\"startDate\":null,\"endDate\":null,\"items\":[{\"prescriptionNo\":9,\"id\":\"110330001\",\"desc\":\"维生素c\",\"insuCode\":null,\"unit\":\"瓶\",\"price\":\"0.02\",\"qty\":\"2\",\"sum\":\"0.04\",\"itemType\":\"维生素c\",\"itemTypeNo\":null},{\"prescriptionNo\":4,\"id\":\"1Cr77022\",\"desc\":\"阿莫西林\",\"insuCode\":null,\"unit\":\"盒\",\"price\":\"0.01\",\"qty\":\"2\",\"sum\":\"0.02\",\"itemType\":\"阿莫西林\",\"itemTypeNo\":null}]}]}";
                break;
            case "56743":
                s = "{\"datas\":[{\"itemType\":\"自费\",\"admId\":\"56743\",\"feeIds\":null,\"amount\":\"274.00\",\"startDate\":null,\"endDate\":null,\"items\":[{\"prescriptionNo\":null,\"id\":\"110100001\",\"desc\":\"方便门诊\",\"insuCode\":null,\"unit\":\"次\",\"price\":\"1.00\",\"qty\":\"1\",\"sum\":\"1\",\"itemType\":\"方便门诊\",\"itemTypeNo\":null},{\"prescriptionNo\":null,\"id\":\"1CCC0022\",\"desc\":\"右旋布洛芬口服混悬液[60ml/瓶/盒]\",\"insuCode\":null,\"unit\":\"瓶\",\"price\":\"31.50\",\"qty\":\"2\",\"sum\":\"63\",\"itemType\":\"右旋布洛芬口服混悬液[60ml/瓶/盒]\",\"itemTypeNo\":null},{\"prescriptionNo\":null,\"id\":\"CT000115\",\"desc\":\"垂体CT平扫\",\"insuCode\":null,\"unit\":\"次\",\"price\":\"210.00\",\"qty\":\"1\",\"sum\":\"210\",\"itemType\":\"垂体CT平扫\",\"itemTypeNo\":null}]}]}";
                break;
            // Any other id_number falls through to this literal; every literal here holds one
            // non-empty datas entry, so the empty check below does not fire for them.
            default:
                s = "{\"datas\":[{\"itemType\":\"自费\",\"admId\":\"2023011018281043523830\",\"feeIds\":null,\"amount\":\"274.00\",\"startDate\":null,\"endDate\":null,\"items\":[{\"prescriptionNo\":null,\"id\":\"110100001\",\"desc\":\"方便门诊\",\"insuCode\":null,\"unit\":\"次\",\"price\":\"1.00\",\"qty\":\"1\",\"sum\":\"1\",\"itemType\":\"方便门诊\",\"itemTypeNo\":null},{\"prescriptionNo\":null,\"id\":\"1CCC0022\",\"desc\":\"右旋布洛芬口服混悬液[60ml/瓶/盒]\",\"insuCode\":null,\"unit\":\"瓶\",\"price\":\"31.50\",\"qty\":\"2\",\"sum\":\"63\",\"itemType\":\"右旋布洛芬口服混悬液[60ml/瓶/盒]\",\"itemTypeNo\":null},{\"prescriptionNo\":null,\"id\":\"CT000115\",\"desc\":\"垂体CT平扫\",\"insuCode\":null,\"unit\":\"次\",\"price\":\"210.00\",\"qty\":\"1\",\"sum\":\"210\",\"itemType\":\"垂体CT平扫\",\"itemTypeNo\":null}]}]}";
                break;
        }
        // Each parsed data entry carries a string amount, an item type and its list of items with
        // string price, qty and sum.
        PayItemRes payItemRes = JSON.parseObject(s,PayItemRes.class);
        // Rejecting null or empty datas lets the builders call get(0) on the list without their
        // own check.
        if (null == payItemRes.getDatas() || payItemRes.getDatas().isEmpty()) {
            log.error("获取门诊收费项目 payItem ->"
                    + " his暂无门诊收费项目信息");
            throw new OutpatientPaymentException("暂无门诊收费项目信息");
        }
        return payItemRes.getDatas();
    }

    /**
     * 构建返回前端的缴费项目VO参数
     *
     * @param outPatientId 支付id
     * @param getPayItemReqVO getPayItemReqVO
     * @param getPayItemRespVO getPayItemRespVO
     * @param payItemResDatasList his返回的缴费项目信息
     * @param cardDetailsInfoRespVO 就诊卡详情信息
     */
    private void buildPayItemDatasRespVO(String outPatientId, GetPayItemReqVO getPayItemReqVO, GetPayItemRespVO getPayItemRespVO, List<PayItemResDatas> payItemResDatasList, CardDetailsInfoRespVO cardDetailsInfoRespVO) {
        // Sex is the gender's toString and age is computed from the credential number by
        // IdCardUtil, done the same way in buildPayItemDatasDTOForRedis so the page and the cache
        // agree.
        getPayItemRespVO.setOutPatientId(outPatientId);
        getPayItemRespVO.setName(cardDetailsInfoRespVO.getPatientName());
        getPayItemRespVO.setSex(cardDetailsInfoRespVO.getGender().toString());
        getPayItemRespVO.setAge(IdCardUtil.getAgeByIdCard(cardDetailsInfoRespVO.getCredNo()) + "");
        getPayItemRespVO.setCardTypeName(cardDetailsInfoRespVO.getCardTypeName());
        getPayItemRespVO.setAdmDate(getPayItemReqVO.getAdmDate());
        // createTime is the moment this response is built, not the admission time.
        getPayItemRespVO.setCreateTime(DateUtils.dateToFullString(new Date()));

        // The total is summed over the grouped VOs rather than the raw datas; since all datas
        // collapse into one VO it equals the sum of every datas amount, e.g. 4.00 for the "123456"
        // literal.
        List<PayItemResVo> payItemResVos = buildPayItemResVoList(payItemResDatasList, getPayItemReqVO.getAdmId());
        BigDecimal amount = BigDecimal.ZERO;
        for (PayItemResVo payItemResVo : payItemResVos) {
            // new BigDecimal on the string keeps its scale, so "4.00" stays "4.00" and "0.06"
            // stays exact instead of picking up binary rounding as a double would.
            amount = amount.add(new BigDecimal(payItemResVo.getAmount()));
        }
        getPayItemRespVO.setAmount(amount.toString());
        getPayItemRespVO.setPayItemResVoList(payItemResVos);
        getPayItemRespVO.setCardNo(getPayItemReqVO.getCardNo());
        getPayItemRespVO.setDeptName(getPayItemReqVO.getDeptName());
        getPayItemRespVO.setDocName(getPayItemReqVO.getDocName());
        getPayItemRespVO.setAdmId(getPayItemReqVO.getAdmId());
    }

    /**
     * 构建缴费项目PayItemResVoList参数
     *
     * @param payItemResDatasList his返回的缴费项目信息
     * @param admId 就诊id
     * @return 构建好的缴费项目信息列表
     */
    private List<PayItemResVo> buildPayItemResVoList(List<PayItemResDatas> payItemResDatasList, String admId) {
        // All datas entries collapse into at most one VO; null or empty input yields an empty list
        // instead of a list holding null.
        List<PayItemResVo> payItemResList = new ArrayList<>();

        // 诊察费及检验费或检查费
        PayItemResVo treatmentPayItemResVo = buildPayItemResVo(payItemResDatasList);
        if (null != treatmentPayItemResVo) {
            payItemResList.add(treatmentPayItemResVo);
        }
        return payItemResList;
    }

    /**
     * 构建缴费项目
     *
     * @param payList his返回的缴费项目信息
     * @return 构建好的缴费项目信息
     */
    private PayItemResVo buildPayItemResVo(List<PayItemResDatas> payList) {
        // Sums every datas amount and concatenates all their item lists into one VO; item type
        // comes from the first entry only. Example: entries of "1.00" and "2.50" give amount
        // "3.50" and the items of both.
        if (!CollectionUtils.isEmpty(payList)) {
            PayItemResVo payItemResVo = new PayItemResVo();
            BigDecimal amount = BigDecimal.ZERO;
            List<PayItemResItems> items = new ArrayList<>();
            List<String> feeIdList = new ArrayList<>();
            for (PayItemResDatas payItemResDatas : payList) {
                amount = amount.add(new BigDecimal(payItemResDatas.getAmount()));
                // addAll needs each entry's items list to be non-null.
                items.addAll(payItemResDatas.getItems());
            }
            payItemResVo.setFeeId(feeIdList);
            payItemResVo.setItemType(payList.get(0).getItemType());
            payItemResVo.setItems(items);
            payItemResVo.setAmount(amount.toString());
            return payItemResVo;
        }
        // Null means no data; buildPayItemResVoList drops it rather than adding a null element.
        return null;
    }

    /**
     * 构建需要存入redis的门诊订单DTO
     *
     * @param outPatientId 订单号
     * @param getPayItemReqVO getPayItemReqVO
     * @param payItemResDatasList his返回的缴费项目信息
     * @param cardDetailsInfoRespVO 就诊卡详情信息
     * @return 构建好的门诊订单缴费项目DTO
     */
    private PayItemDatasDTO buildPayItemDatasDTOForRedis(String outPatientId, GetPayItemReqVO getPayItemReqVO, List<PayItemResDatas> payItemResDatasList, CardDetailsInfoRespVO cardDetailsInfoRespVO) {
        // Collects everything outpatientPayment needs later, so that step makes no further HIS or
        // card calls: identity from the card details, visit, department and doctor from the
        // request, and items and total from the charge data.
        PayItemDatasDTO payItemDatasDTO = new PayItemDatasDTO();
        payItemDatasDTO.setIdCard(cardDetailsInfoRespVO.getCredNo());
        payItemDatasDTO.setUserId(getPayItemReqVO.getUserId());
        payItemDatasDTO.setOutPatientId(outPatientId);
        payItemDatasDTO.setPatientId(cardDetailsInfoRespVO.getPatientId());
        payItemDatasDTO.setPatientOrganId(cardDetailsInfoRespVO.getOrganPmi());
        payItemDatasDTO.setCardId(cardDetailsInfoRespVO.getCardId());
        payItemDatasDTO.setCardNo(cardDetailsInfoRespVO.getCardNo());
        payItemDatasDTO.setAdmDate(getPayItemReqVO.getAdmDate());
        payItemDatasDTO.setAdmType(getPayItemReqVO.getAdmType());
        payItemDatasDTO.setName(cardDetailsInfoRespVO.getPatientName());
        payItemDatasDTO.setAge(IdCardUtil.getAgeByIdCard(cardDetailsInfoRespVO.getCredNo()) + "");
        payItemDatasDTO.setSex(cardDetailsInfoRespVO.getGender().toString());

        // admId is taken from the first charge data entry, not from the request; payItem's
        // non-empty check ensures get(0) succeeds.
        PayItemResDatas payItemResDatas = payItemResDatasList.get(0);
        payItemDatasDTO.setAdmId(payItemResDatas.getAdmId());
        payItemDatasDTO.setDeptName(getPayItemReqVO.getDeptName());
        payItemDatasDTO.setDeptCode(getPayItemReqVO.getDeptCode());
        payItemDatasDTO.setDocName(getPayItemReqVO.getDocName());
        payItemDatasDTO.setDocCode(getPayItemReqVO.getDocCode());

        // The same grouping as the response is rebuilt here, so the cached amount matches the
        // total shown to the user and later becomes the order money.
        List<PayItemResVo> payItemResVos = buildPayItemResVoList(payItemResDatasList, getPayItemReqVO.getAdmId());
        BigDecimal amount = BigDecimal.ZERO;
        List<String> feeIdList = new ArrayList<>();
        for (PayItemResVo payItemResVo : payItemResVos) {
            amount = amount.add(new BigDecimal(payItemResVo.getAmount()));
            feeIdList.addAll(payItemResVo.getFeeId());
        }
        payItemDatasDTO.setFeeIds(String.join(",", feeIdList));
        payItemDatasDTO.setAmount(amount.toString());
        payItemDatasDTO.setPayItemResVoList(payItemResVos);
        return payItemDatasDTO;
    }

    /**
     * 获取就诊卡详情信息
     *
     * @param cardId 就诊卡cardId
     * @return 返回就诊卡详情信息
     * @throws OutpatientPaymentException 无就诊卡信息时抛出异常
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId) throws OutpatientPaymentException {
        // The card lookup always uses channel code "app", whatever channel the caller came from.
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
        log.info("获取就诊卡信息入参：" + JSON.toJSONString(cardDetailsInfoReqVO));
        // The card details are returned exactly as GetCardInfoUtil gives them; the builders read
        // gender, credential number and ids from them.
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }

    /**
     * 构建缴费项目请求
     *
     * @param getPayItemReqVO getPayItemReqVO
     * @return 构建好的网关请求参数
     */
    private FrontRequest<PayItemReq> buildPayItemGatewayReq(GetPayItemReqVO getPayItemReqVO) {
        // Both id_number and patient_id are filled from the card number, and id_number is what
        // payItem switches on; insurance category is fixed at "0" and the serial and bill numbers
        // are copied from the request.
        PayItemReq payItemReq = new PayItemReq();
        payItemReq.setId_type("01");
        payItemReq.setId_number(getPayItemReqVO.getCardNo());
        payItemReq.setInsurance_category("0");
        payItemReq.setSerial_number(getPayItemReqVO.getSerial_number());
        payItemReq.setPlatform_serial_number(getPayItemReqVO.getPlatform_serial_number());
        payItemReq.setBill_number(getPayItemReqVO.getBill_number());
        payItemReq.setBill_serial_number(getPayItemReqVO.getBill_serial_number());
        payItemReq.setPatient_id(getPayItemReqVO.getCardNo());

        // Same envelope as buildGetAdmissionGatewayReq: raw FrontRequest, channel code and display
        // name, configured organ code and a new snowflake transaction id.
        FrontRequest gatewayRequest = new FrontRequest();
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(getPayItemReqVO.getChannelCode()));
        gatewayRequest.setChannel(getPayItemReqVO.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(payItemReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 构建门诊订单实体类
     *
     * @param payItemDatasDTO 从缓存中取出的缴费信息
     * @return 构建好的门诊订单实体类
     */
    private OpBusinessOrderEntity buildOpBusinessOrderEntity(PayItemDatasDTO payItemDatasDTO, OutpatientPaymentReqVO outpatientPaymentReqVO) {
        // Maps the cached DTO plus request fields into a new order row in NOT_PAY status with a
        // pending remark; organ name and admission time come from the payment request rather than
        // the cache.
        OpBusinessOrderEntity opBusinessOrderEntity = new OpBusinessOrderEntity();

        opBusinessOrderEntity.setRemark("待支付");
        opBusinessOrderEntity.setOutPatientId(payItemDatasDTO.getOutPatientId());
        opBusinessOrderEntity.setOrganCode(propertiesConstant.getOrganCode());
        opBusinessOrderEntity.setOrganName(outpatientPaymentReqVO.getHospitalName());
        opBusinessOrderEntity.setAdmId(payItemDatasDTO.getAdmId());
        opBusinessOrderEntity.setAdmTime(outpatientPaymentReqVO.getAdmDate());
        // Only admType "E" maps to EMERGENCY_TREATMENT (2); any other value, null included, maps
        // to OUTPATIENT_DEPARTMENT (1).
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
        // Sex was cached as the gender's toString and is parsed back here, so it must be integer
        // text: "1" becomes 1, while a non-numeric value throws NumberFormatException and the
        // surrounding transaction does not commit.
        opBusinessOrderEntity.setPatientGender(Integer.parseInt(payItemDatasDTO.getSex()));
        opBusinessOrderEntity.setPatientAge(payItemDatasDTO.getAge());

        opBusinessOrderEntity.setCardNo(payItemDatasDTO.getCardNo());
        opBusinessOrderEntity.setCardId(payItemDatasDTO.getCardId());
        opBusinessOrderEntity.setIdCard(payItemDatasDTO.getIdCard());
        opBusinessOrderEntity.setUserId(payItemDatasDTO.getUserId());

        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.NOT_PAY.getValue());
        // Money is the cached total string as a BigDecimal, e.g. "274.00" keeps two decimals; this
        // value later drives the pay amount.
        opBusinessOrderEntity.setMoney(new BigDecimal(payItemDatasDTO.getAmount()));

        // receiptId is overwritten for every item, so it ends up as the prescription number of the
        // last item of the last VO; for the "123456" literal that is 2.
        List<PayItemResVo> payItemResVoList = payItemDatasDTO.getPayItemResVoList();
        for (PayItemResVo payItemResVo : payItemResVoList) {
            List<PayItemResItems> items = payItemResVo.getItems();
            for (PayItemResItems payItemResItems : items) {
                opBusinessOrderEntity.setReceiptId(payItemResItems.getPrescriptionNo());
            }
        }
        return opBusinessOrderEntity;

    }

    /**
     * 构建门诊订单详情
     *
     * @param payItemDatasDTO 从缓存中取出的缴费信息
     * @param hospitalName 医院名称
     * @return 创建出的门诊订单详情列表
     */
    private List<OpBusinessOrderDetailEntity> buildOpBusinessOrderDetailEntity(PayItemDatasDTO payItemDatasDTO, String hospitalName) {
        // One detail row per item across all VOs, each tagged with outPatientId and the configured
        // organ code so getPaySuccessInfo can read them back by outPatientId.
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
                // qty is parsed as a double while price and sum become BigDecimals; e.g. qty "2",
                // price "1.50", sum "3" give 2.0, 1.50 and 3. Money is the stored sum, not price
                // times quantity, and non-numeric text throws NumberFormatException.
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
     * Queries paid records through outpatientPaymentClient for the card number from a fixed start
     * date to today, keeps the records whose invoice number equals the requested outPatientId and
     * maps them into one detail VO.
     */
    @Override
    public OutpatientPaymentOrderDetailRespVO getOutpatientSucssessDetail(OutpatientPaymentOrderDetailReqVO outpatientPaymentOrderDetailReqVO) throws OutpatientPaymentException {
        // 构建入参
        FrontRequest<GetAdmissionReq> frontRequest = new FrontRequest<>();
        GetAdmissionReq getAdmissionReq = new GetAdmissionReq();
        getAdmissionReq.setBgDate("2023-01-01");
        getAdmissionReq.setEdDate(DateUtil.today());
        getAdmissionReq.setCardNo(outpatientPaymentOrderDetailReqVO.getCardNo());
        // The transaction id is an empty string here, unlike the snowflake ids set by the request
        // builders.
        frontRequest.setTransactionId("");
        frontRequest.setBody(getAdmissionReq);
        log.info("查询已缴费订单入参->{}", JSON.toJSONString(frontRequest));

        // 调用返回结果
        FrontResponse<GetPaidRecordDetailsRes> getPaidRecordDetailsResFrontResponse = outpatientPaymentClient.GetPaidRecordDetails(frontRequest);
        log.info("查询已缴费订单出参->{}", JSON.toJSONString(getPaidRecordDetailsResFrontResponse));

        // Each guard returns an empty VO instead of throwing: no response, a response code of "0",
        // an empty body or an empty record list.
        if (BeanUtil.isEmpty(getPaidRecordDetailsResFrontResponse)) {
            return new OutpatientPaymentOrderDetailRespVO();
        }

        if ("0".equals(getPaidRecordDetailsResFrontResponse.getCode())) {
            return new OutpatientPaymentOrderDetailRespVO();
        }

        if (BeanUtil.isEmpty(getPaidRecordDetailsResFrontResponse.getBody())) {
            return new OutpatientPaymentOrderDetailRespVO();
        }

        if (CollectionUtil.isEmpty(getPaidRecordDetailsResFrontResponse.getBody().getRecord())) {
            return new OutpatientPaymentOrderDetailRespVO();
        }

        // 过滤
        GetPaidRecordDetailsRes body = getPaidRecordDetailsResFrontResponse.getBody();
        // Only records whose invoice number equals the requested outPatientId are kept; if several
        // match, all of them are processed below.
        List<GetPaidRecordDetailsListRes> collect = body.getRecord().stream().filter(item -> {
            return item.getInvoiceNo().equals(outpatientPaymentOrderDetailReqVO.getOutPatientId());
        }).collect(Collectors.toList());

        // 构建返回参数
        OutpatientPaymentOrderDetailRespVO outpatientPaymentOrderDetailRespVO = new OutpatientPaymentOrderDetailRespVO();
        List<PayItemResVo> payItemResVoList = new ArrayList<>();
        // Scalar fields are overwritten by each matching record, so with several matches the last
        // one wins, while each match adds its own PayItemResVo to the list.
        collect.forEach(item -> {
            outpatientPaymentOrderDetailRespVO.setOutPatientId(item.getInvoiceNo());
            outpatientPaymentOrderDetailRespVO.setDeptName(item.getAdmDept());
            outpatientPaymentOrderDetailRespVO.setDocName(item.getAdmDoctor());
            outpatientPaymentOrderDetailRespVO.setAmount(item.getPatShareAmt());
            // Both admDate and payTime are the record's admission date and admission time joined
            // by one space.
            outpatientPaymentOrderDetailRespVO.setAdmDate(item.getAdmDate() + " " + item.getAdmTime());
            outpatientPaymentOrderDetailRespVO.setPayTime(item.getAdmDate() + " " + item.getAdmTime());

            // 构建PayItemResVoList
            PayItemResVo payItemResVo = new PayItemResVo();
            List<PayItemResItems> items = new ArrayList<>();
            // Each HIS item becomes a PayItemResItems whose item code fills both prescriptionNo
            // and id. The VO's itemType ends up as the last item's category and its amount is the
            // record's total, set again on every item.
            item.getItemList().getItem().forEach(item2 ->{
                PayItemResItems payItemResItems = new PayItemResItems();
                payItemResItems.setPrescriptionNo(item2.getItemCode());
                payItemResItems.setId(item2.getItemCode());
                payItemResItems.setDesc(item2.getItemName());
                payItemResItems.setUnit(item2.getItemUom());
                payItemResItems.setPrice(item2.getItemPrice());
                payItemResItems.setQty(item2.getItemQty());
                payItemResItems.setSum(item2.getItemSum());
                payItemResItems.setItemType(item2.getItemCategory());
                payItemResVo.setItemType(item2.getItemCategory());
                payItemResVo.setAmount(item.getTotalAmt());
                items.add(payItemResItems);
            });
            payItemResVo.setItems(items);
            payItemResVoList.add(payItemResVo);
        });

        // 回显
        outpatientPaymentOrderDetailRespVO.setPayItemResVoList(payItemResVoList);
        return outpatientPaymentOrderDetailRespVO;
    }

    /**
     * 构建payItemResVoList返回参数
     *
     * @param opBusinessOrderDetailList 门诊订单详情表列表
     * @return 组装好的PayItemResVo结果
     */
    private List<PayItemResVo> buidPayItemResVoList(List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList) {
        // Wraps the VO built from stored detail rows in a list, which stays empty when the rows
        // yield nothing.
        List<PayItemResVo> payItemResVoList = new ArrayList<>();

        PayItemResVo treatmentPayItemResVo = buildPayItemResVoForDetail(opBusinessOrderDetailList);

        if (null != treatmentPayItemResVo) {
            payItemResVoList.add(treatmentPayItemResVo);
        }

        return payItemResVoList;
    }

    /**
     * 构建payItemResVo
     *
     * @param payItemList 门诊订单详情表
     * @return 构建好的payItemResVo
     */
    private PayItemResVo buildPayItemResVoForDetail(List<OpBusinessOrderDetailEntity> payItemList) {
        // Sums the money of every row through BigDecimal, so rows of 1.00 and 3 give 4.00; item
        // type is the first row's. Null is returned when there are no rows or no items.
        if (!CollectionUtils.isEmpty(payItemList)) {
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

    /**
     * 构建PayItemResItems列表
     *
     * @param opBusinessOrderDetailEntitiesList 门诊订单详情表
     * @return 返回PayItemResItems列表
     */
    private List<PayItemResItems> buildPayItemResItems(List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntitiesList) {
        // Null or empty input gives an empty list. Price, quantity and money are turned back into
        // strings with toString, so a stored quantity of 2.0 reads "2.0" rather than the original
        // "2".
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
     * Runs in one transaction. If an order already exists for the outPatientId it only sends a new
     * pay request for it. Otherwise it inserts the order and its details, sends the pay request,
     * stores the channel code on the order and inserts a pending payment row unless one exists.
     * Failures inside payCreateOrder come back as an error response, not an exception, so the
     * inserted rows are still committed.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public BaseResponse<String> outpatientPayment(OutpatientPaymentReqVO outpatientPaymentReqVO) throws OutpatientPaymentException {
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，key为：{}", outpatientPaymentReqVO.getOutPatientId());
        // The key is the outPatientId issued by getPayItem; an empty or missing value means its
        // TWO_HOURS TTL has passed or the id was never issued, and the call ends before touching
        // the database.
        String payItemDatasDTOStr = jedisCluster.get(outpatientPaymentReqVO.getOutPatientId());
        if (StringUtils.isEmpty(payItemDatasDTOStr)) {
            throw new OutpatientPaymentException("该订单已失效，请重新操作下单！");
        }
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，获取的结果为：{}", payItemDatasDTOStr);
        // fastjson rebuilds the DTO written by getPayItem, including its nested pay item VOs,
        // which the order and detail builders walk.
        PayItemDatasDTO payItemDatasDTO = JSON.parseObject(payItemDatasDTOStr, PayItemDatasDTO.class);
        log.info("===》payItemDatasDTO：{}",payItemDatasDTO);

        // 验证businessOrder表中是否存在同一个outPatientId的数据，有的话直接发起支付操作
        OpBusinessOrderEntity orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        // A repeated call for the same outPatientId reuses the stored order, so the amount charged
        // is the stored money, the cached DTO is not used and no rows are written.
        if(null!=orderEntity){
            // 存在，前端继续调起支付，后续流程暂不操作
            OutpatientPayReqVO outpatientPayReqVO = buildOutpatientPayReqVO(orderEntity, outpatientPaymentReqVO);
            log.info("outpatientPayment 门诊缴费支付参数-> :{}",outpatientPayReqVO);
            BaseResponse<String> baseResponse = payCreateOrder(outpatientPayReqVO, orderEntity);
            log.info("outpatientPayment 门诊缴费请求支付返回信息：baseResponse:{}",baseResponse);
            return baseResponse;
        }

        // The order row is inserted first; insertSelective leaves out null fields, so columns not
        // set by the builder take their database defaults.
        OpBusinessOrderEntity opBusinessOrderEntity = buildOpBusinessOrderEntity(payItemDatasDTO, outpatientPaymentReqVO);
        opBusinessOrderEntityMapper.insertSelective(opBusinessOrderEntity);

        log.info("=====>存订单详情表begin");
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntityList = buildOpBusinessOrderDetailEntity(payItemDatasDTO, outpatientPaymentReqVO.getHospitalName());
        // Detail rows are inserted one statement per item, all inside the same transaction as the
        // order.
        for (OpBusinessOrderDetailEntity opBusinessOrderDetailEntity : opBusinessOrderDetailEntityList) {
            opBusinessOrderDetailEntityMapper.insertSelective(opBusinessOrderDetailEntity);
        }
        log.info("======>存订单详情表end");

        // The payment row is looked up before this call writes one, so the check below reflects
        // rows left by earlier calls.
        OpRechargePaymentOrderEntity opRechargePaymentOrder = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());

        // 2 构建门诊缴费支付参数
        OutpatientPayReqVO outpatientPayReqVO = buildOutpatientPayReqVO(opBusinessOrderEntity, outpatientPaymentReqVO);
        log.info("outpatientPayment 门诊缴费支付参数-> :{}",outpatientPayReqVO);

        // 3 发起支付
        BaseResponse<String> baseResponse = payCreateOrder(outpatientPayReqVO, orderEntity);
        log.info("outpatientPayment 门诊缴费请求支付返回信息：baseResponse:{}",baseResponse);

        // 4 更新order总表的channelCode
        log.info("=====>businessOrder表更新begin");
        // updateByPrimaryKey matches by the entity's key, so it only updates the new row if
        // insertSelective populated that key on opBusinessOrderEntity.
        opBusinessOrderEntity.setChannelCode(outpatientPaymentReqVO.getChannelCode());
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        log.info("=====>businessOrder表更新end");

        // An existing payment row for this outPatientId means one was already created, so the
        // method returns without inserting a duplicate.
        if (null != opRechargePaymentOrder) {
            // 存在直接返回
            return baseResponse;
        }

        log.info("=====>recharge新增begin");
        // The new payment row mirrors the order money as dealMoney and starts in TO_BE_PAID
        // status.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = buildOpRechargePaymentOrderEntity(outpatientPaymentReqVO, opBusinessOrderEntity);
        opRechargePaymentOrderEntityMapper.insertSelective(opRechargePaymentOrderEntity);
        log.info("=====>recharge新增end");

        return baseResponse;
    }

    /**
     * Builds a HIS confirm-pay request with keyword "comfirmPayNewReal": the order's admId as id,
     * its money as amount, the payment row's dealMoney as payment, the card number as both cardNo
     * and patientId, and a fixed pay channel code. Both money and dealMoney must be non-null.
     */
    public GatewayRequest<ComfirmPayNewReq> buildComfirmPayNewReq(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity) {
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        comfirmPayNewReq.setId(opBusinessOrderEntity.getAdmId());
        comfirmPayNewReq.setAmount(opBusinessOrderEntity.getMoney().toString());
        comfirmPayNewReq.setPaychannel("HLWYYWXZF");
        comfirmPayNewReq.setCardNo(opBusinessOrderEntity.getCardNo());
        comfirmPayNewReq.setPatientId(opBusinessOrderEntity.getCardNo());
        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        comfirmPayNewReqMsg.setPayment(opRechargePaymentOrderEntity.getDealMoney().toString());
        comfirmPayNewReq.setRespmsg(comfirmPayNewReqMsg);


        GatewayRequest<ComfirmPayNewReq> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setKeyWord("comfirmPayNewReal");
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(opBusinessOrderEntity.getChannelCode()));
        gatewayRequest.setChannel(opBusinessOrderEntity.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(comfirmPayNewReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Refunds part or all of a paid order: a payment-type row must exist in HAS_PAY_OR_REFUND
     * status and money must satisfy 0 < money <= dealMoney. With dealMoney 274.00, "100" passes
     * while "0" and "274.01" are rejected. Unlike outPatientRefund it writes no rows itself.
     */
    @Override
    public BaseResponse<String> outPatientRefundNew(String outPatientId,String money) {
        // 准备数据
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientAndOrderType(outPatientId, String.valueOf(OrderTypeEnum.PAYMENT_ORDER.getValue()));

        if (null == opRechargePaymentOrderEntity) {
            return BaseResponse.error("没有查到可退款订单");
        }

        // getPayStatus returns a byte; casting it to int makes it box to Integer, so equals
        // against the enum's Integer value compares numbers, while a boxed Byte would never equal
        // an Integer.
        if (!PayStatusEnum.HAS_PAY_OR_REFUND.getValue().equals((int) opRechargePaymentOrderEntity.getPayStatus())) {
            return BaseResponse.error("当前状态不可退");
        }

        // new BigDecimal(money) throws NumberFormatException for non-numeric text and
        // NullPointerException for null before any amount check runs.
        BigDecimal refundAmount = new BigDecimal(money);
        BigDecimal paidAmount = opRechargePaymentOrderEntity.getDealMoney();
        // compareTo ignores scale, so "274" and 274.00 count as equal and a full refund passes.
        if (refundAmount.compareTo(BigDecimal.ZERO) <= 0 || null == paidAmount || refundAmount.compareTo(paidAmount) > 0) {
            return BaseResponse.error("退款金额不正确");
        }

        //发起退款
        BaseResponse<String> baseResponse = this.outpatientRefundNew(opBusinessOrderEntity, opRechargePaymentOrderEntity,money);

        return baseResponse;
    }

    /**
     * Builds and signs a refund request. A new snowflake id is the outTradeNo so each partial
     * refund has its own trade number, the original dealSeq names the trade to refund, order money
     * is the total and the requested money the refund amount. setSign comes last so the signature
     * covers the fields set before it.
     */
    private BaseResponse<String> outpatientRefundNew(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity,String money) {
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        RefundOrderVoReq refundOrderVoReq = new RefundOrderVoReq();
        refundOrderVoReq.setPayChannel(opRechargePaymentOrderEntity.getPaymentSeq());
        refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        refundOrderVoReq.setOutTradeNo(String.valueOf(snowflakeIdWorker.nextId()));
        refundOrderVoReq.setDealTradeNo(opRechargePaymentOrderEntity.getDealSeq());
        refundOrderVoReq.setTotalAmount(opBusinessOrderEntity.getMoney());
        refundOrderVoReq.setRefundAmount(new BigDecimal(money));
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getOutpatientRefundNotifyUrl());
        Map<String, String> map = SignUtil.getKeyAndValue(refundOrderVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        refundOrderVoReq.setSign(sign);
        log.info("RefundServiceImpl.refund->start，请求参数refundOrderVoReq为：{}",refundOrderVoReq);
        BaseResponse<String> baseResponse = refund(refundOrderVoReq);
        log.info("RefundServiceImpl.refund->请求退款返回信息：baseResponse:{}",baseResponse);
        // Only a null response becomes an error here; a code other than "1" is logged and the
        // response is still returned to the caller unchanged.
        if(baseResponse == null){
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，返回参数baseResponse为空");
            return BaseResponse.error("发起退款失败");
        }else if(!baseResponse.getCode().equals("1")){
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，错误信息为：{}",baseResponse.getMsg());
        }
        return baseResponse;
    }

    /**
     * Full refund: the same lookups and status check as outPatientRefundNew, then the whole
     * dealMoney is refunded. On success the order is marked ADMIN_LAUNCH_REFUND_SUCCESS and a
     * refund-type row is added; on failure nothing is written.
     */
    @Override
    public BaseResponse<String> outPatientRefund(String outPatientId) {
        // 准备数据
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        // 医疗
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientAndOrderType(outPatientId, String.valueOf(OrderTypeEnum.PAYMENT_ORDER.getValue()));

        if (null == opRechargePaymentOrderEntity) {
            return BaseResponse.error("没有查到可退款订单");
        }

        if (!PayStatusEnum.HAS_PAY_OR_REFUND.getValue().equals((int) opRechargePaymentOrderEntity.getPayStatus())) {
            return BaseResponse.error("当前状态不可退");
        }

        // 走付款的退款流程
        BaseResponse<String> baseResponse = outpatientRefund(opBusinessOrderEntity, opRechargePaymentOrderEntity);

        // The outcome is decided by isSuccess on the response; a failed refund returns before
        // either table is changed.
        if (!baseResponse.isSuccess()) {
            log.error("发起退款失败");
            return BaseResponse.error("发起退款失败");
        }
        // businessOrder
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue());
        opBusinessOrderEntity.setRemark(BusinessOrderStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getDisplay());
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

        // The refund row is inserted after the order update, and the original payment row is left
        // as it was.
        saveOpRechargePaymentOrder(opRechargePaymentOrderEntity);
        return BaseResponse.success("发起退款成功");
    }

    /**
     * 构建his确认缴费请求
     */
    private GatewayRequest<ComfirmPayNewReq> bulidComfirmPayNew(QueryPayStatusReqVo queryPayStatusReqVo, OpBusinessOrderEntity opBusinessOrderEntity) {
        // Builds a HIS confirm-pay request from a pay-status query with keyword "comfirmPayNew".
        // accdate is the order's payTime formatted as yyyy-MM-dd, so payTime must be set or format
        // throws; payment and amount are both the order money, id is the outPatientId and
        // prescription numbers come from flowNo.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        GatewayRequest<ComfirmPayNewReq> gatewayRequest = new GatewayRequest<>();
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        comfirmPayNewReqMsg.setPayment(opBusinessOrderEntity.getMoney().toString());
        comfirmPayNewReqMsg.setAccdate(simpleDateFormat.format(opBusinessOrderEntity.getPayTime()));
        comfirmPayNewReq.setRespmsg(comfirmPayNewReqMsg);
        comfirmPayNewReq.setId(queryPayStatusReqVo.getOutPatientId());
        comfirmPayNewReq.setAmount(opBusinessOrderEntity.getMoney().toString());
        comfirmPayNewReq.setPaychannel(opBusinessOrderEntity.getChannelCode());
        comfirmPayNewReq.setPatientId(queryPayStatusReqVo.getCardNo());
        comfirmPayNewReq.setPrescriptionNos(queryPayStatusReqVo.getFlowNo());

        gatewayRequest.setBody(comfirmPayNewReq);
        // Channel values here come from the query VO's payChannel, while the HIS pay channel above
        // is the order's stored channel code.
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(queryPayStatusReqVo.getPayChannel()));
        gatewayRequest.setChannel(queryPayStatusReqVo.getPayChannel());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("comfirmPayNew");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayRequest;
    }

    /**
     * 调起退款接口
     *
     * @param opBusinessOrderEntity         业务订单数据
     * @param opRechargePaymentOrderEntity  充值数据
     */
    private BaseResponse<String> outpatientRefund(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity) {
        // Same signing steps as outpatientRefundNew, but outTradeNo is the outPatientId itself and
        // the refund amount is the whole dealMoney; repeated full refunds of one order therefore
        // reuse the same trade number.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        RefundOrderVoReq refundOrderVoReq = new RefundOrderVoReq();
        refundOrderVoReq.setPayChannel(opRechargePaymentOrderEntity.getPaymentSeq());
        refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        refundOrderVoReq.setOutTradeNo(opRechargePaymentOrderEntity.getOutPatientId());
        refundOrderVoReq.setDealTradeNo(opRechargePaymentOrderEntity.getDealSeq());
        refundOrderVoReq.setTotalAmount(opBusinessOrderEntity.getMoney());
        refundOrderVoReq.setRefundAmount(opRechargePaymentOrderEntity.getDealMoney());
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getOutpatientRefundNotifyUrl());
        Map<String, String> map = SignUtil.getKeyAndValue(refundOrderVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        refundOrderVoReq.setSign(sign);
        log.info("RefundServiceImpl.refund->start，请求参数refundOrderVoReq为：{}",refundOrderVoReq);
        BaseResponse<String> baseResponse = refund(refundOrderVoReq);
        log.info("RefundServiceImpl.refund->请求退款返回信息：baseResponse:{}",baseResponse);
        if(baseResponse == null){
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，返回参数baseResponse为空");
            return BaseResponse.error("发起退款失败");
        }else if(!baseResponse.getCode().equals("1")){
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，错误信息为：{}",baseResponse.getMsg());
        }
        return baseResponse;
    }

    /**
     * 构建门诊缴费支付参数
     *
     * @param opBusinessOrderEntity businessOrder表数据
     * @param outpatientPaymentReqVO 请求参数
     * @return
     */
    private OutpatientPayReqVO buildOutpatientPayReqVO(OpBusinessOrderEntity opBusinessOrderEntity, OutpatientPaymentReqVO outpatientPaymentReqVO) {

        // Both amount fields come from the stored order money; outTradeNo is the outPatientId, so
        // the pay platform sees one trade number per order, repeated calls included.
        OutpatientPayReqVO outpatientPayReqVO = new OutpatientPayReqVO();

        // 服务商户号
        outpatientPayReqVO.setMchCode(propertiesConstant.getMchCode());
        // 商户订单号
        outpatientPayReqVO.setOutTradeNo(outpatientPaymentReqVO.getOutPatientId());
        // 支付渠道
        outpatientPayReqVO.setPayChannel(outpatientPaymentReqVO.getPayChannel());
        // 支付类型
        outpatientPayReqVO.setPayType(outpatientPaymentReqVO.getPayType());
        // 商品描述
        outpatientPayReqVO.setProductInfo("门诊缴费");
        // 业务系统模块
        outpatientPayReqVO.setServiceCode(ServiceCodeEnum.OUTPATIENT.getValue());
        // 实际支付金额
        outpatientPayReqVO.setActuallyAmount(opBusinessOrderEntity.getMoney());
        // 总金额
        outpatientPayReqVO.setTotalAmount(opBusinessOrderEntity.getMoney());
        // 用户标识
        outpatientPayReqVO.setUserSign(outpatientPaymentReqVO.getOpenId());
        // 随机数
        outpatientPayReqVO.setNonceStr(SignUtil.getNonceStr());
        // 回调通知地址
        outpatientPayReqVO.setPayNotifyUrl(propertiesConstant.getOutpatientPayNotifyUrl());
        return outpatientPayReqVO;
    }

    /**
     * 构建OpRechargePaymentOrderEntity充值订单类
     *
     * @param outpatientPaymentReqVO 请求参数
     * @param opBusinessOrderEntity business order表数据
     * @return 构建好的给recharge order表对象
     */
    private OpRechargePaymentOrderEntity buildOpRechargePaymentOrderEntity(OutpatientPaymentReqVO outpatientPaymentReqVO, OpBusinessOrderEntity opBusinessOrderEntity) {
        // Creates a payment-type row in TO_BE_PAID status with dealMoney equal to the order money.
        // paymentSeq holds the requested pay channel; it later becomes the refund payChannel and
        // is matched against WECHAT and ALIPAY on the success page.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = new OpRechargePaymentOrderEntity();
        Date date = new Date();
        opRechargePaymentOrderEntity.setCreateTime(date);
        opRechargePaymentOrderEntity.setUpdateTime(date);
        opRechargePaymentOrderEntity.setRemark("待支付");
        opRechargePaymentOrderEntity.setOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        opRechargePaymentOrderEntity.setOrderType(OrderTypeEnum.PAYMENT_ORDER.getValue().byteValue());
        opRechargePaymentOrderEntity.setDealMoney(opBusinessOrderEntity.getMoney());

        // 门诊缴费业务
        opRechargePaymentOrderEntity.setBizSysSeq(ServiceCodeEnum.OUTPATIENT.getValue());
        // 未支付
        opRechargePaymentOrderEntity.setPayStatus(TO_BE_PAID);
        opRechargePaymentOrderEntity.setMerchantSeq(propertiesConstant.getMchCode());
        opRechargePaymentOrderEntity.setPaymentSeq(outpatientPaymentReqVO.getPayChannel());
        opRechargePaymentOrderEntity.setUserId(outpatientPaymentReqVO.getUserId());
        // paymentTime is set when the row is created, before any payment has been confirmed.
        opRechargePaymentOrderEntity.setPaymentTime(new Date());
        return opRechargePaymentOrderEntity;
    }

    /**
     * 支付service层
     *
     * @param outpatientPayReqVO 请求参数
     * @return 支付下单结果
     */
    private BaseResponse<String> payCreateOrder(OutpatientPayReqVO outpatientPayReqVO, OpBusinessOrderEntity opBusinessOrderEntity) {
        // Packs the pay VO into a signed PayRequestVoReq: actual and total amount both come from
        // the VO's total, and its product text is set here rather than copied from the VO. Any
        // exception, from the config lookup, signing or the call, is logged and returned as an
        // error response instead of propagating.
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
            payRequestVoReq.setProductInfo("处方缴费");
            payRequestVoReq.setServiceCode(ServiceCodeEnum.OUTPATIENT.getValue());
            payRequestVoReq.setActuallyAmount(outpatientPayReqVO.getTotalAmount());
            payRequestVoReq.setTotalAmount(outpatientPayReqVO.getTotalAmount());
            payRequestVoReq.setUserSign(outpatientPayReqVO.getUserSign());
            payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
            payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            payRequestVoReq.setPayNotifyUrl(propertiesConstant.getOutpatientPayNotifyUrl());
            // The signature is computed from the field map of the filled request with the merchant
            // config's applyKey, then stored, so any field set after this line is not covered by
            // it.
            Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            payRequestVoReq.setSign(sign);
            baseResponse = payUtil.payCreateOrder(payRequestVoReq);
            log.info("缴费支付出参：" + JSON.toJSONString(baseResponse));
            log.info("OutpatientPaymentServiceImpl.payCreateOrder->发起支付返回参数baseResponse: " + baseResponse);

        } catch (Exception e) {
            log.error("OutpatientPaymentServiceImpl.payCreateOrder门诊缴费发起失败,失败信息为：" + e.getMessage());
            return BaseResponse.error("门诊缴费发起失败");
        }
        return baseResponse;
    }

    /**
     * Requires the order, the payment row and at least one detail row for the outPatientId; if any
     * is missing it throws an OutpatientPaymentException with no message.
     */
    @Override
    public PaySuccessInfoRespVO getPaySuccessInfo(String outPatientId) throws OutpatientPaymentException {
        PaySuccessInfoRespVO paySuccessInfoRespVO;
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outPatientId);
        if (null == opBusinessOrderEntity || null == opRechargePaymentOrderEntity || CollectionUtils.isEmpty(opBusinessOrderDetailList)) {
            throw new OutpatientPaymentException();
        }
        paySuccessInfoRespVO =  buildPaySuccessInfoRespVO(opBusinessOrderEntity, opRechargePaymentOrderEntity, opBusinessOrderDetailList);
        return paySuccessInfoRespVO;
    }

    /**
     * Department, doctor and admission time come from the order; amount, outPatientId and payment
     * channel come from the payment row's dealMoney, outPatientId and paymentSeq.
     */
    private PaySuccessInfoRespVO buildPaySuccessInfoRespVO(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity, List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList) {
        PaySuccessInfoRespVO paySuccessInfoRespVO = new PaySuccessInfoRespVO();
        paySuccessInfoRespVO.setDeptName(opBusinessOrderEntity.getDeptName());
        paySuccessInfoRespVO.setDocName(opBusinessOrderEntity.getDocName());
        paySuccessInfoRespVO.setAdmDate(opBusinessOrderEntity.getAdmTime());
        paySuccessInfoRespVO.setAmount(opRechargePaymentOrderEntity.getDealMoney().toString());
        paySuccessInfoRespVO.setOutPatientId(opRechargePaymentOrderEntity.getOutPatientId());
        paySuccessInfoRespVO.setPaymentSeq(opRechargePaymentOrderEntity.getPaymentSeq());

        // 获取payItem
        TreeSet<String> itemType = new TreeSet<String>();
        // The TreeSet drops duplicate and empty item types and keeps them in natural string order,
        // so each distinct type yields exactly one ItemTypeVo.
        for (OpBusinessOrderDetailEntity opBusinessOrderDetail : opBusinessOrderDetailList) {
            if (!StringUtils.isEmpty(opBusinessOrderDetail.getItemType())) {
                itemType.add(opBusinessOrderDetail.getItemType());
            }
        }
        if (!CollectionUtils.isEmpty(itemType)) {
            List<ItemTypeVo> list = new ArrayList<>();
            // A type matching neither MEDICAL_PAY nor DIAGNOSIS_PAY still adds an ItemTypeVo, with
            // payItem left unset.
            for (String key : itemType) {
                ItemTypeVo itemTypeVo = new ItemTypeVo();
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

        //判断支付方式 微信支付和支付宝支付
        if (opRechargePaymentOrderEntity.getPaymentSeq() != null && WECHAT.equals(opRechargePaymentOrderEntity.getPaymentSeq())) {
            paySuccessInfoRespVO.setPaymentSeqName("微信支付");
        } else if (opRechargePaymentOrderEntity.getPaymentSeq() != null && ALIPAY.equals(opRechargePaymentOrderEntity.getPaymentSeq())) {
            paySuccessInfoRespVO.setPaymentSeqName("支付宝支付");
        }

        return paySuccessInfoRespVO;
    }

    /**
     * Lists paid records from the gateway for the card number over a fixed start date to today,
     * each mapped to a VO with pay status "2" and sorted newest admission date first; the same
     * guards as getOutpatientSucssessDetail return an empty list.
     */
    @Override
    public List<OutpatientPaymentOrderRespVO> getOutpatientPaymentOrder(OutpatientPaymentOrderReqVO outpatientPaymentOrderReqVO) throws OutpatientPaymentException {
        List<OutpatientPaymentOrderRespVO> outpatientPaymentOrderRespVOList = new ArrayList<>();
        // 构建入参
        FrontRequest<GetAdmissionReq> frontRequest = new FrontRequest<>();
        GetAdmissionReq getAdmissionReq = new GetAdmissionReq();
        getAdmissionReq.setBgDate("2023-01-01");
        getAdmissionReq.setEdDate(DateUtil.today());
        getAdmissionReq.setCardNo(outpatientPaymentOrderReqVO.getCardNo());
        frontRequest.setTransactionId("");
        frontRequest.setBody(getAdmissionReq);
        log.info("查询已缴费订单入参->{}", JSON.toJSONString(frontRequest));

        // 调用返回结果
        FrontResponse<GetPaidRecordDetailsRes> getPaidRecordDetailsResFrontResponse = outpatientPaymentClient.GetPaidRecordDetails(frontRequest);
        log.info("查询已缴费订单出参->{}", JSON.toJSONString(getPaidRecordDetailsResFrontResponse));

        if (BeanUtil.isEmpty(getPaidRecordDetailsResFrontResponse)) {
            return new ArrayList<>();
        }

        if ("0".equals(getPaidRecordDetailsResFrontResponse.getCode())) {
            return new ArrayList<>();
        }

        if (BeanUtil.isEmpty(getPaidRecordDetailsResFrontResponse.getBody())) {
            return new ArrayList<>();
        }

        if (CollectionUtil.isEmpty(getPaidRecordDetailsResFrontResponse.getBody().getRecord())) {
            return new ArrayList<>();
        }

        // 组建数据
        for (GetPaidRecordDetailsListRes getPaidRecordDetailsListRes : getPaidRecordDetailsResFrontResponse.getBody().getRecord()) {
            OutpatientPaymentOrderRespVO outpatientPaymentOrderRespVO = new OutpatientPaymentOrderRespVO();
            outpatientPaymentOrderRespVO.setOutPatientId(getPaidRecordDetailsListRes.getInvoiceNo());

            // createTime joins the invoice date and invoice time with one space, while admDate
            // below keeps only the admission date.
            outpatientPaymentOrderRespVO.setCreateTime(getPaidRecordDetailsListRes.getInvDate() + " " + getPaidRecordDetailsListRes.getInvTime());

            outpatientPaymentOrderRespVO.setDeptName(getPaidRecordDetailsListRes.getAdmDept());

            outpatientPaymentOrderRespVO.setDocName(getPaidRecordDetailsListRes.getAdmDoctor());

            // 2 已缴费
            outpatientPaymentOrderRespVO.setPayStatus("2");

            outpatientPaymentOrderRespVO.setAdmDate(getPaidRecordDetailsListRes.getAdmDate());

            // totalAmt is parsed as a BigDecimal, so non-numeric text throws NumberFormatException
            // and ends the whole listing.
            outpatientPaymentOrderRespVO.setAmount(new BigDecimal(getPaidRecordDetailsListRes.getTotalAmt()));
            outpatientPaymentOrderRespVOList.add(outpatientPaymentOrderRespVO);
        }

        // Sorting compares admDate strings in reverse; a null admDate makes Comparator.comparing
        // throw NullPointerException.
        outpatientPaymentOrderRespVOList.sort(Comparator.comparing(OutpatientPaymentOrderRespVO::getAdmDate).reversed());

        return outpatientPaymentOrderRespVOList;
    }

    /**
     * Adds a refund-type row copying the outPatientId, deal sequence, money, business, merchant,
     * payment channel and user from the payment row, in WAIT_PAY_OR_REFUND status. The byte casts
     * narrow the enum values, so only values from -128 to 127 keep their meaning.
     */
    private void saveOpRechargePaymentOrder(OpRechargePaymentOrderEntity opRechargePaymentOrderEntity) {
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntityNew = new OpRechargePaymentOrderEntity();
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
     * 调起退款接口
     *
     * @param refundOrderVoReq
     * @return
     */
    private BaseResponse<String> refund(RefundOrderVoReq refundOrderVoReq){
        // Posts the request as JSON to the configured refund URL and maps the reply into a
        // BaseResponse. A reply that parses to null gives an error response, and any exception,
        // from the HTTP call or from parsing, is logged and also becomes an error response.
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(refundOrderVoReq));
            JSONObject parseObject = JSONObject.parseObject(body);
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(parseObject, BaseResponse.class);
            if(null != baseResponse){
                return baseResponse;
            }else {
                return BaseResponse.error("调用失败");
            }
        }
        catch (Exception e){
            log.error("RefundServiceImpl.refund->调用退款接口失败，失败信息为：{}",e.getMessage());
            return BaseResponse.error("调用失败");
        }
    }


    /**
     * Splits the stored guide text into entries on "||", then each entry on "^^" into item and
     * description. An entry without "^^" gets an empty description: "A^^x||B" gives (A, x) and (B,
     * ""). No guide row gives an empty list.
     */
    private List<GuidedInfoResVO> getGuidedInfo(String outPatientId) {
        OpGuideEntity opGuideEntity = opGuideEntityMapper.selectByOutPatientId(outPatientId);
        if (null == opGuideEntity) {
            return new ArrayList<>();
        }
        String guideInfo = opGuideEntity.getGuideInfo();
        // split takes a regex, so the pipes and carets are escaped to be matched literally.
        String[] split = guideInfo.split("\\|\\|");
        List<GuidedInfoResVO> guidedInfoList = new ArrayList<>();

        for (int i = 0; i < split.length; i++) {
            String[] split1 = split[i].split("\\^\\^");
            System.out.println(split1.length);
            GuidedInfoResVO guidedInfoResVO = new GuidedInfoResVO();
            guidedInfoResVO.setGuidedItem(split1[0]);
            guidedInfoResVO.setGuidedDesc(split1.length > 1 ? split1[1] : "");
            guidedInfoList.add(guidedInfoResVO);
        }
        return guidedInfoList;
    }
}
