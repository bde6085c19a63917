/*
 * Runs the medical-insurance side of outpatient and registration payment against a remote
 * insurance platform, which it reaches by HTTP POST under medicareServiceUrl. The upload methods
 * gather the fees, either from the HIS admission API or from the appointment record, and post the
 * fee details. They then cache the returned pay order and the settlement inputs in Redis, keyed by
 * the order number, and publish a delayed MQ message. Pre-settlement must come after an upload
 * whose medOrgOrd equals its chrgBchno, because it reads those Redis entries back and enriches
 * them; on failure it revokes the pay order. Query and refund are plain pass-through calls.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.OutpatientPaymentApi;
import com.tormeria.his.model.HisClinicFeeYbMasterDiags;
import com.tormeria.his.model.HisClinicFeeYbMasterLedgers;
import com.tormeria.his.model.HisClinicFeeYbMasterOrders;
import com.tormeria.his.model.HisClinicFeeYbMasterRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.outpatient.GetYbAdmissionReq;
import com.tormeria.his.model.outpatient.GetYbSettleInfoReq;
import com.tormeria.his.model.outpatient.HisDetailsUploadReq;
import com.tormeria.his.model.outpatient.HisDetailsUploadResult;
import com.tormeria.his.model.outpatient.HisDetailsUploadUpload;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.ClinicYbFeePaymentReqVO;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ExpenseDetailsRequest;
import com.tormeria.wisdommedical.pojo.YB.MedicalRevokeorderRequest;
import com.tormeria.wisdommedical.pojo.YB.MedicalRevokeorderResponse;
import com.tormeria.wisdommedical.pojo.YB.MoveUploadInfoDiseinfoListRequest;
import com.tormeria.wisdommedical.pojo.YB.MoveUploadInfoExtData;
import com.tormeria.wisdommedical.pojo.YB.MoveUploadInfoFeedetailListRequest;
import com.tormeria.wisdommedical.pojo.YB.MoveUploadInfoRequest;
import com.tormeria.wisdommedical.pojo.YB.MoveUploadInfoResponse;
import com.tormeria.wisdommedical.pojo.YB.PreSetlExtData;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.RefundOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.RefundOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.pojo.YB.YbPayMedicalOrder;
import com.tormeria.wisdommedical.service.MedicalService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.RabbitMqUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 医保 医保相关
 *
 */
@Service
public class MedicalServiceImpl implements MedicalService {

    private static final Logger log = LoggerFactory.getLogger(MedicalServiceImpl.class);

    /**
     * Base address of the insurance platform. Every remote call here appends a
     * /cz/medicalBusiness/... path and posts a JSON body that keeps null fields
     * (WriteMapNullValue).
     */
    @Value("${medicareServiceUrl}")
    private String medicareServiceUrl;

    /**
     * Redis holds all state shared between upload, pre-settlement and revoke. Each key is one of
     * the prefixes below joined directly to an order number, e.g. prefix "ybjl" and order "A100"
     * give "ybjlA100".
     */
    @Autowired
    private StringRedisTemplate redisTemplate;
    /**
     * Holds the upload response data (pay order id, token, extData) for the order. It is written
     * only after a successful upload and lives 24 hours.
     */
    private final String redisKeyExpenseDetails = "fymx";
    /**
     * Holds the pay-order handle (payOrdId, payToken, identity) of the last successful upload for
     * an order. A later upload for the same order finds it, revokes that pay order first and
     * deletes the key before uploading again.
     */
    private final String redisKeyMedicareRecords = "ybjl";
    private final String redisKeyRegisterMedicareRecords = "ybjl_gh";
    /**
     * Receives the same handle as the key above at the same moment. Nothing here deletes it, so it
     * outlives the revoke-and-delete step of a repeat upload until its 24 hours run out.
     */
    private final String redisKeyMedicareRecordsCopy = "ybjlcopy";
    /**
     * Holds the first HIS ledger returned for a clinic-fee upload, as JSON, for 24 hours.
     */
    private final String redisKeyPaymentDetails = "jfxq";
    /**
     * Holds the whole pre-settlement request, keyed by chrgBchno. It is written without a timeout,
     * so it never expires on its own.
     */
    private final String redisKeyMedicalInsuranceWithdrawal = "ybcx";
    /**
     * Holds the HIS settlement request. It is created at upload with a 24-hour timeout, then
     * rewritten in pre-settlement with the charge amount and pay type added. That rewrite passes
     * no timeout, and a plain Redis SET drops the earlier expiry.
     */
    private final String redisKeyYbGetSettleInfo = "ybjs";
    /**
     * Keyed by iptOtpNo rather than the order number. It holds "MZ" + admId + "|" + the ledger's
     * ordNoStr, built during the clinic-fee upload.
     */
    private final String redisKeyYbMedOrgOrd = "medorgord";
    /**
     * Holds the HIS detail-upload payload after upload. Pre-settlement reads it back, parses it as
     * ClinicYbFeePaymentReqVO, fills in the settlement figures and overwrites it without a
     * timeout.
     */
    private final String redisKeyYbPaymentDetails = "ybjfmx";
    /**
     * Prefix for the ledger's yylsh value. It is stored only when the upload has a HIS ledger
     * list, which is the clinic-fee path and not registration.
     */
    private final String yylsh = "yylsh";
    /**
     * Gets the same detail-upload payload as the key above at upload time. Pre-settlement never
     * rewrites it, so it keeps the upload-time snapshot.
     */
    private final String redisKeyYbHisPaymentDetails = "hisybjfmx";

    /**
     * Used only to publish the delayed message that each successful upload schedules.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * Client for the HIS admission query that supplies the ledgers for clinic-fee uploads.
     */
    @Autowired
    OutpatientPaymentApi outpatientPaymentApi;

