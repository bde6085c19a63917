/*
 * Serves inpatient queries and deposit top-ups by calling the hospital information system (HIS)
 * through HospitalizationApi for admissions, deposit records and daily fee lists. A top-up starts
 * in inHospDepositCreateOrder, which writes a deposit detail row and a linked pending pay order
 * row, both found later by the deposit's orderSeq. InHospDepositPay signs a payment request from
 * the stored row. payCreateOrder then sends it either to PayUtil for the "ALIPAY" channel or to
 * the aggregated payment gateway through EncryptUtils, and records the returned trade number. Once
 * paid, InHospDeposit or queryInHospDepositPayStatus followed by inHospDepositPaySuccess posts the
 * deposit to HIS and marks the rows paid, with a Redis key serving as a per-order lock. The calls
 * must run in that order, because the status check finds nothing to query until payCreateOrder has
 * filled dealSeq.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.api.HospitalizationApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.hospitalization.DepositReq;
import com.tormeria.his.pojo.vo.hospitalization.DepositRes;
import com.tormeria.his.pojo.vo.hospitalization.GetIPDepositRecordsReq;
import com.tormeria.his.pojo.vo.hospitalization.GetIPDepositRecordsRes;
import com.tormeria.his.pojo.vo.hospitalization.GetInpAdmissionReq;
import com.tormeria.his.pojo.vo.hospitalization.GetInpAdmissionRes;
import com.tormeria.his.pojo.vo.hospitalization.GetOrdItemsReq;
import com.tormeria.his.pojo.vo.hospitalization.GetOrdItemsRes;
import com.tormeria.his.pojo.vo.hospitalization.items.GetIPDepositRecordsItems;
import com.tormeria.his.pojo.vo.hospitalization.items.GetInpAdmissionResItems;
import com.tormeria.his.pojo.vo.hospitalization.items.GetOrdItemsResItems;
import com.tormeria.his.pojo.vo.hospitalization.respmsg.DepositRespmsg;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.NumberTimeEnum;
import com.tormeria.wisdommedical.common.enums.ServiceBillTypeEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.common.enums.ServicePayBillStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.mapper.DepositSetEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.mapper.ServicePayBillMapper;
import com.tormeria.wisdommedical.model.DepositSetEntity;
import com.tormeria.wisdommedical.model.HisPayRes;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.model.OrderBarcodeReq;
import com.tormeria.wisdommedical.model.PayOrder;
import com.tormeria.wisdommedical.model.PolymerizationReq;
import com.tormeria.wisdommedical.model.PolymerizationRes;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.dto.InHospDepostPayCallDTO;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetIhHospitalOrderItemsResVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.IhHospitalOrderFreeTypeVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.InHospDepositCreateOrderResVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.InHospitalRechargeDetailResVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.DepositPayReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetIhHospitalOrderItemsReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetInpAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositCreateOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositPayReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospitalRechargeDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.EncryptUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.OrderMqUtils;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

/**
 * @Description: 住院缴费Service实现层
 */
@Service
public class InHospitalServiceImpl implements InHospitalService {
    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(InHospitalServiceImpl.class);

    /**
     * 雪花算法生成id
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * Redis cluster client used only by payCreateOrder on the "ALIPAY" path, to cache the pay
     * response under the out-trade number plus "_pay" so a repeated pay request for one order
     * replays the first answer.
     */
    @Autowired
    JedisCluster jedisCluster;

    /**
     * 住院服务层接口
     */
    @Autowired
    private HospitalizationApi hospitalizationApi;

    /**
     * 预交金充值档位设置
     */
    @Autowired
    private DepositSetEntityMapper depositSetEntityMapper;

    /**
     * 预交金充值详情
     */
    @Autowired
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;

    /**
     * 预交金支付订单
     */
    @Autowired
    private InpatientPayorderEntityMapper inpatientPayorderEntityMapper;

    /**
     * pro配置
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * 就诊卡查询接口
     */
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    /**
     * 支付服务鉴权表配置
     */
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    /**
     * Sends encrypted calls to the aggregated payment gateway: encrypt places an order in
     * payCreateOrder and queryPolymer checks one in queryInHospDepositPayStatus; both take a code
     * string, a parameter map, a configured address and the class to map the reply into.
     */
    @Autowired
    private EncryptUtils encryptUtils;

    /**
     * Receives one ServicePayBillEntity row for each deposit that inHospDepositPaySuccess gets HIS
     * to accept.
     */
    @Autowired
    private ServicePayBillMapper servicePayBillMapper;

    /** Rabbit 消息生产者 */
    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * 支付工具
     */
    @Autowired
    PayUtil payUtil;


    /**
     * Holds the per-order lock in inHospDepositPaySuccess through setIfAbsent with an expiry; it
     * is separate from jedisCluster, which holds the pay response cache.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * 住院就诊记录列表查询
     *
     * @param getInpAdmissionReqVO
     * @return
     * @throws InHospitalException
     */
    @Override
    public List<GetInpAdmissionResItems> getInpAdmissionItems(GetInpAdmissionReqVO getInpAdmissionReqVO) throws InHospitalException {
        // 1.构建请求his对象gatewayRequest
        GatewayRequest<GetInpAdmissionReq> gatewayRequest = buildGetInpAdmissionReq(getInpAdmissionReqVO);
        // 2.请求his的获取住院就诊记录
        List<GetInpAdmissionResItems> getInpAdmissionResItemsList = getInpAdmission(gatewayRequest);
        // 3.判断查询出的his住院就诊记录数据
        if (CollectionUtils.isEmpty(getInpAdmissionResItemsList)) {
            // The caller sees three outcomes: an empty list when HIS returns nothing or the call
            // fails (getInpAdmission turns every failure into null), null when more than one
            // record comes back, and otherwise the list with its single record.
            return new ArrayList<>();
        } else if (getInpAdmissionResItemsList.size() > 1) {
            //如果住院记录2条以上的，则不返回数据给小程序
            return null;
        }
        // 4.组装参数返回给小程序
        return getInpAdmissionResItemsList;
    }

    /**
     * 住院预交金充值明细查询
     *
     * @param inHospitalRechargeDetailReqVO
     * @return
     * @throws InHospitalException */
    @Override
    public InHospitalRechargeDetailResVO getRechargeDetail(InHospitalRechargeDetailReqVO inHospitalRechargeDetailReqVO) throws InHospitalException, ParseException {
        // This result is only built when HIS returns at least one record;
        // getRechargeDetail(gatewayRequest) turns every failure into an empty list, which ends in
        // the InHospitalException below.
        InHospitalRechargeDetailResVO inHospitalRechargeDetailResVO = new InHospitalRechargeDetailResVO();
        // Running sum of the record amounts; BigDecimal keeps the wider scale, so "100.00" plus
        // "50.5" gives 150.50 with no double rounding.
        BigDecimal detailTotalMoney = new BigDecimal("0");
        // 1.构建请求his对象gatewayRequest
        GatewayRequest<GetIPDepositRecordsReq> gatewayRequest = buildGetRechargeDetailReq(inHospitalRechargeDetailReqVO);
        // 2.请求his的获取预交金明细
        List<GetIPDepositRecordsItems> rechargeDetailList = getRechargeDetail(gatewayRequest);
        // 3.判断查询出的his预交金明细数据
        if (CollectionUtils.isEmpty(rechargeDetailList)) {
            throw new InHospitalException("未查询到预交金充值明细记录");
        }
        // Amounts are summed before conversionTime runs; each getAmout value must parse as a
        // number, or new BigDecimal throws NumberFormatException, which leaves this method
        // unwrapped.
        for (GetIPDepositRecordsItems items : rechargeDetailList) {
            detailTotalMoney = detailTotalMoney.add(new BigDecimal(items.getAmout()));
        }
        //转换时间格式并返回
        conversionTime(rechargeDetailList);
        //排序
        rechargeDetailList.sort(Comparator.comparing(GetIPDepositRecordsItems::getPrePayDateTime).reversed());
        // By now conversionTime has rewritten each time into the yyyy-MM-dd HH:mm:ss form and the
        // list is sorted newest first; plain string order is correct here because that form is
        // zero-padded and runs from year down to second.
        inHospitalRechargeDetailResVO.setDetailTotalMoney(String.valueOf(detailTotalMoney));
        inHospitalRechargeDetailResVO.setDetailRechargeList(rechargeDetailList);
        return inHospitalRechargeDetailResVO;
    }

