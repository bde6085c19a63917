/*
 * Runs outpatient fee payment against the front service at getHisFrontUrl() and a payment gateway:
 * it fetches fee records and items, prices a visit, opens a payment order, refunds it, and reports
 * orders back. queryPaymentDetails must run first. It prices the visit's cost lines, builds a
 * PayItemDatasDTO and caches it in Redis for two hours under a snowflake transaction id, and that
 * id serves as the outPatientId from then on. outpatientPayment reads that cache, writes the
 * business order and its detail rows, signs and posts a pay request, then records a pending
 * payment row; calling it again for the same id only re-signs and re-posts. outPatientRefund needs
 * that payment row in a paid state, posts a signed refund and adds a refund row, while the query
 * methods rebuild views from the order, detail, payment and guide tables by the same outPatientId.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.api.OutpatientPaymentApi;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.outpatient.PayItemReq;
import com.tormeria.his.pojo.vo.outpatient.datas.PayItemResDatas;
import com.tormeria.his.pojo.vo.outpatient.items.PayItemResItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.ItemTypeEnum;
import com.tormeria.wisdommedical.common.enums.medical.OrderTypeEnum;
import com.tormeria.wisdommedical.common.enums.medical.PayStatusEnum;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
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
import com.tormeria.wisdommedical.pojo.vo.ReponseCostDetailVo;
import com.tormeria.wisdommedical.pojo.vo.ReponseFeeDetailRecordVo;
import com.tormeria.wisdommedical.pojo.vo.ReponseFeeRegVo;
import com.tormeria.wisdommedical.pojo.vo.RequestCardNoDateVo;
import com.tormeria.wisdommedical.pojo.vo.RequestCardNoVo;
import com.tormeria.wisdommedical.pojo.vo.RequestCostDetailVo;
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
import com.tormeria.wisdommedical.pojo.vo.reqvo.RefundOrderVoReq;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

@Service
public class OutpatientPaymentServiceImpl implements OutpatientPaymentService {
    private static final Logger log = LoggerFactory.getLogger(OutpatientPaymentServiceImpl.class);

    /**
     * Redis lifetime, in seconds, of a cached PayItemDatasDTO: 60*60*2 = 7200 s. Once it lapses,
     * outpatientPayment finds no cache entry and rejects the outPatientId.
     */
    public static final int TWO_HOURS = 60*60*2;

    /**
     * Admission types stored on OpBusinessOrderEntity: buildOpBusinessOrderEntity picks
     * EMERGENCY_TREATMENT (2) when the cached admType is "E" and OUTPATIENT_DEPARTMENT (1) for any
     * other value.
     */
    public static final byte OUTPATIENT_DEPARTMENT = 1;
    public static final byte EMERGENCY_TREATMENT = 2;
    /**
     * payStatus values for payment rows; buildOpRechargePaymentOrderEntity starts every new
     * payment row at TO_BE_PAID (0).
     */
    public static final byte TO_BE_PAID = 0;
    public static final byte PAID = 1;

    /**
     * Matched against a payment row's paymentSeq, which holds the payChannel the client sent, to
     * pick the display name in buildPaySuccessInfoRespVO.
     */
    public static final String WECHAT = "WECHAT";
    public static final String ALIPAY = "ALIPAY";

    /**
     * Source of transaction ids. In queryPaymentDetails the id also becomes the Redis key and the
     * outPatientId that ties orders, details and payments together.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    /**
     * Holds the cached PayItemDatasDTO JSON between queryPaymentDetails and outpatientPayment,
     * keyed by outPatientId.
     */
    @Autowired
    private JedisCluster jedisCluster;
    @Autowired
    private OutpatientPaymentApi outpatientPaymentApi;
    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;
    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;
    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;
    @Autowired
    private TaskExecutor taskExecutor;
    /**
     * Supplies the organ code, merchant code, pay and refund URLs, notify URLs and the business
     * system sequence used to look up merchant config.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;
    @Autowired
    private OpGuideEntityMapper opGuideEntityMapper;
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    /**
     * Same properties type as propertiesConstant; the methods here read only getHisFrontUrl()
     * through this field.
     */
    @Autowired
    private ProPropertiesConstant projProperties;

    /**
     * Posts the card/date query to the fee-record endpoint and returns the parsed reply unchanged.
     * Unlike getPayItem, it checks neither the reply code nor the body, so callers must do that.
     * IO, execution and interrupt failures all become an OutpatientPaymentException with the same
     * message.
     */
    @Override
    public FrontResponse<ReponseFeeDetailRecordVo> getAdmission(RequestCardNoDateVo requestCardNoDateVo) throws OutpatientPaymentException {
        FrontRequest<RequestCardNoDateVo> param = new FrontRequest<>();
        param.setBody(requestCardNoDateVo);
        // Each front call gets a fresh snowflake id as its transactionId.
        param.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        String response = null;
        try {
            response = HttpKit.jsonPost(projProperties.getHisFrontUrl() + "card/acquire/paycost/record", JSON.toJSONString(param));
        } catch (IOException e) {
            e.printStackTrace();
            throw new OutpatientPaymentException("获取缴费记录失败");
        } catch (ExecutionException e) {
            e.printStackTrace();
            throw new OutpatientPaymentException("获取缴费记录失败");
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Sets the interrupt flag again before converting the InterruptedException, so code
            // higher up the thread can still see the interruption.
            Thread.currentThread().interrupt();
            throw new OutpatientPaymentException("获取缴费记录失败");
        }
        // The anonymous TypeReference subclass keeps the generic body type at runtime, so fastjson
        // builds a ReponseFeeDetailRecordVo body rather than a bare JSONObject. The empty Feature
        // array adds no parser options.
        FrontResponse<ReponseFeeDetailRecordVo> frontResponse = JSON.parseObject(response,
                new TypeReference<FrontResponse<ReponseFeeDetailRecordVo>>() {},
                new Feature[0]);
        return frontResponse;
    }

    /**
     * Same request pattern as getAdmission, sent to the bill-payment endpoint, but here the reply
     * is validated. A code other than "1" or a null body is logged and raised as an
     * OutpatientPaymentException carrying the front service's message, so a returned response has
     * code "1" and a body.
     */
    @Override
    public FrontResponse<ReponseFeeRegVo> getPayItem(RequestCardNoVo requestCardNoVo) throws OutpatientPaymentException {
        FrontRequest<RequestCardNoVo> param = new FrontRequest<>();
        param.setBody(requestCardNoVo);
        param.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        String response = null;
        try {
            response = HttpKit.jsonPost(projProperties.getHisFrontUrl() + "api/v1/hospitalTitle/query/bill/payment", JSON.toJSONString(param));
        } catch (IOException e) {
            e.printStackTrace();
            throw new OutpatientPaymentException("获取门诊收费项目失败");
        } catch (ExecutionException e) {
            e.printStackTrace();
            throw new OutpatientPaymentException("获取门诊收费项目失败");
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            throw new OutpatientPaymentException("获取门诊收费项目失败");
        }
        FrontResponse<ReponseFeeRegVo> frontResponse = JSON.parseObject(response,
                new TypeReference<FrontResponse<ReponseFeeRegVo>>() {},
                new Feature[0]);
        // The front service signals success with code "1"; any other value, including a null code,
        // fails here.
        if (!"1".equals(frontResponse.getCode())) {
            log.error("获取门诊收费项目 payItem -> his查询失败 err_code:{},mag:{}", frontResponse.getErrCode(), frontResponse.getMessage());
            throw new OutpatientPaymentException(frontResponse.getMessage());
        }
        // Checked after the code, so a failed reply is reported with its errCode even when its
        // body is also null.
        if (null == frontResponse.getBody()) {
            log.error("获取门诊收费项目 payItem -> his响应实体异常");
            throw new OutpatientPaymentException(frontResponse.getMessage());
        }
        return frontResponse;
    }

    /**
     * Prices one visit and prepares it for payment. It fetches the cost lines from the front
     * service, looks up the card, folds the lines into one PayItemResDatas, and caches a
     * PayItemDatasDTO in Redis under this call's transactionId. That id is the outPatientId that
     * outpatientPayment needs later, and the cached entry lapses after TWO_HOURS. The front reply
     * is returned unchanged.
     */
    @Override
    public FrontResponse<ReponseCostDetailVo> queryPaymentDetails(RequestCostDetailVo requestCostDetailVo) {
        FrontRequest<RequestCostDetailVo> param = new FrontRequest<>();
        param.setBody(requestCostDetailVo);
        param.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        String response = null;
        try {
            response = HttpKit.jsonPost(projProperties.getHisFrontUrl() + "api/v1/hospitalTitle/query/payment/details",
                    JSON.toJSONString(param));
        } catch (IOException e) {
            e.printStackTrace();
            // This method declares no checked exception, so failures are wrapped in
            // IllegalStateException with the cause kept.
            throw new IllegalStateException("查询缴费明细失败", e);
        } catch (ExecutionException e) {
            e.printStackTrace();
            throw new IllegalStateException("查询缴费明细失败", e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            throw new IllegalStateException("查询缴费明细失败", e);
        }
        // The reply code is not checked here; the body goes straight to payItem, which iterates
        // getCostDetailList().
        FrontResponse<ReponseCostDetailVo> frontResponse = JSON.parseObject(response,
                new TypeReference<FrontResponse<ReponseCostDetailVo>>() {},
                new Feature[0]);
        //拼装三方支付所需要的数据，供收费使用
        CardDetailsInfoRespVO cardDetailsInfoRespVO = null;
        try {
            // getCardDetail declares OutpatientPaymentException, which is wrapped again as
            // IllegalStateException so that this method has no checked exceptions. The card data
            // supplies the patient id, card number, credential number, gender and name for the
            // cached DTO.
            cardDetailsInfoRespVO = getCardDetail(requestCostDetailVo.getCardId());
        } catch (OutpatientPaymentException e) {
            e.printStackTrace();
            throw new IllegalStateException("获取就诊卡信息失败", e);
        }
        GetPayItemRespVO getPayItemRespVO = new GetPayItemRespVO();
        getPayItemRespVO.setAdmId(requestCostDetailVo.getClinicNo());
        // The transactionId doubles as the outPatientId from here on, so the Redis key, the
        // response objects and the later order rows all share it.
        getPayItemRespVO.setOutPatientId(param.getTransactionId());
        GetPayItemReqVO getPayItemReqVO = buildGetPayItemReqVO(cardDetailsInfoRespVO,requestCostDetailVo);
        // Builds the single fee bundle (amount and feeId) from the cost lines. The response view
        // and the cached DTO below are both derived from this one list, so their totals agree.
        List<PayItemResDatas> payItemResDatasList =  payItem(frontResponse.getBody(),requestCostDetailVo);
        buildPayItemDatasRespVO(param.getTransactionId(),getPayItemReqVO,getPayItemRespVO,payItemResDatasList,cardDetailsInfoRespVO);
        //将订单信息存入redis中
        PayItemDatasDTO payItemDatasDTO = buildPayItemDatasDTOForRedis(param.getTransactionId(),getPayItemReqVO,payItemResDatasList,cardDetailsInfoRespVO);
        String payItemDatasDTOStr = JSON.toJSONString(payItemDatasDTO);
        // The key is the bare transactionId with no prefix, and the value is the DTO serialised by
        // fastjson; outpatientPayment reads it back with JSON.parseObject.
        jedisCluster.set(param.getTransactionId(), payItemDatasDTOStr);
        // The lifetime is set by a separate call after set, which gives the entry 7200 seconds.
        jedisCluster.expire(param.getTransactionId(), TWO_HOURS);
        return frontResponse;
    }
   /**
    * Combines the card details with the visit fields from the request into the request object that
    * the later builders read. Fixed values are written for userId, admType, organCode and
    * channelCode instead of being taken from the request.
    */
   GetPayItemReqVO buildGetPayItemReqVO(CardDetailsInfoRespVO cardDetailsInfoRespVO, RequestCostDetailVo requestCostDetailVo) {
        GetPayItemReqVO getPayItemReqVO = new GetPayItemReqVO();
        getPayItemReqVO.setPatientId(cardDetailsInfoRespVO.getPatientId());
        getPayItemReqVO.setUserId("");
        getPayItemReqVO.setAdmId(requestCostDetailVo.getClinicNo());
        getPayItemReqVO.setCardId(cardDetailsInfoRespVO.getCardId());
        getPayItemReqVO.setCardNo(cardDetailsInfoRespVO.getCardNo());
        getPayItemReqVO.setAdmDate(requestCostDetailVo.getRegDate());
        getPayItemReqVO.setAdmType("0");
        getPayItemReqVO.setOrganCode("130212");
        getPayItemReqVO.setChannelCode("PATIENT_WX");
        getPayItemReqVO.setDeptName(requestCostDetailVo.getDeptName());
        getPayItemReqVO.setDocName(requestCostDetailVo.getDoctorName());
        return getPayItemReqVO;
    }

    /**
     * Turns every cost line into a PayItemResItems and folds them into one PayItemResDatas with
     * itemType "3", whose start and end dates are both the registration date. amount is the exact
     * BigDecimal sum of the cost strings, and feeId lists each line as recipeNo,recipeSeq, joined
     * by "|". Example: lines (R1, 1, "12.50") and (R1, 2, "3.00") give amount "15.50" and feeId
     * "R1,1|R1,2". The returned list holds exactly one entry.
     */
    private List<PayItemResDatas> payItem(ReponseCostDetailVo reponseCostDetailVo, RequestCostDetailVo requestCostDetailVo) {
        List<PayItemResDatas> payItemResDatasList = new ArrayList<>();
        PayItemResDatas payItemResDatas = new PayItemResDatas();
        payItemResDatas.setItemType("3");
        payItemResDatas.setAdmId(requestCostDetailVo.getClinicNo());
        payItemResDatas.setStartDate(requestCostDetailVo.getRegDate());
        payItemResDatas.setEndDate(payItemResDatas.getStartDate());
        List<PayItemResItems> payItemResItemsList = new ArrayList<>();
        // single-element holder so the lambda can accumulate the total
        BigDecimal[] bigDecimal = {BigDecimal.ZERO};
        // Collects the "recipeNo,recipeSeq|" fragments. The StringBuilder reference is effectively
        // final, so the lambda can append to it directly.
        StringBuilder freeId = new StringBuilder();
        reponseCostDetailVo.getCostDetailList().forEach(costDetail -> {
            PayItemResItems payItemResItems = new PayItemResItems();
            payItemResItems.setPrescriptionNo(costDetail.getRecipeNo());
            payItemResItems.setId(costDetail.getRecipeSeq());
            payItemResItems.setDesc(costDetail.getItemName());
            payItemResItems.setUnit(costDetail.getUnit());
            payItemResItems.setPrice(costDetail.getUnitPrice());
            payItemResItems.setQty(costDetail.getQty());
            payItemResItems.setSum(costDetail.getCost());
            // cost must be a decimal string, because new BigDecimal throws NumberFormatException
            // on anything else and that aborts the whole pricing call. BigDecimal keeps the cents
            // exact, which double would not.
            BigDecimal cost = new BigDecimal(costDetail.getCost());
            bigDecimal[0] = bigDecimal[0].add(cost);
            String str = costDetail.getRecipeNo() + "," + costDetail.getRecipeSeq() + "|";
            if (freeId != null) {
                freeId.append(str);
            } else {
                freeId.append(str);
            }
            payItemResItemsList.add(payItemResItems);
        });
        payItemResDatas.setItems(payItemResItemsList);
        payItemResDatas.setAmount(String.valueOf(bigDecimal[0]));
        // Drops the trailing "|" left by the last fragment: "R1,1|R1,2|" becomes "R1,1|R1,2". With
        // no cost lines the builder stays empty, feeId stays unset and amount is "0".
        if (freeId.length() > 0) {
            payItemResDatas.setFeeId(freeId.toString().substring(0, freeId.toString().length() - 1));
        }
        payItemResDatasList.add(payItemResDatas);
        return payItemResDatasList;
    }
    /**
     * Fills the display view for the priced visit with patient name, gender, age, card type and
     * the visit fields from getPayItemReqVO. The amount is summed again from the PayItemResVo
     * list; for the single bundle from payItem it equals that bundle's amount. getGender() must be
     * non-null, since toString is called on it.
     */
    private void buildPayItemDatasRespVO(String outPatientId,GetPayItemReqVO getPayItemReqVO,GetPayItemRespVO getPayItemRespVO,
                                         List<PayItemResDatas> payItemResDatasList,CardDetailsInfoRespVO cardDetailsInfoRespVO) {
        getPayItemRespVO.setOutPatientId(outPatientId);
        getPayItemRespVO.setName(cardDetailsInfoRespVO.getPatientName());
        getPayItemRespVO.setSex(cardDetailsInfoRespVO.getGender().toString());
        // Age is the value IdCardUtil.getAgeByIdCard returns for the credential number, turned
        // into a string.
        getPayItemRespVO.setAge(IdCardUtil.getAgeByIdCard(cardDetailsInfoRespVO.getCredNo()) + "");
        getPayItemRespVO.setCardTypeName(cardDetailsInfoRespVO.getCardTypeName());
        getPayItemRespVO.setAdmDate(getPayItemReqVO.getAdmDate());
        getPayItemRespVO.setCreateTime(DateUtils.dateToFullString(new Date()));
        List<PayItemResVo> payItemResVos = buildPayItemResVoList(payItemResDatasList,getPayItemReqVO.getAdmId());
        BigDecimal amount = BigDecimal.ZERO;
        for (PayItemResVo payItemResVo : payItemResVos) {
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
     * Wraps buildPayItemResVo in a list that holds one element when there is any fee data and none
     * when the input is null or empty.
     */
    private List<PayItemResVo> buildPayItemResVoList(List<PayItemResDatas> payItemResDatasList,String admId) {
        List<PayItemResVo> payItemResList = new ArrayList<>();
        PayItemResVo treatmentPayItemResVo = buildPayItemResVo(payItemResDatasList);
        if (null != treatmentPayItemResVo) {
            payItemResList.add(treatmentPayItemResVo);
        }
        return payItemResList;
    }
    /**
     * Merges every PayItemResDatas into one PayItemResVo: amounts are added, items are
     * concatenated, and each entry's feeId becomes one element of the feeId list. itemType comes
     * from the first entry only. Example: entries of "15.50" and "4.00" give amount "19.50" and a
     * two-element feeId list. Returns null for a null or empty list.
     */
    private PayItemResVo buildPayItemResVo(List<PayItemResDatas> payList) {
        if (!CollectionUtils.isEmpty(payList)) {
            PayItemResVo payItemResVo = new PayItemResVo();
            BigDecimal amount = BigDecimal.ZERO;
            List<PayItemResItems> items = new ArrayList<>();
            List<String> feeIdList = new ArrayList<>();
            for (PayItemResDatas payItemResDatas : payList) {
                amount = amount.add(new BigDecimal(payItemResDatas.getAmount()));
                items.addAll(payItemResDatas.getItems());
                feeIdList.add(payItemResDatas.getFeeId());
            }
            payItemResVo.setFeeId(feeIdList);
            payItemResVo.setItemType(payList.get(0).getItemType());
            payItemResVo.setItems(items);
            payItemResVo.setAmount(amount.toString());
            return payItemResVo;
        }
        return null;
    }
    /**
     * Builds the DTO cached in Redis, which is everything outpatientPayment has to create the
     * order from. Patient and card fields come from the card lookup, visit fields from
     * getPayItemReqVO, and the bundle from buildPayItemResVoList. amount is the sum of the
     * bundles, and feeIds joins every bundle's feeId strings with ",". With the single bundle from
     * payItem, feeIds equals that bundle's feeId, for example "R1,1|R1,2".
     */
    private PayItemDatasDTO buildPayItemDatasDTOForRedis(String outPatientId,GetPayItemReqVO getPayItemReqVO,List<PayItemResDatas> payItemResDatasList
                                                        ,CardDetailsInfoRespVO cardDetailsInfoRespVO) {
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
        payItemDatasDTO.setAdmId(getPayItemReqVO.getAdmId());
        payItemDatasDTO.setDeptName(getPayItemReqVO.getDeptName());
        payItemDatasDTO.setDeptCode(getPayItemReqVO.getDeptCode());
        payItemDatasDTO.setDocName(getPayItemReqVO.getDocName());
        payItemDatasDTO.setDocCode(getPayItemReqVO.getDocCode());
        List<PayItemResVo> payItemResVos = buildPayItemResVoList(payItemResDatasList, getPayItemReqVO.getAdmId());
        BigDecimal amount = BigDecimal.ZERO;
        List<String> feeIdList = new ArrayList<>();
        for (PayItemResVo payItemResVo : payItemResVos) {
            amount = amount.add(new BigDecimal(payItemResVo.getAmount()));
            feeIdList.addAll(payItemResVo.getFeeId());
        }
        // These joined ids become the order's receiptId in buildOpBusinessOrderEntity.
        payItemDatasDTO.setFeeIds(String.join(",", feeIdList));
        payItemDatasDTO.setAmount(amount.toString());
        payItemDatasDTO.setPayItemResVoList(payItemResVos);
        return payItemDatasDTO;
    }
    /**
     * Looks up card details by cardId with channel code "app" through GetCardInfoUtil, logging the
     * request JSON first, and returns whatever GetCardInfoUtil gives back.
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId) throws OutpatientPaymentException {
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
        log.info("获取就诊卡信息入参："+ JSON.toJSONString(cardDetailsInfoReqVO));
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }

    private GatewayRequest<PayItemReq> buildPayItemGatewayReq(GetPayItemReqVO getPayItemReqVO) {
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
     * Maps the cached DTO to a new unpaid business order with status NOT_PAY, a to-be-paid remark,
     * the organ code from properties and the hospital name from the payment request. The order
     * money and receiptId are the DTO's amount and feeIds, so they match what queryPaymentDetails
     * priced.
     */
    private OpBusinessOrderEntity buildOpBusinessOrderEntity(PayItemDatasDTO payItemDatasDTO, OutpatientPaymentReqVO outpatientPaymentReqVO) {
        OpBusinessOrderEntity opBusinessOrderEntity = new OpBusinessOrderEntity();
        opBusinessOrderEntity.setRemark("待支付");
        opBusinessOrderEntity.setOutPatientId(payItemDatasDTO.getOutPatientId());
        opBusinessOrderEntity.setOrganCode(propertiesConstant.getOrganCode());
        opBusinessOrderEntity.setOrganName(outpatientPaymentReqVO.getHospitalName());
        opBusinessOrderEntity.setAdmId(payItemDatasDTO.getAdmId());
        opBusinessOrderEntity.setAdmTime(payItemDatasDTO.getAdmDate());
        // Only the exact string "E" selects emergency. queryPaymentDetails caches admType "0", so
        // orders it priced are stored as OUTPATIENT_DEPARTMENT.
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
        // The sex kept in the DTO came from getGender().toString(). It must parse as an int,
        // otherwise Integer.parseInt throws NumberFormatException and the order is not created.
        opBusinessOrderEntity.setPatientGender(Integer.parseInt(payItemDatasDTO.getSex()));
        opBusinessOrderEntity.setPatientAge(payItemDatasDTO.getAge());
        opBusinessOrderEntity.setCardNo(payItemDatasDTO.getCardNo());
        opBusinessOrderEntity.setCardId(payItemDatasDTO.getCardId());
        opBusinessOrderEntity.setIdCard(payItemDatasDTO.getIdCard());
        opBusinessOrderEntity.setUserId(payItemDatasDTO.getUserId());
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.NOT_PAY.getValue());
        opBusinessOrderEntity.setMoney(new BigDecimal(payItemDatasDTO.getAmount()));
        opBusinessOrderEntity.setReceiptId(payItemDatasDTO.getFeeIds());
        return opBusinessOrderEntity;
    }

    /**
     * Creates one detail row per item across all bundles in the DTO, each tagged with the same
     * outPatientId so that selectByOutPatientId can read them back. Quantity is parsed as a double
     * and price and sum as BigDecimal, so every item's qty, price and sum must be numeric strings.
     */
    private List<OpBusinessOrderDetailEntity> buildOpBusinessOrderDetailEntity(PayItemDatasDTO payItemDatasDTO,String hospitalName) {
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
     * Rebuilds a paid order's detail view from stored data: the order and its detail rows by
     * outPatientId, the current card number and type from a fresh card lookup, items and total
     * rebuilt from the detail rows, and guide entries from the guide table. A missing order row
     * raises an exception. An empty detail list does not; it only yields no item bundle and an
     * amount of "0".
     */
    @Override
    public OutpatientPaymentOrderDetailRespVO getOutpatientSucssessDetail(OutpatientPaymentOrderDetailReqVO outpatientPaymentOrderDetailReqVO) throws OutpatientPaymentException {
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentOrderDetailReqVO.getOutPatientId());
        if (null == opBusinessOrderEntity) {
            throw new OutpatientPaymentException("门诊缴费订单查询失败");
        }
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntitiesList = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outpatientPaymentOrderDetailReqVO.getOutPatientId());
        if (null == opBusinessOrderDetailEntitiesList) {
            throw new OutpatientPaymentException("门诊缴费订单详情查询失败");
        }
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        // Card number and card type name are read live from the card service rather than from the
        // order row.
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
        outpatientPaymentOrderDetailRespVO.setPayTime(DateUtils.dateToFullString(opBusinessOrderEntity.getPayTime()));
        List<PayItemResVo> payItemResVos = buidPayItemResVoList(opBusinessOrderDetailEntitiesList);
        outpatientPaymentOrderDetailRespVO.setPayItemResVoList(payItemResVos);
        // The amount shown is the sum of the detail rows' money values, not the order's money
        // column; both came from the same cached bundle when the order was created.
        BigDecimal amount = BigDecimal.ZERO;
        for (PayItemResVo payItemResVo : payItemResVos) {
            amount = amount.add(new BigDecimal(payItemResVo.getAmount()));
        }
        outpatientPaymentOrderDetailRespVO.setAmount(amount.toString());
        outpatientPaymentOrderDetailRespVO.setDeptName(opBusinessOrderEntity.getDeptName());
        outpatientPaymentOrderDetailRespVO.setDocName(opBusinessOrderEntity.getDocName());
        outpatientPaymentOrderDetailRespVO.setAdmId(opBusinessOrderEntity.getAdmId());
        outpatientPaymentOrderDetailRespVO.setGuidedInfoList(getGuidedInfo(outpatientPaymentOrderDetailReqVO.getOutPatientId()));
        return outpatientPaymentOrderDetailRespVO;
    }

    /**
     * Counterpart of buildPayItemResVoList for stored detail rows: at most one bundle, and none
     * when there are no rows.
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
     * Groups all detail rows into one PayItemResVo whose amount is the BigDecimal sum of the item
     * sums and whose itemType is the first item's. Example: rows with money 12.50 and 3.00 give
     * amount "15.50". Returns null for a null or empty row list, and sets no feeId on this view.
     */
    private PayItemResVo buildPayItemResVoForDetail(List<OpBusinessOrderDetailEntity> payItemList) {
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
     * Converts each stored detail row back into a PayItemResItems, turning price, quantity and
     * money into strings; those three must be non-null. Quantity is a Double, so a stored 2 comes
     * back as "2.0". prescriptionNo is not copied back. A null or empty input gives an empty list.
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
     * Creates or resumes the payment for a priced visit inside one transaction. The cached DTO
     * must still be in Redis and merchant config must exist. If a business order already exists
     * for the outPatientId, only a newly signed pay request is posted. Otherwise the order and
     * detail rows are inserted, the pay request is posted, the channel code is saved on the order,
     * and a pending payment row is added unless one already exists.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public BaseResponse<String> outpatientPayment(OutpatientPaymentReqVO outpatientPaymentReqVO) throws OutpatientPaymentException {
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，key为：{}", outpatientPaymentReqVO.getOutPatientId());
        String payItemDatasDTOStr = jedisCluster.get(outpatientPaymentReqVO.getOutPatientId());
        // A missing or empty cache entry means this id was never priced by queryPaymentDetails or
        // its TWO_HOURS lifetime has passed; the client has to price the visit again.
        if (StringUtils.isEmpty(payItemDatasDTOStr)) {
            throw new OutpatientPaymentException("该订单已失效，请重新操作下单！");
        }
        log.info("OutpatientPaymentServiceImpl.createOutpatientPayment->从redis获取数据，获取的结果为：{}", payItemDatasDTOStr);
        // Parsed before any database access, so a cache entry that fails to parse stops the method
        // with nothing written.
        PayItemDatasDTO payItemDatasDTO = JSON.parseObject(payItemDatasDTOStr, PayItemDatasDTO.class);
        // Merchant config supplies the merchantSeq sent as applyCode and the applyKey used for
        // signing; it is looked up by the configured merchant code and business system sequence.
        // Returning an error instead of throwing is harmless here because nothing has been written
        // yet.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        // Existing-order path: the saved order's money is reused for a freshly signed request with
        // a new nonce, and nothing in the database changes, so repeating the call adds no rows.
        OpBusinessOrderEntity orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        if (null != orderEntity) {
            OutpatientPayReqVO outpatientPayReqVO = buildOutpatientPayReqVO(orderEntity, outpatientPaymentReqVO, serviceMerchantConfigEntity);
            log.info("outpatientPayment 门诊缴费支付参数-> :{}",outpatientPayReqVO);
            BaseResponse<String> baseResponse = payCreateOrder(outpatientPayReqVO);
            log.info("outpatientPayment 门诊缴费请求支付返回信息：baseResponse:{}",baseResponse);
            return baseResponse;
        }
        // First-time path. The order row is inserted before the detail rows and the pay call, so a
        // runtime exception in any later step rolls all of it back under @Transactional.
        OpBusinessOrderEntity opBusinessOrderEntity = buildOpBusinessOrderEntity(payItemDatasDTO,outpatientPaymentReqVO);
        opBusinessOrderEntityMapper.insertSelective(opBusinessOrderEntity);
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntityList = buildOpBusinessOrderDetailEntity(payItemDatasDTO,outpatientPaymentReqVO.getHospitalName());
        for (OpBusinessOrderDetailEntity opBusinessOrderDetailEntity : opBusinessOrderDetailEntityList) {
            opBusinessOrderDetailEntityMapper.insertSelective(opBusinessOrderDetailEntity);
        }
        // Looked up before the pay call but used only at the end, to avoid creating a second
        // payment row for this outPatientId.
        OpRechargePaymentOrderEntity opRechargePaymentOrder = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outpatientPaymentReqVO.getOutPatientId());
        OutpatientPayReqVO outpatientPayReqVO = buildOutpatientPayReqVO(opBusinessOrderEntity, outpatientPaymentReqVO, serviceMerchantConfigEntity);
        log.info("outpatientPayment 门诊缴费支付参数-> :{}",outpatientPayReqVO);
        // payCreateOrder catches every exception and returns an error response instead, so a
        // failed pay call does not roll back the rows inserted above. The method saves the channel
        // code and the payment row either way.
        BaseResponse<String> baseResponse = payCreateOrder(outpatientPayReqVO);
        log.info("outpatientPayment 门诊缴费请求支付返回信息：baseResponse:{}",baseResponse);
        opBusinessOrderEntity.setChannelCode(outpatientPaymentReqVO.getChannelCode());
        // Saves the client's channel code onto the row just inserted, using a full-row update by
        // primary key.
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        // An existing payment row for this id is left unchanged, and no second one is made.
        if (null != opRechargePaymentOrder) {
            return baseResponse;
        }
        // The new payment row starts as TO_BE_PAID with order type PAYMENT_ORDER and dealMoney
        // equal to the order money; outPatientRefund later looks it up by that order type.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = buildOpRechargePaymentOrderEntity(outpatientPaymentReqVO, opBusinessOrderEntity);
        opRechargePaymentOrderEntityMapper.insertSelective(opRechargePaymentOrderEntity);
        return baseResponse;
    }

    /**
     * Starts a full refund of a paid outpatient order from the admin side. It needs a
     * PAYMENT_ORDER payment row whose payStatus equals HAS_PAY_OR_REFUND. The signed refund is
     * posted, and only when it succeeds is the business order marked ADMIN_LAUNCH_REFUND_SUCCESS
     * and a new REFUND_ORDER row added. Failed state checks and gateway failures return error
     * responses rather than throwing.
     */
    @Override
    public BaseResponse<String> outPatientRefund(String outPatientId) {
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);

        // Selects by outPatientId and by the PAYMENT_ORDER type value as a string, so the refund
        // rows written by saveOpRechargePaymentOrder are not picked up here.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper
                .selectByOutPatientAndOrderType(outPatientId, String.valueOf(OrderTypeEnum.PAYMENT_ORDER.getValue()));
        if (null == opRechargePaymentOrderEntity) {
            return BaseResponse.error("没有查到可退款订单");
        }
        // The byte status is widened to int and boxed to Integer for equals against the enum
        // value. Any other status is rejected, for example the TO_BE_PAID (0) that a new row
        // starts with.
        if (!PayStatusEnum.HAS_PAY_OR_REFUND.getValue().equals((int) opRechargePaymentOrderEntity.getPayStatus())) {
            return BaseResponse.error("当前状态不可退");
        }
        BaseResponse<String> baseResponse = outpatientRefund(opBusinessOrderEntity, opRechargePaymentOrderEntity);
        if (!baseResponse.isSuccess()) {
            log.error("发起退款失败");
            return BaseResponse.error("发起退款失败");
        }
        // The order is updated only after the gateway has accepted the refund request; the remark
        // copies the status's display text.
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue());
        opBusinessOrderEntity.setRemark(BusinessOrderStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getDisplay());
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        // The original payment row stays unchanged, and the refund is recorded as a separate row.
        saveOpRechargePaymentOrder(opRechargePaymentOrderEntity);
        return BaseResponse.success("发起退款成功");
    }

    @Override
    public GetPayItemRespVO getNucleicPayItem(GetAdmissionReqVO getAdmissionReqVO) throws OutpatientPaymentException {
        return  null;
    }

    /**
     * Builds and posts a signed refund for the whole paid amount, reusing the payment's
     * identifiers. payChannel comes from paymentSeq, outTradeNo from outPatientId (also the
     * outTradeNo of the pay request), and dealTradeNo from dealSeq. A gateway code other than "1"
     * is logged but the response is still returned, so outPatientRefund decides through
     * isSuccess().
     */
    private BaseResponse<String> outpatientRefund(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity) {
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        RefundOrderVoReq refundOrderVoReq = new RefundOrderVoReq();
        refundOrderVoReq.setPayChannel(opRechargePaymentOrderEntity.getPaymentSeq());
        refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        refundOrderVoReq.setOutTradeNo(opRechargePaymentOrderEntity.getOutPatientId());
        refundOrderVoReq.setDealTradeNo(opRechargePaymentOrderEntity.getDealSeq());
        // totalAmount is the order money, while refundAmount is the dealMoney on the payment row,
        // which buildOpRechargePaymentOrderEntity set from that same order money.
        refundOrderVoReq.setTotalAmount(opBusinessOrderEntity.getMoney());
        refundOrderVoReq.setRefundAmount(opRechargePaymentOrderEntity.getDealMoney());
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getOutpatientRefundNotifyUrl());
        // The signature is computed over the fields already set, using the merchant's applyKey, so
        // sign is assigned last. A field changed after this line would not be covered by it.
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
        // Success is judged by code "1", the same convention the front service replies use.
        if (!baseResponse.getCode().equals("1")) {
            log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，错误信息为：{}", baseResponse.getMsg());
        }
        return baseResponse;
    }

    /**
     * Assembles the signed pay request for the gateway. outTradeNo is the outPatientId, the actual
     * and total amounts are both the order money, userSign is the client's openId, and the notify
     * URL comes from properties. A fresh nonce is drawn on each call, so a repeated request for
     * the same order gets a new signature.
     */
    private OutpatientPayReqVO buildOutpatientPayReqVO(OpBusinessOrderEntity opBusinessOrderEntity, OutpatientPaymentReqVO outpatientPaymentReqVO, ServiceMerchantConfigEntity serviceMerchantConfigEntity) {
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
        outpatientPayReqVO.setPayNotifyUrl(propertiesConstant.getOutpatientPayNotifyUrl());
        // The signature covers the request's field map and is assigned last, so it includes every
        // value set above.
        Map<String, String> map = SignUtil.getKeyAndValue(outpatientPayReqVO);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        outpatientPayReqVO.setSign(sign);
        return outpatientPayReqVO;
    }

    /**
     * Builds the pending payment row for a first payment: PAYMENT_ORDER type, TO_BE_PAID status,
     * dealMoney from the order, merchantSeq from the configured merchant code and bizSysSeq from
     * the OUTPATIENT service code. Create and update times share one Date.
     */
    private OpRechargePaymentOrderEntity buildOpRechargePaymentOrderEntity(OutpatientPaymentReqVO outpatientPaymentReqVO, OpBusinessOrderEntity opBusinessOrderEntity) {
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
        // paymentSeq keeps the client's payChannel. Refunds send it back as payChannel, and the
        // success view compares it with WECHAT and ALIPAY.
        opRechargePaymentOrderEntity.setPaymentSeq(outpatientPaymentReqVO.getPayChannel());
        opRechargePaymentOrderEntity.setUserId(outpatientPaymentReqVO.getUserId());
        return opRechargePaymentOrderEntity;
    }

    /**
     * Posts the signed request to the pay URL and returns the gateway reply converted into a
     * BaseResponse. A null conversion result, or any exception from the post or the parse, becomes
     * an error response, so such failures do not reach the caller.
     */
    private BaseResponse<String> payCreateOrder(OutpatientPayReqVO outpatientPayReqVO) {
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getPayUrl(), JSON.toJSONString(outpatientPayReqVO));
            // The JSON is converted to the raw BaseResponse class, so the data field holds
            // whatever type fastjson picks for it.
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("OutpatientPaymentServiceImpl.payCreateOrder->发起支付返回参数baseResponse: " + baseResponse);
            if (null != baseResponse) {
                return baseResponse;
            }
            return BaseResponse.error("发起支付失败");
        } catch (Exception e) {
            log.error("OutpatientPaymentServiceImpl.payCreateOrder门诊缴费发起失败,失败信息为：" + e.getMessage());
            return BaseResponse.error("发起支付失败");
        }

    }

    /**
     * Gathers the order, its payment row and its detail rows for the success page. If any of them
     * is missing or the detail list is empty, an OutpatientPaymentException with no message is
     * thrown.
     */
    @Override
    public PaySuccessInfoRespVO getPaySuccessInfo(String outPatientId) throws OutpatientPaymentException {
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outPatientId);
        if (null == opBusinessOrderEntity || null == opRechargePaymentOrderEntity || CollectionUtils.isEmpty(opBusinessOrderDetailList)) {
            throw new OutpatientPaymentException();
        }
        return buildPaySuccessInfoRespVO(opBusinessOrderEntity, opRechargePaymentOrderEntity,opBusinessOrderDetailList);
    }

    /**
     * Shows department, doctor, visit date, paid amount and channel; the amount is the payment
     * row's dealMoney, not the order money. Item types from the detail rows go into a TreeSet,
     * which drops null or empty values and duplicates and sorts the rest, and each distinct type
     * yields one ItemTypeVo. For example, types X, Y, X give two entries, X then Y. A type
     * matching neither MEDICAL_PAY nor DIAGNOSIS_PAY still gets an entry, with payItem unset.
     */
    private PaySuccessInfoRespVO buildPaySuccessInfoRespVO(OpBusinessOrderEntity opBusinessOrderEntity
            , OpRechargePaymentOrderEntity opRechargePaymentOrderEntity,List<OpBusinessOrderDetailEntity> opBusinessOrderDetailList) {
        PaySuccessInfoRespVO paySuccessInfoRespVO = new PaySuccessInfoRespVO();
        paySuccessInfoRespVO.setDeptName(opBusinessOrderEntity.getDeptName());
        paySuccessInfoRespVO.setDocName(opBusinessOrderEntity.getDocName());
        paySuccessInfoRespVO.setAdmDate(opBusinessOrderEntity.getAdmTime());
        paySuccessInfoRespVO.setAmount(opRechargePaymentOrderEntity.getDealMoney().toString());
        paySuccessInfoRespVO.setOutPatientId(opRechargePaymentOrderEntity.getOutPatientId());
        paySuccessInfoRespVO.setPaymentSeq(opRechargePaymentOrderEntity.getPaymentSeq());
        // 用Set去重装入所有的当前订单所有缴费项目，进行填充返回
        TreeSet<String> itemType = new TreeSet<>();
        for(OpBusinessOrderDetailEntity opBusinessOrderDetail : opBusinessOrderDetailList){
            if (!StringUtils.isEmpty(opBusinessOrderDetail.getItemType())) {
                itemType.add(opBusinessOrderDetail.getItemType());
            }
        }
        if (!CollectionUtils.isEmpty(itemType)) {
            List<ItemTypeVo> list = new ArrayList<>();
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
        // Channels other than WECHAT and ALIPAY leave paymentSeqName unset.
        if (opRechargePaymentOrderEntity.getPaymentSeq() != null && WECHAT.equals(opRechargePaymentOrderEntity.getPaymentSeq())) {
            paySuccessInfoRespVO.setPaymentSeqName("微信支付");
        } else if (opRechargePaymentOrderEntity.getPaymentSeq() != null && ALIPAY.equals(opRechargePaymentOrderEntity.getPaymentSeq())) {
            paySuccessInfoRespVO.setPaymentSeqName("支付宝支付");
        }
        return paySuccessInfoRespVO;
    }

    /**
     * Lists a user's business orders for one card, with the newest admission date first. The
     * filter entity carries only userId and cardNo to selectByCardNoAndUserId, and an empty list
     * is returned when no rows match.
     */
    @Override
    public List<OutpatientPaymentOrderRespVO> getOutpatientPaymentOrder(OutpatientPaymentOrderReqVO outpatientPaymentOrderReqVO) throws OutpatientPaymentException {
        List<OutpatientPaymentOrderRespVO> outpatientPaymentOrderRespVOList = new ArrayList<>();
        OpBusinessOrderEntity opBusinessOrderEntity = new OpBusinessOrderEntity();
        opBusinessOrderEntity.setUserId(outpatientPaymentOrderReqVO.getUserId());
        opBusinessOrderEntity.setCardNo(outpatientPaymentOrderReqVO.getCardNo());
        List<OpBusinessOrderEntity> opBusinessOrderEntities =  opBusinessOrderEntityMapper.selectByCardNoAndUserId(opBusinessOrderEntity);
        if (null == opBusinessOrderEntities || opBusinessOrderEntities.isEmpty()) {
            return outpatientPaymentOrderRespVOList;
        }
        for (OpBusinessOrderEntity opBusinessOrder : opBusinessOrderEntities) {
            OutpatientPaymentOrderRespVO outpatientPaymentOrderRespVO = new OutpatientPaymentOrderRespVO();
            // createTime is sent as epoch milliseconds and must be non-null; the status is sent as
            // its string form.
            outpatientPaymentOrderRespVO.setCreateTime(opBusinessOrder.getCreateTime().getTime());
            outpatientPaymentOrderRespVO.setDeptName(opBusinessOrder.getDeptName());
            outpatientPaymentOrderRespVO.setDocName(opBusinessOrder.getDocName());
            outpatientPaymentOrderRespVO.setOutPatientId(opBusinessOrder.getOutPatientId());
            outpatientPaymentOrderRespVO.setPayStatus(opBusinessOrder.getStatus().toString());
            outpatientPaymentOrderRespVO.setAdmDate(opBusinessOrder.getAdmTime());
            outpatientPaymentOrderRespVO.setAmount(opBusinessOrder.getMoney());
            outpatientPaymentOrderRespVOList.add(outpatientPaymentOrderRespVO);
        }
        // Sorted in memory by admDate in reverse natural order. Every admDate must be non-null,
        // because Comparator.comparing does not handle null keys.
        outpatientPaymentOrderRespVOList.sort(Comparator.comparing(OutpatientPaymentOrderRespVO::getAdmDate).reversed());
        return outpatientPaymentOrderRespVOList;
    }

    /**
     * 保存管理端发起的退款订单记录
     */

    private void saveOpRechargePaymentOrder(OpRechargePaymentOrderEntity opRechargePaymentOrderEntity) {
        // Copies the deal sequence, money, business system, merchant and channel from the payment
        // row into a new REFUND_ORDER row that starts at WAIT_PAY_OR_REFUND. Create and update
        // times share one Date.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntityNew = new OpRechargePaymentOrderEntity();
        opRechargePaymentOrderEntityNew.setRemark("门诊缴费，管理端发起退款");
        opRechargePaymentOrderEntityNew.setOutPatientId(opRechargePaymentOrderEntity.getOutPatientId());
        opRechargePaymentOrderEntityNew.setDealSeq(opRechargePaymentOrderEntity.getDealSeq());
        // The enum values are Integers narrowed to byte for the column, so they must fit in
        // -128..127.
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
     * Posts the signed refund to the refund URL. As in payCreateOrder, a null conversion result or
     * any exception becomes an error response instead of an exception.
     */
    private BaseResponse<String> refund(RefundOrderVoReq refundOrderVoReq) {
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(refundOrderVoReq));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            if (null != baseResponse) {
                return baseResponse;
            }
            return BaseResponse.error("调用失败");
        } catch (Exception e) {
            log.error("RefundServiceImpl.refund->调用退款接口失败，失败信息为：{}", e.getMessage());
            return BaseResponse.error("调用失败");
        }
    }

    /**
     * Parses the guide text stored for an outPatientId into item and description pairs. Entries
     * are separated by "||", and each entry's item and description by "^^"; an entry without "^^"
     * gets an empty description. Example: "A^^room 3||B" yields (A, room 3) and (B, empty). When
     * there is no guide row the result is an empty list.
     */
    private List<GuidedInfoResVO> getGuidedInfo(String outPatientId) {
        OpGuideEntity opGuideEntity = opGuideEntityMapper.selectByOutPatientId(outPatientId);
        if (null == opGuideEntity) {
            return new ArrayList<>();
        }
        String guideInfo = opGuideEntity.getGuideInfo();
        // The pipes are regex metacharacters, so they are escaped; an unescaped "||" pattern would
        // match the empty string at every position.
        String[] split = guideInfo.split("\\|\\|");
        List<GuidedInfoResVO> guidedInfoList = new ArrayList<>();
        for (int i=0; i<split.length;i++) {
            // The carets are escaped for the same reason, since "^" is a regex anchor.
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
