/*
 * Runs outpatient payments through Alipay medical insurance, in three flows: starting a payment,
 * downloading a day's Alipay trade bill, and refunding. alipayTradeAppPay reads the cached fee
 * items from Redis under the outpatient id and asks the HIS client for the settlement state. It
 * makes sure a business order row exists, then posts a create-order request to the medicare middle
 * platform, and on success writes detail and recharge rows. downLoadBill builds an Alipay SDK
 * client from the first stored config row and turns the downloaded CSV into ChannelBill records.
 * medicareRefund posts a refund to the middle platform, then updateOrder marks the payment history
 * and business order refunded and records a refund bill.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.date.DateField;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdcardUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.domain.AlipayDataDataserviceBillDownloadurlQueryModel;
import com.alipay.api.request.AlipayDataDataserviceBillDownloadurlQueryRequest;
import com.alipay.api.response.AlipayDataDataserviceBillDownloadurlQueryResponse;
import com.tormeria.api.OutpatientPaymentClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.StringUtil;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.outpatient.OutpatientOrderStartDTO;
import com.tormeria.his.pojo.vo.outpatient.items.PayItemResItems;
import com.tormeria.his.model.report.GetReportListsReq;
import com.tormeria.wisdommedical.alipay.request.AliPayownLoadRequest;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ServiceBillTypeEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.common.enums.ServicePayBillStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.OrderTypeEnum;
import com.tormeria.wisdommedical.mapper.JqYbConfigMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.PaymentHistoryMapper;
import com.tormeria.wisdommedical.mapper.ServicePayBillMapper;
import com.tormeria.wisdommedical.model.AliPaymedicareRefundRequest;
import com.tormeria.wisdommedical.model.ChannelBill;
import com.tormeria.wisdommedical.model.JqYbConfigEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.PaymentHistory;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.YB.AliPayCreateOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.AliPayExtendParamsEntrty;
import com.tormeria.wisdommedical.pojo.YB.AliPayMedicalRequesExtEntrty;
import com.tormeria.wisdommedical.pojo.YB.AliPayRefuntExtendParamsEntrty;
import com.tormeria.wisdommedical.alipay.request.AliPayRefuntRequest;
import com.tormeria.wisdommedical.pojo.YB.AliPayRefuntResponse;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentReqVO;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.pojo.dto.PayItemDatasDTO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PayItemResVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPayReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentReqVO;
import com.tormeria.wisdommedical.service.AlipayService;
import com.tormeria.wisdommedical.service.MedicalService;
import com.tormeria.wisdommedical.util.FileUtils;
import com.tormeria.wisdommedical.util.SignUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class AlipayServiceImpl implements AlipayService {

    private static final Logger log = LoggerFactory.getLogger(AlipayServiceImpl.class);
    /**
     * Base URL of the medicare middle platform; "/ali/alipayTradeAppPay" and
     * "/ali/refuntAliPayOrder" are appended to it for the payment and refund calls.
     */
    @Value("${medicareServiceUrl}")
    private String medicareServiceUrl;
    /**
     * Alipay gateway URL, passed as the server URL to the DefaultAlipayClient built in
     * downLoadBill.
     */
    @Value("${alipay.serverUrl}")
    private String aliServerUrl;
    @Autowired
    MedicalService medicalService;

    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;
    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;
    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;
    @Autowired
    private RabbitTemplate rabbitTemplate;
    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    JqYbConfigMapper jqYbConfigMapper;
    @Autowired
    private ServicePayBillMapper servicePayBillMapper;
    @Autowired
    private PaymentHistoryMapper paymentHistoryMapper;
    @Autowired
    private OutpatientPaymentClient outpatientPaymentClient;

    private final String  redisKeyExpenseDetails = "fymx";
    private final String redisKeyMedicareRecords = "ybjl";
    private final String redisKeyPaymentDetails = "jfxq";
    /**
     * Prefix joined directly to an outpatient id to form the Redis key of the cached
     * CreatePayMedicalOrderRequest that alipayTradeAppPay uses to revoke the insurance order when
     * payment creation fails.
     */
    private final String redisKeyMedicalInsuranceWithdrawal = "ybcx";






    public static final int TWO_HOURS = 2 * 60 * 60;

    /**
     * Stored as admType on every business order built here.
     */
    public static final byte OUTPATIENT_DEPARTMENT = 1;
    public static final byte EMERGENCY_TREATMENT = 2;
    /**
     * Initial payStatus of the recharge order row written when a payment is created.
     */
    public static final byte TO_BE_PAID = 0;
    public static final byte PAID = 1;
    public static final String WECHAT = "WECHAT";
    public static final String ALIPAY = "ALIPAY";
    /**
     * 支付宝医保支付
     * @param outpatientPaymentReqVO
     * @return
     */
    @Override
    public BaseResponse<String> alipayTradeAppPay(OutpatientYbPaymentReqVO outpatientPaymentReqVO) {
        //1.从redis读取缴费数据
        String payItemDatasDTOStr = redisTemplate.opsForValue().get(outpatientPaymentReqVO.getOutPatientId());
        // The raw outpatient id is the Redis key for the serialized PayItemDatasDTO. A missing or
        // empty value means the cached fee data has expired or was never stored, and the method
        // returns before touching any table.
        if (StringUtils.isEmpty(payItemDatasDTOStr)) {
            return BaseResponse.error("该订单已失效，请重新操作下单！");
        }
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，获取的结果为：{}", payItemDatasDTOStr);
        PayItemDatasDTO payItemDatasDTO = JSON.parseObject(payItemDatasDTOStr, PayItemDatasDTO.class);
        log.info("===》payItemDatasDTO：{}", payItemDatasDTO);
        // The HIS status query carries the patient id in its body and uses the outpatient id as
        // transaction id, so it refers to this specific visit.
        GetReportListsReq  orderStatusInquiryReq = new GetReportListsReq();
        orderStatusInquiryReq.setPatientId(payItemDatasDTO.getPatientId());
        FrontRequest<GetReportListsReq> frontRequest = new FrontRequest<>();
        frontRequest.setTransactionId(payItemDatasDTO.getOutPatientId());
        frontRequest.setBody(orderStatusInquiryReq);
        log.info("查询患者支付状态入参->{}", JSON.toJSONString(frontRequest.getBody()));
        FrontResponse<OutpatientOrderStartDTO> orderStatusInquiry = outpatientPaymentClient.orderStatusInquiry(frontRequest);
        log.info("查询患者支付状态出参->{}", JSON.toJSONString(orderStatusInquiry.getBody()));
        // As the error text states, an insurance check state of "1" means an abnormal insurance
        // settlement has not been reversed. In that case nothing is created until it is cleared at
        // the counter.
        if ("1".equals(orderStatusInquiry.getBody().getInsurCheckState())) {
            return BaseResponse.error("存在未撤销医保异常结算记录，请至门诊结算窗口撤销后再结算！");
        }
        //2.根据out_patient_id查询业务订单OpBusinessOrder是否已存在，不存在则新增
        OpBusinessOrderEntity orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        if (null == orderEntity) {
            //3.往业务表OpBusinessOrder插入一条待支付数据
            OpBusinessOrderEntity opBusinessOrderEntity =
                    this.buildOpBusinessOrderEntity(payItemDatasDTO, outpatientPaymentReqVO);
            opBusinessOrderEntityMapper.insertSelective(opBusinessOrderEntity);
            orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        }
        //4.调医保中台支付宝医保支付接口
        AliPayCreateOrderRequest aliPayCreateOrderRequest = buildAliPayCreateOrderRequest(outpatientPaymentReqVO, orderEntity);
        log.info("请求医保中台支付宝医保支付接口ali/alipayTradeAppPay入参->{}", JSON.toJSONString(aliPayCreateOrderRequest));
       // Plain HTTP POST with the request serialized as a JSON string body; the reply is read as a
       // string and parsed into a ResultResponse below.
       String post = HttpUtil.post(medicareServiceUrl + "/ali/alipayTradeAppPay", JSON.toJSONString(aliPayCreateOrderRequest));
        log.info("请求医保中台支付宝医保支付接口ali/alipayTradeAppPay出参->{}", JSON.toJSONString(post, SerializerFeature.WriteMapNullValue));
        ResultResponse<String> stringResultResponse = JSON.parseObject(post, new TypeReference<ResultResponse<String>>() {
        });
        // A code of "1" is treated as success, and its string body is returned unchanged to the
        // caller. Any other code goes to the revoke branch.
        if ("1".equals(stringResultResponse.getCode())) {
            //插入订单表
            log.info("=====>存订单详情表begin");
            List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntityList =
                    this.buildOpBusinessOrderDetailEntity(payItemDatasDTO, outpatientPaymentReqVO.getHospitalName());
            // Detail rows are written only while no recharge row exists for this outpatient id.
            // The recharge row is written after this block, so a repeat call after an earlier
            // success skips the details and they are not duplicated.
            if (CollectionUtils.isEmpty(opRechargePaymentOrderEntityMapper.selectListByOutPatientId(outpatientPaymentReqVO.getOutPatientId()))) {
                for (OpBusinessOrderDetailEntity opBusinessOrderDetailEntity : opBusinessOrderDetailEntityList) {
                    opBusinessOrderDetailEntityMapper.insertSelective(opBusinessOrderDetailEntity);
                }
            }
            log.info("======>存订单详情表end");
            log.info("=====>recharge新增begin");
            OpRechargePaymentOrderEntity opRechargePaymentOrderEntity =
                    this.buildOpRechargePaymentOrderEntity(outpatientPaymentReqVO, orderEntity);
            // Upsert of the recharge row: insert when none exists, otherwise update the first
            // match by its id with the freshly built values. Fields left null are not written on
            // either path.
            List<OpRechargePaymentOrderEntity> opRechargePaymentOrderEntities = opRechargePaymentOrderEntityMapper.selectListByOutPatientId(opRechargePaymentOrderEntity.getOutPatientId());
            if (CollectionUtils.isEmpty(opRechargePaymentOrderEntities)) {
                opRechargePaymentOrderEntityMapper.insertSelective(opRechargePaymentOrderEntity);
            } else {
                log.info("=====>recharge已存在，做修改");
                opRechargePaymentOrderEntity.setId(opRechargePaymentOrderEntities.get(0).getId());
                opRechargePaymentOrderEntityMapper.updateByPrimaryKeySelective(opRechargePaymentOrderEntity);
            }
            log.info("=====>recharge新增end");
            return BaseResponse.success(stringResultResponse.getBody());
        }else {
            // On failure, the cached insurance order request under "ybcx" plus the outpatient id
            // is needed to revoke. Without it the method can only report that revocation failed.
            // With it, the text returned by medicalRevokeorder is appended to the error message.
            String s = redisTemplate.opsForValue().get(redisKeyMedicalInsuranceWithdrawal + outpatientPaymentReqVO.getOutPatientId());
            if (null == s) {
                return BaseResponse.error("支付平台返回失败！撤销订单失败");
            }
            CreatePayMedicalOrderRequest createPayMedicalOrderRequest = JSON.parseObject(s, CreatePayMedicalOrderRequest.class);
            String s1 = medicalService.medicalRevokeorder(createPayMedicalOrderRequest);
            return BaseResponse.error("支付平台返回失败！" + s1);
        }
    }


    /**
     * 构建充值支付订单
     * @param outpatientPaymentReqVO
     * @param opBusinessOrderEntity
     * @return
     */
    private OpRechargePaymentOrderEntity buildOpRechargePaymentOrderEntity(OutpatientYbPaymentReqVO outpatientPaymentReqVO, OpBusinessOrderEntity opBusinessOrderEntity) {
        // Builds an unpaid payment-type recharge row. Its dealMoney is copied from the business
        // order, its paymentSeq carries the caller's pay channel, and its merchant code comes from
        // configuration. Create and update times share one Date instance, while paymentTime gets
        // its own.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = new OpRechargePaymentOrderEntity();
        Date date = new Date();

        opRechargePaymentOrderEntity.setCreateTime(date);
        opRechargePaymentOrderEntity.setUpdateTime(date);
        opRechargePaymentOrderEntity.setRemark("待支付");
        opRechargePaymentOrderEntity.setOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        opRechargePaymentOrderEntity.setOrderType(OrderTypeEnum.PAYMENT_ORDER.getValue().byteValue());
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
     * Builds a generic channel payment request. The outpatient id becomes the out trade number,
     * both total and actual amount equal the business order's money, the user sign is the caller's
     * openId, and SignUtil supplies a nonce. The notify URL is the configured outpatient pay
     * callback.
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
     * 构建处方单据
     *
     * @param payItemDatasDTO
     * @param hospitalName
     * @return
     */
    private List<OpBusinessOrderDetailEntity> buildOpBusinessOrderDetailEntity(PayItemDatasDTO payItemDatasDTO,
                                                                               String hospitalName) {
        // Flattens every item of every fee group into one detail row each, all tagged with the
        // configured organ code, the given hospital name and the DTO's outpatient id.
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
                // Quantity and price arrive as strings, and a non-numeric value throws
                // NumberFormatException, which aborts the whole build.
                opBusinessOrderDetailEntity.setQuantity(Double.parseDouble(payItemResItems.getQty()));
                opBusinessOrderDetailEntity.setUnit(payItemResItems.getUnit());
                opBusinessOrderDetailEntity.setPrice(new BigDecimal(payItemResItems.getPrice()));
                // Line money is computed exactly in BigDecimal as price times quantity. For
                // example, price "12.50" and quantity "3" give 37.50.
                opBusinessOrderDetailEntity.setMoney(new BigDecimal(payItemResItems.getPrice()).multiply(new BigDecimal(payItemResItems.getQty())));
                opBusinessOrderDetailEntity.setPrescriptionNo(payItemResItems.getId());
                opBusinessOrderDetailEntityList.add(opBusinessOrderDetailEntity);
            }

        }
        return opBusinessOrderDetailEntityList;
    }


    /**
     * The Alipay out_trade_no is the outpatient id, which is the same key the business and
     * recharge rows use. The refund flow later uses that number to find the order again.
     */
    private AliPayCreateOrderRequest buildAliPayCreateOrderRequest(OutpatientYbPaymentReqVO outpatientPaymentReqVO, OpBusinessOrderEntity orderEntity) {
        //构建入参
        AliPayCreateOrderRequest aliPayCreateOrderRequest = new AliPayCreateOrderRequest();
        aliPayCreateOrderRequest.setTotal_amount(orderEntity.getMoney());
        aliPayCreateOrderRequest.setOut_trade_no(outpatientPaymentReqVO.getOutPatientId());
        aliPayCreateOrderRequest.setSubject("某某诊疗中心-门诊缴费");
        aliPayCreateOrderRequest.setProduct_code("QUICK_MSECURITY_PAY");
        AliPayExtendParamsEntrty aliPayExtendParamsEntrty = new AliPayExtendParamsEntrty();
        aliPayExtendParamsEntrty.setSys_service_provider_id(outpatientPaymentReqVO.getSys_service_provider_id());
        aliPayExtendParamsEntrty.setIsInsurancePay("T");
        aliPayExtendParamsEntrty.setMedical_card_inst_id(outpatientPaymentReqVO.getMedical_card_inst_id());
        aliPayExtendParamsEntrty.setMedical_card_id(outpatientPaymentReqVO.getMedical_card_id());
        // An empty JSON object is sent as the medical request content; the insurance details
        // travel in medical_request_ext built below.
        aliPayExtendParamsEntrty.setMedical_request_content(new JSONObject());
        AliPayMedicalRequesExtEntrty aliPayMedicalRequesExtEntrty = new AliPayMedicalRequesExtEntrty();
        aliPayMedicalRequesExtEntrty.setGmt_out_create(DateUtil.now());
        aliPayMedicalRequesExtEntrty.setOut_trade_no(outpatientPaymentReqVO.getOutPatientId());
        aliPayMedicalRequesExtEntrty.setSerial_no(outpatientPaymentReqVO.getSerial_no());
        aliPayMedicalRequesExtEntrty.setBill_no(outpatientPaymentReqVO.getBill_no());
        aliPayMedicalRequesExtEntrty.setIndustry("HOSPITAL");
        aliPayMedicalRequesExtEntrty.setOrg_no(outpatientPaymentReqVO.getOrg_no());
        aliPayMedicalRequesExtEntrty.setOrg_name(outpatientPaymentReqVO.getOrg_name());
        aliPayMedicalRequesExtEntrty.setPay_auth_no(outpatientPaymentReqVO.getPay_auth_no());
        // Channel info, scene, insurance pay scene and payment city code are fixed literals here,
        // not taken from the request.
        aliPayMedicalRequesExtEntrty.setChinfo("gjydzf");
        aliPayMedicalRequesExtEntrty.setScene("TREATMENT");
        aliPayMedicalRequesExtEntrty.setInsurance_pay_scene("COMMON");

        aliPayMedicalRequesExtEntrty.setPayment_city_code("620981");
        aliPayExtendParamsEntrty.setMedical_request_ext(aliPayMedicalRequesExtEntrty);
        aliPayCreateOrderRequest.setExtend_params(aliPayExtendParamsEntrty);
        //设置7分钟之后过期
        aliPayCreateOrderRequest.setTime_expire( DateUtil.formatDateTime(DateUtil.offset(DateUtil.date(), DateField.MINUTE, 7)));
        aliPayCreateOrderRequest.setOrganCode(outpatientPaymentReqVO.getOrganCode());
        // The configured callback URL is where the payment result notification is sent for this
        // order.
        aliPayCreateOrderRequest.setNotifyUrl(propertiesConstant.getAliMedicalCallbackUrl());

        return aliPayCreateOrderRequest;
    }

    /**
     * 构建业务订单
     *
     * @param payItemDatasDTO
     * @param outpatientPaymentReqVO
     * @return
     */
    private OpBusinessOrderEntity buildOpBusinessOrderEntity(PayItemDatasDTO payItemDatasDTO,
                                                             OutpatientYbPaymentReqVO outpatientPaymentReqVO) {
        // Builds the unpaid business order, mixing data from the cached fee DTO (visit, doctor,
        // patient and amount) with data from the request (hospital name, ID number, card and
        // user).
        OpBusinessOrderEntity opBusinessOrderEntity = new OpBusinessOrderEntity();
        opBusinessOrderEntity.setRemark("待支付");
        opBusinessOrderEntity.setOutPatientId(payItemDatasDTO.getOutPatientId());
        opBusinessOrderEntity.setOrganCode(propertiesConstant.getOrganCode());
        opBusinessOrderEntity.setOrganName(outpatientPaymentReqVO.getHospitalName());
        opBusinessOrderEntity.setAdmId(payItemDatasDTO.getAdmId());
        // A blank admission date falls back to the current time as hutool's "yyyy-MM-dd HH:mm:ss"
        // string.
        opBusinessOrderEntity.setAdmTime(StrUtil.isBlank(outpatientPaymentReqVO.getAdmDate()) ? DateUtil.now() : outpatientPaymentReqVO.getAdmDate());
        opBusinessOrderEntity.setAdmType(OUTPATIENT_DEPARTMENT);
        opBusinessOrderEntity.setDeptCode(payItemDatasDTO.getDeptCode());
        opBusinessOrderEntity.setDocName(payItemDatasDTO.getDocName());
        opBusinessOrderEntity.setDocCode(payItemDatasDTO.getDocCode());
        opBusinessOrderEntity.setPatientId(payItemDatasDTO.getPatientId());
        opBusinessOrderEntity.setPatientOrganId(payItemDatasDTO.getPatientOrganId());
        opBusinessOrderEntity.setPatientName(payItemDatasDTO.getName());
        // Gender and age are derived from the ID number by hutool's IdcardUtil rather than taken
        // from the cached data.
        opBusinessOrderEntity.setPatientGender(IdcardUtil.getGenderByIdCard(outpatientPaymentReqVO.getIdNo()));
        opBusinessOrderEntity.setPatientAge(String.valueOf(IdcardUtil.getAgeByIdCard(outpatientPaymentReqVO.getIdNo())));
        opBusinessOrderEntity.setCardNo(payItemDatasDTO.getCardNo());
        opBusinessOrderEntity.setCardId(outpatientPaymentReqVO.getCardId());
        opBusinessOrderEntity.setIdCard(outpatientPaymentReqVO.getIdNo());
        opBusinessOrderEntity.setUserId(outpatientPaymentReqVO.getUserId());
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.NOT_PAY.getValue());
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.NOT_PAY.getValue());
        // The order total is the DTO's amount string converted exactly to BigDecimal. This is the
        // value later sent to Alipay and copied into the recharge row.
        opBusinessOrderEntity.setMoney(new BigDecimal(payItemDatasDTO.getAmount()));
        opBusinessOrderEntity.setPayTime(new Date());
        opBusinessOrderEntity.setChannelCode(outpatientPaymentReqVO.getChannelCode());
        List<PayItemResVo> payItemResVoList = payItemDatasDTO.getPayItemResVoList();
        // Each pass overwrites receiptId, so it ends as the prescription number of the last item
        // in the last group. With no items it stays unset.
        for (PayItemResVo payItemResVo : payItemResVoList) {
            List<PayItemResItems> items = payItemResVo.getItems();
            for (PayItemResItems payItemResItems : items) {
                opBusinessOrderEntity.setReceiptId(payItemResItems.getPrescriptionNo());
            }
        }

        // Several admission ids are joined with "|", for example ["A1","A2"] becomes "A1|A2". A
        // null or empty list leaves the field unset.
        if (!CollectionUtils.isEmpty(payItemDatasDTO.getAdmIds())) {
            String admIds = String.join("|", payItemDatasDTO.getAdmIds());
            opBusinessOrderEntity.setAdmIds(admIds);
        }
        return opBusinessOrderEntity;
    }
    /**
     * 下载支付宝账单
     *
     * @param aliPayownLoadRequest
     * @return
     */
    @Override
    public BaseResponse<List<ChannelBill>> downLoadBill(AliPayownLoadRequest aliPayownLoadRequest) {

        // Only the first config row is used. By the DefaultAlipayClient constructor order, field8
        // fills the app id, field9 the private key, and field10 the Alipay public key, with JSON,
        // UTF-8 and RSA2 signing.
        List<JqYbConfigEntity> jqYbConfigEntities = jqYbConfigMapper.selectAll();
        // With no config rows, no client can be built, so an error is returned before any request.
        if (0 == jqYbConfigEntities.size()) {
            return BaseResponse.error("获取支付宝配置失败");
        }
        log.info("=======实例化客户端========");
        AlipayClient alipayClient =
                new DefaultAlipayClient(aliServerUrl,
                        jqYbConfigEntities.get(0).getField8(), jqYbConfigEntities.get(0).getField9(), "json",
                        "UTF-8", jqYbConfigEntities.get(0).getField10(), "RSA2");
        AlipayDataDataserviceBillDownloadurlQueryRequest alipayBillDownloadRequest =
                new AlipayDataDataserviceBillDownloadurlQueryRequest();
        AlipayDataDataserviceBillDownloadurlQueryModel model =
                new AlipayDataDataserviceBillDownloadurlQueryModel();
        // The bill date is passed through from the request unchanged, and the bill type is fixed
        // to "trade".
        model.setBillDate(aliPayownLoadRequest.getBillDate());
        model.setBillType("trade");
        alipayBillDownloadRequest.setBizModel(model);

        log.info("下载账单请求参数:{}", JSON.toJSONString(alipayBillDownloadRequest));
        try {
            // An AlipayApiException from this call skips the parsing block and is handled by the
            // outer catch.
            AlipayDataDataserviceBillDownloadurlQueryResponse downloadurlQueryResponse = alipayClient.execute(alipayBillDownloadRequest);
            log.info("下载账单返回参数:{}", JSON.toJSONString(downloadurlQueryResponse));
            String path = "/data/log/wisdom-medical-server";
            try {
                log.info("支付宝账单获取下载URl成功开始解析URL地址");
                String url = downloadurlQueryResponse.getBillDownloadUrl();
                log.info("解析到的URL地址为->{}", url);
                // A blank download URL is reported as "no bill" for that date, and nothing is
                // downloaded.
                if (StrUtil.isBlank(url)) {
                    return BaseResponse.error(aliPayownLoadRequest.getBillDate() + "暂无账单");
                }
                log.info("当前路径为->{}", path);
                // Each call downloads into its own random 16-character subdirectory under zip/, so
                // calls running at the same time do not overwrite each other's files.
                path = FileUtils.getPath(path, "zip/" + RandomUtil.randomString(16) + "/");
                String filePath = FileUtils.downloadFile(path, url);
                List<ChannelBill> list = new ArrayList<>();
                // If no file path comes back, or the CSV has no rows, the method still succeeds
                // with an empty list.
                if (null != filePath) {
                    log.info("支付宝账单文件地址：{}", filePath);
                    List<List<String>> lists = FileUtils.readCSVFileData(filePath);
                    if (null == lists || lists.size() == 0) {
                        //该日期无账单则不进行操作
                    } else {
                        lists.forEach(e -> {
                            // Only rows with exactly 25 columns are mapped, so shorter summary or
                            // footer lines are dropped. The header row, whose first cell is
                            // "支付宝交易号", is skipped by returning from the lambda, which acts as
                            // continue.
                            if (e.size() == 25) {
                                if (e.get(0).equals("支付宝交易号")) {
                                    return;
                                }
                                log.info(e.toString());
                                ChannelBill channelBill = new ChannelBill();
                                channelBill.setStatus(1);
                                // Column mapping: 0 is the Alipay trade number, 1 the merchant
                                // order number, 5 the trade time, 11 the total and should-pay
                                // amount, 12 the pay and refund amount, 22 the fee, and 24 the
                                // attach value.
                                channelBill.setTradeTime(e.get(5));
                                channelBill.setRefundFee(new BigDecimal(e.get(12)));
                                // Column 2 equal to "交易" marks a payment. Any other value is
                                // treated as a refund, which gets refund state SUCCESS, trade
                                // state REFUND, and the trade time as refund time.
                                channelBill.setRefundState(e.get(2).equals("交易") ? "" : "SUCCESS");
                                channelBill.setTradeState(e.get(2).equals("交易") ? "SUCCESS" : "REFUND");
                                // The fee cell's sign is flipped, so "-0.06" becomes 0.06 and
                                // "0.06" becomes -0.06.
                                channelBill.setPoundage(new BigDecimal(e.get(22)).multiply(new BigDecimal(-1)));
                                channelBill.setRefundTime(e.get(2).equals("交易") ? "" : e.get(5));
                                channelBill.setPayChannel("支付宝");
                                channelBill.setShouldAmount(new BigDecimal(e.get(11)));
                                // Apply code, channel name and pay type are fixed literals for
                                // every row.
                                channelBill.setApplyCode("130216");
                                channelBill.setAttach(e.get(24));
                                channelBill.setContrastDate(aliPayownLoadRequest.getBillDate());
                                channelBill.setMchOrderId(e.get(1));
                                channelBill.setTransactionId(e.get(0));
                                channelBill.setTotalFee(new BigDecimal(e.get(11)));
                                channelBill.setPayType("H5");
                                channelBill.setPayAmount(new BigDecimal(e.get(12)));
                                list.add(channelBill);
                            }
                        });
                    }
                }
                // The download directory is removed before returning, and the finally block
                // removes it again on every path, including when parsing throws.
                FileUtils.deleteDir(path);
                return BaseResponse.success(list);
            } catch (Exception e) {
                // Any failure while downloading, reading or converting cells, such as a
                // non-numeric amount, ends here as an error response instead of a partial list.
                log.info("解析账单文件出错 原因:{},异常信息:{}", e.getMessage(), e);
                return BaseResponse.error("解析账单压缩包失败" + e.getMessage());
            } finally {
                FileUtils.deleteDir(path);
            }
        } catch (AlipayApiException e) {
            log.error("下载支付宝付账单失败！原因:{},异常信息:{}", e.getErrMsg(), e);
            return BaseResponse.error("支付宝下载账单失败" + e.getErrMsg());
        }
    }


    /**
     * 支付宝退款
     * @param aliPaymedicareRefundRequest
     * @return
     */
    @Override
    public String medicareRefund(AliPaymedicareRefundRequest aliPaymedicareRefundRequest) {

        // Without a merchant order number, it is resolved from the payment history by Alipay trade
        // number. A missing record throws RuntimeException, which this method does not catch.
        if (StringUtil.isBlank(aliPaymedicareRefundRequest.getOutTradeNo())) {
            //查询支付流水获取商户订单号
            PaymentHistory paymentHistory = paymentHistoryMapper.selectByTradeno(aliPaymedicareRefundRequest.getTradeNo());
            if (ObjectUtils.isEmpty(paymentHistory)) {
                log.info("---->>支付记录查询失败");
                throw new RuntimeException("支付记录查询失败");
            }
            // The request object is changed in place, so the builder and updateOrder both see the
            // resolved out trade number.
            aliPaymedicareRefundRequest.setOutTradeNo(paymentHistory.getOuttradeno());
        }
        AliPayRefuntRequest aliPayRefuntRequest = this.buildAliPayRefuntRequest(aliPaymedicareRefundRequest);
        log.info("请求【医保中台】（支付宝退款）/ali/refuntAliPayOrder入参->{}", JSON.toJSONString(aliPayRefuntRequest));
        String post = HttpUtil.post(medicareServiceUrl + "/ali/refuntAliPayOrder", JSON.toJSONString(aliPayRefuntRequest));
        log.info("请求医保中台/ali/refuntAliPayOrder出参->{}", JSON.toJSONString(post, SerializerFeature.WriteMapNullValue));
        // Failures in local bookkeeping are only logged. The middle platform's raw reply is
        // returned whatever the result, so the caller sees the refund outcome even when the tables
        // were not updated.
        try {
            updateOrder(aliPaymedicareRefundRequest, post);
        } catch (Exception e) {
            log.info("变更业务订单信息异常");
            e.printStackTrace();
        }
        return post;
    }

    /**
     * Applies a successful refund locally. It looks up the payment history and business order by
     * the out trade number, which is the outpatient id the payment used. It then updates both and
     * inserts a refund bill. If either record is missing, it throws and writes nothing.
     */
    private void updateOrder(AliPaymedicareRefundRequest aliPaymedicareRefundRequest, String post) throws Exception {
        ResultResponse<AliPayRefuntResponse> aliPayRefunt =
                JSON.parseObject(post, new TypeReference<ResultResponse<AliPayRefuntResponse>>() {
                });
        log.info("---->>支付宝退款结束，返回{}", JSON.toJSONString(aliPayRefunt));
        if ("1".equals(aliPayRefunt.getCode())){//退款成功
            log.info("---->>退款成功");
            //更改状态
            PaymentHistory paymentHistory = paymentHistoryMapper.selectByOuttradeno(aliPaymedicareRefundRequest.getOutTradeNo());
            OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(aliPaymedicareRefundRequest.getOutTradeNo());
            //更新数据库
            if (ObjectUtils.isEmpty(paymentHistory)){
                log.info("---->>支付记录查询失败");
                throw new RuntimeException("支付记录查询失败");
            }
            if (ObjectUtils.isEmpty(opBusinessOrderEntity)){
                log.info("---->>支付订单查询失败");
                throw new RuntimeException("支付订单查询失败");
            }
            // New refund notes are appended to existing ones. For example, "A;|" becomes
            // "A;|<current time>退款:<amount>;|", and an empty value starts from "".
            String expcontent = StringUtils.isEmpty(paymentHistory.getExpcontent())?"":paymentHistory.getExpcontent();
            paymentHistory.setExpcontent(expcontent+ DateUtil.date()+"退款:"+aliPaymedicareRefundRequest.getRefundAmount()+";|");
            paymentHistory.setRefundreason(aliPaymedicareRefundRequest.getRefundReason());
            paymentHistory.setUpdateTime(DateUtil.date());
            paymentHistory.setPaystatus((byte) 2);
            paymentHistoryMapper.updateByPrimaryKey(paymentHistory);

            Date payTime = opBusinessOrderEntity.getPayTime();
            // The business order keeps its original payTime and moves to REFUND status with remark
            // "已退款".
            opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.REFUND.getValue());
            opBusinessOrderEntity.setPayTime(payTime);
            opBusinessOrderEntity.setRemark("已退款");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
            log.info("---->>生成账单信息");
            // The refund bill's order and deal amounts both come from the payment history's total
            // refunded amount. Its dealTradeNo holds the history row id, which links the bill back
            // to that payment record.
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.REFUND_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.REFUNDED.getValue());
            servicePayBillEntity.setAppCode(paymentHistory.getAppcode());
            servicePayBillEntity.setOrganId(paymentHistory.getOrgancode());
            servicePayBillEntity.setWorkServiceCode("ZHJYTK");
            servicePayBillEntity.setApplyCode("");
            servicePayBillEntity.setPayChannel(String.valueOf(paymentHistory.getType()));
            servicePayBillEntity.setTradeTime(new Date());
            servicePayBillEntity.setTradeNo("");
            servicePayBillEntity.setOutTradeNo(aliPaymedicareRefundRequest.getOutTradeNo());
            servicePayBillEntity.setTradeStatus("SUCCESS");
            servicePayBillEntity.setOrderAmount(Double.valueOf(paymentHistory.getTotlrefdamt()));
            servicePayBillEntity.setDealAmount(Double.valueOf(paymentHistory.getTotlrefdamt()));
            servicePayBillEntity.setServiceCode("");
            servicePayBillEntity.setDealTradeNo(String.valueOf(paymentHistory.getId()));
            servicePayBillEntity.setRemark("支付宝退款记录");
             servicePayBillMapper.insertSelective(servicePayBillEntity);
             log.info("---->>生成账单信息完成");
        }else {
            //退款失败
            log.info("---->>退款异常");
        }
    }

    /**
     * Maps the refund request onto the middle platform's format. The cancel serial and bill
     * numbers both reuse the out trade number, and the refund is directed to the inner asset.
     */
    private AliPayRefuntRequest buildAliPayRefuntRequest(AliPaymedicareRefundRequest aliPaymedicareRefundRequest) {
        AliPayRefuntRequest aliPayRefuntRequest = new AliPayRefuntRequest();
        AliPayRefuntExtendParamsEntrty aliPayRefuntExtendParamsEntrty = new AliPayRefuntExtendParamsEntrty();
        aliPayRefuntExtendParamsEntrty.setDESIGNATED_REFUND_ASSET("INNER_ASSET");
        aliPayRefuntExtendParamsEntrty.setCancel_serial_no(aliPaymedicareRefundRequest.getOutTradeNo());
        aliPayRefuntExtendParamsEntrty.setCancel_bill_nol(aliPaymedicareRefundRequest.getOutTradeNo());
        aliPayRefuntRequest.setExtend_params(aliPayRefuntExtendParamsEntrty);
        // The operator id is the out trade number followed by a random integer from 10 to 24
        // (hutool's upper bound is exclusive). For example, "OP1" plus 17 gives "OP117".
        aliPayRefuntRequest.setOperator_id(aliPaymedicareRefundRequest.getOutTradeNo()+ RandomUtil.randomInt(10,25));
        aliPayRefuntRequest.setOrganCode("130213");
        // Appending the current epoch milliseconds gives each call its own out_request_no, so a
        // repeated call is sent as a separate refund request rather than a replay.
        aliPayRefuntRequest.setOut_request_no(aliPaymedicareRefundRequest.getOutTradeNo()+System.currentTimeMillis());
        aliPayRefuntRequest.setOut_trade_no(aliPaymedicareRefundRequest.getOutTradeNo());
        aliPayRefuntRequest.setRefund_amount(aliPaymedicareRefundRequest.getRefundAmount());
        aliPayRefuntRequest.setRefund_reason(aliPaymedicareRefundRequest.getRefundReason());
        aliPayRefuntRequest.setTrade_no(aliPaymedicareRefundRequest.getTradeNo());

        return aliPayRefuntRequest;
    }


}