    /**
     * Looks up the appointment whose service fee the registration upload bills.
     */
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    /**
     * Returns the platform's parsed response, or an error result. The steps are: revoke any
     * earlier pay order for medOrgOrd, fetch ledgers from HIS, upload the first ledger's fees,
     * cache the results and queue the delayed message. Any Exception along the way is caught and
     * returned as an error result carrying the exception text, not thrown.
     */
    @Override
    public ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>> uploadExpenseDetails(ExpenseDetailsRequest expenseDetailsRequest) throws Exception {
        try {
            // Copied first because buildMoveUploadInfoRequest and
            // uploadExpenseDetailsYbOutpatientPayment read getInsutype, not getInsureType.
            expenseDetailsRequest.setInsutype(expenseDetailsRequest.getInsureType());
            log.info("============================================[进入医保明细上传 第一步 开始获取当前订单的历史数据]===============================================================");
            // A cached handle means an earlier upload for this order succeeded, and that pay order
            // must be revoked before a new one is created. If the revoke reports failure, the
            // method stops with an error and the key stays, so the next attempt tries the revoke
            // again.
            String s = redisTemplate.opsForValue().get(redisKeyMedicareRecords + expenseDetailsRequest.getMedOrgOrd());
            if (!StrUtil.isBlank(s)) {
                log.info("============================================[进入医保明细上传 第二步 当前订单是第二次进入 开始撤销明细]===============================================================");
                CreatePayMedicalOrderRequest createPayMedicalOrderRequest = JSONObject.parseObject(s, CreatePayMedicalOrderRequest.class);
                // medicalRevokeorder returns a message rather than a status, and only its exact
                // failure text counts as failure. An exception inside it reaches the outer catch
                // instead.
                String s1 = this.medicalRevokeorder(createPayMedicalOrderRequest);
                if ("费用明细撤销失败".equals(s1)) {
                    log.info("============================================[进入医保明细上传 第二步 撤销明细失败]===============================================================");
                    return ResultResponse.error("二次支付 订单撤销失败!");
                }
                // Deleted only after a successful revoke, so the handle of a still-open pay order
                // is never dropped here.
                redisTemplate.delete(redisKeyMedicareRecords + expenseDetailsRequest.getMedOrgOrd());
                log.info("============================================[进入医保明细上传 第二步 撤销明细成功删除缓存]===============================================================");
            }


            log.info("============================================[进入医保明细上传 第三步 开始组装数据请求his获取医保缴费订单]===============================================================");
            FrontRequest<GetYbAdmissionReq> frontRequest = new FrontRequest<>();
            GetYbAdmissionReq getYbAdmissionReq = new GetYbAdmissionReq();
            getYbAdmissionReq.setPatientId(expenseDetailsRequest.getCardNo());
            getYbAdmissionReq.setInsureType(expenseDetailsRequest.getInsureType());
            getYbAdmissionReq.setAdmid(expenseDetailsRequest.getAdmId());
            getYbAdmissionReq.setFlowNo(expenseDetailsRequest.getFlowNo());
            getYbAdmissionReq.setLedgerFee(expenseDetailsRequest.getLedgerFee());
            frontRequest.setBody(getYbAdmissionReq);
            log.info("============================================[进入医保明细上传 第三步 开始组请求his获取医保缴费订单入参->{}]===============================================================", JSON.toJSONString(frontRequest));
            // HIS reply. Its code "0" is treated as failure, and its message is passed to the
            // caller unchanged.
            FrontResponse<HisClinicFeeYbMasterRes> ybAdmission = outpatientPaymentApi.getYbAdmission(frontRequest);

            log.info("============================================[进入医保明细上传 第三步 开始组请求his获取医保缴费订单出参->{}]===============================================================", JSON.toJSONString(ybAdmission));


            // A null or all-empty response is rejected before getCode is read. The empty-body
            // check comes after the code check, so HIS's own message is returned in either case.
            if (BeanUtil.isEmpty(ybAdmission)) {
                return ResultResponse.error("获取医保代缴费信息失败");
            }
            HisClinicFeeYbMasterRes hisClinicFeeYBMaster = ybAdmission.getBody();

            if (ybAdmission.getCode().equals("0")) {
                return ResultResponse.error(ybAdmission.getMessage());
            }

            if (BeanUtil.isEmpty(hisClinicFeeYBMaster)) {
                return ResultResponse.error(ybAdmission.getMessage());
            }

            // Only the first ledger is used from here on, for the cache, the upload and the
            // settlement request; further ledgers are ignored. An empty list makes get(0) throw,
            // which the outer catch turns into an error result.
            List<HisClinicFeeYbMasterLedgers> collect = hisClinicFeeYBMaster.getLedgers();
            log.info("筛选出来的医保缴费订单为->{}", collect.get(0));

            log.info("============================================[进入医保明细上传 第四步 获取到医保缴费信息后存入redis内]===============================================================");
            redisTemplate.opsForValue().set(redisKeyPaymentDetails + expenseDetailsRequest.getMedOrgOrd(), JSON.toJSONString(collect.get(0)), 24, TimeUnit.HOURS);

            log.info("============================================[进入医保明细上传 第五步 开始组装明细上传数据]===============================================================");


            // Building the payload also writes the medorgord cache entry, keyed by iptOtpNo.
            MoveUploadInfoRequest moveUploadInfoRequest = buildMoveUploadInfoRequest(expenseDetailsRequest, collect.get(0));

            log.info("请求医保中台上传明细接口/cz/medicalBusiness/moveUploadInfo入参 = {}", JSON.toJSONString(moveUploadInfoRequest, SerializerFeature.WriteMapNullValue));
            // Posted synchronously. A network failure throws and becomes an error result through
            // the outer catch.
            String post = HttpUtil.post(medicareServiceUrl + "/cz/medicalBusiness/moveUploadInfo", (JSON.toJSONString(moveUploadInfoRequest, SerializerFeature.WriteMapNullValue)));
            log.info("请求医保中台上传明细接口/cz/medicalBusiness/moveUploadInfo出参 = {}", post);

            ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>> baseMoveResponseResultResponse = JSON.parseObject(post, new TypeReference<ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>>>() {
            });
            // Only code "1" leads to caching and the MQ message. Other codes are not rejected: the
            // response is still returned as is, and the settlement request below is still cached.
            if ("1".equals(baseMoveResponseResultResponse.getCode())) {
                MoveUploadInfoResponse data = baseMoveResponseResultResponse.getBody().getData();

                // Kept in its own try so that a malformed or missing extData only logs an error.
                // The pay-order handle below is cached anyway.
                try {
                    uploadExpenseDetailsYbOutpatientPayment(expenseDetailsRequest, collect, baseMoveResponseResultResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("his医保缴费构建失败", e);
                }

                // Without response data there is no payOrdId or token, so nothing is cached for
                // revoking and no message is sent.
                if (!BeanUtil.isEmpty(data)) {
                    CreatePayMedicalOrderRequest createPayMedicalOrderRequest = new CreatePayMedicalOrderRequest();
                    createPayMedicalOrderRequest.setPayOrdId(data.getPayOrdId());
                    createPayMedicalOrderRequest.setOrgCodg(expenseDetailsRequest.getOrgCodg());
                    createPayMedicalOrderRequest.setPayToken(data.getPayToken());
                    createPayMedicalOrderRequest.setIdNo(expenseDetailsRequest.getIdNo());
                    createPayMedicalOrderRequest.setUserName(expenseDetailsRequest.getUserName());
                    createPayMedicalOrderRequest.setIdType("01");
                    createPayMedicalOrderRequest.setOrganCode(expenseDetailsRequest.getOrganCode());
                    // The next upload for this order reads this entry back; payOrdId and payToken
                    // are what medicalRevokeorder needs to cancel the order.
                    redisTemplate.opsForValue().set(redisKeyMedicareRecords + expenseDetailsRequest.getMedOrgOrd(), JSON.toJSONString(createPayMedicalOrderRequest), 24, TimeUnit.HOURS);
                    redisTemplate.opsForValue().set(redisKeyMedicareRecordsCopy + expenseDetailsRequest.getMedOrgOrd(), JSON.toJSONString(createPayMedicalOrderRequest), 24, TimeUnit.HOURS);
                    redisTemplate.opsForValue().set(redisKeyExpenseDetails + expenseDetailsRequest.getMedOrgOrd(), JSON.toJSONString(data), 24, TimeUnit.HOURS);

                    // The message carries only the order number, as outPatientId, and the fixed id
                    // "1".
                    YbPayMedicalOrder ybPayMedicalOrder = new YbPayMedicalOrder();
                    ybPayMedicalOrder.setId("1");
                    ybPayMedicalOrder.setOutPatientId(expenseDetailsRequest.getMedOrgOrd());
                    log.info("开始吧当前明细加入mq准备自动撤销");
                    RabbitMqUtils.senderYbDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(ybPayMedicalOrder));
                }

            }

            HisClinicFeeYbMasterLedgers masterLedgers = collect.get(0);

            // Settlement request built from the first ledger: flowNos are its ordNoStr and the
            // total is its ledgerFee. Pre-settlement later adds the charged amount and pay type to
            // it.
            GetYbSettleInfoReq getYbSettleInfoReq = new GetYbSettleInfoReq();
            getYbSettleInfoReq.setPatientId(expenseDetailsRequest.getCardNo());
            getYbSettleInfoReq.setFlowNos(masterLedgers.getOrdNoStr());
            getYbSettleInfoReq.setInsureType(expenseDetailsRequest.getInsureType());
            getYbSettleInfoReq.setTotalAmount(masterLedgers.getLedgerFee());
            getYbSettleInfoReq.setPatientInfo(expenseDetailsRequest.getPatientInfo());

            // Written whatever the upload code was, so it exists even when the platform rejected
            // the upload.
            redisTemplate.opsForValue().set(redisKeyYbGetSettleInfo + expenseDetailsRequest.getMedOrgOrd(), JSONObject.toJSONString(getYbSettleInfoReq), 24, TimeUnit.HOURS);
            log.info("======>his医保结算入参拼装,入参:{}", JSONObject.toJSONString(getYbSettleInfoReq));

            return baseMoveResponseResultResponse;
        } catch (Exception e) {
            log.error("明细上传异常异常={}", e);
            return ResultResponse.error("明细上传异常异常" + e);
        }
    }

