/*
 * Places and refunds medical-insurance orders for outpatient payments through an HTTP
 * middle-platform service at medicareServiceUrl. Ordering starts from the payment items cached in
 * Redis under the outpatient id. It creates the business order if none exists, checks the amounts
 * and posts a create-order request. On success it stores item details and a pending payment order;
 * on failure it revokes the insurance order using a second cached request. Refunding posts a
 * refund request unless the cash part is zero, in which case it builds a success reply locally;
 * updateOrder then parses either reply, marks the payment history and business order refunded, and
 * writes a refund bill.
 */
package com.tormeria.wisdommedical.service.yb.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdcardUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.outpatient.items.PayItemResItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ServiceBillTypeEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.common.enums.ServicePayBillStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.OrderTypeEnum;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.PaymentHistoryMapper;
import com.tormeria.wisdommedical.mapper.ServicePayBillMapper;
import com.tormeria.wisdommedical.model.OpBusinessOrderDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.PaymentHistory;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentReqVO;
import com.tormeria.wisdommedical.pojo.YB.RefundRequestContent;
import com.tormeria.wisdommedical.pojo.YB.RequestContent;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.pojo.YB.TencentCreadOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.TencentCreadOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.TencentRefundRequest;
import com.tormeria.wisdommedical.pojo.YB.TencentRefundResponse;
import com.tormeria.wisdommedical.pojo.YB.WeChatMedicareRefundRequest;
import com.tormeria.wisdommedical.pojo.dto.PayItemDatasDTO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PayItemResVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPayReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentReqVO;
import com.tormeria.wisdommedical.service.MedicalService;
import com.tormeria.wisdommedical.service.yb.WxMedicalPayService;
import com.tormeria.wisdommedical.util.SignUtil;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * @Description: 微信医保支付接口
 */
@Service
public class WxMedicalPayServiceImpl implements WxMedicalPayService {

    private static final Logger log = LoggerFactory.getLogger(WxMedicalPayServiceImpl.class);

    /**
     * Base URL of the middle-platform service. The paths "/tencent/tencentCreateOrder" and
     * "/tencent/tencentRefund" are appended to it directly, with no separator added.
     */
    @Value("${medicareServiceUrl}")
    private String medicareServiceUrl;


    /**
     * Used only on the create-order failure path, to revoke the insurance order from the cached
     * revoke request.
     */
    @Autowired
    MedicalService medicalService;

    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;

    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    /**
     * This class only reads from Redis, under two keys. The payment-item JSON sits under the bare
     * outpatient id, and the revoke request sits under redisKeyMedicalInsuranceWithdrawal followed
     * by the outpatient id.
     */
    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * Supplies the merchant code, organ code and the insurance callback URL used when building
     * records and requests.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private ServicePayBillMapper servicePayBillMapper;

    @Autowired
    private PaymentHistoryMapper paymentHistoryMapper;


    /**
     * Key prefix for the cached revoke request. It is concatenated with the outpatient id with no
     * separator, so id 123 is looked up as this prefix plus "123".
     */
    private final String redisKeyMedicalInsuranceWithdrawal = "ybcx";

    /**
     * Written as admType on every business order built in this class.
     */
    public static final byte OUTPATIENT_DEPARTMENT = 1; //门诊
    public static final byte TO_BE_PAID = 0; //待支付
    public static final byte PAID = 1; //已支付

    public static final String WECHAT = "WECHAT";//微信

    public static final String ALIPAY = "ALIPAY";//支付宝


