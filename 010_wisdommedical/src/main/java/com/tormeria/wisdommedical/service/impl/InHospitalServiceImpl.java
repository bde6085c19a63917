/*
 * Serves inpatient features by calling a hospital gateway through InHospitalClient and by keeping
 * deposit orders in the database. The read paths (admission list, deposit recharge history, fee
 * list) each follow the same pattern: a build method wraps the request body in a FrontRequest, a
 * private call method checks the gateway response, and the public method reshapes the result.
 * Paying a deposit takes three steps in order. inHospDepositCreateOrder writes a deposit detail
 * row and a linked pay order row under a new orderSeq. InHospDepositPay then starts payment for
 * that orderSeq, caching the payment response in Redis and queueing a delayed RabbitMQ message.
 * Finally, InHospDeposit posts the paid deposit to the gateway using the stored row and the
 * payment notification.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.InHospitalClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.his.pojo.vo.base.FrontResponse;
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
import com.tormeria.his.pojo.vo.hospitalization.items.GetOrdItemsResItemsDetail;
import com.tormeria.his.pojo.vo.hospitalization.respmsg.DepositRespmsg;
import com.tormeria.wisdommedical.common.NumberTimeEnum;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.PayWayCodeEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.mapper.DepositSetEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.DepositSetEntity;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.pojo.paymentPlatforms.dto.PayOrderDTO;
import com.tormeria.wisdommedical.pojo.paymentPlatforms.vo.PayOrder;
import com.tormeria.wisdommedical.pojo.paymentPlatforms.vo.PayOrderVO;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetIhHospitalOrderItemsResVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.IhHospitalOrderFreeTypeVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.InHospDepositCreateOrderResVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.InHospitalRechargeDetailResVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetIhHospitalOrderItemsReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetInpAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositCreateOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositPayReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospitalRechargeDetailReqVO;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.NumberUtils;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.RedisUtil;
import com.tormeria.wisdommedical.util.SdyPayUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

/**
 * All dependencies are field-injected; the gateway client type is injected twice, under
 * inHospitalApi and inHospitalClient, and the call methods below use them as noted on each.
 */
@Service
public class InHospitalServiceImpl implements InHospitalService {

    private static final Logger log = LoggerFactory.getLogger(InHospitalServiceImpl.class);


    @Autowired
    private RedisUtil redisUtil;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * Only getInHospFeeDetail calls the gateway through this field; the other gateway calls go
     * through inHospitalClient.
     */
    @Autowired
    private InHospitalClient inHospitalApi;

    /**
     * Supplies the gateway transactionId for every FrontRequest built here and the orderSeq of
     * each new deposit order.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * Holds the cached payment response for each order under the key "InHospDepositPayDate" plus
     * orderSeq, read and written by payCreateOrder.
     */
    @Autowired
    JedisCluster jedisCluster;

    /**
     * Source of the preset recharge amounts returned by getMoneyList.
     */
    @Autowired
    private DepositSetEntityMapper depositSetEntityMapper;

    @Autowired
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;

    @Autowired
    private InpatientPayorderEntityMapper inpatientPayorderEntityMapper;

    /**
     * Supplies the organ code put on every gateway request and deposit row, and the merchant code
     * on pay orders.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private PayUtil payUtil;

    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Autowired
    private InHospitalClient inHospitalClient;


    /**
     * @apiNote 获取用户在院信息列表
     * getInpAdmissionItems
     */
    @Override
    public List<GetInpAdmissionResItems> getInpAdmissionItems(GetInpAdmissionReqVO getInpAdmissionReqVO) throws InHospitalException {

        //组装his接口调用参数
        FrontRequest<GetInpAdmissionReq> gatewayRequest = buildGetInpAdmissionReq(getInpAdmissionReqVO);

        //远程调用his接口
        List<GetInpAdmissionResItems> getInpAdmissionResItemsList = getInpAdmission(gatewayRequest);
        // getInpAdmission returns null for every failure and for an empty result, so this turns
        // all of those into an empty list and callers never see null.
        if (CollectionUtils.isEmpty(getInpAdmissionResItemsList)) {
            return new ArrayList<>();
        }

        return getInpAdmissionResItemsList;
    }