    /**
     * Builds the HIS detail-upload payload from the request and the platform response, and caches
     * it under two keys. It throws if the response body, its data or extData is missing, and both
     * callers catch that. collect may be null, as on the registration path, in which case yylsh is
     * not stored.
     */
    private void uploadExpenseDetailsYbOutpatientPayment(ExpenseDetailsRequest expenseDetailsRequest, List<HisClinicFeeYbMasterLedgers> collect, ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>> baseMoveResponseResultResponse) {
        HisDetailsUploadReq hisDetailsUploadReq = new HisDetailsUploadReq();
        hisDetailsUploadReq.setInsuType(expenseDetailsRequest.getInsutype());
        hisDetailsUploadReq.setInsuplcAdmdvs(expenseDetailsRequest.getInsuplc_admdvs());
        hisDetailsUploadReq.setAppId(baseMoveResponseResultResponse.getBody().getAppId());
        hisDetailsUploadReq.setPayOrdId(baseMoveResponseResultResponse.getBody().getData().getPayOrdId());
        hisDetailsUploadReq.setPayToken(baseMoveResponseResultResponse.getBody().getData().getPayToken());
        // extData arrives as JSON text with escaped quotes. Removing every backslash (the regex
        // \\\\ matches one backslash) turns {\"register\":{...}} into {"register":{...}} so it
        // parses. Backslashes inside values are removed too.
        MoveUploadInfoExtData moveUploadInfoExtData = JSON.parseObject(baseMoveResponseResultResponse.getBody().getData().getExtData().replaceAll("\\\\", ""), MoveUploadInfoExtData.class);
        // The register block is required; a response without it throws here.
        hisDetailsUploadReq.setMdtrtId(moveUploadInfoExtData.getRegister().getMdtrtId());
        hisDetailsUploadReq.setIptOtpNo(moveUploadInfoExtData.getRegister().getIptOtpNo());
        hisDetailsUploadReq.setPsnNo(moveUploadInfoExtData.getRegister().getPsnNo());
        // BeanUtil.copyToList copies by matching property names, so only fields named alike in the
        // platform and HIS types carry over.
        List<HisDetailsUploadUpload> hisDetailsUploadUploads = BeanUtil.copyToList(moveUploadInfoExtData.getUpload(), HisDetailsUploadUpload.class);

        hisDetailsUploadReq.setHisDetailsUploadUploadList(hisDetailsUploadUploads);
        List<HisDetailsUploadResult> hisDetailsUploadResults = BeanUtil.copyToList(moveUploadInfoExtData.getResult(), HisDetailsUploadResult.class);
        hisDetailsUploadReq.setHisDetailsUploadResultList(hisDetailsUploadResults);
        // The same JSON goes to both keys; only this first one is later overwritten by
        // pre-settlement.
        redisTemplate.opsForValue().set(redisKeyYbPaymentDetails + expenseDetailsRequest.getMedOrgOrd(), JSON.toJSONString(hisDetailsUploadReq, SerializerFeature.WriteMapNullValue), 24, TimeUnit.HOURS);
        log.info("保存his明细上传入参为->{}", JSON.toJSONString(hisDetailsUploadReq));
        redisTemplate.opsForValue().set(redisKeyYbHisPaymentDetails + expenseDetailsRequest.getMedOrgOrd(), JSON.toJSONString(hisDetailsUploadReq, SerializerFeature.WriteMapNullValue), 24, TimeUnit.HOURS);
        // Registration uploads pass null here and skip the yylsh entry.
        if (CollectionUtils.isEmpty(collect)) {
            return;
        }
        redisTemplate.opsForValue().set(yylsh + expenseDetailsRequest.getMedOrgOrd(), collect.get(0).getYylsh(), 24, TimeUnit.HOURS);
        log.info("保存的医保缴费订单yylsh为->{}", collect.get(0).getYylsh());
    }

    /**
     * Runs the coordinate formatter on a sample pair and prints "75.949913,39.464833".
     */
    public static void main(String[] args) {
        String input = "75.94991283668212,39.4648331857822";

        // 调用方法进行处理
        String example = stringFormattingExample(input);

        System.out.println(example);
    }