    /**
     * 微信小程序医保下单接口
     * @param outpatientPaymentReqVO
     * @return
     */
    @Override
    public BaseResponse<TencentCreadOrderResponse> weChatPayTradeAppPay(OutpatientYbPaymentReqVO outpatientPaymentReqVO) {
        //  - 根据外部id从redis获取支付内容
        String payitemdatasdtostr = redisTemplate.opsForValue().get(
                outpatientPaymentReqVO.getOutPatientId());
        // A null or empty cache entry means there are no payment items to build from, so the call
        // ends before any database or remote work.
        if(StringUtils.isEmpty(payitemdatasdtostr)){
            return BaseResponse.error("该订单已失效，请重新操作下单！");
        }
        // Stays null unless the remote create-order call returns code "1".
        TencentCreadOrderResponse tencentCreadOrderResponse = null;
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，获取的结果为：{}", payitemdatasdtostr);

        // The cached DTO feeds the new business order here and the detail rows after a successful
        // create-order. The request supplies the amounts and patient data.
        PayItemDatasDTO payItemDatasDTO = JSON.parseObject(payitemdatasdtostr, PayItemDatasDTO.class);
        log.info("===》payItemDatasDTO：{}",payItemDatasDTO);
        // An existing business order for the same outpatient id is reused, so repeating this call
        // does not insert a second order row.
        OpBusinessOrderEntity orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        OpBusinessOrderEntity opBusinessOrderEntity = null;
        if (BeanUtil.isEmpty(orderEntity)){
            ///建立订单条
            opBusinessOrderEntity = buildOpBusinessOrderEntity(payItemDatasDTO,outpatientPaymentReqVO);
            opBusinessOrderEntityMapper.insertSelective(opBusinessOrderEntity);
            // Reloads the inserted row, so the rest of the flow works on the stored record rather
            // than on the built object.
            orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        }
        // If the row still can't be found, control falls through to the not-found error at the
        // end.
        if(Objects.nonNull(orderEntity)){


            //金额需与订单金额一致
            BigDecimal feeSumamt = new BigDecimal(outpatientPaymentReqVO.getFeeSumamt());
            // The three parts must sum exactly to the fee total, and the total must equal the
            // stored order money. compareTo ignores scale, so 10.0 and 10.00 match. For example,
            // total 100.00 with own 20.00, personal account 30.00 and fund 50.00 passes; own 25.00
            // gives parts of 105.00 and fails. A non-numeric amount string throws
            // NumberFormatException out of the method.
            BigDecimal partSum = new BigDecimal(outpatientPaymentReqVO.getOwnPayAmt())
                    .add(new BigDecimal(outpatientPaymentReqVO.getPsnAcctPay()))
                    .add(new BigDecimal(outpatientPaymentReqVO.getFundPay()));
            // A null stored money is rejected before compareTo is reached, so it cannot throw
            // here.
            if (orderEntity.getMoney() == null || feeSumamt.compareTo(orderEntity.getMoney()) != 0
                    || partSum.compareTo(feeSumamt) != 0) {
                return BaseResponse.error("订单金额不一致，请重新操作下单！");
            }
            //建立微信支付请求
            TencentCreadOrderRequest tencentCreadOrderRequest = buildTencentPayCreateOrderRequest(
                    outpatientPaymentReqVO,orderEntity);

            log.info("请求医保中台微信医保支付接口/tencent/tencentCreateOrder入参->{}",
                    JSON.toJSONString(tencentCreadOrderRequest,SerializerFeature.WriteMapNullValue));

            // Blocking Hutool POST of the JSON body. The raw reply string is logged, then parsed
            // below.
            String post = HttpUtil.post(medicareServiceUrl+"/tencent/tencentCreateOrder", JSON.toJSONString(tencentCreadOrderRequest));
            log.info("请求医保中台微信医保支付接口/tencent/tencentCreateOrder出参->{}",JSON.toJSONString(post,SerializerFeature.WriteMapNullValue));


            // The reply is read as a generic wrapper around the create-order body. Code "1" is
            // treated as success; any other code takes the revoke path.
            ResultResponse<TencentCreadOrderResponse> resultResponse = JSON.parseObject(
                    post,
                    new TypeReference<ResultResponse<TencentCreadOrderResponse>>() {
                    });


            // 下单成功
            if("1".equals(resultResponse.getCode())){
                //  - 存订单详情表
                log.info("=====>存订单详情表begin");
                // One detail row is built for every item in every cached group, before anything is
                // inserted.
                List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntityList = buildOpBusinessOrderDetailEntity(
                        payItemDatasDTO,outpatientPaymentReqVO.getHospitalName());
                // Detail rows are inserted only while no payment order exists for this outpatient
                // id. This check runs before the payment order below is written, so a repeated
                // successful order does not duplicate the details.
                if (CollectionUtils.isEmpty(opRechargePaymentOrderEntityMapper.selectListByOutPatientId(outpatientPaymentReqVO.getOutPatientId()))) {
                    for (OpBusinessOrderDetailEntity opBusinessOrderDetailEntity : opBusinessOrderDetailEntityList) {
                        opBusinessOrderDetailEntityMapper.insertSelective(opBusinessOrderDetailEntity);
                    }
                }
                log.info("======>存订单详情表end");
                // - 从配置获取商家码，存recharge
                //  - 存充值、支付订单条
                log.info("=====>recharge新增begin");
                // Always built fresh. It then either becomes a new row or overwrites the existing
                // one.
                OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = buildOpRechargePaymentOrderEntity(
                        outpatientPaymentReqVO, orderEntity);
                List<OpRechargePaymentOrderEntity> opRechargePaymentOrderEntities = opRechargePaymentOrderEntityMapper.selectListByOutPatientId(opRechargePaymentOrderEntity.getOutPatientId());
                // Inserts when none exists. Otherwise only the first matching payment order is
                // updated.
                if (CollectionUtils.isEmpty(opRechargePaymentOrderEntities)) {
                    opRechargePaymentOrderEntityMapper.insertSelective(opRechargePaymentOrderEntity);
                } else {
                    log.info("=====>recharge已存在，做修改");
                    // Copying the existing id makes the primary-key update overwrite that row with
                    // the freshly built non-null fields, resetting it to pending.
                    opRechargePaymentOrderEntity.setId(opRechargePaymentOrderEntities.get(0).getId());
                    opRechargePaymentOrderEntityMapper.updateByPrimaryKeySelective(opRechargePaymentOrderEntity);
                }
                log.info("=====>recharge新增end");
                // The service's create-order body is returned to the caller unchanged.
                tencentCreadOrderResponse = resultResponse.getBody();

                log.info("最终的返回信息为->{}",JSON.toJSONString(BaseResponse.success(tencentCreadOrderResponse)));
                return BaseResponse.success(tencentCreadOrderResponse);
            }

            //下单失败时撤销医保订单
            String revokeRequestStr = redisTemplate.opsForValue().get(redisKeyMedicalInsuranceWithdrawal+outpatientPaymentReqVO.getOutPatientId());
            // Without the cached revoke request the insurance order can't be revoked, and the
            // error message says so.
            if (null == revokeRequestStr) {
                return BaseResponse.error("支付平台返回失败！撤销订单失败");
            } else {
                // The revoke result text from medicalService is appended to the error returned to
                // the caller.
                CreatePayMedicalOrderRequest createPayMedicalOrderRequest = JSON.parseObject(revokeRequestStr, CreatePayMedicalOrderRequest.class);
                //下单接口返回码为失败的时候调用该接口
                String revokeResult = medicalService.medicalRevokeorder(createPayMedicalOrderRequest);
                return BaseResponse.error("支付平台返回失败！"+revokeResult);
            }
        }


        // Reached only when the order row is still missing after the insert and reload.
        return BaseResponse.error("暂未查询到订单 请返回重试");
    }