    /**
     * @apiNote 预交金充值明细
     * getRechargeDetail
     */
    @Override
    public InHospitalRechargeDetailResVO getRechargeDetail(InHospitalRechargeDetailReqVO inHospitalRechargeDetailReqVO) throws InHospitalException {
        // The total starts at zero so a list whose amounts are all null yields "0".
        InHospitalRechargeDetailResVO inHospitalRechargeDetailResVO = new InHospitalRechargeDetailResVO();
        BigDecimal detailTotalMoney = new BigDecimal("0");
        //组装his接口调用参数
        FrontRequest<GetIPDepositRecordsReq> gatewayRequest = buildGetRechargeDetailReq(inHospitalRechargeDetailReqVO);

        //远程调用his接口
        List<GetIPDepositRecordsItems> rechargeDetailList = getRechargeDetail(gatewayRequest);
        // The helper returns an empty list both on gateway failure and when there are no records,
        // so both cases end in this exception.
        if (CollectionUtils.isEmpty(rechargeDetailList)) {
            throw new InHospitalException("未查询到预交金充值明细记录");
        }
        //计算充值总金额
        for (GetIPDepositRecordsItems items : rechargeDetailList) {
            // Null amounts are skipped; any non-numeric amount string makes the BigDecimal
            // constructor throw. For example, "100.00" and "50.5" sum to 150.50.
            if (null != items.getAmout()) {
                detailTotalMoney = detailTotalMoney.add(new BigDecimal(items.getAmout()));
            }
        }
        for (GetIPDepositRecordsItems getIPDepositRecordsItems : rechargeDetailList) {
            // Keeps the first 19 characters, the length of a yyyy-MM-dd HH:mm:ss timestamp. A null
            // or shorter value throws, which aborts the whole request.
            getIPDepositRecordsItems.setPrePayDateTime(getIPDepositRecordsItems.getPrePayDateTime().substring(0, 19));
            if (null != getIPDepositRecordsItems.getAmout()) {
                getIPDepositRecordsItems.setAmout(getIPDepositRecordsItems.getAmout());
            }
            // A null or empty channel code is left as it is; any other code is replaced by its
            // display text from PayWayCodeEnum.
            if (null != getIPDepositRecordsItems.getPayChannel()) {
                if (!getIPDepositRecordsItems.getPayChannel().equals("")) {
                    getIPDepositRecordsItems.setPayChannel(PayWayCodeEnum.getDisplay(getIPDepositRecordsItems.getPayChannel()));
                }

            }
        }
        // Sorts newest first by comparing the trimmed timestamp strings. Because the format is
        // fixed-width and zero-padded, string order matches time order.
        List<GetIPDepositRecordsItems> collect = rechargeDetailList
                .stream()
                .sorted(Comparator.comparing(GetIPDepositRecordsItems::getPrePayDateTime).reversed())
                .collect(Collectors.toList());
        // BigDecimal's toString keeps the scale of the sum, so 150.50 is returned as "150.50".
        inHospitalRechargeDetailResVO.setDetailTotalMoney(String.valueOf(detailTotalMoney));
        inHospitalRechargeDetailResVO.setDetailRechargeList(collect);
        return inHospitalRechargeDetailResVO;
    }

    /**
     * @apiNote 获取住院消费清单明细
     * getIhHospitalOrderItems
     */
    @Override
    public GetIhHospitalOrderItemsResVo getIhHospitalOrderItems(GetIhHospitalOrderItemsReqVo getHospitalOrderItemsReqVo) throws InHospitalException {

        //组装his接口调用参数
        FrontRequest<GetOrdItemsReq> getOrdItemsReqGatewayRequest = buildGetInHospitalOrderItemDetailReq(getHospitalOrderItemsReqVo);

        //远程调用his接口
        GetOrdItemsRes getOrdItemsRes = getInHospFeeDetail(getOrdItemsReqGatewayRequest);
        if (null == getOrdItemsRes) {
            new GetOrdItemsRes();
        }
        GetIhHospitalOrderItemsResVo getIhHospitalOrderItemsResVo = new GetIhHospitalOrderItemsResVo();
        // Copies same-named properties from the gateway response into the result; the total and
        // the fee-type groups are then set on top of them.
        BeanUtils.copyProperties(getOrdItemsRes, getIhHospitalOrderItemsResVo);
        List<GetOrdItemsResItemsDetail> getOrdItemsResItemsList = getOrdItemsRes.getDetail();
        // getInHospFeeDetail already throws when the detail list is null or empty.
        if (CollectionUtils.isEmpty(getOrdItemsResItemsList)) {
            return getIhHospitalOrderItemsResVo;
        }

        //汇总总金额
        List<BigDecimal> amountList = getOrdItemsResItemsList
                .stream()
                .map(getOrdItemsResItems -> new BigDecimal(getOrdItemsResItems.getAmount()))
                .collect(Collectors.toList());
        log.info("处理后住院费用清单返回值为:{}", getOrdItemsResItemsList);
        // Sums the parsed amounts; for example, "12.50" and "7.5" give 20.00.
        BigDecimal totalMoney = new BigDecimal("0");
        for (BigDecimal bigDecimal : amountList) {
            totalMoney = totalMoney.add(bigDecimal);
        }

        //通过feeType分组
        Map<String, List<GetOrdItemsResItemsDetail>> getOrdItemsResItemsMap = getOrdItemsResItemsList
                .stream()
                .collect(Collectors.groupingBy(GetOrdItemsResItemsDetail::getFeeType, Collectors.toList()));
        log.info("处理后住院费用清单返回值的医嘱集合为:{}", getOrdItemsResItemsMap);
        List<IhHospitalOrderFreeTypeVo> ihHospitalOrderFreeTypeVoList = new ArrayList<>();
        // Produces one IhHospitalOrderFreeTypeVo per distinct fee type, each holding that type's
        // items.
        getOrdItemsResItemsMap.keySet().forEach(freeType -> {
            IhHospitalOrderFreeTypeVo ihHospitalOrderFreeTypeVo = new IhHospitalOrderFreeTypeVo();
            ihHospitalOrderFreeTypeVo.setFreeType(freeType);
            ihHospitalOrderFreeTypeVo.setGetOrdItemsResItemsList(getOrdItemsResItemsMap.get(freeType));
            ihHospitalOrderFreeTypeVoList.add(ihHospitalOrderFreeTypeVo);
        });

        getIhHospitalOrderItemsResVo.setTotalMoney(totalMoney);
        getIhHospitalOrderItemsResVo.setIhHospitalOrderFreeTypeVoList(ihHospitalOrderFreeTypeVoList);
        return getIhHospitalOrderItemsResVo;
    }