    /**
     * Maps the request and one HIS ledger into the platform upload payload; the fixed codes are
     * sent unchanged. Beyond plain copying, it derives the medorgord cache entry, the disease code
     * and name fallback, and generated fee serial numbers.
     */
    private MoveUploadInfoRequest buildMoveUploadInfoRequest(ExpenseDetailsRequest expenseDetailsRequest, HisClinicFeeYbMasterLedgers masterLedgers) {
        MoveUploadInfoRequest moveUploadInfoRequest = new MoveUploadInfoRequest();
        moveUploadInfoRequest.setInsuCode("653099");
        moveUploadInfoRequest.setInsuplcAdmdvs(expenseDetailsRequest.getInsuplc_admdvs());
        moveUploadInfoRequest.setOrgCodg(expenseDetailsRequest.getOrgCodg());
        moveUploadInfoRequest.setBegntime(DateUtil.now());
        moveUploadInfoRequest.setOrgId(expenseDetailsRequest.getOrgId());
        moveUploadInfoRequest.setPsnNo(expenseDetailsRequest.getPsnNo());
        moveUploadInfoRequest.setInsutype(expenseDetailsRequest.getInsutype());
        // Example: admId "123" and ordNoStr "456" give "MZ123|456", cached under medorgord +
        // iptOtpNo. The payload's medOrgOrd, set two lines below, is iptOtpNo itself, not this
        // string.
        String org = "MZ" + expenseDetailsRequest.getAdmId() + "|" + masterLedgers.getOrdNoStr();
        redisTemplate.opsForValue().set(redisKeyYbMedOrgOrd + expenseDetailsRequest.getIptOtpNo(), org, 24, TimeUnit.HOURS);
        log.info("redis缓存-his规则修改medorgord单号为:{}", org);
        moveUploadInfoRequest.setMedOrgOrd(expenseDetailsRequest.getIptOtpNo());
        moveUploadInfoRequest.setRxCircFlag("0");
        moveUploadInfoRequest.setIdNo(expenseDetailsRequest.getIdNo());
        moveUploadInfoRequest.setUserName(expenseDetailsRequest.getUserName());
        moveUploadInfoRequest.setIdType("01");
        moveUploadInfoRequest.setIptOtpNo(expenseDetailsRequest.getIptOtpNo());
        moveUploadInfoRequest.setAtddrNo(masterLedgers.getAtddrNo());
        moveUploadInfoRequest.setDrName(masterLedgers.getDrName());
        moveUploadInfoRequest.setDeptCode(masterLedgers.getDeptCode());
        moveUploadInfoRequest.setDeptName(masterLedgers.getDeptName());
        moveUploadInfoRequest.setCaty(masterLedgers.getCaty());
        // Sent empty. The mdtrtId used afterwards is the one the platform returns in extData's
        // register block.
        moveUploadInfoRequest.setMdtrtId("");
        moveUploadInfoRequest.setMedType("11");
        moveUploadInfoRequest.setFeeType("01");
        moveUploadInfoRequest.setMedfeeSumamt(masterLedgers.getLedgerFee());
        moveUploadInfoRequest.setMainCondDscr(masterLedgers.getMainCondDscr());
        moveUploadInfoRequest.setDiseCodg(masterLedgers.getDiseDodg());
        moveUploadInfoRequest.setDiseName(masterLedgers.getDiseName());
        moveUploadInfoRequest.setPsnSetlway("1");
        // chrgBchno is the caller's medOrgOrd. Pre-settlement keys its Redis reads by chrgBchno,
        // so the two must match for those reads to find anything.
        moveUploadInfoRequest.setChrgBchno(expenseDetailsRequest.getMedOrgOrd());
        moveUploadInfoRequest.setMidSetlFlag("0");
        moveUploadInfoRequest.setPayAuthNo(expenseDetailsRequest.getPayAuthNo());
        // The location is rewritten to six decimals per number. A null or non-numeric value
        // throws, which uploadExpenseDetails turns into an error result.
        moveUploadInfoRequest.setUldLatlnt(stringFormattingExample(expenseDetailsRequest.getUldLatlnt()));
        moveUploadInfoRequest.setMdtrtCertType("02");
        moveUploadInfoRequest.setPubHospRfomFlag("1");
        List<MoveUploadInfoDiseinfoListRequest> moveUploadInfoDiseinfoListRequestList = new ArrayList<>();
        // The diagnosis list must not be null, or the loop throws. If it is empty, the payload
        // keeps the ledger's own disease code and name set above and sends an empty diagnosis
        // list.
        for (HisClinicFeeYbMasterDiags hisClinicFeeYbMasterDiags : masterLedgers.getDiagsList()) {
            MoveUploadInfoDiseinfoListRequest moveUploadInfoDiseinfoListRequest = new MoveUploadInfoDiseinfoListRequest();
            moveUploadInfoDiseinfoListRequest.setDiagType(hisClinicFeeYbMasterDiags.getDiagType());
            moveUploadInfoDiseinfoListRequest.setDiagSrtNo(hisClinicFeeYbMasterDiags.getDiagSrtNo());
            moveUploadInfoDiseinfoListRequest.setDiagCode(hisClinicFeeYbMasterDiags.getDiagCode());
            moveUploadInfoDiseinfoListRequest.setDiagName(hisClinicFeeYbMasterDiags.getDiagName());
            moveUploadInfoDiseinfoListRequest.setDiagDept(hisClinicFeeYbMasterDiags.getDiagDept());
            moveUploadInfoDiseinfoListRequest.setDiseDorNo(hisClinicFeeYbMasterDiags.getDiseDorNo());
            moveUploadInfoDiseinfoListRequest.setDiseDorName(StringUtils.trimAllWhitespace(hisClinicFeeYbMasterDiags.getDiseDorName()));
            // Converts the diagnosis time from "yyyy-MM-dd HH:mm:ss.S" to "yyyy-MM-dd HH:mm:ss",
            // dropping the fractional second.
            moveUploadInfoDiseinfoListRequest.setDiagTime(DateUtils.convertDateFormat(hisClinicFeeYbMasterDiags.getDiagTime(), "yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd HH:mm:ss"));
            moveUploadInfoDiseinfoListRequest.setValiFlag(hisClinicFeeYbMasterDiags.getValiFlag());
            // The fallback runs once per diagnosis. When the ledger's code or name is blank, each
            // pass overwrites it, so the last diagnosis in the list wins.
            moveUploadInfoRequest.setDiseCodg(StrUtil.isBlank(masterLedgers.getDiseDodg()) ? hisClinicFeeYbMasterDiags.getDiagCode() : masterLedgers.getDiseDodg());
            moveUploadInfoRequest.setDiseName(StrUtil.isBlank(masterLedgers.getDiseName()) ? hisClinicFeeYbMasterDiags.getDiagName() : masterLedgers.getDiseName());
            moveUploadInfoDiseinfoListRequestList.add(moveUploadInfoDiseinfoListRequest);
        }
        moveUploadInfoRequest.setDiseinfoList(moveUploadInfoDiseinfoListRequestList);
        List<MoveUploadInfoFeedetailListRequest> moveUploadInfoFeedetailListRequestList = new ArrayList<>();
        // Counter for generated serial numbers. It starts at 1 and advances only when an order has
        // no feedetlSn.
        int sum = 1;
        for (HisClinicFeeYbMasterOrders order : masterLedgers.getOrders()) {
            MoveUploadInfoFeedetailListRequest moveUploadInfoFeedetailListRequest = new MoveUploadInfoFeedetailListRequest();
            moveUploadInfoFeedetailListRequest.setExpContent(order.getOrderNo());
            // Example: medOrgOrd "A100" with orders whose feedetlSn are blank, "X", blank gives
            // "A1001", "X", "A1002". This is string concatenation, not addition.
            moveUploadInfoFeedetailListRequest.setFeedetlSn(StrUtil.isBlank(order.getFeedetlSn()) ? expenseDetailsRequest.getMedOrgOrd() + sum++ : order.getFeedetlSn());
            moveUploadInfoFeedetailListRequest.setPsnNo(expenseDetailsRequest.getPsnNo());
            moveUploadInfoFeedetailListRequest.setChrgBchno(expenseDetailsRequest.getMedOrgOrd());
            moveUploadInfoFeedetailListRequest.setRxCircFlag(order.getRxCircFlag());
            // A null or empty order date means the current time. Otherwise Hutool parses the date
            // in any format it recognises, and it is reformatted to whole seconds; an unparseable
            // date throws.
            String feeOcurTime = StrUtil.isEmpty(order.getOrderDate()) ? DateUtil.now() : DateUtil.format(DateUtil.parse(order.getOrderDate()), "yyyy-MM-dd HH:mm:ss");
            moveUploadInfoFeedetailListRequest.setFeeOcurTime(feeOcurTime);
            moveUploadInfoFeedetailListRequest.setMedListCodg(order.getMedListCodg());
            moveUploadInfoFeedetailListRequest.setMedinsListCodg(order.getMedinsListCodg());
            moveUploadInfoFeedetailListRequest.setDetItemFeeSumamt(order.getDetItemFeeSumamt());
            moveUploadInfoFeedetailListRequest.setCnt(order.getCnt());
            moveUploadInfoFeedetailListRequest.setPric(order.getPric());
            moveUploadInfoFeedetailListRequest.setBilgDeptCodg(order.getBilgDeptCodg());
            moveUploadInfoFeedetailListRequest.setBilgDeptName(order.getBilgDeptName());
            moveUploadInfoFeedetailListRequest.setBilgDrCodg(order.getBilgDrCodg());
            moveUploadInfoFeedetailListRequest.setBilgDrName(order.getBilgDrName());
            moveUploadInfoFeedetailListRequest.setAcordDeptCodg(order.getAcordDeptCodg());
            moveUploadInfoFeedetailListRequest.setAcordDeptName(order.getAcordDeptName());
            moveUploadInfoFeedetailListRequest.setHospApprFlag(order.getHospApprFlag());
            // Every line gets the order number as initFeedetlSn, not its own serial.
            moveUploadInfoFeedetailListRequest.setInitFeedetlSn(expenseDetailsRequest.getMedOrgOrd());
            moveUploadInfoFeedetailListRequest.setMedType("11");
            moveUploadInfoFeedetailListRequest.setMemo("无");
            // Replaces the order number set as expContent at the top of the loop, so the order's
            // own expContent is what gets sent.
            moveUploadInfoFeedetailListRequest.setExpContent(order.getExpContent());
            moveUploadInfoFeedetailListRequest.setMedListName(order.getOrderTypeName());
            moveUploadInfoFeedetailListRequest.setMedListSpc(order.getOrderTypeId());
            moveUploadInfoFeedetailListRequest.setCombNo("1");
            moveUploadInfoFeedetailListRequestList.add(moveUploadInfoFeedetailListRequest);
        }
        moveUploadInfoRequest.setFeedetailList(moveUploadInfoFeedetailListRequestList);
        moveUploadInfoRequest.setOrganCode(expenseDetailsRequest.getOrganCode());
        return moveUploadInfoRequest;
    }


