/*
 * Handles the inpatient side of the system: it reads admission records, deposit top-up history and
 * fee lists from the HIS, creates deposit orders, starts their payment and posts paid deposits
 * back to the HIS. An order starts in inHospDepositCreateOrder, which confirms the admission
 * through getInpAdmission and then inserts a deposit detail row and a pay-order row linked by the
 * detail row's id. InHospDepositPay reloads that row by orderSeq and hands it to payCreateOrder,
 * which signs the request, calls the pay service and caches the reply in Redis under orderSeq plus
 * "_pay". When the payment notification arrives, paySuccessToInHospDeposit moves the order to
 * WAIT_CONFIRM, sends the deposit to the HIS, and only then marks it PAID with the HIS receipt id.
 * Each HIS request gets a new snowflake id as its transaction id.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.InHospitalClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.model.hospitalization.DepositReq;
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
import com.tormeria.his.model.hospitalization.respmsg.DepositRespmsg;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.mapper.DepositSetEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.DepositSetEntity;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.pojo.dto.InHospDepostPayCallDTO;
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
import com.tormeria.wisdommedical.service.CacheService;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.params.SetParams;

/**
 * @Description 住院实现类
 */
@Service
public class InHospitalServiceImpl implements InHospitalService {

    private static final Logger log = LoggerFactory.getLogger(InHospitalServiceImpl.class);
    /**
     * Used only by getInHospFeeDetail; the admission and deposit-record queries go through
     * inHospitalClient further down.
     */
    @Autowired
    private InHospitalClient inHospitalApi;

    /**
     * Supplies the transaction id for every HIS request and the orderSeq of each new deposit
     * order.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * Holds the cached pay-service reply for each order, under the key orderSeq + "_pay", for 1800
     * seconds.
     */
    @Autowired
    JedisCluster jedisCluster;

    /**
     * Source of the preset deposit amounts returned by getMoneyList, looked up by hospital code.
     */
    @Autowired
    private DepositSetEntityMapper depositSetEntityMapper;

    @Autowired
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;

    @Autowired
    private InpatientPayorderEntityMapper inpatientPayorderEntityMapper;

    /**
     * Supplies the organ code used by the deposit-record and deposit-post requests, the merchant
     * code and the pay notify URL.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;


    @Autowired
    private PayUtil payUtil;

    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    /**
     * Gives the merchantSeq and applyKey that payCreateOrder needs to build and sign a pay
     * request.
     */
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Autowired
    private InHospitalClient inHospitalClient;

    /**
     * Turns a request's organId into the HIS hospital area code used in every query body.
     */
    @Autowired
    private CacheService cacheService;

    /**
     * @Description 查询住院就诊记录列表, 病人当前住院列表
     */
    @Override
    public List<GetInpAdmissionResItems> getInpAdmissionItems(GetInpAdmissionReqVO getInpAdmissionReqVO) throws InHospitalException {
        // 组装报文
        FrontRequest<GetInpAdmissionReq> frontRequest = buildGetInpAdmissionReq( getInpAdmissionReqVO);
        //发送报文
        List<GetInpAdmissionResItems>  getInpAdmissionResItemsList  = getInpAdmission(frontRequest);
        // getInpAdmission returns null for every HIS failure, including an empty result. This
        // check turns that null into an empty list, so this method never returns null.
        if(CollectionUtils.isEmpty(getInpAdmissionResItemsList)){
            return new ArrayList<>();
        }
        return getInpAdmissionResItemsList;
    }

    /**
     * @Description 查询病人住院预缴金缴费明细记录
     */
    @Override
    public InHospitalRechargeDetailResVO getRechargeDetail(InHospitalRechargeDetailReqVO inHospitalRechargeDetailReqVO) throws InHospitalException {
        // The helper getRechargeDetail returns an empty list both on HIS failure and when no
        // records exist. This method turns both cases into the same InHospitalException, so
        // callers cannot tell them apart.
        InHospitalRechargeDetailResVO inHospitalRechargeDetailResVO = new InHospitalRechargeDetailResVO();
        //住院预交金明细总记录
        BigDecimal detailTotalMoney = BigDecimal.ZERO;
        // 组装报文
        FrontRequest<GetIPDepositRecordsReq> frontRequest = buildGetRechargeDetailReq(inHospitalRechargeDetailReqVO);
        // 发送报文
        List<GetIPDepositRecordsItems>  rechargeDetailList = getRechargeDetail(frontRequest);
        if (CollectionUtils.isEmpty(rechargeDetailList)){
            throw new InHospitalException("未查询到预交金充值明细记录"); // 为空 没有充值数据
        }
        //遍历获取总金额
        for(GetIPDepositRecordsItems items :  rechargeDetailList){
            // Costs that are null are skipped, not counted as zero. For example, costs 100 and 50
            // plus one null give a total of 150.
            if(null != items.getPrePayCost()){
                detailTotalMoney = detailTotalMoney.add(new BigDecimal(items.getPrePayCost()));
            }

        }
        //按缴费时间倒序返回
        List<GetIPDepositRecordsItems> collect = rechargeDetailList.stream().sorted(Comparator.comparing(GetIPDepositRecordsItems::getPrePayDateTime).reversed())
                .collect(Collectors.toList());
        //封装返回数据
        inHospitalRechargeDetailResVO.setDetailTotalMoney(String.valueOf(detailTotalMoney));
        // The list is sorted in descending order of prePayDateTime. The total above is computed
        // from the unsorted list, which gives the same sum.
        inHospitalRechargeDetailResVO.setDetailRechargeList(collect);
        return inHospitalRechargeDetailResVO;
    }