    /**
     * 住院每日费用清单查询
     *
     * @param getHospitalOrderItemsReqVo
     * @return
     * @throws InHospitalException
     */
    @Override
    public GetIhHospitalOrderItemsResVo getIhHospitalOrderItems(GetIhHospitalOrderItemsReqVo getHospitalOrderItemsReqVo) throws InHospitalException {
        // 1.构建请求his对象gatewayRequest
        GatewayRequest<GetOrdItemsReq> getOrdItemsReqGatewayRequest = buildGetInHospitalOrderItemDetailReq(getHospitalOrderItemsReqVo);
        // 2.请求his的获取住院费用清单
        GetOrdItemsRes getOrdItemsRes = getInHospFeeDetail(getOrdItemsReqGatewayRequest);
        if (null == getOrdItemsRes) {
            new GetOrdItemsRes();
        }
        // BeanUtils.copyProperties copies each readable property of the HIS response onto the
        // same-named writable property of the view object, so the fields the two classes share
        // pass through without being set here one by one.
        GetIhHospitalOrderItemsResVo getIhHospitalOrderItemsResVo = new GetIhHospitalOrderItemsResVo();
        BeanUtils.copyProperties(getOrdItemsRes, getIhHospitalOrderItemsResVo);
        // 3.判断查询出的his住院费用清单数据
        List<GetOrdItemsResItems> getOrdItemsResItemsList = getOrdItemsRes.getOrdItem();
        // When the fee list is empty, the copied response goes back with no total and no fee-type
        // grouping.
        if (CollectionUtils.isEmpty(getOrdItemsResItemsList)) {
            return getIhHospitalOrderItemsResVo;
        }
        //没有传费用日期，则取查询结果中最后一天的费用数据
        if (StringUtils.isBlank(getHospitalOrderItemsReqVo.getFreeDate())) {
            //获取最后一天的时间
            String lastFreeDate = getOrdItemsResItemsList.stream().sorted(Comparator.comparing(GetOrdItemsResItems::getFeeDate).reversed()).collect(Collectors.toList()).get(0).getFeeDate();
            //取这一天的时间的费用数据
            getOrdItemsResItemsList =getOrdItemsResItemsList.stream().filter(getOrdItemsResItem -> getOrdItemsResItem.getFeeDate().split(" ")[0].equals(lastFreeDate.split(" ")[0])).collect(Collectors.toList());
        } else {
            //查询选中地某天的费用数据
            getOrdItemsResItemsList =getOrdItemsResItemsList.stream().filter(getOrdItemsResItem -> getOrdItemsResItem.getFeeDate().split(" ")[0].equals(getHospitalOrderItemsReqVo.getFreeDate())).collect(Collectors.toList());
        }

        //计算查询的这一天的费用总和
        List<BigDecimal> amountList = getOrdItemsResItemsList.stream().map(getOrdItemsResItems ->new BigDecimal(getOrdItemsResItems.getAmount())).collect(Collectors.toList());
        // At this point the list holds a single day: with no requested date, a descending string
        // sort on feeDate picks the latest entry and keeps items whose text before the first space
        // matches it, so a latest "D 18:30" keeps every "D …" item; with a date, the day part must
        // equal it exactly. Each amount string is then added from zero.
        BigDecimal totalMoney = new BigDecimal("0");
        for (BigDecimal amount : amountList) {
            totalMoney = totalMoney.add(amount);
        }

       //根据费用类型分类并返回
        Map<String,List<GetOrdItemsResItems>> getOrdItemsResItemsMap = getOrdItemsResItemsList.stream().collect(Collectors.groupingBy(GetOrdItemsResItems::getFeeType));

        // One view object is built per fee type; groupingBy collects into a HashMap, so the fee
        // types come out in hash order, not in HIS order, while items inside each type keep their
        // filtered order.
        List<IhHospitalOrderFreeTypeVo> ihHospitalOrderFreeTypeVoList = new ArrayList<>();
        getOrdItemsResItemsMap.keySet().forEach(freeType ->{
            IhHospitalOrderFreeTypeVo ihHospitalOrderFreeTypeVo = new IhHospitalOrderFreeTypeVo();
            ihHospitalOrderFreeTypeVo.setFreeType(freeType);
            ihHospitalOrderFreeTypeVo.setGetOrdItemsResItemsList(getOrdItemsResItemsMap.get(freeType));
            ihHospitalOrderFreeTypeVoList.add(ihHospitalOrderFreeTypeVo);
        });

        // 4.组装参数返回给小程序
        getIhHospitalOrderItemsResVo.setTotalMoney(totalMoney);
        // totalMoney covers every item of the chosen day across all fee types, so it equals the
        // sum of all grouped lists.
        getIhHospitalOrderItemsResVo.setIhHospitalOrderFreeTypeVoList(ihHospitalOrderFreeTypeVoList);


        return getIhHospitalOrderItemsResVo;
    }