    /**
     * Reformats comma-separated numbers to six decimals each, rounding half-up, e.g.
     * "75.94991283668212,39.4648331857822" becomes "75.949913,39.464833". Null input throws
     * NullPointerException. An empty string or any non-numeric part throws NumberFormatException,
     * since "".split(",") yields one empty part.
     */
    public static String stringFormattingExample(String input) {
        // 分割输入字符串
        String[] parts = input.split(",");

        // 初始化 StringBuilder 以构建输出字符串
        StringBuilder output = new StringBuilder();

        // 遍历分割后的部分
        for (String part : parts) {
            // 将字符串转换为 double
            double number = Double.parseDouble(part);

            // 使用 %.6f 格式化，确保输出有六位小数
            String formattedNumber = String.format("%.6f", number);

            // 追加到输出字符串
            output.append(formattedNumber).append(",");
        }

        // 删除末尾多余的逗号
        if (output.length() > 0) {
            // Each number was followed by a comma, so only the last one is removed.
            output.deleteCharAt(output.length() - 1);
        }

        // 返回格式化后的字符串
        return output.toString();
    }

    /**
     * Creates the platform pay order and merges its figures into the cached HIS payment and
     * settlement requests. It requires an earlier upload whose medOrgOrd equals this chrgBchno to
     * have cached both; otherwise the merge throws. Every failure path, whether platform code "0"
     * or any exception, revokes the pay order and returns an error whose message is the revoke
     * outcome, not the cause.
     */
    @Override
    public ResultResponse<BaseMoveResponse<CreatePayMedicalOrderResponse>> medicalInsurancePreSettlement(CreatePayMedicalOrderRequest createPayMedicalOrderRequest) {
        try {

            // Cached before the remote call and with no timeout, so the request is kept even if
            // the call fails.
            redisTemplate.opsForValue().set(redisKeyMedicalInsuranceWithdrawal + createPayMedicalOrderRequest.getChrgBchno(), JSON.toJSONString(createPayMedicalOrderRequest));
            log.info("请求医保中台预结算接口/cz/medicalBusiness/createPayMedicalOrder入参 = {}", JSON.toJSONString(createPayMedicalOrderRequest, SerializerFeature.WriteMapNullValue));
            String post = HttpUtil.post(medicareServiceUrl + "/cz/medicalBusiness/createPayMedicalOrder", (JSON.toJSONString(createPayMedicalOrderRequest, SerializerFeature.WriteMapNullValue)));
            log.info("请求医保中台预结算接口/cz/medicalBusiness/createPayMedicalOrder出参 = {}", post);
            ResultResponse<BaseMoveResponse<CreatePayMedicalOrderResponse>> baseMoveResponseResultResponse = JSON.parseObject(post, new TypeReference<ResultResponse<BaseMoveResponse<CreatePayMedicalOrderResponse>>>() {
            });
            // Only "0" counts as failure; any other code goes on to the merge.
            if ("0".equals(baseMoveResponseResultResponse.getCode())) {
                String s = this.medicalRevokeorder(createPayMedicalOrderRequest);
                return ResultResponse.error(s);
            }

            try {
                medicalInsurancePreSettlementYbOutpatientPayment(createPayMedicalOrderRequest, baseMoveResponseResultResponse);
                // Reads the payload the helper has just rewritten, so totalFee here is the
                // platform's feeSumamt.
                String s = redisTemplate.opsForValue().get(redisKeyYbPaymentDetails + createPayMedicalOrderRequest.getChrgBchno());
                log.info("医保信息:redisKeyYbPaymentDetails=={}", s);
                ClinicYbFeePaymentReqVO clinicYbFeePaymentReqVO = JSONObject.parseObject(s, ClinicYbFeePaymentReqVO.class);
                String ybGetSettleInfo = redisTemplate.opsForValue().get(redisKeyYbGetSettleInfo + createPayMedicalOrderRequest.getChrgBchno());
                // Null if no upload cached a settlement request. The next line then throws and the
                // catch below revokes the order.
                GetYbSettleInfoReq getYbSettleInfoReq = JSONObject.parseObject(ybGetSettleInfo, GetYbSettleInfoReq.class);
                getYbSettleInfoReq.setChargeAmount(clinicYbFeePaymentReqVO.getTotalFee());
                // Pay type "3" and zero account payment are fixed values stored with the
                // settlement request.
                getYbSettleInfoReq.setPayType("3");
                getYbSettleInfoReq.setAccountPayment("0");
                getYbSettleInfoReq.setAccountPaymentAmount("0");
                // Rewritten without a timeout, which removes the 24-hour expiry set at upload.
                redisTemplate.opsForValue().set(redisKeyYbGetSettleInfo + createPayMedicalOrderRequest.getChrgBchno(), JSONObject.toJSONString(getYbSettleInfoReq));
                log.info("======>医保结算入参组装,入参:{}", JSONObject.toJSONString(getYbSettleInfoReq));
                return baseMoveResponseResultResponse;
            } catch (Exception e) {
                log.error("保存his缴费信息出现异常->{}", e);
                // 存入his医保结构出现异常直接撤销医保订单
                String s = this.medicalRevokeorder(createPayMedicalOrderRequest);
                return ResultResponse.error(s);
            }
        } catch (Exception e) {
            log.error("请求医保中台门 医保下单接口出现严重异常->{}", e);
            String s = this.medicalRevokeorder(createPayMedicalOrderRequest);
            return ResultResponse.error(s);
        }
    }