    /**
     * @Description 获取住院病人费用清单
     */
    @Override
    public GetIhHospitalOrderItemsResVo getIhHospitalOrderItems(GetIhHospitalOrderItemsReqVo getHospitalOrderItemsReqVo) throws InHospitalException {
        // 组装报文
        FrontRequest<GetOrdItemsReq> getOrdItemsReqGatewayRequest = buildGetInHospitalOrderItemDetailReq(getHospitalOrderItemsReqVo);
        // 发送报文
        GetOrdItemsRes getOrdItemsRes = getInHospFeeDetail(getOrdItemsReqGatewayRequest);
        if (null == getOrdItemsRes){
            new GetOrdItemsRes();
        }
        GetIhHospitalOrderItemsResVo getIhHospitalOrderItemsResVo = new GetIhHospitalOrderItemsResVo();
        // Copies the properties that have the same names from the HIS response into the VO, before
        // the totals and grouping below are added.
        BeanUtils.copyProperties(getOrdItemsRes,getIhHospitalOrderItemsResVo);
        List<GetOrdItemsResItems> getOrdItemsResItemsList =  getOrdItemsRes.getOrdItem();
        if(CollectionUtils.isEmpty(getOrdItemsResItemsList)){
            return getIhHospitalOrderItemsResVo;
        }
        //批量获取金额属性
        List<BigDecimal> amountList = getOrdItemsResItemsList.stream().map(getOrdItemsResItems -> {
            return new BigDecimal(getOrdItemsResItems.getAmount());
        }).collect(Collectors.toList());
        log.info("处理后住院费用清单返回值为:{}",getOrdItemsResItemsList);
        //总金额
        BigDecimal totalMoney = new BigDecimal("0");
        for(BigDecimal amount:amountList){
            totalMoney =  totalMoney.add(amount);
        }
        //按费用类型分组
        Map<String,List<GetOrdItemsResItems>>  getOrdItemsResItemsMap  = getOrdItemsResItemsList.stream()
                .collect(Collectors.groupingBy(GetOrdItemsResItems::getFeeType,Collectors.toList()));
        log.info("处理后住院费用清单返回值的医嘱集合为:{}",getOrdItemsResItemsMap);
        //医嘱集合
        List<IhHospitalOrderFreeTypeVo>   ihHospitalOrderFreeTypeVoList = new ArrayList<>();

        //封装返回参数
        getOrdItemsResItemsMap.keySet().forEach(freeType->{
            IhHospitalOrderFreeTypeVo  ihHospitalOrderFreeTypeVo = new IhHospitalOrderFreeTypeVo();
            ihHospitalOrderFreeTypeVo.setFreeType(freeType);
            ihHospitalOrderFreeTypeVo.setGetOrdItemsResItemsList(getOrdItemsResItemsMap.get(freeType));
            ihHospitalOrderFreeTypeVoList.add(ihHospitalOrderFreeTypeVo);
        });
        //金额
        getIhHospitalOrderItemsResVo.setTotalMoney(totalMoney);
        //医嘱集合
        getIhHospitalOrderItemsResVo.setIhHospitalOrderFreeTypeVoList(ihHospitalOrderFreeTypeVoList);
        return getIhHospitalOrderItemsResVo;
    }