    /**
     * @apiNote 获取住院患者信息创建预缴金订单
     * inHospDepositCreateOrder
     */
    @Override
    public InHospDepositCreateOrderResVO inHospDepositCreateOrder(InHospDepositCreateOrderReqVO inHospDepositCreateOrderReqVO) throws InHospitalException {
        // WriteMapNullValue keeps null fields in the logged JSON, so missing request values are
        // visible.
        log.info("创建住院预交金订单入参->{}", JSON.toJSONString(inHospDepositCreateOrderReqVO, SerializerFeature.WriteMapNullValue));

        //组装his接口调用参数
        GetInpAdmissionReqVO getInpAdmissionReqVO = new GetInpAdmissionReqVO();
        // The admission lookup is rebuilt from the order request; the organ code comes from
        // configuration rather than from the caller.
        getInpAdmissionReqVO.setOrganCode(propertiesConstant.getOrganCode());
        getInpAdmissionReqVO.setChannelCode(inHospDepositCreateOrderReqVO.getChannelCode());
        getInpAdmissionReqVO.setHospitalCode(inHospDepositCreateOrderReqVO.getHospitalCode());
        getInpAdmissionReqVO.setCredNo(inHospDepositCreateOrderReqVO.getCredNo());

        //组装his接口调用参数
        FrontRequest<GetInpAdmissionReq> gatewayRequest = buildGetInpAdmissionReq(getInpAdmissionReqVO);

        //远程调用his接口
        List<GetInpAdmissionResItems> getInpAdmissionResItemsList = getInpAdmission(gatewayRequest);

        // Covers gateway failure as well as no admissions, since getInpAdmission returns null in
        // both cases.
        if (CollectionUtils.isEmpty(getInpAdmissionResItemsList)) {
            throw new InHospitalException("通过住院号未获取到住院信息,创建订单失败");
        }

        //写入住院业务订单
        GetInpAdmissionResItems admissionItem = getInpAdmissionResItemsList
                .stream()
                .filter(item -> Objects.equals(item.getInHospNo(), inHospDepositCreateOrderReqVO.getInHospNo()))
                .findFirst()
                .orElse(null);
        if (null == admissionItem) {
            throw new InHospitalException("通过住院号未获取到住院信息,创建订单失败");
        }
        // Building the entity parses the recharge amount and the HIS money fields; a parse failure
        // throws here, before anything is written.
        InpatientDepositDetailEntity inpatientDepositDetailEntity = buildInpatientDepositDetailEntity(admissionItem, inHospDepositCreateOrderReqVO);
        // The detail row is written first because the pay order refers to it through
        // inpatientDepositDetailEntity.getId(), which must be set on the entity once this insert
        // completes.
        try {
            inpatientDepositDetailEntityMapper.insertSelective(inpatientDepositDetailEntity);
        } catch (Exception e) {
            log.error("业务订单写入数据库异常，创建订单失败 " + e.getMessage());
            throw new InHospitalException("业务订单写入数据库异常，创建订单失败");
        }
        //写入pay订单
        InpatientPayorderEntity inpatientPayorderEntity = buildInpatientPayorderEntity(inHospDepositCreateOrderReqVO, inpatientDepositDetailEntity.getId());
        try {
            inpatientPayorderEntityMapper.insertSelective(inpatientPayorderEntity);
        } catch (Exception e) {
            log.error("业务订单写入数据库异常，创建订单失败 " + e.getMessage());
            throw new InHospitalException("pay订单写入数据库异常，创建订单失败");
        }
        //返回创建订单成功信息
        InHospDepositCreateOrderResVO inHospDepositCreateOrderResVO = new InHospDepositCreateOrderResVO();
        // The response is filled from the saved entity, so the orderSeq returned is the one the
        // payment step will look up.
        inHospDepositCreateOrderResVO.setInHospNo(inpatientDepositDetailEntity.getAdmissionNo());
        inHospDepositCreateOrderResVO.setCreateTime(DateUtils.dateToFullString(inpatientDepositDetailEntity.getCreateTime()));
        inHospDepositCreateOrderResVO.setOrderSeq(inpatientDepositDetailEntity.getOrderSeq());
        inHospDepositCreateOrderResVO.setPatientName(inpatientDepositDetailEntity.getPatientName());
        inHospDepositCreateOrderResVO.setRechargeMoney(String.valueOf(inpatientDepositDetailEntity.getMoney()));

        return inHospDepositCreateOrderResVO;
    }

    /**
     * The loaded entity is passed along, but payCreateOrder reloads the row by the same orderSeq
     * and returns an error response if it is missing.
     */
    @Override
    public BaseResponse<String> InHospDepositPay(InHospDepositPayReqVO inHospDepositPayReqVO) {
        InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(inHospDepositPayReqVO.getOrderSeq());
        //创建支付订单
        return payCreateOrder(inHospDepositPayReqVO, inpatientDepositDetailEntity);
    }