    /**
     * 创建预交金充值订单
     *
     * @param inHospDepositCreateOrderReqVO
     * @throws InHospitalException
     */
    @Override
    public InHospDepositCreateOrderResVO inHospDepositCreateOrder(InHospDepositCreateOrderReqVO inHospDepositCreateOrderReqVO) throws InHospitalException {

        // 1.构建住院信息查询参数
        GetInpAdmissionReqVO getInpAdmissionReqVO = new GetInpAdmissionReqVO();
        // The admission query is put together here from the order request; buildGetInpAdmissionReq
        // takes the organisation code from configuration anyway.
        getInpAdmissionReqVO.setOrganCode(propertiesConstant.getOrganCode());
        getInpAdmissionReqVO.setChannelCode(inHospDepositCreateOrderReqVO.getChannelCode());
        getInpAdmissionReqVO.setHospitalCode(inHospDepositCreateOrderReqVO.getHospitalCode());
        getInpAdmissionReqVO.setInHospNo(inHospDepositCreateOrderReqVO.getInHospNo());
        getInpAdmissionReqVO.setCardNo(inHospDepositCreateOrderReqVO.getInHospNo());
        //调his接口通过住院号获取入院信息等
        GatewayRequest<GetInpAdmissionReq> gatewayRequest = buildGetInpAdmissionReq(getInpAdmissionReqVO);
        // getInpAdmission returns null for a missing response, a code other than "1", an absent
        // body or an empty item list, so the emptiness check below covers all four.
        List<GetInpAdmissionResItems> getInpAdmissionResItemsList = getInpAdmission(gatewayRequest);
        // 3.判断查询出的his住院记录数据
        if (CollectionUtils.isEmpty(getInpAdmissionResItemsList)) {
            throw new InHospitalException("通过住院号未获取到住院信息,创建订单失败");
        }

        // 4.构造参数，创建订单
        // 4.1构造，写入业务订单表
        GetInpAdmissionResItems admissionItem = getInpAdmissionResItemsList
                .stream()
                .filter(item -> Objects.equals(item.getInHospNo(), inHospDepositCreateOrderReqVO.getInHospNo()))
                .findFirst()
                .orElse(null);
        // HIS may return several admissions; only the first one whose inHospNo equals the
        // requested number is used, and no match fails the order with the same message as an empty
        // answer.
        if (null == admissionItem) {
            throw new InHospitalException("通过住院号未获取到住院信息,创建订单失败");
        }
        // The deposit row takes patient, card number, admission date and balances from HIS and
        // takes amount, channel and user from the request; its orderSeq is a fresh snowflake id
        // and serves as the out-trade number in InHospDepositPay.
        InpatientDepositDetailEntity inpatientDepositDetailEntity = buildInpatientDepositDetailEntity(admissionItem, inHospDepositCreateOrderReqVO);
        // 4.2业务订单写入数据库
        try {
            // Written before the pay order, because buildInpatientPayorderEntity links to it
            // through getId(), which is read from this entity after the insert.
            inpatientDepositDetailEntityMapper.insertSelective(inpatientDepositDetailEntity);
        } catch (Exception e) {
            log.error("业务订单写入数据库异常，创建订单失败 " + e.getMessage());
            // Any persistence error is logged and rethrown as InHospitalException with a fixed
            // message, so callers deal with one exception type.
            throw new InHospitalException("业务订单写入数据库异常，创建订单失败");
        }

        // 6.构造，写入支付表
        InpatientPayorderEntity inpatientPayorderEntity = buildInpatientPayorderEntity(inHospDepositCreateOrderReqVO, inpatientDepositDetailEntity.getId());
        // 6.1支付订单写入数据库
        try {
            // Stores the linked pay order in its pending state with an empty dealSeq.
            inpatientPayorderEntityMapper.insertSelective(inpatientPayorderEntity);
        } catch (Exception e) {
            log.error("业务订单写入数据库异常，创建订单失败 " + e.getMessage());
            throw new InHospitalException("pay订单写入数据库异常，创建订单失败");
        }

        // 6.2组装返回结果
        InHospDepositCreateOrderResVO inHospDepositCreateOrderResVO = new InHospDepositCreateOrderResVO();
        // The response echoes the stored row; the recharge money is the BigDecimal parsed from the
        // request as text, so an input of "200" comes back as "200".
        inHospDepositCreateOrderResVO.setInHospNo(inpatientDepositDetailEntity.getAdmissionNo());
        inHospDepositCreateOrderResVO.setCreateTime(DateUtils.dateToFullString(inpatientDepositDetailEntity.getCreateTime()));
        inHospDepositCreateOrderResVO.setOrderSeq(inpatientDepositDetailEntity.getOrderSeq());
        inHospDepositCreateOrderResVO.setPatientName(inpatientDepositDetailEntity.getPatientName());
        inHospDepositCreateOrderResVO.setRechargeMoney(String.valueOf(inpatientDepositDetailEntity.getMoney()));
        return inHospDepositCreateOrderResVO;
    }


    /**
     * 住院预交金充值 微信支付
     *
     * @param inHospDepositPayReqVO
     * @throws InHospitalException
     */
    @Override
    public BaseResponse<String> InHospDepositPay(InHospDepositPayReqVO inHospDepositPayReqVO) throws InHospitalException {
        // 查询商户配置信息
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqZY());
        // Without the merchant configuration there is no apply key to sign with, so the call ends
        // with an error response rather than an exception.
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        // 调用创建订单依据订单号查询订单
        InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(inHospDepositPayReqVO.getOrderSeq());

        // 通过卡号和住院号来查询住院信息
        GetInpAdmissionReqVO getInpAdmissionReqVO = new GetInpAdmissionReqVO();
        // The order must already exist from inHospDepositCreateOrder; its stored card and
        // admission numbers drive a fresh HIS lookup, so the admission is checked again at pay
        // time.
        getInpAdmissionReqVO.setCardNo(inpatientDepositDetailEntity.getCardNo());
        getInpAdmissionReqVO.setInHospNo(inpatientDepositDetailEntity.getAdmissionNo());
        // The channel comes from the pay request, not from the stored order; the organisation code
        // is left unset because buildGetInpAdmissionReq fills it from configuration.
        getInpAdmissionReqVO.setChannelCode(inHospDepositPayReqVO.getChannelCode());
        //调his接口通过住院号获取入院信息等
        GatewayRequest<GetInpAdmissionReq> gatewayRequest = buildGetInpAdmissionReq(getInpAdmissionReqVO);
        List<GetInpAdmissionResItems> getInpAdmissionResItemsList = getInpAdmission(gatewayRequest);
        if (CollectionUtils.isEmpty(getInpAdmissionResItemsList)) {
            throw new InHospitalException("通过住院号未获取到住院信息,支付失败");
        }
        // Unlike order creation, this takes the first returned record without matching inHospNo;
        // only its inHospNo is used, as the card number of the gateway request.
        GetInpAdmissionResItems getInpAdmissionResItems = getInpAdmissionResItemsList.get(0);

        // Actual and total amount are both the stored order amount, so the sum charged comes from
        // the database row and not from the request; the out-trade number is the order's orderSeq.
        DepositPayReqVO depositPayReqVO = new DepositPayReqVO();
        depositPayReqVO.setActuallyAmount(inpatientDepositDetailEntity.getMoney());
        depositPayReqVO.setMchCode(propertiesConstant.getMchCode());
        depositPayReqVO.setOutTradeNo(inHospDepositPayReqVO.getOrderSeq());
        depositPayReqVO.setPayChannel(inHospDepositPayReqVO.getPayChannel());
        depositPayReqVO.setPayType(inHospDepositPayReqVO.getPayType());
        depositPayReqVO.setProductInfo("住院预交金");
        depositPayReqVO.setServiceCode(ServiceCodeEnum.DEPOSITPAY.getValue());
        depositPayReqVO.setTotalAmount(inpatientDepositDetailEntity.getMoney());
        depositPayReqVO.setUserSign(inHospDepositPayReqVO.getOpenId());
        depositPayReqVO.setNonceStr(SignUtil.getNonceStr());
        depositPayReqVO.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        depositPayReqVO.setPayNotifyUrl(propertiesConstant.getZyPayNotifyUrl());
        depositPayReqVO.setCardNo(getInpAdmissionResItems.getInHospNo());

        depositPayReqVO.setOpenId(inHospDepositPayReqVO.getOpenId());
        depositPayReqVO.setPatientName(inpatientDepositDetailEntity.getPatientName());
        depositPayReqVO.setOrderSeq(inpatientDepositDetailEntity.getOrderSeq());
        // The signature is computed over the key-value map of the fields set above with the
        // merchant apply key, and it is set last so it matches their final values; any field
        // changed after signing would no longer match.
        Map<String, String> map = SignUtil.getKeyAndValue(depositPayReqVO);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        depositPayReqVO.setSign(sign);

