/*
 * Wraps the medical-insurance platform's HTTP endpoints for outpatient payment: expense details
 * are uploaded, then an insurance order is created, and revocation, settlement query and refund
 * calls sit alongside. Each method posts a JSON body to a path under the configured base URL and
 * parses the reply into a ResultResponse wrapping BaseMoveResponse. Redis holds the order-creation
 * parameters from a successful upload, keyed by hospital order number. uploadExpenseDetails writes
 * that entry and medicalRevokeorder deletes it, so a leftover entry marks an unfinished settlement
 * that must be revoked before the next upload. Order creations the platform does not reject are
 * recorded to the business-result table on the task executor.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.pojo.yb.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.yb.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.yb.CreatePayMedicalOrderResponse;
import com.tormeria.wisdommedical.pojo.yb.MedicalRevokeorderRequest;
import com.tormeria.wisdommedical.pojo.yb.MedicalRevokeorderResponse;
import com.tormeria.wisdommedical.pojo.yb.MoveUploadInfoRequest;
import com.tormeria.wisdommedical.pojo.yb.MoveUploadInfoResponse;
import com.tormeria.wisdommedical.pojo.yb.QueryMedicalSettlementOrderRequest;
import com.tormeria.wisdommedical.pojo.yb.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.yb.RefundOrderRequest;
import com.tormeria.wisdommedical.pojo.yb.RefundOrderResponse;
import com.tormeria.wisdommedical.pojo.yb.ResultResponse;
import com.tormeria.wisdommedical.service.MedicalService;
import com.tormeria.wisdommedical.util.MedicalPayRabbitMqSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * @Description 医保相关
 */
@Service
public class MedicalServiceImpl implements MedicalService {

    private static final Logger log = LoggerFactory.getLogger(MedicalServiceImpl.class);
    //费用明细的key
    private final String redisKeyExpenseDetails="fymx";
    //医保下单参数缓存的key
    public static final String redisKeyMedicareRecords="ybjl";
    //医保撤销的key
    private final String redisKeyMedicalInsuranceWithdrawal="ybcx";
    /**
     * Stores each cached order request as a JSON string under the ybjl prefix followed by the
     * hospital order number.
     */
    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private ProPropertiesConstant proPropertiesConstant;

    @Autowired
    private MedicalPayRabbitMqSender medicalPayRabbitMqSender;

    @Autowired
    private BusinessResultMapper businessResultMapper;

    /**
     * Runs the business-result insert after order creation off the calling thread, so the database
     * write does not delay the returned response.
     */
    @Autowired
    private TaskExecutor taskExecutor;

    /**
     * Uploads expense details for one hospital order and, on success, caches what the later order
     * creation and revoke calls need. Returns null when the reply code is not "1" or its data is
     * empty. Any exception, including the one thrown for a failed revoke, is rethrown as a new
     * OutpatientPaymentException carrying the generic upload-error message.
     */
    @Override
    public MoveUploadInfoResponse uploadExpenseDetails(MoveUploadInfoRequest moveUploadInfoRequest) throws Exception {
        try {
            // The key suffix is getMedOrgOrd(); the same value is stored as orderId in the cached
            // request, which is how medicalRevokeorder later finds and deletes this entry.
            String medicalOrder= redisTemplate.opsForValue().get(redisKeyMedicareRecords+moveUploadInfoRequest.getMedOrgOrd());
            log.info("费用明细上传入参信息:{}", JSON.toJSONString(moveUploadInfoRequest));
            if(!StrUtil.isBlank(medicalOrder)){
                //如果缓存中存在数据 代表上次有未完成的结算 先撤销已上传的明细
                CreatePayMedicalOrderRequest createPayMedicalOrderRequest= JSONObject.parseObject(medicalOrder,CreatePayMedicalOrderRequest.class);
                // medicalRevokeorder reports failure as a returned string rather than an
                // exception, so only an exact match to its success string lets the new upload go
                // ahead while an old one may still be active.
                if(!"撤销成功".equals(medicalRevokeorder(createPayMedicalOrderRequest))){
                    throw new OutpatientPaymentException("费用明细撤销失败");
                }
            }
            log.info("请求医保中台上传明细接口,{}/cz/medicalBusiness/moveUploadInfo入参 = {}",proPropertiesConstant.getMedicareServiceUrl(), JSON.toJSONString(moveUploadInfoRequest, SerializerFeature.WriteMapNullValue));
             // WriteMapNullValue keeps null fields in the body as explicit nulls instead of
             // dropping them.
             String s = HttpUtil.post(proPropertiesConstant.getMedicareServiceUrl() + "/cz/medicalBusiness/moveUploadInfo", JSON.toJSONString(moveUploadInfoRequest, SerializerFeature.WriteMapNullValue));
            log.info("请求医保中台上传明细接口/cz/medicalBusiness/moveUploadInfo出参 = {}",s);
            ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>> baseMoveResponseResultResponse =JSON.parseObject(s, new TypeReference<ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>>>() {});
            // Upload success is code "1" here, whereas the order and revoke methods treat "0" as
            // failure; any other code returns null without touching the cache.
            if ("1".equals(baseMoveResponseResultResponse.getCode())){
                MoveUploadInfoResponse body = baseMoveResponseResultResponse.getBody().getData();
                // BeanUtil.isEmpty is true for a null data object or one whose fields are all
                // null; either way nothing is cached.
                if (BeanUtil.isEmpty(body)){
                    return null;
                }else {
                    //缓存中存放的数据 用作创建医保订单
                    CreatePayMedicalOrderRequest createPayMedicalOrderRequest=new CreatePayMedicalOrderRequest();
                    createPayMedicalOrderRequest.setPayOrdId(body.getPayOrdId());
                    createPayMedicalOrderRequest.setOrgCodg(moveUploadInfoRequest.getOrgCodg());
                    createPayMedicalOrderRequest.setPayToken(body.getPayToken());
                    createPayMedicalOrderRequest.setIdNo(moveUploadInfoRequest.getIdNo());
                    createPayMedicalOrderRequest.setUserName(moveUploadInfoRequest.getUserName());
                    createPayMedicalOrderRequest.setIdType("01");
                    createPayMedicalOrderRequest.setOrganCode(moveUploadInfoRequest.getOrganCode());
                    createPayMedicalOrderRequest.setOrderId(moveUploadInfoRequest.getMedOrgOrd());
                    //只要上传明细成功 先存放数据到缓存
                    redisTemplate.opsForValue().set(redisKeyMedicareRecords+moveUploadInfoRequest.getMedOrgOrd(),JSON.toJSONString(createPayMedicalOrderRequest));
                    return body;
                }
            }else {
                return null;
            }
        } catch (Exception e) {
            log.error("医保费用明细上传异常 ={}",e);
            throw new OutpatientPaymentException("医保费用明细上传异常");
        }
    }