    /**
     * @apiNote 住院预交金充值
     * InHospDeposit
     */
    @Override
    public DepositRes InHospDeposit(InpatientDepositDetailEntity inpatientDepositDetailEntity, ResponseNotifyRestVo responseNotifyRestVo) throws InHospitalException {
        //组装his接口调用参数
        FrontRequest<DepositReq> gatewayRequest = buildDepositReqGetWay(inpatientDepositDetailEntity, responseNotifyRestVo);

        //远程调用his接口
        DepositRes depositRes = getDepositRes(gatewayRequest);


        return depositRes;
    }

    @Override
    public List<String> getMoneyList(String hospitalCode) {
        // hospitalCode is used as the organ code in the lookup. The result holds one moneys string
        // per configured row, or an empty list when there are none.
        List<DepositSetEntity> depositSetEntityList = null;
        depositSetEntityList = depositSetEntityMapper.selectByOrganCode(hospitalCode);
        if (null == depositSetEntityList || depositSetEntityList.size() < 1) {
            return new ArrayList<>();
        } else {

            List<String> moneysList = depositSetEntityList
                    .stream().map(depositSetEntity -> depositSetEntity.getMoneys())
                    .collect(Collectors.toList());
            return moneysList;
        }

    }

    @Override
    public InHospDepositCreateOrderResVO getInHospDepositCreateOrderRes(String orderSeq) {
        // The lookup result is not null-checked, so the orderSeq must refer to an existing deposit
        // row or the next line throws.
        InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(orderSeq);
        InHospDepositCreateOrderResVO depositCreateOrderResVO = new InHospDepositCreateOrderResVO();
        depositCreateOrderResVO.setRechargeMoney(String.valueOf(inpatientDepositDetailEntity.getMoney()));
        depositCreateOrderResVO.setPatientName(inpatientDepositDetailEntity.getPatientName());
        depositCreateOrderResVO.setOrderSeq(orderSeq);
        depositCreateOrderResVO.setCreateTime(DateUtils.dateToFullString(inpatientDepositDetailEntity.getCreateTime()));
        depositCreateOrderResVO.setInHospNo(inpatientDepositDetailEntity.getAdmissionNo());
        return depositCreateOrderResVO;
    }