    /**
     * Creates an unpaid deposit order. It validates the amount, confirms the admission with the
     * HIS, then writes the deposit detail row and a pay-order row linked to it. The returned
     * orderSeq is the key that InHospDepositPay and the payment notification use later.
     */
    @Override
    public InHospDepositCreateOrderResVO inHospDepositCreateOrder(InHospDepositCreateOrderReqVO inHospDepositCreateOrderReqVO) throws InHospitalException {
        log.info("创建住院预交金订单入参->{}", JSON.toJSONString(inHospDepositCreateOrderReqVO, SerializerFeature.WriteMapNullValue));//记录日志
        // Rejects blank, non-numeric, zero and negative amounts before any HIS call or insert. For
        // example, "0.01" passes, while "0", "-5" and "abc" are refused.
        if (!isPositiveAmount(inHospDepositCreateOrderReqVO.getRechargeMoney())) {
            throw new InHospitalException("预交金金额不正确,创建订单失败");
        }

        GetInpAdmissionReqVO getInpAdmissionReqVO = new GetInpAdmissionReqVO();
        getInpAdmissionReqVO.setOrganCode(inHospDepositCreateOrderReqVO.getOrganId());
        getInpAdmissionReqVO.setChannelCode(inHospDepositCreateOrderReqVO.getChannelCode());
        getInpAdmissionReqVO.setHospitalCode(inHospDepositCreateOrderReqVO.getHospitalCode());
        // The admission query is keyed here by the admission number from the request, which goes
        // into the cardNo field.
        getInpAdmissionReqVO.setCardNo(inHospDepositCreateOrderReqVO.getInHospNo());
        getInpAdmissionReqVO.setOrganId(inHospDepositCreateOrderReqVO.getOrganId());//这里就是院区
        FrontRequest<GetInpAdmissionReq> frontRequest = buildGetInpAdmissionReq(getInpAdmissionReqVO);
        List<GetInpAdmissionResItems>  getInpAdmissionResItemsList  = getInpAdmission(frontRequest);
        if(CollectionUtils.isEmpty(getInpAdmissionResItemsList)){
            throw new InHospitalException("通过住院号未获取到住院信息,创建订单失败");
        }
        // The HIS may return several admissions. Only the first whose inHospNo equals the
        // requested one is used; if none match, the call fails the same way as an empty result.
        GetInpAdmissionResItems admissionItem = getInpAdmissionResItemsList.stream()
                .filter(item -> StringUtils.equals(item.getInHospNo(), inHospDepositCreateOrderReqVO.getInHospNo()))
                .findFirst().orElse(null);
        if(null == admissionItem){
            throw new InHospitalException("通过住院号未获取到住院信息,创建订单失败");
        }
        InpatientDepositDetailEntity inpatientDepositDetailEntity = buildInpatientDepositDetailEntity(admissionItem,inHospDepositCreateOrderReqVO);

        //插入一笔新的预交金订单
        try{
            // The detail row must be inserted first, because the pay-order row below stores this
            // row's id.
            inpatientDepositDetailEntityMapper.insertSelective(inpatientDepositDetailEntity);
        }catch (Exception e){
            log.error("业务订单写入数据库异常，创建订单失败 "+e.getMessage());
            throw new InHospitalException("业务订单写入数据库异常，创建订单失败");
        }
        // Reads the detail entity's id after the insert above, so that id becomes the pay order's
        // inpatientDepositId.
        InpatientPayorderEntity inpatientPayorderEntity = buildInpatientPayorderEntity(inHospDepositCreateOrderReqVO,inpatientDepositDetailEntity.getId());
        try{
            inpatientPayorderEntityMapper.insertSelective(inpatientPayorderEntity);
        }catch (Exception e){
            log.error("业务订单写入数据库异常，创建订单失败 "+e.getMessage());
            throw new InHospitalException("pay订单写入数据库异常，创建订单失败");
        }


        // The response is built from the saved entity. The client later sends the snowflake
        // orderSeq back to InHospDepositPay.
        InHospDepositCreateOrderResVO inHospDepositCreateOrderResVO = new InHospDepositCreateOrderResVO();
        inHospDepositCreateOrderResVO.setInHospNo(inpatientDepositDetailEntity.getAdmissionNo());//住院号
        inHospDepositCreateOrderResVO.setCreateTime(DateUtils.dateToFullString(inpatientDepositDetailEntity.getCreateTime()));
        inHospDepositCreateOrderResVO.setOrderSeq(inpatientDepositDetailEntity.getOrderSeq());
        inHospDepositCreateOrderResVO.setPatientName(inpatientDepositDetailEntity.getPatientName());
        inHospDepositCreateOrderResVO.setRechargeMoney(String.valueOf(inpatientDepositDetailEntity.getMoney()));

        return  inHospDepositCreateOrderResVO;
    }

    /**
     * Starts payment for an order made by inHospDepositCreateOrder. The amount is read from the
     * stored row, not from the client, and outTradeNo is set to the orderSeq. The pay notification
     * then carries that value back as outTradeNo, and the Redis cache key is built from it. The
     * orderSeq field of the pay request holds the row's database id instead.
     */
    @Override
    public BaseResponse<String> InHospDepositPay(InHospDepositPayReqVO inHospDepositPayReqVO) {
        InpatientDepositDetailEntity inpatientDepositDetailEntity=inpatientDepositDetailEntityMapper.selectByOrderSeq(inHospDepositPayReqVO.getOrderSeq());
        DepositPayReqVO depositPayReqVO = new DepositPayReqVO();
        depositPayReqVO.setActuallyAmount(inpatientDepositDetailEntity.getMoney());
        depositPayReqVO.setMchCode("ZHJYZY");
        depositPayReqVO.setOutTradeNo(inHospDepositPayReqVO.getOrderSeq());
        depositPayReqVO.setPayChannel(inHospDepositPayReqVO.getPayChannel());
        depositPayReqVO.setPayType(inHospDepositPayReqVO.getPayType());
        depositPayReqVO.setProductInfo("住院预交金");
        depositPayReqVO.setServiceCode(ServiceCodeEnum.DEPOSITPAY.getValue());
        // Total and actually-paid amounts are both the stored deposit money.
        depositPayReqVO.setTotalAmount(inpatientDepositDetailEntity.getMoney());
        depositPayReqVO.setUserSign(inHospDepositPayReqVO.getOpenId());
        depositPayReqVO.setNonceStr(SignUtil.getNonceStr());
        depositPayReqVO.setPayNotifyUrl(propertiesConstant.getInHospitalPayNotifyUrl());
        depositPayReqVO.setCardNo(inpatientDepositDetailEntity.getCardNo());
        depositPayReqVO.setOpenId(inHospDepositPayReqVO.getOpenId());
        depositPayReqVO.setPatientName(inpatientDepositDetailEntity.getPatientName());
        depositPayReqVO.setOrderSeq(inpatientDepositDetailEntity.getId().toString());
        return payCreateOrder(depositPayReqVO,inpatientDepositDetailEntity);
    }

    /**
     * Builds the HIS deposit request from the stored order and the payment notification, and sends
     * it through the gateway. Any HIS failure comes back as an InHospitalException thrown by
     * getDepositRes.
     */
    @Override
    public DepositRes InHospDeposit(InpatientDepositDetailEntity inpatientDepositDetailEntity, ResponseNotifyRestVo responseNotifyRestVo) throws InHospitalException {
        GatewayRequest<DepositReq> gatewayRequest = buildDepositReqGetWay(inpatientDepositDetailEntity,responseNotifyRestVo);
        return getDepositRes(gatewayRequest);
    }