    /**
     * Creates the insurance order from the cached parameters. A "0" reply code or any exception
     * triggers a revoke of the uploaded details and a null result; otherwise the request and full
     * reply are queued for storage and the reply's data is returned.
     */
    @Override
    public CreatePayMedicalOrderResponse medicalInsurancePreSettlement(CreatePayMedicalOrderRequest createPayMedicalOrderRequest) {
        try{
            log.info("请求医保中台门 医保下单接口/cz/medicalBusiness/createPayMedicalOrder入参 = {}", JSON.toJSONString(createPayMedicalOrderRequest, SerializerFeature.WriteMapNullValue));
            String s = HttpUtil.post(proPropertiesConstant.getMedicareServiceUrl() + "/cz/medicalBusiness/createPayMedicalOrder", JSON.toJSONString(createPayMedicalOrderRequest, SerializerFeature.WriteMapNullValue));
            log.info("请求医保医保下单接口/cz/medicalBusiness/createPayMedicalOrder出参 = {}",s);
            ResultResponse<BaseMoveResponse<CreatePayMedicalOrderResponse>> baseMoveResponseResultResponse =JSON.parseObject(s, new TypeReference<ResultResponse<BaseMoveResponse<CreatePayMedicalOrderResponse>>>() {});
            if ("0".equals(baseMoveResponseResultResponse.getCode())){
                //封装撤销参数 进行撤销操作
                medicalRevokeorder(createPayMedicalOrderRequest);
                return null;
            }else {
                // The lambda captures the request and parsed reply; the insert may run after this
                // method returns, and its failure does not change the result.
                taskExecutor.execute(()->{
                    BusinessResultEntity businessResultEntity=new BusinessResultEntity();
                    // orgBizSer, not the hospital order number, becomes the transaction id of the
                    // stored record.
                    businessResultEntity.setTransationId(createPayMedicalOrderRequest.getOrgBizSer());
                    businessResultEntity.setBusinessType(BusinessTypeEnums.MEDICAL_ORDER.getValue().byteValue());
                    businessResultEntity.setHisRequest(JSON.toJSONString(createPayMedicalOrderRequest, SerializerFeature.WriteMapNullValue));
                    businessResultEntity.setHisResponse(JSON.toJSONString(baseMoveResponseResultResponse, SerializerFeature.WriteMapNullValue));
                    businessResultMapper.insertSelective(businessResultEntity);
                });
                // A reply without a body throws here after the insert is already queued; the catch
                // then revokes and returns null.
                return baseMoveResponseResultResponse.getBody().getData();
            }
        }catch (Exception e){
            log.error("请求医保中台  医保下单接口出现异常->{}",e);
            // This revoke is outside any try, so an exception from it propagates to the caller.
            medicalRevokeorder(createPayMedicalOrderRequest);
            return null;
        }
    }