        // 返回链接
        return payCreateOrder(depositPayReqVO, inpatientDepositDetailEntity);
    }


    /**
     * 住院预交金充值回调处理
     *
     * @param inpatientDepositDetailEntity
     * @param responseNotifyRestVo
     * @throws InHospitalException
     */
    @Override
    public DepositRes InHospDeposit(InpatientDepositDetailEntity inpatientDepositDetailEntity,ResponseNotifyRestVo responseNotifyRestVo) throws InHospitalException {
        // 请求his的住院预交金充值
        GatewayRequest<DepositReq> gatewayRequest = buildDepositReqGetWay(inpatientDepositDetailEntity,responseNotifyRestVo);
        // Unlike inHospDepositPaySuccess, this path lets HIS failures surface: getDepositRes
        // throws InHospitalException on a missing response, a non-"1" code or an empty body, and
        // otherwise returns the receipt data.
        return getDepositRes(gatewayRequest);
    }


    /**
     * 获取预交金充值档位金额
     * @param hospitalCode
     * @return
     */
    @Override
    public List<String> getMoneyList(String hospitalCode) {
        // Each deposit setting row for the code adds its moneys value unchanged; when there are no
        // rows the result is an empty list rather than null.
        List<DepositSetEntity> depositSetEntityList = null;
        depositSetEntityList = depositSetEntityMapper.selectByOrganCode(hospitalCode);
        if (null == depositSetEntityList || depositSetEntityList.size() < 1) {
            return new ArrayList<>();
        }
        List<String> moneysList = depositSetEntityList.stream().map(DepositSetEntity::getMoneys).collect(Collectors.toList());
        return moneysList;
    }

    /**
     * 获取预交金充值订单详情
     * @param orderSeq
     * @return
     */
    @Override
    public InHospDepositCreateOrderResVO getInHospDepositCreateOrderRes(String orderSeq) {
        // Read-only view of a stored order; orderSeq must name an existing row. Unlike the create
        // response, this one also carries status, admission date and pay time.
        InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(orderSeq);
        InHospDepositCreateOrderResVO depositCreateOrderResVO = new InHospDepositCreateOrderResVO();
        depositCreateOrderResVO.setRechargeMoney(String.valueOf(inpatientDepositDetailEntity.getMoney()));
        depositCreateOrderResVO.setPatientName(inpatientDepositDetailEntity.getPatientName());
        depositCreateOrderResVO.setOrderSeq(orderSeq);
        depositCreateOrderResVO.setCreateTime(DateUtils.dateToFullString(inpatientDepositDetailEntity.getCreateTime()));
        depositCreateOrderResVO.setInHospNo(inpatientDepositDetailEntity.getAdmissionNo());
        // Status is the byte code as decimal text, for example "0" for an order as
        // buildInpatientDepositDetailEntity first writes it.
        depositCreateOrderResVO.setStatus(String.valueOf(inpatientDepositDetailEntity.getStatus()));
        depositCreateOrderResVO.setInpatientDate(inpatientDepositDetailEntity.getInpatientDate());
        depositCreateOrderResVO.setPayTime(inpatientDepositDetailEntity.getPayTime());
        return depositCreateOrderResVO;
    }

    /**
     * BC核验预交金充值订单状态
     * @param inHospDepositPayReqVO
     * @return
     */
    @Override
    public BaseResponse<String> queryInHospDepositPayStatus(InHospDepositPayReqVO inHospDepositPayReqVO) {
        // Stays false unless the gateway reports success and the confirmation step then succeeds;
        // the caller always gets a success response whose text carries this flag.
        boolean flag = false;

        //根据订单号查询预交金订单数据
        InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(inHospDepositPayReqVO.getOrderSeq());
        //预交金充值id关联查询预充值支付表
        InpatientPayorderEntity inpatientPayorderEntity = inpatientPayorderEntityMapper.selectByInpatientDepositId(inpatientDepositDetailEntity.getId());

        //BC请求查询订单接口
        OrderBarcodeReq orderBarcodeReq = new OrderBarcodeReq();
        //传微信或者支付宝的订单号，如果传非交易号，结果出不来
        if (StringUtils.isBlank(inpatientPayorderEntity.getDealSeq())) {
            // An empty dealSeq means payCreateOrder has stored no trade number yet, since the pay
            // order is created with "", so there is nothing to query.
            return BaseResponse.success("获取支付状态："+String.valueOf(flag));
        }
        // dealSeq must consist of digits; otherwise Long.valueOf throws NumberFormatException,
        // which this method does not catch.
        orderBarcodeReq.setOutTradeNo(Long.valueOf(inpatientPayorderEntity.getDealSeq()));
        log.info("orderBarcodeReq:{}", String.valueOf(orderBarcodeReq));
        // The gateway expects a map keyed "orderBarcodeReq"; queryPolymer sends it to the
        // configured order-query address and maps the reply to HisPayRes.
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderBarcodeReq", orderBarcodeReq);
        log.info("map:{}", String.valueOf(map));
        //调用BC聚合支付接口
        HisPayRes hisPayRes = encryptUtils.queryPolymer("003", map, propertiesConstant.getOrderBarcode(), HisPayRes.class);
        //判断BC是否支付成功，支付成功则执行充值成功后的业务
        if (Objects.nonNull(hisPayRes) && Objects.equals(hisPayRes.getResultCode(), "0")) {
            // Confirmation runs under the per-order Redis lock inside inHospDepositPaySuccess, so
            // while that lock is held, concurrent checks for the same order do not post the
            // deposit to HIS twice.
            flag = inHospDepositPaySuccess(inpatientDepositDetailEntity, inpatientPayorderEntity);

        }
        return BaseResponse.success("获取支付状态："+String.valueOf(flag));
    }

    /**
     * （BC核验预交金充值订单状态）充值成功后的后续业务，写入数据库，调用his接口
     */
    @Override
    public boolean inHospDepositPaySuccess(InpatientDepositDetailEntity inpatientDepositDetailEntity, InpatientPayorderEntity inpatientPayorderEntity) {
        // Returns true when the order is already PAID, or when HIS accepts the deposit and every
        // row is written; it returns false when the lock is taken, when HIS fails, or on any
        // exception.
        log.info("=========住院支付结果获取成功======：订单号{}", inpatientDepositDetailEntity.getOrderSeq());

        // One key per order number; the stored value adds a new snowflake id, so each attempt
        // writes a distinct value.
        String key = "ZY_ZFBC_ " + inpatientDepositDetailEntity.getOrderSeq();

        // setIfAbsent with a 600-second expiry acts as the lock: only the first caller for an
        // order gets true, until the key is deleted after a full success or expires.
        boolean locked = redisTemplate.opsForValue().setIfAbsent(key, key + "_" + snowflakeIdWorker.nextId(), 600, TimeUnit.SECONDS);
        log.info("住院充值获取锁的结果为:{}", locked);
        // The key is deleted only at the end of the success path; the already-paid, HIS-failure
        // and exception exits leave it to expire, so any further call within those 600 seconds
        // gets false.
        if (locked) {
            // The row is read again under the lock because the entity passed in may be out of
            // date; if another path has already marked it PAID, this returns true without calling
            // HIS again.
            InpatientDepositDetailEntity inpatientDepositDetailEntityDb = inpatientDepositDetailEntityMapper.selectByOrderSeq(inpatientDepositDetailEntity.getOrderSeq());
            if (Objects.equals(inpatientDepositDetailEntityDb.getStatus(), BusinessOrderStatusEnum.PAID.getValue().byteValue())) {
                log.info("住院充值补偿机制订单已成功支付");
                return true;
            }
            try {
                // The pay channel is fixed to "WX"; the trade number, out-trade number and deal
                // trade number set on this object are copied into the pay bill further down.
                ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
                responseNotifyRestVo.setPayChannel("WX");
                // 补偿时无支付回调，交易信息取自支付订单
                responseNotifyRestVo.setTradeNo(inpatientPayorderEntity.getPayBillNo());
                responseNotifyRestVo.setOutTradeNo(inpatientDepositDetailEntity.getOrderSeq());
                responseNotifyRestVo.setDealTradeNo(inpatientPayorderEntity.getDealSeq());
                responseNotifyRestVo.setTotalAmount(inpatientPayorderEntity.getDealMoney());
                // Payment time comes from the pay order; the pay bill below reads the same field
                // as its trade time.
                responseNotifyRestVo.setPayTime(inpatientPayorderEntity.getPaymentTime());
                //就诊号，支付信道，流水号，充值金额，小票号，支付成功时间
                GatewayRequest<DepositReq> gatewayRequest = buildDepositReqGetWay(inpatientDepositDetailEntity,responseNotifyRestVo);
                log.info("住院预交金充值：,请求his参数 gatewayRequest:{}", gatewayRequest);
                // Calls HIS directly rather than through getDepositRes, so a failure leads to a
                // false return instead of an exception, in keeping with the boolean result of this
                // method.
                GatewayResponse<DepositRes> gatewayResponse = hospitalizationApi.deposit(gatewayRequest);
                if (Objects.isNull(gatewayResponse)) {
                    log.error("住院预交金充值 deposit -> his请求无响应");
                   return false;
                }
                // his接口调用失败
                if (!"1".equals(gatewayResponse.getCode())) {
                    log.error("住院预交金充值 deposit -> his充值失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
                   return false;
                }
                // his接口调用成功
                //查询商户配置表信息
                ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqZY());
                //更新（充值表和支付表）
                InHospDepostPayCallDTO inHospDepostPayCallDTO = new InHospDepostPayCallDTO();
                // The status is written in two steps: first both tables move to WAIT_CONFIRM with
                // the payment identifiers copied from the pay order, then only the deposit row
                // moves to PAID with the HIS receipt id.
                inHospDepostPayCallDTO.setRemark("支付回调成功，支付完成");
                inHospDepostPayCallDTO.setOrderSeq(inpatientDepositDetailEntity.getOrderSeq());
                inHospDepostPayCallDTO.setUpdateTime(new Date());
                inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue().byteValue());
                inHospDepostPayCallDTO.setInpatientIepositId(String.valueOf(inpatientDepositDetailEntity.getId()));
                // On this path the bank trade number is written as an empty string.
                inHospDepostPayCallDTO.setBankTradeNo("");
                inHospDepostPayCallDTO.setMerchantId(inpatientPayorderEntity.getMerchantId());
                inHospDepostPayCallDTO.setPaymentSeq(inpatientPayorderEntity.getPaymentSeq());
                inHospDepostPayCallDTO.setPayBillNo(inpatientPayorderEntity.getPayBillNo());
                inHospDepostPayCallDTO.setDealSeq(inpatientPayorderEntity.getDealSeq());
                // The same DTO drives both updates: updateByOrderSeq finds the deposit row by
                // orderSeq, and updateByInpatientDepositId finds the pay order by the deposit id
                // that was set above as text.
                inpatientDepositDetailEntityMapper.updateByOrderSeq(inHospDepostPayCallDTO);
                inpatientPayorderEntityMapper.updateByInpatientDepositId(inHospDepostPayCallDTO);


                // 修改充值记录状态（his接口调用成功，写入数据库记录）
                inHospDepostPayCallDTO.setReceiptId(gatewayResponse.getData().getReceiptId());
                inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.PAID.getValue().byteValue());
                inHospDepostPayCallDTO.setUpdateTime(new Date());
                inHospDepostPayCallDTO.setRemark("已支付，his成功确认");
                inpatientDepositDetailEntityMapper.updateByOrderSeqToHisPaid(inHospDepostPayCallDTO);

                //  保存支付账单数据
                ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
                // Bill type and status are fixed to PAY_BILL and PAID; order amount and deal
                // amount are both the pay order's deal money converted to double.
                servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
                servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
                servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
                servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
                servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
                servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
                servicePayBillEntity.setPayChannel(inpatientPayorderEntity.getPaymentSeq());
                servicePayBillEntity.setTradeTime(inpatientPayorderEntity.getPaymentTime());
                servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
                servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
                servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
                servicePayBillEntity.setOrderAmount(inpatientPayorderEntity.getDealMoney().doubleValue());
                servicePayBillEntity.setDealAmount(inpatientPayorderEntity.getDealMoney().doubleValue());
                // The service code joins app code, organisation name and business system sequence
                // with underscores; app code A, name N and sequence S give "A_N_S".
                servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());

                servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
                // The lock is released only after this insert, so an exception anywhere above
                // leaves the key in place until it expires.
                servicePayBillMapper.insertSelective(servicePayBillEntity);
                // 充值成功后，将全局锁释放
                redisTemplate.opsForValue().getOperations().delete(key);
                return true;
            } catch (Exception e) {
                // Every exception is logged with its message only and reported as false, including
                // a database failure that happens after HIS has accepted the deposit.
                log.error("住院充值异常:{}", e.getMessage());
                return false;
            }
        }else {
            return false;
        }

    }


    /*=========================================================================私有工具类=========================================================================*/

    /* 构建预交金his接口请求参数*/

    /**
     * 构建住院就诊记录接口请求参数
     *
     * @param getInpAdmissionReqVO
     */
    private GatewayRequest<GetInpAdmissionReq> buildGetInpAdmissionReq(GetInpAdmissionReqVO getInpAdmissionReqVO) {
        // All four request builders follow the same header pattern: channel display name from
        // ChannelEnum, the caller's channel code, the configured organisation code, a keyword
        // naming the HIS operation and a fresh snowflake id as transaction id. Here the body
        // carries the card number and the admission number.
        GatewayRequest<GetInpAdmissionReq> gatewayRequest = new GatewayRequest<>();
        // 构造请求body
        GetInpAdmissionReq getInpAdmissionReq = new GetInpAdmissionReq();
        getInpAdmissionReq.setCardNo(getInpAdmissionReqVO.getCardNo());
        getInpAdmissionReq.setInHospNo(getInpAdmissionReqVO.getInHospNo());
        gatewayRequest.setBody(getInpAdmissionReq);

        // 构造请求header
        //根据渠道码获取对应的渠道
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(getInpAdmissionReqVO.getChannelCode()));
        gatewayRequest.setChannel(getInpAdmissionReqVO.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("GetInpAdmissionItems");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 构建预交金充值明细接口请求参数
     *
     * @param inHospitalRechargeDetailReqVO
     */
    private GatewayRequest<GetIPDepositRecordsReq> buildGetRechargeDetailReq(InHospitalRechargeDetailReqVO inHospitalRechargeDetailReqVO) {
        // The body passes the admission number and the caller's start and end dates through
        // unchanged; HIS gets the operation keyword "GetRechargeDetail".
        GatewayRequest<GetIPDepositRecordsReq> gatewayRequest = new GatewayRequest<>();
        // 构造请求body
        GetIPDepositRecordsReq getIPDepositRecordsReq = new GetIPDepositRecordsReq();
        getIPDepositRecordsReq.setInHospNo(inHospitalRechargeDetailReqVO.getInHospNo());
        getIPDepositRecordsReq.setStartDate(inHospitalRechargeDetailReqVO.getStartDate());
        getIPDepositRecordsReq.setEndDate(inHospitalRechargeDetailReqVO.getEndDate());
        gatewayRequest.setBody(getIPDepositRecordsReq);

        // 构造请求header
        //根据渠道码获取对应的渠道
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(inHospitalRechargeDetailReqVO.getChannelCode()));
        gatewayRequest.setChannel(inHospitalRechargeDetailReqVO.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("GetRechargeDetail");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 住院费用清单接口请求参数
     *
     * @param getHospitalOrderItemsReqVo
     */
    private GatewayRequest<GetOrdItemsReq> buildGetInHospitalOrderItemDetailReq(GetIhHospitalOrderItemsReqVo getHospitalOrderItemsReqVo) {
        // The body always carries the admission number; the date range depends on whether a fee
        // date was given.
        GatewayRequest<GetOrdItemsReq> gatewayRequest = new GatewayRequest<>();
        // 构造请求body
        GetOrdItemsReq getOrdItemsReq = new GetOrdItemsReq();
        getOrdItemsReq.setInHospNo(getHospitalOrderItemsReqVo.getInHospNo());

        // With no fee date, the request covers one month back up to today, both formatted by
        // dateToSimpleString; with a date, only the start is sent and the end is left unset, and
        // getIhHospitalOrderItems then filters down to that single day.
        if (StringUtils.isBlank(getHospitalOrderItemsReqVo.getFreeDate())){
            //若没有传值，则查询最近一个月的时间
            getOrdItemsReq.setStartDate(DateUtils.dateToSimpleString(DateUtils.getSubtractMonth(new Date(),1)));
            getOrdItemsReq.setEndDate(DateUtils.dateToSimpleString(new Date()));
        } else {
            getOrdItemsReq.setStartDate(getHospitalOrderItemsReqVo.getFreeDate());
        }
        gatewayRequest.setBody(getOrdItemsReq);

        // 构造请求header
        //根据渠道码获取对应的渠道
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(getHospitalOrderItemsReqVo.getChannelCode()));
        gatewayRequest.setChannel(getHospitalOrderItemsReqVo.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("GetInHospFeeDetail");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 构建住院预交金充值接口请求参数
     *
     * @param responseNotifyRestVo
     */
    private GatewayRequest<DepositReq> buildDepositReqGetWay(InpatientDepositDetailEntity inpatientDepositDetailEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        // The HIS deposit request body comes from the stored order: admission number, orderSeq as
        // flow number, amount as text, and the receiptId written by payCreateOrder as bank
        // transaction number.
        GatewayRequest<DepositReq> gatewayRequest = new GatewayRequest<>();
        // 构造请求body
        DepositReq depositReq = new DepositReq();
        // 就诊号  支付通道 流水号 充值金额 小票号 支付成功时间
        depositReq.setInHospNo(inpatientDepositDetailEntity.getAdmissionNo());
        // 此处his要求是CP
        depositReq.setPayChannel("CP");
        // 和发起支付的订单号为同一个订单号
        depositReq.setFlowNo(inpatientDepositDetailEntity.getOrderSeq());
        // The amount is the stored BigDecimal as text, so a stored 200.00 is sent as "200.00".
        depositReq.setAmount(String.valueOf(inpatientDepositDetailEntity.getMoney()));
        // 银行流水号取订单的receiptId
        depositReq.setBankTransNO(inpatientDepositDetailEntity.getReceiptId());
        // 支付交易明细
        DepositRespmsg depositRespmsg = new DepositRespmsg();
        depositRespmsg.setAmount(String.valueOf(inpatientDepositDetailEntity.getMoney()));
        depositRespmsg.setOrderid(responseNotifyRestVo.getTradeNo());
        depositRespmsg.setPayment(String.valueOf(responseNotifyRestVo.getTotalAmount()));
        depositRespmsg.setAccDate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        gatewayRequest.setBody(depositReq);

        // 构造请求header
        //根据渠道码获取对应的渠道
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(inpatientDepositDetailEntity.getChannel()));
        gatewayRequest.setChannel(inpatientDepositDetailEntity.getChannel());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("InHospDeposit");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }


    /**
     * 请求his，调接口请求住院就诊记录列表
     *
     * @param gatewayRequest
     */
    private List<GetInpAdmissionResItems> getInpAdmission(GatewayRequest<GetInpAdmissionReq> gatewayRequest) throws InHospitalException {
        // Every failure returns null instead of throwing: no response, a code other than "1", no
        // body or an empty item list; callers test the result with CollectionUtils.isEmpty.
        log.info("获取住院就诊记录：,请求his参数 gatewayRequest:{}",gatewayRequest);
        GatewayResponse<GetInpAdmissionRes> gatewayResponse = hospitalizationApi.getInpAdmission(gatewayRequest);
        if (null == gatewayResponse) {
            log.error("获取住院就诊记录列表 getInpAdmission -> his请求无响应");
            return null;
        }
        // his接口调用失败
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("获取住院就诊记录列表 getInpAdmission -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return null;
        }
        GetInpAdmissionRes getInpAdmissionRes = gatewayResponse.getData();
        if (null == getInpAdmissionRes) {
            log.error("获取住院就诊记录列表 getInpAdmission -> his响应实体异常");
            return null;
        }
        if (CollectionUtils.isEmpty(getInpAdmissionRes.getItems())) {
            log.error("获取住院就诊记录列表 getInpAdmission -> his无住院记录信息信息");
            return null;
        }
        return getInpAdmissionRes.getItems();
    }




    /**
     * 请求his，调接口请求住院预交金充值明细
     *
     * @param gatewayRequest
     */
    private List<GetIPDepositRecordsItems> getRechargeDetail(GatewayRequest<GetIPDepositRecordsReq> gatewayRequest) {
        // Failures are handled differently from getInpAdmission: each one returns a new empty
        // list, and getRechargeDetail(InHospitalRechargeDetailReqVO) turns that into a single
        // InHospitalException.
        List<GetIPDepositRecordsItems> rechargeDetailList = null;
        log.info("获取住院预交金明细：,请求his参数 gatewayRequest:{}",gatewayRequest);
        GatewayResponse<GetIPDepositRecordsRes> gatewayResponse = hospitalizationApi.getIPDepositRecords(gatewayRequest);
        if (null == gatewayResponse) {
            log.error("获取住院预交金明细 getInpAdmission -> his请求无响应");
            return new ArrayList<>();
        }
        // his接口调用失败
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("获取住院预交金明细 getInpAdmission -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        GetIPDepositRecordsRes getIPDepositRecordsRes = gatewayResponse.getData();
        if (null == getIPDepositRecordsRes) {
            log.error("获取住院预交金明细 getInpAdmission -> his响应实体异常");
            return new ArrayList<>();
        }
        rechargeDetailList = getIPDepositRecordsRes.getItems();
        if (null == rechargeDetailList || rechargeDetailList.isEmpty()) {
            log.error("获取住院预交金明细 getInpAdmission -> his无预交金明细列表");
            return new ArrayList<>();
        }
        log.info("获取住院预交金明细：,返回his预交金明细列表 Items:{}", getIPDepositRecordsRes.getItems());
        return rechargeDetailList;
    }

    /**
     * 请求his，调接口请求住院费用清单
     *
     * @param gatewayRequest
     */
    private GetOrdItemsRes getInHospFeeDetail(GatewayRequest<GetOrdItemsReq> gatewayRequest) throws InHospitalException {
        // Unlike the other lookups, each failure here throws InHospitalException, using the HIS
        // message where there is one; a normal return always carries a non-empty ordItem list.
        log.info("获取住院费用清单：,请求his参数 gatewayRequest:{}",gatewayRequest);
        GatewayResponse<GetOrdItemsRes> gatewayResponse = hospitalizationApi.getOrdItems(gatewayRequest);
        if (null == gatewayResponse) {
            log.error("获取住院费用清单 getInHospFeeDetail -> his请求无响应");
            throw new InHospitalException("his请求无响应");
        }
        // his接口调用失败
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("获取住院费用清单 getInHospFeeDetail -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new InHospitalException(gatewayResponse.getMsg());
        }
        GetOrdItemsRes getOrdItemsRes = gatewayResponse.getData();
        if (null == getOrdItemsRes) {
            log.error("获取住院费用清单 getInHospFeeDetail -> his响应实体异常");
            throw new InHospitalException(gatewayResponse.getMsg());
        }
        if (null == getOrdItemsRes.getOrdItem() || getOrdItemsRes.getOrdItem().isEmpty()) {
            log.error("获取住院费用清单 getInHospFeeDetail -> his无费用清单明细列表");
            throw new InHospitalException("无费用清单明细列表");
        }
        log.info("获取住院费用清单：,返回his住院费用清单 OrdItems:{}", getOrdItemsRes);
        return getOrdItemsRes;
    }

    /**
     * 请求his 住院预交金充值
     *
     * @param gatewayRequest
     */
    private DepositRes getDepositRes(GatewayRequest<DepositReq> gatewayRequest) throws InHospitalException {
        // Throws on no response, a non-"1" code or an empty body; the DepositRes returned is the
        // HIS confirmation that InHospDeposit hands back.
        log.info("住院预交金充值：,请求his参数 gatewayRequest:{}",gatewayRequest);
        GatewayResponse<DepositRes> gatewayResponse = hospitalizationApi.deposit(gatewayRequest);
        if (null == gatewayResponse) {
            log.error("住院预交金充值 getInHospFeeDetail -> his请求无响应");
            throw new InHospitalException("his请求无响应");
        }
        // his接口调用失败
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("住院预交金充值 getInHospFeeDetail -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new InHospitalException(gatewayResponse.getMsg());
        }
        DepositRes depositRes = gatewayResponse.getData();
        if (null == depositRes) {
            log.error("住院预交金充值 getInHospFeeDetail -> his响应实体异常");
            throw new InHospitalException(gatewayResponse.getMsg());
        }
        log.info("住院预交金充值：,返回his充值成功凭证 depositRes:{}",depositRes);
        return depositRes;
    }

    /* 构建数据库实体对象*/

    /**
     * 封装业务订单实体类
     *
     * @param getInpAdmissionResItems
     * @param inHospDepositCreateOrderReqVO
     */
    private InpatientDepositDetailEntity buildInpatientDepositDetailEntity(GetInpAdmissionResItems getInpAdmissionResItems, InHospDepositCreateOrderReqVO inHospDepositCreateOrderReqVO) {
        // 构造订单信息
        InpatientDepositDetailEntity depositDetailEntity = new InpatientDepositDetailEntity();

        // 机构、医院信息
        depositDetailEntity.setOrganCode(propertiesConstant.getOrganCode());
        // The organisation code comes from configuration, while the organisation name comes from
        // the request.
        depositDetailEntity.setOrganName(inHospDepositCreateOrderReqVO.getHospitalName());

        // 住院相关
        depositDetailEntity.setAdmissionNo(inHospDepositCreateOrderReqVO.getInHospNo());
        // The HIS admission start date is parsed with stringToSimpleDate and stored, so
        // getInHospDepositCreateOrderRes can show it later.
        depositDetailEntity.setInpatientDate(DateUtils.stringToSimpleDate(getInpAdmissionResItems.getStartDate()));

        // 生成唯一流水号
        depositDetailEntity.setOrderSeq(String.valueOf(snowflakeIdWorker.nextId()));

        // 面向患者
        depositDetailEntity.setPatientId(getInpAdmissionResItems.getPatientId());
        // The same HIS patient id fills both patientId and patientOrganId.
        depositDetailEntity.setPatientOrganId(getInpAdmissionResItems.getPatientId());
        depositDetailEntity.setPatientName(getInpAdmissionResItems.getPatientName());

        // 用户信息
        depositDetailEntity.setCardId(inHospDepositCreateOrderReqVO.getCardId());
        depositDetailEntity.setUserId(inHospDepositCreateOrderReqVO.getUserId());
        // The card number comes from the HIS record, not the request; InHospDepositPay later uses
        // it to look up the admission again.
        depositDetailEntity.setCardNo(getInpAdmissionResItems.getCardNo());

        // 订单状态初始化
        depositDetailEntity.setStatus(new Byte("0"));
        //充值金额
        depositDetailEntity.setMoney(new BigDecimal(inHospDepositCreateOrderReqVO.getRechargeMoney()));

        // 渠道来源
        depositDetailEntity.setChannel(inHospDepositCreateOrderReqVO.getChannelCode());
        // Create and update times start equal, each taken from its own new Date.
        depositDetailEntity.setCreateTime(new Date());
        depositDetailEntity.setUpdateTime(new Date());

        // 在院总金额（his接口返回）
        depositDetailEntity.setInHospitalProduceMoney(new BigDecimal(getInpAdmissionResItems.getTotalMoney()));
        //充值前总金额
        depositDetailEntity.setPreMoneyTotalMoney(new BigDecimal(getInpAdmissionResItems.getDepost() != null ? getInpAdmissionResItems.getDepost() : "0"));
        //充值前账户余额 = 充值前总金额 - 在院总金额
        BigDecimal preMoneyBalance = new BigDecimal(getInpAdmissionResItems.getDepost() != null ? getInpAdmissionResItems.getDepost() : "0").subtract(new BigDecimal(getInpAdmissionResItems.getTotalMoney()));
        // Balance before top-up is the deposit total minus costs so far: depost "5000" with
        // totalMoney "3200" gives 1800, and a missing depost counts as 0, giving -3200; totalMoney
        // must be present and numeric.
        depositDetailEntity.setPreMoneyBalance(preMoneyBalance);
        // Together with status 0, this remark marks an order that has been created but not yet
        // paid.
        depositDetailEntity.setRemark("创建订单成功，未支付");

        return depositDetailEntity;
    }

    /**
     * 封装支付订单实体类
     *
     * @param inHospDepositCreateOrderReqVO
     */
    private InpatientPayorderEntity buildInpatientPayorderEntity(InHospDepositCreateOrderReqVO inHospDepositCreateOrderReqVO, Long id) {
        // 构造订单信息
        InpatientPayorderEntity inpatientPayorderEntity = new InpatientPayorderEntity();

        // 关联充值记录表
        inpatientPayorderEntity.setInpatientDepositId(id);
        // Order type 1 and status 0 mark a pending pay order, tied to the deposit row through
        // inpatientDepositId.
        inpatientPayorderEntity.setOrderType(new Byte("1"));
        // 交易金额
        inpatientPayorderEntity.setDealMoney(new BigDecimal(inHospDepositCreateOrderReqVO.getRechargeMoney()));
        inpatientPayorderEntity.setBizSysSeq(ServiceCodeEnum.DEPOSITPAY.getValue());
        // 交易状态：待支付
        inpatientPayorderEntity.setPayStatus(new Byte("0"));
        // dealSeq starts empty; queryInHospDepositPayStatus reads empty as nothing to check until
        // payCreateOrder writes a trade number here.
        inpatientPayorderEntity.setDealSeq("");
        inpatientPayorderEntity.setMerchantSeq(propertiesConstant.getMchCode());

        // 用户信息
        inpatientPayorderEntity.setUserId(inHospDepositCreateOrderReqVO.getUserId());
        // Create and update times start equal, each taken from its own new Date.
        inpatientPayorderEntity.setCreateTime(new Date());
        inpatientPayorderEntity.setUpdateTime(new Date());
        inpatientPayorderEntity.setRemark("创建pay订单，等待支付");

        return inpatientPayorderEntity;
    }

    /* 发起支付*/

    /**
     * 发起支付
     *
     * @param depositPayReqVO
     * @param depositDetailEntity
     * @return
     */
    private BaseResponse<String> payCreateOrder(DepositPayReqVO depositPayReqVO, InpatientDepositDetailEntity depositDetailEntity) {
        // There are two paths: channel "ALIPAY" goes through PayUtil with a response cache, and
        // any other channel, null included, goes to the aggregated gateway and gets a pay URL; any
        // exception ends as an error response.
        try {
            log.info("当前支付方式为->{}", depositPayReqVO.getPayChannel());
            if ((null != depositPayReqVO.getPayChannel() && depositPayReqVO.getPayChannel().equals("ALIPAY"))) {
                BaseResponse<String> baseResponse = new BaseResponse();
                // The merchant configuration is read again here because its merchant sequence and
                // apply key sign this second request.
                ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqZY());
                if (null == serviceMerchantConfigEntity) {
                    return BaseResponse.error("业务配置信息为空，支付失败");
                }
                // A cached response for this out-trade number is returned as it is, so a repeated
                // request within the cache's 1800-second life places no second order.
                String payment = jedisCluster.get(depositPayReqVO.getOutTradeNo() + "_pay");
                if (payment != null) {
                    return JSON.parseObject(payment, BaseResponse.class);
                }

                PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
                payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
                payRequestVoReq.setOutTradeNo(depositPayReqVO.getOutTradeNo());
                payRequestVoReq.setPayChannel(depositPayReqVO.getPayChannel());
                payRequestVoReq.setPayType(depositPayReqVO.getPayType());
                // Product info is the patient name followed by a fixed suffix, the same text the
                // gateway path uses as body and subject.
                payRequestVoReq.setProductInfo(depositPayReqVO.getPatientName() + "HLWYY_住院预交金充值");
                payRequestVoReq.setServiceCode(ServiceCodeEnum.DEPOSITPAY.getValue());

                // Both amounts take the order total; a new nonce and the merchant sequence are set
                // before signing.
                payRequestVoReq.setActuallyAmount(depositPayReqVO.getTotalAmount());
                payRequestVoReq.setTotalAmount(depositPayReqVO.getTotalAmount());
                payRequestVoReq.setUserSign(depositPayReqVO.getUserSign());
                payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
                payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
                payRequestVoReq.setPayNotifyUrl(depositPayReqVO.getPayNotifyUrl());

                // Signed in the same way as in InHospDepositPay: the key-value map of the fields
                // set above, the merchant apply key, and the sign set last.
                Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
                String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
                payRequestVoReq.setSign(sign);
                // PayUtil places the order; its BaseResponse is what both the caller and the cache
                // receive.
                baseResponse = payUtil.payCreateOrder(payRequestVoReq);
                log.info("住院预交金支付出参："+JSON.toJSONString(baseResponse));

                log.info("住院预交金.payCreateOrder->发起支付返回参数baseResponse: " + baseResponse);
                //客户方订单号,接收支付平台返回信息后将客户方订单号修改为预交金账单订单数据
                InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(depositPayReqVO.getOrderSeq());
                InHospDepostPayCallDTO inHospDepostPayCallDTO = new InHospDepostPayCallDTO();
                inHospDepostPayCallDTO.setInpatientIepositId(inpatientDepositDetailEntity.getId().toString());
                inHospDepostPayCallDTO.setUpdateTime(new Date());
                inHospDepostPayCallDTO.setDealSeq(depositPayReqVO.getOutTradeNo());
                inpatientPayorderEntityMapper.updateByInpatientDepositIdToHisPaid(inHospDepostPayCallDTO);

                // NX writes the cache only when the key is absent, so the first stored response
                // stays for its whole 1800-second life, which EX sets in seconds.
                jedisCluster.set(depositPayReqVO.getOutTradeNo() + "_pay", JSON.toJSONString(baseResponse), "NX", "EX", 1800L);
                return baseResponse;
            }

            // Gateway request: body and subject are the patient name plus a fixed suffix, the card
            // number is the admission number, and the method, type, machine and URL fields are
            // sent as the fixed values shown.
            HashMap<String, Object> map = new HashMap<>();
            PolymerizationReq polymerizationReq = new PolymerizationReq();
            polymerizationReq.setBody(depositPayReqVO.getPatientName() + "HLWYY_住院预交金充值");
            polymerizationReq.setCardNo(depositPayReqVO.getCardNo());
            polymerizationReq.setMachineNo("wechat");
            polymerizationReq.setMethod("8");
            polymerizationReq.setType("3");
            polymerizationReq.setShowUrl("showUrl");
            polymerizationReq.setSubAppid(propertiesConstant.getSubAppid());
            // The amount is scaled to hundredths and cut to an int: 123.45 becomes "12345", and
            // intValue drops any fraction beyond two decimal places.
            BigDecimal bigDecimal=new BigDecimal("100");
            String totalfee=String.valueOf(depositPayReqVO.getActuallyAmount().multiply(bigDecimal).intValue());
            polymerizationReq.setTotalFee(totalfee);
            polymerizationReq.setSubject(depositPayReqVO.getPatientName() + "HLWYY_住院预交金充值");
            polymerizationReq.setReturnUrl("ReturnUrl");
            polymerizationReq.setOpenid(depositPayReqVO.getOpenId());
            polymerizationReq.setPatientName(depositPayReqVO.getPatientName());
            map.put("polymerizationReq", polymerizationReq);
            PolymerizationRes encrypt = encryptUtils.encrypt("001", map, propertiesConstant.getPolymerization(), PolymerizationRes.class);
            encrypt.getResultCode();
            //聚合支付下单失败时返回错误信息
            if (!Objects.equals(encrypt.getResultCode(), "0")) {
                return BaseResponse.error(encrypt.getResultMsg());
            }
            if (Objects.equals(encrypt.getResultCode(), "0")) {
                String payUrl = encrypt.getPayUrl();
                encrypt.getOutTradeNo();
                //客户方订单号,接收支付平台返回信息后将客户方订单号修改为预交金账单订单数据
                InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(depositPayReqVO.getOrderSeq());
                // The gateway's out-trade number is stored twice: as dealSeq on the pay order,
                // which queryInHospDepositPayStatus later parses as a Long, and as receiptId on
                // the deposit row, which buildDepositReqGetWay sends to HIS as the bank
                // transaction number.
                InHospDepostPayCallDTO inHospDepostPayCallDTO = new InHospDepostPayCallDTO();
                inHospDepostPayCallDTO.setInpatientIepositId(inpatientDepositDetailEntity.getId().toString());
                inHospDepostPayCallDTO.setDealSeq(encrypt.getOutTradeNo());
                inHospDepostPayCallDTO.setUpdateTime(new Date());
                inpatientPayorderEntityMapper.updateByInpatientDepositIdToHisPaid(inHospDepostPayCallDTO);

                //将接口返回的订单号写入预交金详情表中
                inpatientDepositDetailEntityMapper.updateReceiptIdByOrderSeq(depositPayReqVO.getOrderSeq(),encrypt.getOutTradeNo());

                // Queues a delayed message with attempt number 1, type 4 and the order's orderSeq;
                // the delay is what NumberTimeEnum gives for attempt 1.
                PayOrder payOrder = new PayOrder();
                payOrder.setNumber(1); // 第一次取消的行为
                payOrder.setType(4);
                payOrder.setId(inpatientDepositDetailEntity.getOrderSeq()); // 预交金充值订单号
                OrderMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(payOrder), NumberTimeEnum.getDisplay(payOrder.getNumber()));
                // On success the caller receives the gateway's pay URL.
                return BaseResponse.success(payUrl);
            }
            return BaseResponse.error("支付失败，请稍后重试！");
        } catch (Exception e) {
            // Logs the whole exception instead of just its message, then returns a fixed error
            // text.
            log.error("InHospitalServiceImpl.payCreateOrder住院预交金充值支付发起失败,失败信息为：" + e);
            return BaseResponse.error("发起支付失败");
        }


    }

    /**
     * 获取卡详情
     * @param cardId
     * @return
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId) {
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
       CardDetailsInfoRespVO respVO =  getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }

    /**
     *转换时间格式
     * @param ipDepositRecordsItemsList
     * @return
     * @throws ParseException
     */
    private static List<GetIPDepositRecordsItems> conversionTime(List<GetIPDepositRecordsItems> ipDepositRecordsItemsList) throws ParseException {
        // Both formatters are created per call rather than shared, since SimpleDateFormat
        // instances are not thread-safe; each input must match "yyyy/MM/dd HH:mm:ss", or parse
        // throws ParseException and the items before it remain converted.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Items are rewritten in place; the list is also returned, but getRechargeDetail ignores
        // that return value and relies on the change made in place.
        for (GetIPDepositRecordsItems getIPDepositRecordsItems : ipDepositRecordsItemsList) {
            String format = simpleDateFormat.format(simpleDateFormat1.parse(getIPDepositRecordsItems.getPrePayDateTime()));
            getIPDepositRecordsItems.setPrePayDateTime(format);
        }
        return ipDepositRecordsItemsList;

    }

}