    /**
     * 订单先置为已支付待his确认，his充值成功后记录收据号并置为已支付；his失败时抛出异常，订单停在待确认
     */
    @Override
    public void paySuccessToInHospDeposit(ResponseNotifyRestVo responseNotifyRestVo) throws InHospitalException {
        // The notification's outTradeNo is the orderSeq that InHospDepositPay set as the pay
        // request's outTradeNo.
        InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(responseNotifyRestVo.getOutTradeNo());
        // Returns early only when the order is already PAID. An order left at WAIT_CONFIRM by an
        // earlier HIS failure goes through again and retries the HIS deposit.
        if (Byte.valueOf(BusinessOrderStatusEnum.PAID.getValue().byteValue()).equals(inpatientDepositDetailEntity.getStatus())) {
            log.info("住院预交金订单已支付且his已确认，忽略重复通知 orderSeq:{}", inpatientDepositDetailEntity.getOrderSeq());
            return;
        }
        // One DTO carries the payment data into the WAIT_CONFIRM updates here and, after its
        // status, time and remark are changed, into the final PAID update.
        InHospDepostPayCallDTO inHospDepostPayCallDTO = new InHospDepostPayCallDTO();
        inHospDepostPayCallDTO.setPayTime(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        inHospDepostPayCallDTO.setRemark("支付成功，待his确认");
        inHospDepostPayCallDTO.setOrderSeq(inpatientDepositDetailEntity.getOrderSeq());
        inHospDepostPayCallDTO.setUpdateTime(new Date());
        inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue().byteValue());
        inHospDepostPayCallDTO.setInpatientIepositId(String.valueOf(inpatientDepositDetailEntity.getId()));
        inHospDepostPayCallDTO.setMerchantId(responseNotifyRestVo.getMchId());
        inHospDepostPayCallDTO.setPaymentSeq(responseNotifyRestVo.getPayChannel());
        inHospDepostPayCallDTO.setPayBillNo(responseNotifyRestVo.getTradeNo());
        inHospDepostPayCallDTO.setDealSeq(responseNotifyRestVo.getDealTradeNo());
        // Both rows record the payment as WAIT_CONFIRM before the HIS is called. If the HIS call
        // throws, the payment details are still kept and the order stays unconfirmed.
        inpatientDepositDetailEntityMapper.updateByOrderSeq(inHospDepostPayCallDTO);
        inpatientPayorderEntityMapper.updateByInpatientDepositId(inHospDepostPayCallDTO);
        // Passes the entity as it was read before the updates; the fields the HIS request uses
        // (orderSeq, money, admission number, channel) are not changed by them.
        DepositRes depositRes = InHospDeposit(inpatientDepositDetailEntity, responseNotifyRestVo);
        inHospDepostPayCallDTO.setReceiptId(depositRes.getReceiptId());
        inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.PAID.getValue().byteValue());
        inHospDepostPayCallDTO.setUpdateTime(new Date());
        inHospDepostPayCallDTO.setRemark("已支付，his成功确认");
        // Only the deposit detail row is moved to PAID and given the receipt id; this method does
        // not update the pay-order row again after the WAIT_CONFIRM update.
        inpatientDepositDetailEntityMapper.updateByOrderSeqToHisPaid(inHospDepostPayCallDTO);
    }

    /**
     * Returns the moneys value of each deposit setting for the hospital code, in mapper order, or
     * an empty list when the mapper returns null or nothing.
     */
    @Override
    public List<String> getMoneyList(String hospitalCode) {
        List<DepositSetEntity> depositSetEntityList = null;
        depositSetEntityList = depositSetEntityMapper.selectByOrganCode(hospitalCode);
        if(null != depositSetEntityList && depositSetEntityList.size() >=1){
            List<String> moneysList = depositSetEntityList.stream().map(depositSetEntity -> {
                return depositSetEntity.getMoneys();
            }).collect(Collectors.toList());
            return  moneysList;
        }
        return new ArrayList<>();
    }

    /**
     * Rebuilds the same response that inHospDepositCreateOrder returns, from the stored row, with
     * orderSeq echoed from the argument.
     */
    @Override
    public InHospDepositCreateOrderResVO getInHospDepositCreateOrderRes(String orderSeq) {
        InpatientDepositDetailEntity inpatientDepositDetailEntity=inpatientDepositDetailEntityMapper.selectByOrderSeq(orderSeq);
        InHospDepositCreateOrderResVO depositCreateOrderResVO=new InHospDepositCreateOrderResVO();
        depositCreateOrderResVO.setRechargeMoney(String.valueOf(inpatientDepositDetailEntity.getMoney()));
        depositCreateOrderResVO.setPatientName(inpatientDepositDetailEntity.getPatientName());
        depositCreateOrderResVO.setOrderSeq(orderSeq);
        depositCreateOrderResVO.setCreateTime(DateUtils.dateToFullString(inpatientDepositDetailEntity.getCreateTime()));
        depositCreateOrderResVO.setInHospNo(inpatientDepositDetailEntity.getAdmissionNo());
        return depositCreateOrderResVO;
    }

    /**
     * @Description 组装查询住院就诊记录列表的请求报文
     */
    private FrontRequest<GetInpAdmissionReq> buildGetInpAdmissionReq(GetInpAdmissionReqVO getInpAdmissionReqVO) {
        // The organId sets both the area-code lookup and the request's organ code, and the
        // transaction id is new for each call.
        FrontRequest<GetInpAdmissionReq> frontRequest = new FrontRequest();
        GetInpAdmissionReq getInpAdmissionReq = new GetInpAdmissionReq();
        // 就诊卡卡号 或者住院号
        getInpAdmissionReq.setCardNo(getInpAdmissionReqVO.getCardNo());
        String hospAreaCode = cacheService.getHospAreaCode(getInpAdmissionReqVO.getOrganId());
        getInpAdmissionReq.setHospAreaCode(hospAreaCode);
        frontRequest.setBody(getInpAdmissionReq);
        frontRequest.setChannelName(ChannelEnum.getDisplay(getInpAdmissionReqVO.getChannelCode()));
        frontRequest.setChannel(getInpAdmissionReqVO.getChannelCode());
        frontRequest.setOrganCode(getInpAdmissionReqVO.getOrganId());
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return frontRequest;
    }

    /**
     * @Description 组装查询病人住院预缴金缴费明细记录请求报文
     */
    private FrontRequest<GetIPDepositRecordsReq> buildGetRechargeDetailReq(InHospitalRechargeDetailReqVO inHospitalRechargeDetailReqVO) {
        FrontRequest<GetIPDepositRecordsReq> frontRequest = new FrontRequest();
        GetIPDepositRecordsReq getIPDepositRecordsReq = new GetIPDepositRecordsReq();
        String hospAreaCode = cacheService.getHospAreaCode(inHospitalRechargeDetailReqVO.getOrganId());
        getIPDepositRecordsReq.setHospAreaCode(hospAreaCode);
        getIPDepositRecordsReq.setInHospNo(inHospitalRechargeDetailReqVO.getInHospNo());
        getIPDepositRecordsReq.setStartDate(inHospitalRechargeDetailReqVO.getStartDate());
        getIPDepositRecordsReq.setEndDate(inHospitalRechargeDetailReqVO.getEndDate());
        getIPDepositRecordsReq.setAdmId(inHospitalRechargeDetailReqVO.getAdmId());
        frontRequest.setBody(getIPDepositRecordsReq);
        frontRequest.setChannelName(ChannelEnum.getDisplay(inHospitalRechargeDetailReqVO.getChannelCode()));
        frontRequest.setChannel(inHospitalRechargeDetailReqVO.getChannelCode());
        // The organ code comes from configuration here, while the admission and fee-list builders
        // use the request's organId.
        frontRequest.setOrganCode(propertiesConstant.getOrganCode());
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return frontRequest;
    }

    /**
     * @Description 组装获取住院病人费用清单请求报文
     */
    private FrontRequest<GetOrdItemsReq> buildGetInHospitalOrderItemDetailReq(GetIhHospitalOrderItemsReqVo getHospitalOrderItemsReqVo){

        // The date range is whole days. With no fee date, it runs from the same day one month
        // earlier at 00:00:00 to today at 23:59:59. With a fee date D, it runs from "D 00:00:00"
        // to "D 23:59:59", so D must already be in yyyy-MM-dd form.
        FrontRequest<GetOrdItemsReq> gatewayRequest = new FrontRequest();
        GetOrdItemsReq getOrdItemsReq = new GetOrdItemsReq();
        getOrdItemsReq.setInHospNo(getHospitalOrderItemsReqVo.getInHospNo());
        //院区
        String hospAreaCode = cacheService.getHospAreaCode(getHospitalOrderItemsReqVo.getOrganId());
        getOrdItemsReq.setHospAreaCode(hospAreaCode);
        //未传费用日期时查询近一个月，否则查询当天
        if(StringUtils.isBlank(getHospitalOrderItemsReqVo.getFreeDate())){
            //一个月前的当天
            getOrdItemsReq.setStartDate(DateUtil.format(DateUtil.lastMonth(),"yyyy-MM-dd")+" 00:00:00");
            //今天结束
            getOrdItemsReq.setEndDate(DateUtil.today()+" 23:59:59");
        }else {
            getOrdItemsReq.setStartDate(getHospitalOrderItemsReqVo.getFreeDate()+" 00:00:00");
            getOrdItemsReq.setEndDate(getHospitalOrderItemsReqVo.getFreeDate()+" 23:59:59");
        }
        gatewayRequest.setBody(getOrdItemsReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(getHospitalOrderItemsReqVo.getChannelCode()));
        gatewayRequest.setChannel(getHospitalOrderItemsReqVo.getChannelCode());
        gatewayRequest.setOrganCode(getHospitalOrderItemsReqVo.getOrganId());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    public static void main(String[] args) {
        System.out.println(DateUtil.format(DateUtil.lastMonth(),"yyyy-MM-dd")+" 00:00:00");
    }


    /**
     * @Description 组装住院预缴金充值的请求报文
     */
    private GatewayRequest<DepositReq> buildDepositReqGetWay(InpatientDepositDetailEntity inpatientDepositDetailEntity,ResponseNotifyRestVo responseNotifyRestVo) {
        // Combines the stored order and the pay notification. flowNo is the orderSeq, which ties
        // the HIS deposit to this order. The amount comes from the stored money, while
        // respmsg.payment is the notification's total. The notification's tradeNo fills both posId
        // and orderid.
        GatewayRequest<DepositReq> gatewayRequest = new GatewayRequest();
        DepositReq depositReq = new DepositReq();
        depositReq.setInHospNo(inpatientDepositDetailEntity.getPatientId());
        depositReq.setAdmID(inpatientDepositDetailEntity.getAdmissionNo());
        depositReq.setPayChannel("HLWYYWXZF");
        depositReq.setFlowNo(inpatientDepositDetailEntity.getOrderSeq());
        depositReq.setAmount(String.valueOf(inpatientDepositDetailEntity.getMoney()));
        DepositRespmsg depositRespmsg = new DepositRespmsg();
        depositRespmsg.setPosId(responseNotifyRestVo.getTradeNo());
        depositRespmsg.setAmount(String.valueOf(inpatientDepositDetailEntity.getMoney()));
        depositRespmsg.setOrderid(responseNotifyRestVo.getTradeNo());
        depositRespmsg.setPayment(String.valueOf(responseNotifyRestVo.getTotalAmount()));
        depositRespmsg.setAccDate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(),"yyyy-MM-dd HH:mm:ss"));
        depositReq.setRespmsg(depositRespmsg);
        gatewayRequest.setBody(depositReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(inpatientDepositDetailEntity.getChannel()));
        gatewayRequest.setChannel(inpatientDepositDetailEntity.getChannel());
        // The organ code comes from configuration; getDepositRes reads it back out of this request
        // to route the gateway call.
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("InHospDeposit");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return  gatewayRequest;
    }

    /**
     * @Description 发起查询住院就诊记录列表请求
     */
    private List<GetInpAdmissionResItems> getInpAdmission(FrontRequest<GetInpAdmissionReq> frontRequest) throws InHospitalException {
        // Treats "1" as the only success code. A missing response, a non-success code, a missing
        // body or an empty item list are each logged and returned as null, not thrown, so callers
        // decide what an empty lookup means.
        log.info("获取住院就诊记录：,请求his参数 frontRequest:{}",frontRequest);
        FrontResponse<GetInpAdmissionRes>  frontResponse = inHospitalClient.getInpAdmission(frontRequest);
        if (null == frontResponse){
            log.error("获取住院就诊记录列表 getInpAdmission -> his请求无响应");
            return null;
        }
        if (!"1".equals(frontResponse.getCode())){
            log.error("获取住院就诊记录列表 getInpAdmission -> his查询失败 err_code:{},mag:{}",frontResponse.getErrCode(),frontResponse.getMessage());
            return null;
        }
        GetInpAdmissionRes getInpAdmissionRes = frontResponse.getBody();
        if (null == getInpAdmissionRes){
            log.error("获取住院就诊记录列表 getInpAdmission -> his响应实体异常");
            return null;
        }
        if (CollectionUtils.isEmpty(getInpAdmissionRes.getItems())){
            log.error("获取住院就诊记录列表 getInpAdmission -> his无住院记录信息信息");
            return null;
        }
        return getInpAdmissionRes.getItems();
    }

    /**
     * @Description 发起查询病人住院预缴金缴费明细记录请求
     */
    private List<GetIPDepositRecordsItems> getRechargeDetail(FrontRequest<GetIPDepositRecordsReq> frontRequest) {
        // Runs the same checks as getInpAdmission but returns an empty list on each failure, never
        // null.
        List<GetIPDepositRecordsItems>  rechargeDetailList = null;
        log.info("获取住院预交金明细：,请求his参数 gatewayRequest:{}",frontRequest);
        FrontResponse<GetIPDepositRecordsRes> frontResponse = inHospitalClient.getIPDepositRecords(frontRequest);
        if (null == frontResponse){
            log.error("获取住院预交金明细 getInpAdmission -> his请求无响应");
            return new ArrayList<>();
        }
        if (!"1".equals(frontResponse.getCode())){
            log.error("获取住院预交金明细 getInpAdmission -> his查询失败 err_code:{},mag:{}",frontResponse.getErrCode(),frontResponse.getMessage());
            return new ArrayList<>();
        }
        GetIPDepositRecordsRes getIPDepositRecordsRes = frontResponse.getBody();
        if (null == getIPDepositRecordsRes){
            log.error("获取住院预交金明细 getInpAdmission -> his响应实体异常");
            return new ArrayList<>();
        }
        rechargeDetailList = getIPDepositRecordsRes.getItems();
        if (null == rechargeDetailList ||rechargeDetailList.isEmpty()){
            log.error("获取住院预交金明细 getInpAdmission -> his无预交金明细列表");
            return new ArrayList<>();
        }
            log.info("获取住院预交金明细：,返回his预交金明细列表 Items:{}",getIPDepositRecordsRes.getItems());
        return rechargeDetailList;
    }
    /**
     * @Description 发起查询获取住院病人费用清单请求
     */
    private GetOrdItemsRes getInHospFeeDetail(FrontRequest<GetOrdItemsReq> gatewayRequest) throws InHospitalException {
        // Unlike the other two queries, this one throws on each failure. When the code is not "1"
        // or the body is missing, the HIS message becomes the exception text; an empty item list
        // is also an error here.
        log.info("获取住院费用清单：,请求his参数 gatewayRequest:{}",gatewayRequest);
        FrontResponse<GetOrdItemsRes> gatewayResponse = inHospitalApi.getOrdItems(gatewayRequest);
        log.info("获取住院费用清单：,请求his出参 gatewayResponse:{}", JSON.toJSONString(gatewayResponse,SerializerFeature.WriteMapNullValue));
        if (null == gatewayResponse){
            log.error("获取住院费用清单 getInHospFeeDetail -> his请求无响应");
            throw new InHospitalException("获取住院费用清单his请求无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())){
            log.error("获取住院费用清单 getInHospFeeDetail -> his查询失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMessage());
            throw new InHospitalException(gatewayResponse.getMessage());
        }
        GetOrdItemsRes getOrdItemsRes = gatewayResponse.getBody();
        if (null == getOrdItemsRes){
            log.error("获取住院费用清单 getInHospFeeDetail -> his响应实体异常");
            throw new InHospitalException(gatewayResponse.getMessage());
        }
        if (null == getOrdItemsRes.getOrdItem() || getOrdItemsRes.getOrdItem().isEmpty()){
            log.error("获取住院费用清单 getInHospFeeDetail -> his无费用清单明细列表");
            throw new InHospitalException("无费用清单明细列表");
        }
        log.info("获取住院费用清单：,返回his住院费用清单 OrdItems:{}",getOrdItemsRes);
        return getOrdItemsRes;
    }


    /**
     * @Description 发起住院预交金充值交易请求
     */
    private DepositRes getDepositRes(GatewayRequest<DepositReq> gatewayRequest) throws InHospitalException {
        // Posts through GateWayCommonUtil with a new snowflake id, the request's organ code and
        // the deposit-pay route, and reads the reply as DepositRes. Success needs code "1" and a
        // non-null data object. Any other outcome throws, and paySuccessToInHospDeposit relies on
        // that to leave the order at WAIT_CONFIRM.
        log.info("住院预交金充值：,请求his参数 gatewayRequest:{}",gatewayRequest);
        GatewayResponse<DepositRes> gatewayResponse = new GateWayCommonUtil<DepositRes>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()),gatewayRequest.getOrganCode(), RouteEnum.INP_ATIENTDOPRE_PAY.getValue(),gatewayRequest,DepositRes.class);
        if (null == gatewayResponse){
            log.error("住院预交金充值 getInHospFeeDetail -> his请求无响应");
            throw new InHospitalException("住院预交金充值his请求无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())){
            log.error("住院预交金充值 getInHospFeeDetail -> his查询失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMsg());
            throw new InHospitalException(gatewayResponse.getMsg());
        }
        DepositRes depositRes = gatewayResponse.getData();
        if (null == depositRes){
            log.error("住院预交金充值 getInHospFeeDetail -> his响应实体异常");
            throw new InHospitalException(gatewayResponse.getMsg());
        }
        log.info("住院预交金充值：,返回his充值成功凭证 depositRes:{}",depositRes);
        return depositRes;
    }
    /**
     * @Description 构建预交金详情实例
     */
    private InpatientDepositDetailEntity buildInpatientDepositDetailEntity(GetInpAdmissionResItems getInpAdmissionResItems,
                                                                           InHospDepositCreateOrderReqVO inHospDepositCreateOrderReqVO) {
        // Mixes the request (organ, admission number, patient id, amount, channel) with the HIS
        // admission item (patient name, patient id used as card id and card number, admission
        // date, fee and deposit totals). It sets status 0, the unpaid state that
        // paySuccessToInHospDeposit later moves to WAIT_CONFIRM and PAID.
        InpatientDepositDetailEntity depositDetailEntity = new InpatientDepositDetailEntity();
        depositDetailEntity.setVisitId(inHospDepositCreateOrderReqVO.getVisitId());//业务场景visitId
        depositDetailEntity.setOrganCode(inHospDepositCreateOrderReqVO.getOrganId());//院区
        depositDetailEntity.setOrganName(inHospDepositCreateOrderReqVO.getHospitalName());
        depositDetailEntity.setAdmissionNo(inHospDepositCreateOrderReqVO.getInHospNo());//住院号--查询的入参
        //住院日期---住院号对应的住院日期
        depositDetailEntity.setInpatientDate(DateUtils.stringToSimpleDateJS(getInpAdmissionResItems.getStartDate()));
        // orderSeq采用雪花算法生成
        depositDetailEntity.setOrderSeq(String.valueOf(snowflakeIdWorker.nextId()));
        //病人id
        depositDetailEntity.setPatientId(inHospDepositCreateOrderReqVO.getPatientId());
        //住院号
        depositDetailEntity.setPatientOrganId(inHospDepositCreateOrderReqVO.getInHospNo());
        //就诊人名称--查询的返回结果数据
        depositDetailEntity.setPatientName(getInpAdmissionResItems.getPatientName());
        //就诊卡id/卡号--取住院记录中的病人id
        depositDetailEntity.setCardId(getInpAdmissionResItems.getPatientId());
        depositDetailEntity.setUserId(inHospDepositCreateOrderReqVO.getUserId());
        depositDetailEntity.setCardNo(getInpAdmissionResItems.getPatientId());
        depositDetailEntity.setStatus(new Byte("0"));//未支付
        // Safe to parse here, because inHospDepositCreateOrder has already accepted the amount
        // through isPositiveAmount.
        depositDetailEntity.setMoney(new BigDecimal(inHospDepositCreateOrderReqVO.getRechargeMoney()));//前端请求输入的预交金金额
        depositDetailEntity.setChannel(inHospDepositCreateOrderReqVO.getChannelCode());
        depositDetailEntity.setHospitalCode(inHospDepositCreateOrderReqVO.getHospitalCode());
        depositDetailEntity.setCreateTime(new Date());
        depositDetailEntity.setUpdateTime(new Date());
        //住院病人发生金额（his返回）
        depositDetailEntity.setInHospitalProduceMoney(new BigDecimal(getInpAdmissionResItems.getTotalMoney()));
        //预交金总计--此时的预交金总额（his返回）
        depositDetailEntity.setPreMoneyTotalMoney((new BigDecimal(getInpAdmissionResItems.getDepost()!=null?getInpAdmissionResItems.getDepost():"0")));
        //预交金余额 = 预交金总计 - 住院病人发生金额
        BigDecimal preMoneyBalance = (new BigDecimal(getInpAdmissionResItems.getDepost()!=null?getInpAdmissionResItems.getDepost():"0")).subtract(new BigDecimal(getInpAdmissionResItems.getTotalMoney()));
        // Example: a HIS deposit of "3000" and total fees of "1200.50" give a balance of 1799.50.
        // With no deposit value, it is taken as "0", so the balance is -1200.50.
        depositDetailEntity.setPreMoneyBalance(preMoneyBalance);
        depositDetailEntity.setRemark("创建订单成功，未支付");
        return depositDetailEntity;
    }

    /**
     * Accepts any BigDecimal-parsable string whose value is above zero. For example, "1e2" counts
     * as 100 and passes, while "0.00" fails.
     */
    private static boolean isPositiveAmount(String amount) {
        if (StringUtils.isBlank(amount)) {
            return false;
        }
        try {
            return new BigDecimal(amount).signum() > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The id is the deposit detail row id, which is how paySuccessToInHospDeposit finds this row
     * through updateByInpatientDepositId. dealSeq stays empty and payStatus stays 0 until the
     * notification fills them in.
     */
    private InpatientPayorderEntity buildInpatientPayorderEntity(InHospDepositCreateOrderReqVO inHospDepositCreateOrderReqVO,Long id) {
        InpatientPayorderEntity inpatientPayorderEntity =new InpatientPayorderEntity();
        inpatientPayorderEntity.setInpatientDepositId(id);
        inpatientPayorderEntity.setOrderType(new Byte("1"));//预缴金类型为1
        inpatientPayorderEntity.setDealMoney(new BigDecimal(inHospDepositCreateOrderReqVO.getRechargeMoney()));
        inpatientPayorderEntity.setBizSysSeq(ServiceCodeEnum.DEPOSITPAY.getValue());
        inpatientPayorderEntity.setPayStatus(new Byte("0"));//订单未支付
        inpatientPayorderEntity.setDealSeq("");
        inpatientPayorderEntity.setMerchantSeq(propertiesConstant.getMchCode());//商户号
        inpatientPayorderEntity.setUserId(inHospDepositCreateOrderReqVO.getUserId());
        inpatientPayorderEntity.setCreateTime(new Date());
        inpatientPayorderEntity.setUpdateTime(new Date());
        inpatientPayorderEntity.setRemark("创建pay订单，等待支付");
        return inpatientPayorderEntity;
    }

    /**
     * @Description: 发起支付
     */
    private BaseResponse<String> payCreateOrder(DepositPayReqVO depositPayReqVO,InpatientDepositDetailEntity inpatientDepositDetailEntity) {
        // Checks that a merchant config exists for the order's organ. It then returns the cached
        // reply if this order already has one; otherwise it builds, signs and sends a new pay
        // request, so repeat calls within the cache window reuse the first pay order. An exception
        // anywhere returns a generic error and caches nothing, and a missing config returns before
        // caching as well.
        BaseResponse<String> baseResponse = new BaseResponse<>();
        try {
            log.info("住院预交金支付入参：" + JSON.toJSONString(depositPayReqVO));
            ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByOrganIdAndSysSeq(inpatientDepositDetailEntity.getOrganCode(),"ZHJYZY");
            if (null == serviceMerchantConfigEntity) {
                return BaseResponse.error("业务配置信息为空，支付失败");
            }
            //通过业务订单号去查redis的记录
            String payment = jedisCluster.get(depositPayReqVO.getOutTradeNo() + "_pay");
            // The cached JSON is parsed back into a BaseResponse without a generic type, so its
            // data is whatever fastjson produces from the stored value.
            if (payment != null){
                return JSON.parseObject(payment,BaseResponse.class);
            }
            PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
            payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
            payRequestVoReq.setOutTradeNo(depositPayReqVO.getOutTradeNo());//业务订单号（商户订单号）
            payRequestVoReq.setPayChannel(depositPayReqVO.getPayChannel());
            payRequestVoReq.setPayType(depositPayReqVO.getPayType());
            payRequestVoReq.setProductInfo("住院预交金缴费");
            payRequestVoReq.setServiceCode(ServiceCodeEnum.DEPOSITPAY.getValue());
            // Both amounts get depositPayReqVO's total, which InHospDepositPay sets to the stored
            // deposit money.
            payRequestVoReq.setActuallyAmount(depositPayReqVO.getTotalAmount());
            payRequestVoReq.setTotalAmount(depositPayReqVO.getTotalAmount());
            payRequestVoReq.setUserSign(depositPayReqVO.getUserSign());
            payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
            // applyCode comes from the per-organ merchant config, while mchCode comes from
            // configuration.
            payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());//业务配置中的商户号
            payRequestVoReq.setPayNotifyUrl(depositPayReqVO.getPayNotifyUrl());//在配置文件中
            // The key/value map is taken before setSign, so the signature is not part of its own
            // input. Any field set after this line would not be signed.
            Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            payRequestVoReq.setSign(sign);

            baseResponse = payUtil.payCreateOrder(payRequestVoReq);

            log.info("住院预交金支付出参："+JSON.toJSONString(baseResponse));
            log.info("住院预交金.payCreateOrder->发起支付返回参数baseResponse: "+baseResponse);
        } catch (Exception e) {
            log.error("住院预交金发起失败,失败信息为："+e.getMessage());
            return BaseResponse.error("住院预交金发起支付失败");
        }
        // Caches the pay service's reply, whatever its status, for 1800 seconds. NX keeps an
        // existing entry, so a concurrent second call cannot replace the first reply.
        jedisCluster.set(depositPayReqVO.getOutTradeNo() + "_pay",JSON.toJSONString(baseResponse),SetParams.setParams().nx().ex(1800L));
        return baseResponse;
    }

    /**
     * 根据卡号获取就诊人信息
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId) {
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }
}