    /**
     * Merges the pre-settlement result into the payment payload cached at upload. That JSON was
     * written as HisDetailsUploadReq and is read here as ClinicYbFeePaymentReqVO, so only
     * properties with matching names survive the parse.
     */
    private void medicalInsurancePreSettlementYbOutpatientPayment(CreatePayMedicalOrderRequest createPayMedicalOrderRequest, ResultResponse<BaseMoveResponse<CreatePayMedicalOrderResponse>> baseMoveResponseResultResponse) {


        String s = redisTemplate.opsForValue().get(redisKeyYbPaymentDetails + createPayMedicalOrderRequest.getChrgBchno());
        // With no cached payment details, this throws and the caller's catch revokes the order
        // once.
        if (StrUtil.isBlank(s)) {
            log.error("获取医保his缴费信息为空 开始撤销订单");
            throw new IllegalStateException("获取医保his缴费信息为空");
        }
        ClinicYbFeePaymentReqVO clinicYbFeePaymentReqVO = JSON.parseObject(s, ClinicYbFeePaymentReqVO.class);

        // Throws if the response has no body, data or extData; the caller's inner catch then
        // revokes.
        clinicYbFeePaymentReqVO.setTotalFee(baseMoveResponseResultResponse.getBody().getData().getFeeSumamt());
        clinicYbFeePaymentReqVO.setOrderNo1(createPayMedicalOrderRequest.getChrgBchno());
        // Same backslash stripping as for the upload extData, so the escaped JSON becomes
        // parseable.
        PreSetlExtData preSetlExtData = JSON.parseObject(baseMoveResponseResultResponse.getBody().getData().getExtData().replaceAll("\\\\", ""), PreSetlExtData.class);
        // msgid, setlId and medinsSetlId all receive the same medins_setl_id value.
        clinicYbFeePaymentReqVO.setMsgid(preSetlExtData.getPreSetl().getMedins_setl_id());
        clinicYbFeePaymentReqVO.setPsnCertType(createPayMedicalOrderRequest.getIdType());
        clinicYbFeePaymentReqVO.setSetlId(preSetlExtData.getPreSetl().getMedins_setl_id());

        clinicYbFeePaymentReqVO.setPsnNo(preSetlExtData.getPreSetl().getPsn_no());
        clinicYbFeePaymentReqVO.setPsnName(preSetlExtData.getPreSetl().getPsn_name());
        clinicYbFeePaymentReqVO.setGend(preSetlExtData.getPreSetl().getGend());
        clinicYbFeePaymentReqVO.setNaty(preSetlExtData.getPreSetl().getNaty());
        clinicYbFeePaymentReqVO.setBrdy(preSetlExtData.getPreSetl().getBrdy());
        clinicYbFeePaymentReqVO.setAge(preSetlExtData.getPreSetl().getAge());
        clinicYbFeePaymentReqVO.setInsutype(preSetlExtData.getPreSetl().getInsutype());
        clinicYbFeePaymentReqVO.setPsnType(preSetlExtData.getPreSetl().getPsn_type());
        clinicYbFeePaymentReqVO.setCvlservFlag(preSetlExtData.getPreSetl().getCvlserv_flag());
        // The settlement time is this server's clock, not a value from the platform.
        clinicYbFeePaymentReqVO.setSetlTime(DateUtil.now());
        clinicYbFeePaymentReqVO.setMdtrtCertType(preSetlExtData.getPreSetl().getMdtrt_cert_type());

        clinicYbFeePaymentReqVO.setMedType(preSetlExtData.getPreSetl().getMed_type());
        clinicYbFeePaymentReqVO.setMedfeeSumamt(preSetlExtData.getPreSetl().getMedfee_sumamt());
        clinicYbFeePaymentReqVO.setFulamtOwnpayAmt(preSetlExtData.getPreSetl().getFulamt_ownpay_amt());
        clinicYbFeePaymentReqVO.setOverlmtSelfpay(preSetlExtData.getPreSetl().getOverlmt_selfpay());
        clinicYbFeePaymentReqVO.setPreselfpayAmt(preSetlExtData.getPreSetl().getPreselfpay_amt());
        clinicYbFeePaymentReqVO.setInscpScpAmt(preSetlExtData.getPreSetl().getInscp_scp_amt());
        clinicYbFeePaymentReqVO.setActPayDedcl(preSetlExtData.getPreSetl().getAct_pay_dedc());
        clinicYbFeePaymentReqVO.setHifpPay(preSetlExtData.getPreSetl().getHifp_pay());
        clinicYbFeePaymentReqVO.setPoolPropSelfpay(preSetlExtData.getPreSetl().getPool_prop_selfpay());
        clinicYbFeePaymentReqVO.setCvlservPay(preSetlExtData.getPreSetl().getCvlserv_pay());
        clinicYbFeePaymentReqVO.setHifesPay(preSetlExtData.getPreSetl().getHifes_pay());
        clinicYbFeePaymentReqVO.setHifmiPay(preSetlExtData.getPreSetl().getHifmi_pay());
        clinicYbFeePaymentReqVO.setHifobPay(preSetlExtData.getPreSetl().getHifob_pay());
        clinicYbFeePaymentReqVO.setMafPay(preSetlExtData.getPreSetl().getMaf_pay());
        clinicYbFeePaymentReqVO.setOthPay(preSetlExtData.getPreSetl().getOth_pay());
        clinicYbFeePaymentReqVO.setFundPaySumamt(preSetlExtData.getPreSetl().getFund_pay_sumamt());
        clinicYbFeePaymentReqVO.setPsnPartAmt(preSetlExtData.getPreSetl().getPsn_part_amt());
        clinicYbFeePaymentReqVO.setAcctPay(preSetlExtData.getPreSetl().getAcct_pay());
        clinicYbFeePaymentReqVO.setPsnCashPay(preSetlExtData.getPreSetl().getPsn_cash_pay());
        clinicYbFeePaymentReqVO.setHospPartAmt(preSetlExtData.getPreSetl().getHosp_part_amt());
        clinicYbFeePaymentReqVO.setBalc(preSetlExtData.getPreSetl().getBalc());
        clinicYbFeePaymentReqVO.setAcctMulaidPay(preSetlExtData.getPreSetl().getAcct_mulaid_pay());
        clinicYbFeePaymentReqVO.setMedinsSetlId(preSetlExtData.getPreSetl().getMedins_setl_id());
        clinicYbFeePaymentReqVO.setClrType(preSetlExtData.getPreSetl().getClr_type());
        clinicYbFeePaymentReqVO.setHifdmPay(preSetlExtData.getPreSetl().getHifdm_pay());

        // Written back without a timeout, replacing the upload-time payload under the same key.
        redisTemplate.opsForValue().set(redisKeyYbPaymentDetails + createPayMedicalOrderRequest.getChrgBchno(), JSON.toJSONString(clinicYbFeePaymentReqVO));
    }

    /**
     * Cancels a platform pay order using its payOrdId and payToken. Returns one of two fixed
     * messages: the failure text only for code "0", and the success text for any other code, null
     * included. Network errors propagate, as does an unparseable or empty reply.
     */
    @Override
    public String medicalRevokeorder(CreatePayMedicalOrderRequest createPayMedicalOrderRequest) {
        MedicalRevokeorderRequest medicalRevokeorderRequest = new MedicalRevokeorderRequest();
        medicalRevokeorderRequest.setPayOrdId(createPayMedicalOrderRequest.getPayOrdId());
        medicalRevokeorderRequest.setOrgCodg(createPayMedicalOrderRequest.getOrgCodg());
        medicalRevokeorderRequest.setPayToken(createPayMedicalOrderRequest.getPayToken());
        medicalRevokeorderRequest.setIdNo(createPayMedicalOrderRequest.getIdNo());
        medicalRevokeorderRequest.setUserName(createPayMedicalOrderRequest.getUserName());
        // Always sends "01", whatever idType the caller's request holds.
        medicalRevokeorderRequest.setIdType("01");
        medicalRevokeorderRequest.setOrganCode(createPayMedicalOrderRequest.getOrganCode());
        log.info("请求医保中台 撤销费用明细上传接口/cz/medicalBusiness/medicalRevokeorder入参 = {}", JSON.toJSONString(medicalRevokeorderRequest, SerializerFeature.WriteMapNullValue));
        String post = HttpUtil.post(medicareServiceUrl + "/cz/medicalBusiness/medicalRevokeorder", (JSON.toJSONString(medicalRevokeorderRequest, SerializerFeature.WriteMapNullValue)));
        log.info("请求医保医保 撤销费用明细上传接口 /cz/medicalBusiness/medicalRevokeorder出参 = {}", post);
        ResultResponse<BaseMoveResponse<MedicalRevokeorderResponse>> baseMoveResponseResultResponse = JSON.parseObject(post, new TypeReference<ResultResponse<BaseMoveResponse<MedicalRevokeorderResponse>>>() {
        });
        if ("0".equals(baseMoveResponseResultResponse.getCode())) {
            return "费用明细撤销失败";
        }
        return "撤销成功";
    }