    /**
     * Revokes uploaded details using the payment id and token that uploadExpenseDetails cached.
     * Returns "费用明细撤销失败" only for reply code "0"; any other code, including a missing one, counts
     * as success, deletes the cached entry and returns "撤销成功". Network and parse errors are not
     * caught here.
     */
    @Override
    public String medicalRevokeorder(CreatePayMedicalOrderRequest createPayMedicalOrderRequest) {
          //请求医保撤销
        MedicalRevokeorderRequest medicalRevokeorderRequest=new MedicalRevokeorderRequest();
        medicalRevokeorderRequest.setPayOrdId(createPayMedicalOrderRequest.getPayOrdId());
        medicalRevokeorderRequest.setOrgCodg(createPayMedicalOrderRequest.getOrgCodg());
        medicalRevokeorderRequest.setPayToken(createPayMedicalOrderRequest.getPayToken());
        medicalRevokeorderRequest.setIdNo(createPayMedicalOrderRequest.getIdNo());
        medicalRevokeorderRequest.setUserName(createPayMedicalOrderRequest.getUserName());
        medicalRevokeorderRequest.setIdType(createPayMedicalOrderRequest.getIdType());
        medicalRevokeorderRequest.setOrganCode(createPayMedicalOrderRequest.getOrganCode());
        log.info("请求医保中台 撤销费用明细上传接口/cz/medicalBusiness/medicalRevokeorder入参 = {}", JSON.toJSONString(medicalRevokeorderRequest, SerializerFeature.WriteMapNullValue));
        String s1 = HttpUtil.post(proPropertiesConstant.getMedicareServiceUrl() + "/cz/medicalBusiness/medicalRevokeorder", JSON.toJSONString(medicalRevokeorderRequest, SerializerFeature.WriteMapNullValue));
        log.info("请求医保医保 撤销费用明细上传接口 /cz/medicalBusiness/medicalRevokeorder出参 = {}",s1);
        ResultResponse<BaseMoveResponse<MedicalRevokeorderResponse>> baseMoveResponseResultResponse1 =JSON.parseObject(s1, new TypeReference<ResultResponse<BaseMoveResponse<MedicalRevokeorderResponse>>>() {});
        if ("0".equals(baseMoveResponseResultResponse1.getCode())){
            return "费用明细撤销失败";
        }
        //反之需要删除 医保下单参数的缓存数据
        redisTemplate.delete(redisKeyMedicareRecords+createPayMedicalOrderRequest.getOrderId());
        return "撤销成功";
    }

    /**
     * Posts the settlement query and returns the parsed wrapper as is, leaving code checks to the
     * caller; nothing is cached or revoked.
     */
    @Override
    public ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>>queryMedicalSettlementOrder(QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest) {
        //发起查询结算结果接口调用
        log.info("请求医保中台 医保订单结算结果查询接口/cz/medicalBusiness/queryMedicalSettlementOrder入参 = {}", JSON.toJSONString(queryMedicalSettlementOrderRequest, SerializerFeature.WriteMapNullValue));
        String str = HttpUtil.post(proPropertiesConstant.getMedicareServiceUrl() + "/cz/medicalBusiness/queryMedicalSettlementOrder", JSON.toJSONString(queryMedicalSettlementOrderRequest, SerializerFeature.WriteMapNullValue));
        log.info("请求医保中台 医保订单结算结果查询接口/cz/medicalBusiness/queryMedicalSettlementOrder出参 = {}",str);
        ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse =JSON.parseObject(str, new TypeReference<ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>>>() {});
        return baseMoveResponseResultResponse;

    }

    /**
     * Follows the same pass-through pattern as the settlement query: the refund reply is returned
     * unchecked and no cache entry is read or removed.
     */
    @Override
    public ResultResponse<BaseMoveResponse<RefundOrderResponse>> refundOrder(RefundOrderRequest refundOrderRequest) {
        //发起医保退费调用
        log.info("请求医保中台 医保退费接口/cz/medicalBusiness/refundOrder = {}", JSON.toJSONString(refundOrderRequest, SerializerFeature.WriteMapNullValue));
        String str = HttpUtil.post(proPropertiesConstant.getMedicareServiceUrl() + "/cz/medicalBusiness/refundOrder", JSON.toJSONString(refundOrderRequest, SerializerFeature.WriteMapNullValue));
        log.info("请求医保中台 医保退费接口/cz/medicalBusiness/refundOrder = {}",str);
        ResultResponse<BaseMoveResponse<RefundOrderResponse>> baseMoveResponseResultResponse =JSON.parseObject(str, new TypeReference<ResultResponse<BaseMoveResponse<RefundOrderResponse>>>() {
        });
        return baseMoveResponseResultResponse;

    }
}