    /**
     * @param getInpAdmissionReqVO vo类参数
     * @return his网关接口入参
     * @apiNote 组装获取住院就诊记录接口入参
     * buildGetInpAdmissionReq
     */
    private FrontRequest<GetInpAdmissionReq> buildGetInpAdmissionReq(GetInpAdmissionReqVO getInpAdmissionReqVO) {
        // Builds the admission-list query by credential number and hospital. The channel, organ
        // code, keyword and transactionId fields follow the same pattern in every build method
        // here.
        FrontRequest<GetInpAdmissionReq> gatewayRequest = new FrontRequest<>();
        GetInpAdmissionReq getInpAdmissionReq = new GetInpAdmissionReq();
        getInpAdmissionReq.setCredNo(getInpAdmissionReqVO.getCredNo());
        getInpAdmissionReq.setHospitalCode(getInpAdmissionReqVO.getHospitalCode());
        gatewayRequest.setBody(getInpAdmissionReq);
        // Sends both the display name from ChannelEnum and the raw channel code.
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(getInpAdmissionReqVO.getChannelCode()));
        gatewayRequest.setChannel(getInpAdmissionReqVO.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("GetInpAdmissionItems");
        // A fresh snowflake id is drawn for each request, so retries get different transaction
        // ids.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * @param inHospitalRechargeDetailReqVO 入参类
     * @return his网关接口入参
     * @apiNote 组装住院预交金充值明细入参
     * buildGetRechargeDetailReq
     */
    private FrontRequest<GetIPDepositRecordsReq> buildGetRechargeDetailReq(InHospitalRechargeDetailReqVO inHospitalRechargeDetailReqVO) {
        FrontRequest<GetIPDepositRecordsReq> gatewayRequest = new FrontRequest<>();
        GetIPDepositRecordsReq getIPDepositRecordsReq = new GetIPDepositRecordsReq();
        // The gateway's inHospId is filled from the caller's inHospNo.
        getIPDepositRecordsReq.setInHospId(inHospitalRechargeDetailReqVO.getInHospNo());
        getIPDepositRecordsReq.setHospitalCode(inHospitalRechargeDetailReqVO.getHospitalCode());
        getIPDepositRecordsReq.setCardNo(inHospitalRechargeDetailReqVO.getCardNo());
        gatewayRequest.setBody(getIPDepositRecordsReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(inHospitalRechargeDetailReqVO.getChannelCode()));
        gatewayRequest.setChannel(inHospitalRechargeDetailReqVO.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("GetRechargeDetail");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * @param getHospitalOrderItemsReqVo 入参
     * @return his网关接口入参
     * @apiNote 组装获取住院消费清单详情接口入参
     * buildGetInHospitalOrderItemDetailReq
     */
    private FrontRequest<GetOrdItemsReq> buildGetInHospitalOrderItemDetailReq(GetIhHospitalOrderItemsReqVo getHospitalOrderItemsReqVo) {
        FrontRequest<GetOrdItemsReq> gatewayRequest = new FrontRequest<>();
        GetOrdItemsReq getOrdItemsReq = new GetOrdItemsReq();
        getOrdItemsReq.setInHospNo(getHospitalOrderItemsReqVo.getInHospNo());
        getOrdItemsReq.setHospitalCode(getHospitalOrderItemsReqVo.getHospitalCode());
        // The gateway's cardNo is filled from the caller's patientId, and feeDate from the
        // request's freeDate field.
        getOrdItemsReq.setCardNo(getHospitalOrderItemsReqVo.getPatientId());
        getOrdItemsReq.setFeeDate(getHospitalOrderItemsReqVo.getFreeDate());
        gatewayRequest.setBody(getOrdItemsReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(getHospitalOrderItemsReqVo.getChannelCode()));
        gatewayRequest.setChannel(getHospitalOrderItemsReqVo.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }


    /**
     * @param inpatientDepositDetailEntity 业务订单参数
     * @param responseNotifyRestVo         回调通知参数
     * @return his网关接口入参
     * @apiNote 住院预交金充值入参组装
     * buildDepositReqGetWay
     */
    private FrontRequest<DepositReq> buildDepositReqGetWay(InpatientDepositDetailEntity inpatientDepositDetailEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        FrontRequest<DepositReq> gatewayRequest = new FrontRequest<>();
        DepositReq depositReq = new DepositReq();
        depositReq.setInHospId(inpatientDepositDetailEntity.getAdmissionNo());
        depositReq.setHospitalCode(inpatientDepositDetailEntity.getHospitalCode());
        depositReq.setCardNo(inpatientDepositDetailEntity.getCardNo());
        depositReq.setPayChannel("3");
        // Passing orderSeq as the flow number ties the gateway's deposit record to the local
        // order.
        depositReq.setFlowNo(inpatientDepositDetailEntity.getOrderSeq());
        //缴费金额
        depositReq.setAmount(String.valueOf(inpatientDepositDetailEntity.getMoney()));

        //组装respmsg
        DepositRespmsg depositRespmsg = new DepositRespmsg();
        // posId and orderid both carry the payment platform's trade number. payment carries the
        // notification's total, while amount repeats the stored order amount.
        depositRespmsg.setPosId(responseNotifyRestVo.getTradeNo());
        depositRespmsg.setAmount(String.valueOf(inpatientDepositDetailEntity.getMoney()));
        depositRespmsg.setOrderid(responseNotifyRestVo.getTradeNo());
        depositRespmsg.setPayment(String.valueOf(responseNotifyRestVo.getTotalAmount()));
        // The notification's pay time is formatted as yyyy-MM-dd HH:mm:ss.
        depositRespmsg.setAccDate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        depositReq.setRespmsg(depositRespmsg);


        gatewayRequest.setBody(depositReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(inpatientDepositDetailEntity.getChannel()));
        gatewayRequest.setChannel(inpatientDepositDetailEntity.getChannel());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("InHospDeposit");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * @param gatewayRequest his网关接口入参
     * @return 返回值实体类列表
     * @apiNote 获取住院患者信息详情 his接口调用
     * getInpAdmission
     */
    private List<GetInpAdmissionResItems> getInpAdmission(FrontRequest<GetInpAdmissionReq> gatewayRequest) throws InHospitalException {
        // Returns null at each failure stage (no response, code other than "1", no body, no items)
        // after logging it; callers treat null as no admissions.
        log.info("获取住院就诊记录：,请求his参数 gatewayRequest:{}", gatewayRequest);
        FrontResponse<GetInpAdmissionRes> inpAdmission = inHospitalClient.getInpAdmission(gatewayRequest);
        if (null == inpAdmission) {
            log.error("获取住院就诊记录列表 getInpAdmission -> his请求无响应");
            return null;
        }
        if (!"1".equals(inpAdmission.getCode())) {
            log.error("获取住院就诊记录列表 getInpAdmission -> his查询失败 err_code:{},mag:{}", inpAdmission.getErrCode(), inpAdmission.getMessage());
            return null;
        }
        GetInpAdmissionRes getInpAdmissionRes = inpAdmission.getBody();
        if (null == getInpAdmissionRes) {
            log.error("获取住院就诊记录列表 getInpAdmission -> his响应实体异常");
            return null;
        }
        if (CollectionUtils.isEmpty(getInpAdmissionRes.getItems())) {
            log.error("获取住院就诊记录列表 getInpAdmission -> his无住院记录信息信息");
            return null;
        }
        ArrayList<GetInpAdmissionResItems> items = getInpAdmissionRes.getItems();
        for (GetInpAdmissionResItems getInpAdmissionResItems : items) {
            // Removes space characters from the text fields and cuts startDate to its first 19
            // characters. A null in any of these fields, or a startDate shorter than 19
            // characters, throws.
            getInpAdmissionResItems.setInHospNo(getInpAdmissionResItems.getInHospNo().replace(" ", ""));
            getInpAdmissionResItems.setStartDate(getInpAdmissionResItems.getStartDate().substring(0, 19));
            getInpAdmissionResItems.setDeptName(getInpAdmissionResItems.getDeptName().replace(" ", ""));
            getInpAdmissionResItems.setPatientName(getInpAdmissionResItems.getPatientName().replace(" ", ""));
            getInpAdmissionResItems.setNursingUnit(getInpAdmissionResItems.getNursingUnit().replace(" ", ""));
            getInpAdmissionResItems.setBed(getInpAdmissionResItems.getBed().replace(" ", ""));
            // The age is derived from the credential number in the request, not from the returned
            // item, so every item gets the same age.
            getInpAdmissionResItems.setPatientAge(String.valueOf(IdCardUtil.getAgeByIdCard(gatewayRequest.getBody().getCredNo())));
        }
        return getInpAdmissionRes.getItems();
    }

    /**
     * @param gatewayRequest his接口入参
     * @return 预交金明细实体类列表
     * @apiNote 获取住院预交金明细 his接口调用 getRechargeDetail
     */
    private List<GetIPDepositRecordsItems> getRechargeDetail(FrontRequest<GetIPDepositRecordsReq> gatewayRequest) {
        // Unlike getInpAdmission, each failure stage here returns an empty list rather than null.
        List<GetIPDepositRecordsItems> rechargeDetailList = null;
        log.info("获取住院预交金明细：,请求his参数 gatewayRequest:{}", gatewayRequest);
        FrontResponse<GetIPDepositRecordsRes> gatewayResponse = inHospitalClient.getIPDepositRecords(gatewayRequest);
        if (null == gatewayResponse) {
            log.error("获取住院预交金明细 getInpAdmission -> his请求无响应");
            return new ArrayList<>();
        }
        // Only the code "1" counts as success; err_code and message are logged for anything else.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("获取住院预交金明细 getInpAdmission -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMessage());
            return new ArrayList<>();
        }
        GetIPDepositRecordsRes getIPDepositRecordsRes = gatewayResponse.getBody();
        if (null == getIPDepositRecordsRes) {
            log.error("获取住院预交金明细 getInpAdmission -> his响应实体异常");
            return new ArrayList<>();
        }
        //赋值预交金充值明细集合
        rechargeDetailList = getIPDepositRecordsRes.getItems();
        if (null == rechargeDetailList || rechargeDetailList.isEmpty()) {
            log.error("获取住院预交金明细 getInpAdmission -> his无预交金明细列表");
            return new ArrayList<>();
        }
        log.info("获取住院预交金明细：,返回his预交金明细列表 Items:{}", getIPDepositRecordsRes.getItems());
        return rechargeDetailList;
    }

    /**
     * @param gatewayRequest his接口入参
     * @return 费用清单实体类
     * @apiNote 获取住院费用清单 his接口调用 getInHospFeeDetail
     */
    private GetOrdItemsRes getInHospFeeDetail(FrontRequest<GetOrdItemsReq> gatewayRequest) throws InHospitalException {
        // Each failure stage throws InHospitalException; for a non-success code or a missing body
        // the exception carries the gateway's own message.
        log.info("获取住院费用清单：,请求his参数 gatewayRequest:{}", gatewayRequest);
        FrontResponse<GetOrdItemsRes> gatewayResponse = inHospitalApi.getOrdItems(gatewayRequest);
        // The full response is logged before the null check; a null response serializes as the
        // text null.
        log.info("获取住院费用清单：,请求his出参 gatewayResponse:{}", JSON.toJSONString(gatewayResponse, SerializerFeature.WriteMapNullValue));
        if (null == gatewayResponse) {
            log.error("获取住院费用清单 getInHospFeeDetail -> his请求无响应");
            throw new InHospitalException("his请求无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("获取住院费用清单 getInHospFeeDetail -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMessage());
            throw new InHospitalException(gatewayResponse.getMessage());
        }
        GetOrdItemsRes getOrdItemsRes = gatewayResponse.getBody();
        if (null == getOrdItemsRes) {
            log.error("获取住院费用清单 getInHospFeeDetail -> his响应实体异常");
            throw new InHospitalException(gatewayResponse.getMessage());
        }
        if (null == getOrdItemsRes.getDetail() || getOrdItemsRes.getDetail().isEmpty()) {
            log.error("获取住院费用清单 getInHospFeeDetail -> his无费用清单明细列表");
            throw new InHospitalException("无费用清单明细列表");
        }
        log.info("获取住院费用清单：,返回his住院费用清单 OrdItems:{}", getOrdItemsRes);
        return getOrdItemsRes;
    }

    /**
     * @param gatewayRequest his接口入参
     * @return 预交金充值返回实体类
     * @apiNote 住院预交金充值 his接口调用 inHospDeposit
     */
    private DepositRes getDepositRes(FrontRequest<DepositReq> gatewayRequest) throws InHospitalException {
        // Each failure stage throws, so a returned DepositRes always comes from a response with
        // code "1" and a non-null body.
        DepositRes depositRes;
        log.info("住院预交金充值：,请求his参数 gatewayRequest:{}", gatewayRequest);
        FrontResponse<DepositRes> gatewayResponse = inHospitalClient.deposit(gatewayRequest);
        if (null == gatewayResponse) {
            log.error("住院预交金充值 getInHospFeeDetail -> his请求无响应");
            throw new InHospitalException("his请求无响应");
        } else {
            if (!"1".equals(gatewayResponse.getCode())) {
                log.error("住院预交金充值 getInHospFeeDetail -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMessage());
                throw new InHospitalException(gatewayResponse.getMessage());
            }
            depositRes = gatewayResponse.getBody();
            if (null == depositRes) {
                log.error("住院预交金充值 getInHospFeeDetail -> his响应实体异常");
                throw new InHospitalException(gatewayResponse.getMessage());
            }
            log.info("住院预交金充值：,返回his充值成功凭证 depositRes:{}", depositRes);
        }
        return depositRes;
    }

    /**
     * @apiNote 构建住院预缴业务数据表
     * buildInpatientDepositDetailEntity
     */
    private InpatientDepositDetailEntity buildInpatientDepositDetailEntity(GetInpAdmissionResItems getInpAdmissionResItems, InHospDepositCreateOrderReqVO inHospDepositCreateOrderReqVO) {
        // Combines caller values (user, patient id, hospital, amount, channel) with admission data
        // from the gateway (start date, name, patient id, money totals).
        InpatientDepositDetailEntity depositDetailEntity = new InpatientDepositDetailEntity();
        depositDetailEntity.setVisitId(inHospDepositCreateOrderReqVO.getVisitId());
        depositDetailEntity.setOrganCode(propertiesConstant.getOrganCode());
        depositDetailEntity.setOrganName(inHospDepositCreateOrderReqVO.getHospitalName());
        depositDetailEntity.setAdmissionNo(inHospDepositCreateOrderReqVO.getInHospNo());
        depositDetailEntity.setInpatientDate(DateUtils.stringToSimpleDateJS(getInpAdmissionResItems.getStartDate()));
        // A new snowflake id becomes orderSeq, the key used later by InHospDepositPay,
        // getInHospDepositCreateOrderRes and the deposit flow number.
        depositDetailEntity.setOrderSeq(String.valueOf(snowflakeIdWorker.nextId()));
        depositDetailEntity.setPatientId(inHospDepositCreateOrderReqVO.getPatientId());
        depositDetailEntity.setPatientOrganId(inHospDepositCreateOrderReqVO.getUserId());
        depositDetailEntity.setPatientName(getInpAdmissionResItems.getPatientName());
        // cardId and cardNo below both take the gateway's patientId.
        depositDetailEntity.setCardId(getInpAdmissionResItems.getPatientId());
        depositDetailEntity.setUserId(inHospDepositCreateOrderReqVO.getUserId());
        depositDetailEntity.setCardNo(getInpAdmissionResItems.getPatientId());
        // Status 0 together with the remark marks a new, unpaid order.
        depositDetailEntity.setStatus(new Byte("0"));
        // The recharge amount string is parsed as-is; a non-numeric value throws
        // NumberFormatException.
        depositDetailEntity.setMoney(new BigDecimal(inHospDepositCreateOrderReqVO.getRechargeMoney()));
        depositDetailEntity.setChannel(inHospDepositCreateOrderReqVO.getChannelCode());
        depositDetailEntity.setHospitalCode(inHospDepositCreateOrderReqVO.getHospitalCode());
        depositDetailEntity.setCreateTime(new Date());
        depositDetailEntity.setUpdateTime(new Date());
        // The gateway's totalMoney is parsed without a null fallback, unlike depost just below.
        depositDetailEntity.setInHospitalProduceMoney(new BigDecimal(getInpAdmissionResItems.getTotalMoney()));
        depositDetailEntity.setPreMoneyTotalMoney(new BigDecimal(getInpAdmissionResItems.getDepost() != null ? getInpAdmissionResItems.getDepost() : "0"));
        //预缴金总额 - 已产生金额
        BigDecimal preMoneyBalance = new BigDecimal(getInpAdmissionResItems.getDepost() != null ? getInpAdmissionResItems.getDepost() : "0").subtract(new BigDecimal(getInpAdmissionResItems.getTotalMoney()));
        depositDetailEntity.setPreMoneyBalance(preMoneyBalance);
        depositDetailEntity.setRemark("创建订单成功，未支付");
        return depositDetailEntity;
    }

    /**
     * @apiNote 构建Pay订单
     * buildInpatientPayorderEntity
     */
    private InpatientPayorderEntity buildInpatientPayorderEntity(InHospDepositCreateOrderReqVO inHospDepositCreateOrderReqVO, Long id) {
        InpatientPayorderEntity inpatientPayorderEntity = new InpatientPayorderEntity();
        // Links the pay order to the deposit row by the id set when that row was inserted.
        inpatientPayorderEntity.setInpatientDepositId(id);
        inpatientPayorderEntity.setOrderType(new Byte("1"));
        // The deal amount is parsed from the request, the same source as the detail row's money.
        inpatientPayorderEntity.setDealMoney(new BigDecimal(inHospDepositCreateOrderReqVO.getRechargeMoney()));
        inpatientPayorderEntity.setBizSysSeq(ServiceCodeEnum.DEPOSITPAY.getValue());
        inpatientPayorderEntity.setPayStatus(new Byte("0"));    //支付状态 0-未支付
        // The deal sequence starts empty; no trade number exists until payment is made.
        inpatientPayorderEntity.setDealSeq("");
        inpatientPayorderEntity.setMerchantSeq(propertiesConstant.getMchCode());
        inpatientPayorderEntity.setUserId(inHospDepositCreateOrderReqVO.getUserId());
        inpatientPayorderEntity.setCreateTime(new Date());
        inpatientPayorderEntity.setUpdateTime(new Date());
        inpatientPayorderEntity.setRemark("创建pay订单，等待支付");
        return inpatientPayorderEntity;
    }

    /**
     * @apiNote 住院预缴金创建支付订单发起支付
     * payCreateOrder
     */
    private BaseResponse<String> payCreateOrder(InHospDepositPayReqVO depositPayReqVO, InpatientDepositDetailEntity inpatientDepositDetailEntity) {

        BaseResponse<String> baseResponse = new BaseResponse<>();
        // Starts empty so a value exists for the return after the try block.
        String sdyTradeServer = "" ;
        try {
            //获取订单号
            String orderNo = depositPayReqVO.getOrderSeq();

            // Reloads the row by orderSeq, replacing the passed entity, so the method works from
            // the database copy.
            inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(orderNo);
            if (inpatientDepositDetailEntity == null) {
                return BaseResponse.error("查询住院记录失败");
            }

            // A cached response under this key means payment was already started for this order
            // within the expiry window; it is returned with code "1" instead of opening a new
            // trade.
            String getDateValue = jedisCluster.get("InHospDepositPayDate" + orderNo);
            log.info("二次拉起订单号：" + JSON.toJSONString(orderNo));
            log.info("redis中是否存在该支付信息：" + getDateValue);
            if (getDateValue != null) {
                baseResponse.setMsg("操作成功");
                baseResponse.setCode("1");
                baseResponse.setData(getDateValue);
                log.info("门诊缴费二次支付出参：" + JSON.toJSONString(baseResponse));
                return baseResponse;
            }
            PayOrderVO request = new PayOrderVO();
            request.setOpenId(depositPayReqVO.getOpenId());
            request.setOrdNo(inpatientDepositDetailEntity.getOrderSeq());

            // The stored money goes through NumberUtils.formatAmtY2F and then Integer.valueOf, so
            // the formatted result must be an integer string within int range.
            request.setAmt(Integer.valueOf(NumberUtils.formatAmtY2F(String.valueOf(inpatientDepositDetailEntity.getMoney()))));
            request.setBsOrdNo(inpatientDepositDetailEntity.getOrderSeq());
            request.setPatientId(inpatientDepositDetailEntity.getCardNo());
            request.setBusTye("2");
            request.setBusSubTye("3");
            request.setNotifyUrl("");


            // A null patient name stops the payment before the payment service is called.
            if (Objects.isNull(inpatientDepositDetailEntity.getPatientName())) {
                return BaseResponse.error("患者姓名为空，无法进行支付");
            }
            request.setPatientName(inpatientDepositDetailEntity.getPatientName());
            request.setDesc("智慧就医住院充值");

            // A hospitalCode of "pj" selects argument "1", any other value "2"; a null
            // hospitalCode throws and is caught below as a generic failure.
            sdyTradeServer = SdyPayUtils.createSdyTradeServer(request, depositPayReqVO.getHospitalCode().equals("pj") ? "1" : "2");
            // The raw response is parsed only to read tsPayId for the delayed message; the raw
            // string is what gets cached and returned.
            PayOrderDTO data = JSON.parseObject(sdyTradeServer, PayOrderDTO.class);
            log.info("首次拉起回调信息存redis：" + sdyTradeServer);
            String payOrderKey = "InHospDepositPayDate" + orderNo;
            // The value is stored first and then given a 1800-second (30-minute) expiry by a
            // separate command.
            String set = jedisCluster.set(payOrderKey, sdyTradeServer);
            jedisCluster.expire(payOrderKey, 1800);
            log.info("redis中存一次回调信息是否成功：" + JSON.toJSONString(set));

            //发送延迟消息
            PayOrder payOrder = new PayOrder();
            //支付笔数一次
            payOrder.setNumber(1);
            // Number 1 marks the first delayed check; the delay is taken from
            // NumberTimeEnum.getDisplay for that number.
            payOrder.setType(2);
            payOrder.setOrderNo(inpatientDepositDetailEntity.getOrderSeq());
            payOrder.setTotalAmount(inpatientDepositDetailEntity.getMoney());
            payOrder.setPayChannel(depositPayReqVO.getPayChannel());
            payOrder.setDealTradeNo(data.getTsPayId());
            payOrder.setPayTime(new Date());
            // The delayed message carries the order number, amount, channel and trade id as JSON.
            RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(payOrder), NumberTimeEnum.getDisplay(Integer.valueOf(payOrder.getNumber())).longValue());
            log.info("住院预交金.payCreateOrder->发起支付返回参数baseResponse: " + baseResponse);

        } catch (Exception e) {
            log.error("住院预交金发起失败,失败信息为：" + e.getMessage());
            return BaseResponse.error("住院预交金发起失败");
        }
        // On success the raw payment service response string is returned as the data.
        return BaseResponse.success(sdyTradeServer);
    }

    /**
     * Queries card details by card id with the channel code fixed to "app".
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId) {
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
        CardDetailsInfoRespVO cardDetail = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return cardDetail;
    }


}