    /**
     * Pass-through: posts the query and returns the parsed response without checking its code.
     * Redis is not touched, and errors propagate.
     */
    @Override
    public ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> queryMedicalSettlementOrder(QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest) {
        log.info("请求医保中台 医保订单结算结果查询接口/cz/medicalBusiness/queryMedicalSettlementOrder入参 = {}", JSON.toJSONString(queryMedicalSettlementOrderRequest, SerializerFeature.WriteMapNullValue));
        String post = HttpUtil.post(medicareServiceUrl + "/cz/medicalBusiness/queryMedicalSettlementOrder", (JSON.toJSONString(queryMedicalSettlementOrderRequest, SerializerFeature.WriteMapNullValue)));
        log.info("请求医保中台 医保订单结算结果查询接口/cz/medicalBusiness/queryMedicalSettlementOrder出参 = {}", post);
        ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse = JSON.parseObject(post, new TypeReference<ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>>>() {
        });
        return baseMoveResponseResultResponse;
    }

    /**
     * Same pass-through for refunds. No Redis state is read or cleared, and the response code is
     * left for the caller to judge.
     */
    @Override
    public ResultResponse<BaseMoveResponse<RefundOrderResponse>> refundOrder(RefundOrderRequest refundOrderRequest) {
        //发起医保退费调用
        log.info("请求医保中台 医保退费接口/cz/medicalBusiness/refundOrder = {}", JSON.toJSONString(refundOrderRequest, SerializerFeature.WriteMapNullValue));
        String str = HttpUtil.post(medicareServiceUrl + "/cz/medicalBusiness/refundOrder", JSON.toJSONString(refundOrderRequest, SerializerFeature.WriteMapNullValue));
        log.info("请求医保中台 医保退费接口/cz/medicalBusiness/refundOrder = {}",str);
        ResultResponse<BaseMoveResponse<RefundOrderResponse>> baseMoveResponseResultResponse =JSON.parseObject(str, new TypeReference<ResultResponse<BaseMoveResponse<RefundOrderResponse>>>() {
        });
        return baseMoveResponseResultResponse;

    }

    /**
     * Registration version of uploadExpenseDetails, with the same revoke-first rule, caching and
     * delayed message. The fee comes from the appointment found by medOrgOrd, not from HIS
     * ledgers. Unlike the clinic path, insutype is not copied from insureType, and the
     * ledger-based entries (payment details, yylsh, medorgord) are not written.
     */
    @Override
    public ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>> uploadRegisterExpenseDetails(ExpenseDetailsRequest expenseDetailsRequest) throws Exception {
        try {
            log.info("============================================[[[[[进入挂号医保明细上传 第一步 开始获取当前订单的历史数据]===============================================================");
            // Uses the same record key as the clinic upload. A clinic upload and a registration
            // upload with the same medOrgOrd therefore revoke each other's pay order.
            String s = redisTemplate.opsForValue().get(redisKeyMedicareRecords + expenseDetailsRequest.getMedOrgOrd());
            if (!StrUtil.isBlank(s)) {
                log.info("============================================[[[[[进入挂号医保明细上传 第二步 当前订单是第二次进入 开始撤销明细]===============================================================");
                CreatePayMedicalOrderRequest createPayMedicalOrderRequest = JSONObject.parseObject(s, CreatePayMedicalOrderRequest.class);
                String s1 = this.medicalRevokeorder(createPayMedicalOrderRequest);
                if ("费用明细撤销失败".equals(s1)) {
                    log.info("============================================[[[[[进入挂号医保明细上传 第二步 撤销明细失败]===============================================================");
                    return ResultResponse.error("二次支付 订单撤销失败!");
                }
                redisTemplate.delete(redisKeyMedicareRecords + expenseDetailsRequest.getMedOrgOrd());
                log.info("============================================[[[[[进入挂号医保明细上传 第二步 撤销明细成功删除缓存]===============================================================");
            }
            log.info("============================================[[[[[进入挂号医保明细上传 第三步 获取已创建的挂号单参数:{}->]===============================================================", expenseDetailsRequest.getMedOrgOrd());
            // medOrgOrd serves as the appointment id. If no record is found, the method returns an
            // error before anything is sent.
            AppointmentRecordEntity appointmentRecord = appointmentRecordMapper.selectByAppointId(expenseDetailsRequest.getMedOrgOrd());
            log.info("============================================[[[[[进入挂号医保明细上传 第三步 获取已创建的挂号单查询结果:{}->]===============================================================", JSON.toJSONString(appointmentRecord));

            if (Objects.isNull(appointmentRecord)){
               return ResultResponse.error("未查到对应待缴费挂号单!");
            }

            log.info("============================================[[[[[进入挂号医保明细上传 第四步 开始组装明细上传数据]===============================================================");

            MoveUploadInfoRequest moveUploadInfoRequest = buildRegisterMoveUploadInfoRequest(expenseDetailsRequest, appointmentRecord);
            log.info("===========[明细上传参数:{}]============", JSON.toJSONString(moveUploadInfoRequest));
            log.info("============================================[进入医保明细上传 第六步 组装明细上传数据完成 开始请求医保中台进行明细上传]===============================================================");
            log.info("请求医保中台上传明细接口/cz/medicalBusiness/moveUploadInfo入参 = {}", JSON.toJSONString(moveUploadInfoRequest, SerializerFeature.WriteMapNullValue));
            String post = HttpUtil.post(medicareServiceUrl + "/cz/medicalBusiness/moveUploadInfo", (JSON.toJSONString(moveUploadInfoRequest, SerializerFeature.WriteMapNullValue)));
            log.info("请求医保中台上传明细接口/cz/medicalBusiness/moveUploadInfo出参 = {}", post);
            ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>> baseMoveResponseResultResponse = JSON.parseObject(post, new TypeReference<ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>>>() {
            });
            // Success again means code "1", and the block below caches the same keys as the clinic
            // path.
            if ("1".equals(baseMoveResponseResultResponse.getCode())) {
                MoveUploadInfoResponse data = baseMoveResponseResultResponse.getBody().getData();

                try {
                    // A null ledger list makes the helper cache the HIS payload but skip the yylsh
                    // entry.
                    uploadExpenseDetailsYbOutpatientPayment(expenseDetailsRequest, null, baseMoveResponseResultResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("his医保缴费构建失败", e);
                }

                if (!BeanUtil.isEmpty(data)) {
                    CreatePayMedicalOrderRequest createPayMedicalOrderRequest = new CreatePayMedicalOrderRequest();
                    createPayMedicalOrderRequest.setPayOrdId(data.getPayOrdId());
                    createPayMedicalOrderRequest.setOrgCodg(expenseDetailsRequest.getOrgCodg());
                    createPayMedicalOrderRequest.setPayToken(data.getPayToken());
                    createPayMedicalOrderRequest.setIdNo(expenseDetailsRequest.getIdNo());
                    createPayMedicalOrderRequest.setUserName(expenseDetailsRequest.getUserName());
                    createPayMedicalOrderRequest.setIdType("01");
                    createPayMedicalOrderRequest.setOrganCode(expenseDetailsRequest.getOrganCode());
                    redisTemplate.opsForValue().set(redisKeyMedicareRecords + expenseDetailsRequest.getMedOrgOrd(), JSON.toJSONString(createPayMedicalOrderRequest), 24, TimeUnit.HOURS);
                    redisTemplate.opsForValue().set(redisKeyMedicareRecordsCopy + expenseDetailsRequest.getMedOrgOrd(), JSON.toJSONString(createPayMedicalOrderRequest), 24, TimeUnit.HOURS);
                    redisTemplate.opsForValue().set(redisKeyExpenseDetails + expenseDetailsRequest.getMedOrgOrd(), JSON.toJSONString(data), 24, TimeUnit.HOURS);

                    YbPayMedicalOrder ybPayMedicalOrder = new YbPayMedicalOrder();
                    ybPayMedicalOrder.setId("1");
                    ybPayMedicalOrder.setOutPatientId(expenseDetailsRequest.getMedOrgOrd());
                    log.info("开始吧当前明细加入mq准备自动撤销");
                    RabbitMqUtils.senderYbDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(ybPayMedicalOrder));
                }

            }
            // Unlike the clinic path, no flowNos are set and the total is the appointment's
            // service fee. It runs even when the upload code was not "1". A null serviceFee throws
            // on toString, which ends in the outer catch's error result.
            GetYbSettleInfoReq getYbSettleInfoReq = new GetYbSettleInfoReq();
            getYbSettleInfoReq.setPatientId(expenseDetailsRequest.getCardNo());
            getYbSettleInfoReq.setInsureType(expenseDetailsRequest.getInsureType());
            getYbSettleInfoReq.setTotalAmount(appointmentRecord.getServiceFee().toString());
            getYbSettleInfoReq.setPatientInfo(expenseDetailsRequest.getPatientInfo());
            redisTemplate.opsForValue().set(redisKeyYbGetSettleInfo + expenseDetailsRequest.getMedOrgOrd(), JSONObject.toJSONString(getYbSettleInfoReq), 24, TimeUnit.HOURS);
            log.info("======>his医保结算入参拼装,入参:{}", JSONObject.toJSONString(getYbSettleInfoReq));
            return baseMoveResponseResultResponse;
        } catch (Exception e) {
            log.error("明细上传异常异常={}", e);
            return ResultResponse.error("明细上传异常异常" + e);
        }
    }