    /**
     * Builds a pending payment-type order (payStatus 0) for the outpatient id. Its deal money
     * comes from the stored business order rather than the request amounts, the merchant code
     * comes from configuration, and the pay channel is stored as the payment sequence. paymentTime
     * is set to the build time.
     */
    private OpRechargePaymentOrderEntity buildOpRechargePaymentOrderEntity(
            OutpatientYbPaymentReqVO outpatientPaymentReqVO,
            OpBusinessOrderEntity opBusinessOrderEntity) {

        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = new OpRechargePaymentOrderEntity();
        Date date = new Date();
        opRechargePaymentOrderEntity.setCreateTime(date);
        opRechargePaymentOrderEntity.setUpdateTime(date);
        opRechargePaymentOrderEntity.setRemark("待支付");
        opRechargePaymentOrderEntity.setOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        opRechargePaymentOrderEntity.setOrderType(OrderTypeEnum.PAYMENT_ORDER.getValue().byteValue());
        opRechargePaymentOrderEntity.setDealMoney(opBusinessOrderEntity.getMoney());
        opRechargePaymentOrderEntity.setBizSysSeq(ServiceCodeEnum.OUTPATIENT.getValue());
        opRechargePaymentOrderEntity.setPayStatus((byte) 0);
        opRechargePaymentOrderEntity.setMerchantSeq(propertiesConstant.getMchCode());
        opRechargePaymentOrderEntity.setPaymentSeq(outpatientPaymentReqVO.getPayChannel());
        opRechargePaymentOrderEntity.setUserId(outpatientPaymentReqVO.getUserId());
        opRechargePaymentOrderEntity.setPaymentTime(new Date());

        return opRechargePaymentOrderEntity;
    }

    /**
     * Maps a business order and a general outpatient payment request to a pay request. The
     * outpatient id becomes the out-trade number, the openId the user sign, and the order money
     * fills both total and actual amount. A fresh nonce comes from SignUtil and the notify URL
     * from configuration.
     */
    private OutpatientPayReqVO buildOutpatientPayReqVO(
            OpBusinessOrderEntity opBusinessOrderEntity,
            OutpatientPaymentReqVO outpatientPaymentReqVO) {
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
     * 构建订单详情
     * @param payItemDatasDTO
     * @return
     */
    private List<OpBusinessOrderDetailEntity> buildOpBusinessOrderDetailEntity(
            PayItemDatasDTO payItemDatasDTO, String hospitalName) {
        // Flattens all groups into one list in their original order. A null group list or null
        // item list throws NullPointerException.
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntityList = new ArrayList<>();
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
                // qty, price and sum arrive as strings. A non-numeric value throws
                // NumberFormatException while the list is still being built, so no detail row has
                // been inserted yet.
                opBusinessOrderDetailEntity.setQuantity(Double.parseDouble(payItemResItems.getQty()));
                opBusinessOrderDetailEntity.setUnit(payItemResItems.getUnit());
                opBusinessOrderDetailEntity.setPrice(new BigDecimal(payItemResItems.getPrice()));
                opBusinessOrderDetailEntity.setMoney(new BigDecimal(payItemResItems.getSum()));
                // Both itemId and prescriptionNo take the item id.
                opBusinessOrderDetailEntity.setPrescriptionNo(payItemResItems.getId());
                opBusinessOrderDetailEntityList.add(opBusinessOrderDetailEntity);
            }
        }
        return opBusinessOrderDetailEntityList;
    }


    /**
     * Multiplies by 100 and keeps the integer part: 12.34 gives 1234, and 12.345 gives 1234
     * because intValue drops the remaining fraction. A null amount throws NullPointerException.
     */
    public static int convertToCents(BigDecimal amount) {
        BigDecimal cents = amount.multiply(new BigDecimal("100"));
        return cents.intValue();
    }

    /**
     * 检查 BigDecimal 值是否为零
     * @param amount
     * @return
     */
    public static boolean isZero(BigDecimal amount) {
        // Uses compareTo, so 0, 0.0 and 0.00 all count as zero; equals would reject 0.00 because
        // of its scale.
        return amount.compareTo(BigDecimal.ZERO) == 0;
    }


    /**
     * 建立微信支付请求对象
     * @param outpatientPaymentReqVO
     * @return
     */
    private TencentCreadOrderRequest  buildTencentPayCreateOrderRequest(
            OutpatientYbPaymentReqVO outpatientPaymentReqVO,
            OpBusinessOrderEntity orderEntity) {

        // Fields use the service's snake_case names. The outpatient id fills hosp_out_trade_no,
        // serial_no and bill_no, and the amounts are sent as integer cent strings.
        TencentCreadOrderRequest tencentCreadOrderRequest = new TencentCreadOrderRequest();
        //类型
        tencentCreadOrderRequest.setOrder_type("DiagPay");
        //微信OPENID
        tencentCreadOrderRequest.setOpenid(outpatientPaymentReqVO.getOpenId());
        //医院外部订单号
        tencentCreadOrderRequest.setHosp_out_trade_no(outpatientPaymentReqVO.getOutPatientId());
        //医院名称
        tencentCreadOrderRequest.setHospital_name(outpatientPaymentReqVO.getHospitalName());
        //随机字符串
        tencentCreadOrderRequest.setNonce_str(randomString());
        //订单金额，单位：（分）
        tencentCreadOrderRequest.setTotal_fee(String.valueOf(convertToCents(new BigDecimal(
                outpatientPaymentReqVO.getFeeSumamt()))));
        //个人支付金额 直接传给微信支付 剩余支付由医保支付
        tencentCreadOrderRequest.setCash_fee(String.valueOf(convertToCents(new BigDecimal(
                outpatientPaymentReqVO.getOwnPayAmt()))));
        //是否允许费用变更，1允许，0不允许
        tencentCreadOrderRequest.setAllow_fee_change("0");
        //微信医保支付回调地址
        tencentCreadOrderRequest.setNotify_url(propertiesConstant.getWeChatMedicalCallbackUrl());
        //商品说明
        tencentCreadOrderRequest.setBody(outpatientPaymentReqVO.getHospitalName()+"-"+"门诊缴费");
        //return_url  微信支付成功后跳转地址 我们的app内路由地址
        tencentCreadOrderRequest.setReturn_url("pages/index/main/index");

        // 如果个人支付金额为0，则为医保支付,否则为混合支付
        if(isZero(new BigDecimal(outpatientPaymentReqVO.getOwnPayAmt()))){
            // The payment type is chosen by the own-pay amount. For example, own 0.00 gives "2",
            // and own 5.00 gives "3".
            tencentCreadOrderRequest.setPay_type("2");
        }else {
            tencentCreadOrderRequest.setPay_type("3");
        }
        //医保费用 = psnAcctPay + fundPay
        BigDecimal insuranceFee = new BigDecimal(outpatientPaymentReqVO.getPsnAcctPay()).add(new BigDecimal(outpatientPaymentReqVO.getFundPay()));
        // With psnAcctPay 30.00 and fundPay 50.00, insurance_fee is "8000". Since the caller
        // checked that the parts sum to the total, cash_fee plus insurance_fee matches total_fee
        // for amounts with at most two decimals.
        tencentCreadOrderRequest.setInsurance_fee(String.valueOf(convertToCents(insuranceFee)));
        //证件类型:1->身份证
        tencentCreadOrderRequest.setUser_card_type("1");
        //证件号码
        tencentCreadOrderRequest.setUser_card_no(outpatientPaymentReqVO.getIdNo());
        //姓名
        tencentCreadOrderRequest.setUser_name(outpatientPaymentReqVO.getPatientName());
        //门急诊传4
        tencentCreadOrderRequest.setIs_dept("4");
        //序列号：用于前后关联订单，退款时需用到。
        tencentCreadOrderRequest.setSerial_no(outpatientPaymentReqVO.getOutPatientId());
        //创建订单时间    yyyyMMddHHmmss
        tencentCreadOrderRequest.setGmt_out_create(DateUtil.format(DateUtil.date(),"yyyyMMddHHmmss"));
        //账单号
        tencentCreadOrderRequest.setBill_no(outpatientPaymentReqVO.getOutPatientId());
        //机构代码
        tencentCreadOrderRequest.setOrganCode(outpatientPaymentReqVO.getOrganCode());
        //请求内容
        RequestContent requestContent = new RequestContent();
        //医保凭证
        requestContent.setPayAuthNo(outpatientPaymentReqVO.getPay_auth_no());

        //医保订单号
        requestContent.setPayOrdId(outpatientPaymentReqVO.getBill_no());

        //定位信息
        requestContent.setSetlLatlnt(outpatientPaymentReqVO.getSetlLatlnt());

        // The nested content carries the insurance authorization number, the insurance order id
        // taken from the request's bill_no, and the location.
        tencentCreadOrderRequest.setRequest_content(requestContent);

        return tencentCreadOrderRequest;
    }

    /**
     * 生成随机字符串
     * @return
     */
    public String randomString(){
        //可以自行指定需要的长度
        int length = 16;
        //需要的字符集合
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@#$%^&*()_+-=";
        // Each of the 16 characters is picked independently from letters, digits and the listed
        // symbols, using a new Random on every call.
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            //获取随机的索引
            int index = random.nextInt(chars.length());
            //获取随机index的字符
            sb.append(chars.charAt(index));
        }
        return sb.toString();
    }


    /**
     * 构建订单实体
     * @param payItemDatasDTO
     * @param outpatientPaymentReqVO
     * @return
     */
    private OpBusinessOrderEntity buildOpBusinessOrderEntity(PayItemDatasDTO payItemDatasDTO ,
                                                             OutpatientYbPaymentReqVO outpatientPaymentReqVO)
             {
        // Builds a new unpaid outpatient order. Money comes from the cached amount, not from the
        // request's fee total; weChatPayTradeAppPay compares the two after this row is stored.
        OpBusinessOrderEntity opBusinessOrderEntity = new OpBusinessOrderEntity();
        opBusinessOrderEntity.setRemark("待支付");
        opBusinessOrderEntity.setOutPatientId(payItemDatasDTO.getOutPatientId());
        opBusinessOrderEntity.setOrganCode(propertiesConstant.getOrganCode());
        opBusinessOrderEntity.setOrganName(outpatientPaymentReqVO.getHospitalName());
        opBusinessOrderEntity.setAdmId(payItemDatasDTO.getAdmId());

        //入院时间为空时取当前时间
        String admTime = StrUtil.isBlank(outpatientPaymentReqVO.getAdmDate()) ? DateUtil.now() : outpatientPaymentReqVO.getAdmDate();
        // A blank admDate falls back to the current time. An unparseable string throws from
        // DateUtil.parse before anything is saved.
        DateTime admDateTime = DateUtil.parse(admTime);

        DateTimeFormatter targetFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

        // 按yyyy-MM-dd格式化
        String targetDateString = DateUtil.format(admDateTime, targetFormatter);
        // Only the date part is kept, so a value like yyyy-MM-dd HH:mm:ss is stored as yyyy-MM-dd.
        opBusinessOrderEntity.setAdmTime(targetDateString);
        opBusinessOrderEntity.setAdmType(OUTPATIENT_DEPARTMENT);
        opBusinessOrderEntity.setDeptCode(payItemDatasDTO.getDeptCode());
        opBusinessOrderEntity.setDocName(payItemDatasDTO.getDocName());
        opBusinessOrderEntity.setDocCode(payItemDatasDTO.getDocCode());
        opBusinessOrderEntity.setPatientId(payItemDatasDTO.getPatientId());
        opBusinessOrderEntity.setPatientOrganId(payItemDatasDTO.getPatientOrganId());
        opBusinessOrderEntity.setPatientName(outpatientPaymentReqVO.getPatientName());
        // Gender and age are derived from the ID number by Hutool's IdcardUtil; the age is
        // computed as of now.
        opBusinessOrderEntity.setPatientGender(IdcardUtil.getGenderByIdCard(outpatientPaymentReqVO.getIdNo()));
        opBusinessOrderEntity.setPatientAge(String.valueOf(IdcardUtil.getAgeByIdCard(outpatientPaymentReqVO.getIdNo())));
        opBusinessOrderEntity.setCardNo(outpatientPaymentReqVO.getCardNo());
        opBusinessOrderEntity.setCardId(outpatientPaymentReqVO.getCardId());
        opBusinessOrderEntity.setIdCard(outpatientPaymentReqVO.getIdNo());
        opBusinessOrderEntity.setUserId(outpatientPaymentReqVO.getUserId());
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.NOT_PAY.getValue());
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.NOT_PAY.getValue());
        // The cached amount string becomes the order money that later checks and the payment order
        // rely on.
        opBusinessOrderEntity.setMoney(new BigDecimal(payItemDatasDTO.getAmount()));
        opBusinessOrderEntity.setPayTime(new Date());
        opBusinessOrderEntity.setChannelCode(outpatientPaymentReqVO.getChannelCode());
        List<PayItemResVo> payItemResVoList = payItemDatasDTO.getPayItemResVoList();
        // Each pass overwrites receiptId, so the order keeps the prescription number of the last
        // item of the last group.
        for (PayItemResVo payItemResVo : payItemResVoList) {
            List<PayItemResItems> items = payItemResVo.getItems();
            for (PayItemResItems payItemResItems : items) {
                opBusinessOrderEntity.setReceiptId(payItemResItems.getPrescriptionNo());
            }
        }

        //接续订单
        if (!CollectionUtils.isEmpty(payItemDatasDTO.getAdmIds())) {
            // 将List<String>转换为以"|"连接的字符串
            String admIds = String.join("|", payItemDatasDTO.getAdmIds());
            // For example, ["A1", "A2"] is stored as "A1|A2". admIds stays unset when the list is
            // null or empty.
            opBusinessOrderEntity.setAdmIds(admIds);
        }
        return opBusinessOrderEntity;
    }

    /**
     * 微信医保退款
     * @param weChatMedicareRefundRequest
     * @return
     */
    @Override
    public String medicareRefund(WeChatMedicareRefundRequest weChatMedicareRefundRequest) {
        // Ends up holding either the service's raw reply or a locally built success reply of the
        // same shape, so updateOrder parses both the same way.
        String post = null;
        // The request is built first because its cash refund fee decides whether the remote call
        // happens. That fee is an integer cent string, so "0" parses with scale 0 and equals
        // BigDecimal.ZERO. For example, refundAmount 0.00 becomes "0" and skips the call, while
        // 12.50 becomes "1250" and posts it.
        TencentRefundRequest tencentRefundRequest = buildTencentPayRefuntRequest(weChatMedicareRefundRequest);
        //判断现金退款金额是否为空或者为零
        if (Objects.nonNull(tencentRefundRequest.getCash_refund_fee()) && !Objects.equals(new BigDecimal(tencentRefundRequest.getCash_refund_fee()),BigDecimal.ZERO)){
            //构造请求进行退款
            log.info("请求【医保中台】（微信退款）/tencent/tencentRefund入参->{}",JSON.toJSONString(tencentRefundRequest));
            post = HttpUtil.post(medicareServiceUrl + "/tencent/tencentRefund", JSON.toJSONString(tencentRefundRequest));
            log.info("请求医保中台/tencent/tencentRefund出参->{}",JSON.toJSONString(post,SerializerFeature.WriteMapNullValue));
        }else{
            //跳过退款流程 退款金额为零 后续我们数据库录入退款记录
            log.info("请求【医保中台 退款金额为零元, 跳过退款, 组装参数为:{}", JSON.toJSONString(tencentRefundRequest));
            // The local reply mimics success: code "1", result "SUCCESS", the cash fee echoed
            // back, med_refund_id taken from the request's med_trans_id, and no insurance refund
            // id.
            ResultResponse<TencentRefundResponse> response = new ResultResponse<>();
            response.setCode("1");
            TencentRefundResponse refundResponse = new TencentRefundResponse();
            refundResponse.setCash_refund_fee(tencentRefundRequest.getCash_refund_fee());//现金退款金额
            refundResponse.setMed_refund_id(tencentRefundRequest.getMed_trans_id());//外部医保交易编号
            refundResponse.setInsurance_refund_id(null);//医保退款id
            refundResponse.setResult_code("SUCCESS");
            response.setBody(refundResponse);
            //构造返回结果
            post = JSON.toJSONString(response);

        }
        // Errors while updating local records are logged and swallowed. The caller receives the
        // refund reply either way.
        try {
            updateOrder(weChatMedicareRefundRequest,post);

        }catch (Exception e){
            log.info("变更业务订单信息异常");
            e.printStackTrace();
            return post;
        }
        return post;
    }

    /**
     * 更改订单 支付记录 账户退款信息
     * @param weChatMedicareRefundRequest
     * @param post
     */
    private void updateOrder(WeChatMedicareRefundRequest weChatMedicareRefundRequest,String post) throws Exception {
        // Only code "1" leads to record updates; any other code is just logged.
        ResultResponse<TencentRefundResponse> response = JSON.parseObject(post, new TypeReference<ResultResponse<TencentRefundResponse>>() {

        });
        log.info("---->>微信医保退款结束，返回{}",JSON.toJSONString(response));
        if("1".equals(response.getCode())){
            log.info("---->>退款成功");
            //根据外部订单号查询支付记录
            PaymentHistory paymentHistory = paymentHistoryMapper.selectByOuttradeno(weChatMedicareRefundRequest.getHospOutTradeNo());
            //查询订单表数据
            OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(weChatMedicareRefundRequest.getHospOutTradeNo());

            // Both lookups use the hospital out-trade number, which ordering set to the outpatient
            // id. A missing row throws before any record is written, and medicareRefund catches
            // it.
            if(ObjectUtils.isEmpty(paymentHistory)){
                log.info("---->>支付记录查询失败");
                throw new RuntimeException("支付记录查询失败");
            }
            if(ObjectUtils.isEmpty(opBusinessOrderEntity)){
                log.info("---->>支付订单查询失败");
                throw new RuntimeException("支付订单查询失败");
            }

            //退款扩展内容
            String expContent = org.springframework.util.StringUtils.isEmpty(paymentHistory.getExpcontent()) ? "":paymentHistory.getExpcontent();
            // Appends one entry per refund to any existing text: timestamp, cash amount, then
            // insurance amount, closed by ";|". Repeated refunds therefore accumulate in order,
            // and a null or empty start is treated as "".
            paymentHistory.setExpcontent(expContent+DateUtil.date()+"现金退款金额:"+response.getBody().getCash_refund_fee()+",医保退款金额:"+response.getBody().getInsurance_refund_fee()+";|");
            //医保退款单号
            paymentHistory.setDesignatedrefundasset(response.getBody().getMed_refund_id());
            //现金退款单号
            paymentHistory.setCancelbillnol(response.getBody().getCash_refund_id());
            //医保退款id
            paymentHistory.setCancelserialno(response.getBody().getInsurance_refund_id());
            paymentHistory.setUpdateTime(DateUtil.date());
            // Together with the refund ids above, paystatus is set to 2 and saved with a selective
            // update, so null fields from the reply leave the stored columns unchanged.
            paymentHistory.setPaystatus((byte)2);
            paymentHistoryMapper.updateByPrimaryKeySelective(paymentHistory);

            //订单表内容更新
            opBusinessOrderEntity.setPayTime(DateUtil.date());
            // The order status becomes REFUND and its payTime becomes the refund time; the whole
            // row is written back by primary key.
            opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.REFUND.getValue());
            opBusinessOrderEntity.setPayTime(opBusinessOrderEntity.getPayTime());
            opBusinessOrderEntity.setRemark("已退款");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

            log.info("---->>生成账单信息");
            //智慧医疗账单生成
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue());
            servicePayBillEntity.setAppCode(paymentHistory.getAppcode());
            servicePayBillEntity.setOrganId(paymentHistory.getOrgancode());
            //业务服务码 退款
            servicePayBillEntity.setWorkServiceCode("ZHJYTK");
            //支付申请单号
            servicePayBillEntity.setApplyCode("");
            servicePayBillEntity.setPayChannel(String.valueOf(paymentHistory.getType()));
            servicePayBillEntity.setTradeTime(new Date());
            servicePayBillEntity.setTradeNo("");
            // In the locally built zero-cash reply no cash refund id is set, so this field and
            // cancelbillnol are null on that path.
            servicePayBillEntity.setOutTradeNo(response.getBody().getCash_refund_id());
            servicePayBillEntity.setTradeStatus("SUCCESS");
            //交易金额
            servicePayBillEntity.setOrderAmount(Double.valueOf(paymentHistory.getTotlrefdamt()));
            //实际交易金额
            servicePayBillEntity.setDealAmount(Double.valueOf(paymentHistory.getTotlrefdamt()));
            servicePayBillEntity.setServiceCode("");
            //交易单号ID
            servicePayBillEntity.setDealTradeNo(String.valueOf(paymentHistory.getId()));
            servicePayBillEntity.setRemark("微信医保退款记录");
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            log.info("---->>生成账单信息完成");
        }else {
            log.info("---->>退款异常");
        }
    }

    /**
     * 构建微信退款对象
     * @param weChatMedicareRefundRequest
     * @return
     */
    private TencentRefundRequest buildTencentPayRefuntRequest(WeChatMedicareRefundRequest weChatMedicareRefundRequest) {
        // Copies the refund request's identifiers straight across, takes the organ code from
        // configuration, and converts only the refund amount.
        TencentRefundRequest tencentRefundRequest = new TencentRefundRequest();
        RefundRequestContent requestContent = new RefundRequestContent();
        // 支付订单号
        requestContent.setPayOrdId(weChatMedicareRefundRequest.getPayOrdId());
        requestContent.setRef_reason(weChatMedicareRefundRequest.getRefundReason());
        tencentRefundRequest.setRequest_content(requestContent);
        // 商家码
        tencentRefundRequest.setMch_id(weChatMedicareRefundRequest.getMchId());
        tencentRefundRequest.setNonce_str(weChatMedicareRefundRequest.getNonceStr());

        tencentRefundRequest.setHosp_out_trade_no(weChatMedicareRefundRequest.getHospOutTradeNo());
        tencentRefundRequest.setHosp_out_refund_no(weChatMedicareRefundRequest.getHospOutRefundNo());
        tencentRefundRequest.setCancel_serial_no(weChatMedicareRefundRequest.getCancelSerialNo());//(取消时使用流水号)
        tencentRefundRequest.setCancel_bill_no(weChatMedicareRefundRequest.getCancelBillNo());
        // refundAmount is sent as the cash refund in cents, so 12.5 becomes "1250". A null or
        // non-numeric amount throws before any remote call.
        tencentRefundRequest.setCash_refund_fee(String.valueOf(convertToCents(new BigDecimal(weChatMedicareRefundRequest.getRefundAmount()))));

        tencentRefundRequest.setOrganCode(propertiesConstant.getOrganCode());

        return tencentRefundRequest;
    }

}