    /**
     * Builds a one-line upload for the registration fee with fixed item codes. The service fee is
     * sent as both price and line total with count "1", so total = price × count holds. For
     * example, a fee whose toString is "12.00" gives pric "12.00", cnt "1" and detItemFeeSumamt
     * "12.00".
     */
    private MoveUploadInfoRequest buildRegisterMoveUploadInfoRequest(ExpenseDetailsRequest req, AppointmentRecordEntity appointmentRecord) {
        MoveUploadInfoRequest moveUploadInfoRequest = new MoveUploadInfoRequest();
        moveUploadInfoRequest.setOrgCodg(req.getOrgCodg());
        moveUploadInfoRequest.setOrgId(req.getOrgId());
        moveUploadInfoRequest.setPsnNo(req.getPsnNo());
        moveUploadInfoRequest.setInsutype(req.getInsutype());
        // As in the clinic path, the payload's medOrgOrd is iptOtpNo, while chrgBchno and the fee
        // line's serial are the caller's medOrgOrd.
        moveUploadInfoRequest.setMedOrgOrd(req.getIptOtpNo());
        moveUploadInfoRequest.setRxCircFlag("0");
        moveUploadInfoRequest.setBegntime(DateUtil.now());
        moveUploadInfoRequest.setIdNo(req.getIdNo());
        moveUploadInfoRequest.setUserName(req.getUserName());
        moveUploadInfoRequest.setIdType("01");
        moveUploadInfoRequest.setInsuCode("653099");
        moveUploadInfoRequest.setInsuplcAdmdvs(req.getInsuplc_admdvs());
        moveUploadInfoRequest.setIptOtpNo(req.getIptOtpNo());
        moveUploadInfoRequest.setDeptName(appointmentRecord.getDeptName());
        moveUploadInfoRequest.setDeptCode(appointmentRecord.getDeptCode());
        // Medical type "12" here against "11" on the clinic path; both values are passed through
        // unchanged.
        moveUploadInfoRequest.setMedType("12");
        moveUploadInfoRequest.setFeeType("01");
        moveUploadInfoRequest.setMedfeeSumamt(appointmentRecord.getServiceFee().toString());
        moveUploadInfoRequest.setPsnSetlway("1");
        moveUploadInfoRequest.setChrgBchno(req.getMedOrgOrd());
        moveUploadInfoRequest.setPubHospRfomFlag("1");
        moveUploadInfoRequest.setMidSetlFlag("0");
        moveUploadInfoRequest.setPayAuthNo(req.getPayAuthNo());
        moveUploadInfoRequest.setUldLatlnt(stringFormattingExample(req.getUldLatlnt()));
        moveUploadInfoRequest.setMdtrtCertType("02");
        moveUploadInfoRequest.setOrganCode(req.getOrganCode());
        moveUploadInfoRequest.setMdtrtId("");

        List<MoveUploadInfoDiseinfoListRequest> moveUploadInfoDiseinfoListRequestList = new ArrayList<>();
        // Added with no fields set, so the diagnosis list holds exactly one empty entry.
        MoveUploadInfoDiseinfoListRequest moveUploadInfoDiseinfoListRequest = new MoveUploadInfoDiseinfoListRequest();

        moveUploadInfoDiseinfoListRequestList.add(moveUploadInfoDiseinfoListRequest);
        moveUploadInfoRequest.setDiseinfoList(moveUploadInfoDiseinfoListRequestList);

        List<MoveUploadInfoFeedetailListRequest> moveUploadInfoFeedetailListRequestList = new ArrayList<>();
        MoveUploadInfoFeedetailListRequest moveUploadInfoFeedetailListRequest = new MoveUploadInfoFeedetailListRequest();
        moveUploadInfoFeedetailListRequest.setFeedetlSn(req.getMedOrgOrd());
        moveUploadInfoFeedetailListRequest.setPsnNo(req.getPsnNo());
        moveUploadInfoFeedetailListRequest.setChrgBchno(req.getMedOrgOrd());
        moveUploadInfoFeedetailListRequest.setRxCircFlag("0");
        String feeOcurTime = DateUtil.now();
        moveUploadInfoFeedetailListRequest.setFeeOcurTime(feeOcurTime);
        moveUploadInfoFeedetailListRequest.setMedListCodg("001102000010000-1");
        moveUploadInfoFeedetailListRequest.setMedinsListCodg("PTMZZCF");
        moveUploadInfoFeedetailListRequest.setDetItemFeeSumamt(appointmentRecord.getServiceFee().toString());
        moveUploadInfoFeedetailListRequest.setCnt("1");
        moveUploadInfoFeedetailListRequest.setPric(appointmentRecord.getServiceFee().toString());
        moveUploadInfoFeedetailListRequest.setHospApprFlag("0");

        moveUploadInfoFeedetailListRequestList.add(moveUploadInfoFeedetailListRequest);
        moveUploadInfoRequest.setFeedetailList(moveUploadInfoFeedetailListRequestList);


        return moveUploadInfoRequest;
    }


}
