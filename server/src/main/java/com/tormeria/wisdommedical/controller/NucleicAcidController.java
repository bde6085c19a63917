/*
 * Exposes POST endpoints under /nucleicAcid that wrap each client request in a GatewayRequest,
 * send it to the hospital gateway through NucleicAcidApi or PayApi, and turn the GatewayResponse
 * into a BaseResponse, treating only code "1" as success. The order endpoint chains several steps:
 * it re-queries the package to price the order, builds an appointment id, inserts or updates a row
 * through NucleicAcidOrderMapper, then hands off to newPayCreateOrder, which writes a Redis marker
 * and asks the gateway to start payment. The two order-query endpoints read local rows through the
 * mapper and never call the gateway. Snowflake ids supply every gateway transaction id and the
 * tail of each appointment id.
 */
package com.tormeria.wisdommedical.controller;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.api.NucleicAcidApi;
import com.tormeria.his.api.PayApi;
import com.tormeria.his.pojo.vo.appoint.PaymentEncryptionReq;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.nucleicacid.PayAppointmentReq;
import com.tormeria.his.pojo.vo.nucleicacid.PayAppointmentRes;
import com.tormeria.his.pojo.vo.nucleicacid.QueryAppointmentReq;
import com.tormeria.his.pojo.vo.nucleicacid.QueryAppointmentRes;
import com.tormeria.his.pojo.vo.nucleicacid.QueryPackageInfoReq;
import com.tormeria.his.pojo.vo.nucleicacid.QueryPackageInfoRes;
import com.tormeria.his.pojo.vo.nucleicacid.QueryPackageInfoResDataRow;
import com.tormeria.his.pojo.vo.nucleicacid.QueryPackageReq;
import com.tormeria.his.pojo.vo.nucleicacid.QueryPackageRes;
import com.tormeria.his.pojo.vo.nucleicacid.QueryPackageResRowData;
import com.tormeria.his.pojo.vo.nucleicacid.QueryResultReq;
import com.tormeria.his.pojo.vo.nucleicacid.QueryResultRes;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.mapper.NucleicAcidOrderMapper;
import com.tormeria.wisdommedical.model.NucleicAcidOrder;
import com.tormeria.wisdommedical.pojo.vo.PayNucleicAcidOrderReq;
import com.tormeria.wisdommedical.pojo.vo.QueryNucleicAcidOrderReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PaymentMark;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "核酸预约api")
@RequestMapping("/nucleicAcid")
@RestController
public class NucleicAcidController {

    private static final Logger log = LoggerFactory.getLogger(NucleicAcidController.class);

    /**
     * Gateway client for the package, package-detail, appointment, result and pay-appointment
     * calls; payment itself goes through payApi.
     */
    @Autowired
    NucleicAcidApi nucleicAcidApi;

    /**
     * Each nextId call yields a new number, so every gateway request gets its own transaction id
     * and every order attempt its own appointment-id suffix.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * Supplies the organ code written into every gateway envelope built here.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Holds one short-lived entry per payment attempt, keyed by appointment id, written in
     * newPayCreateOrder.
     */
    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    public static final String NOT_TOPAY = "1";

    @Autowired
    private PayApi payApi;

    /**
     * orgId and hospitalId come from configuration and form the fixed prefix of every appointment
     * id built in payNucleicAcidOrder.
     */
    @Value("${projprops.orgId}")
    private String orgId;

    @Value("${projprops.hospitalId}")
    private String hospitalId;

    /**
     * Local order table access: lookup by request id, insert, update, and reads by appointment id
     * or card number.
     */
    @Autowired
    NucleicAcidOrderMapper nucleicAcidOrderMapper;

    @ApiOperation("查询核酸套餐")
    @PostMapping("/queryPackage")
    public BaseResponse<QueryPackageRes> queryPackage(@RequestBody QueryPackageReq queryPackageReq){
        // Envelope pattern repeated by the gateway endpoints below: the body is passed through
        // unchanged, channel and channel name are blank, and only the keyword differs per
        // operation.
        GatewayRequest<QueryPackageReq> gatewayRequest = new GatewayRequest();
        gatewayRequest.setBody(queryPackageReq);
        gatewayRequest.setChannelName("");
        gatewayRequest.setChannel("");
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("queryPackage");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("queryPackageReq:{}", JSON.toJSONString(queryPackageReq));
        GatewayResponse<QueryPackageRes> response = nucleicAcidApi.queryPackage(gatewayRequest);
        log.info("QueryPackageRes:{}", JSON.toJSONString(response));
        // A null response, a non-"1" code and null data each short-circuit to an error response,
        // so a success here always carries non-null data.
        if (Objects.isNull(response)){
            return BaseResponse.error("查询预约核酸套餐失败");
        }
        if (!"1".equals(response.getCode())){
            return BaseResponse.error("查询预约核酸套餐失败");
        }
        if (Objects.isNull(response.getData())){
            return BaseResponse.error("查询预约核酸套餐为空");
        }
        return BaseResponse.success(response.getData());
    }


    @ApiOperation("查询套餐详情")
    @PostMapping("/queryPackageInfo")
    public BaseResponse<QueryPackageInfoRes> queryPackageInfo(@RequestBody QueryPackageInfoReq queryPackageInfoReq){
        // Same envelope and the same three checks as queryPackage, so null data is again reported
        // as an error rather than an empty success.
        GatewayRequest<QueryPackageInfoReq> gatewayRequest = new GatewayRequest();
        gatewayRequest.setBody(queryPackageInfoReq);
        gatewayRequest.setChannelName("");
        gatewayRequest.setChannel("");
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("queryPackageInfo");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("QueryPackageInfoReq:{}", JSON.toJSONString(queryPackageInfoReq));
        GatewayResponse<QueryPackageInfoRes> response = nucleicAcidApi.queryPackageInfo(gatewayRequest);
        log.info("QueryPackageInfoRes:{}", JSON.toJSONString(response));
        if (Objects.isNull(response)){
            return BaseResponse.error("查询预约核酸套餐失败");
        }
        if (!"1".equals(response.getCode())){
            return BaseResponse.error("查询预约核酸套餐失败");
        }
        if (Objects.isNull(response.getData())){
            return BaseResponse.error("查询预约核酸套餐为空");
        }
        return BaseResponse.success(response.getData());
    }


    @ApiOperation("查询核酸预约信息")
    @PostMapping("/queryAppointment")
    public BaseResponse<QueryAppointmentRes> queryAppointment(@RequestBody QueryAppointmentReq queryAppointmentReq){
        GatewayRequest<QueryAppointmentReq> gatewayRequest = new GatewayRequest();
        gatewayRequest.setBody(queryAppointmentReq);
        gatewayRequest.setChannelName("");
        gatewayRequest.setChannel("");
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("queryPackageInfo");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("QueryAppointmentReq:{}", JSON.toJSONString(queryAppointmentReq));
        GatewayResponse<QueryAppointmentRes> response = nucleicAcidApi.queryAppointment(gatewayRequest);
        log.info("QueryAppointmentRes:{}", JSON.toJSONString(response));
        // Only the response and its code are checked here; null data passes through as a success
        // with a null payload.
        if (Objects.isNull(response)){
            return BaseResponse.error("查询核酸预约信息失败");
        }
        if (!"1".equals(response.getCode())){
            return BaseResponse.error("查询核酸预约信息失败");
        }
        return BaseResponse.success(response.getData());
    }


    @ApiOperation("查询核酸结果")
    @PostMapping("/queryResult")
    public BaseResponse<QueryResultRes> queryResult(@RequestBody QueryResultReq queryResultReq){
        GatewayRequest<QueryResultReq> gatewayRequest = new GatewayRequest();
        gatewayRequest.setBody(queryResultReq);
        gatewayRequest.setChannelName("");
        gatewayRequest.setChannel("");
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("queryResultReq");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("QueryResultReq:{}", JSON.toJSONString(queryResultReq));
        GatewayResponse<QueryResultRes> response = nucleicAcidApi.queryResult(gatewayRequest);
        log.info("QueryResultRes:{}", JSON.toJSONString(response));
        // As in queryAppointment, a "1" code with null data is returned as success.
        if (Objects.isNull(response)){
            return BaseResponse.error("查询核酸结果失败");
        }
        if (!"1".equals(response.getCode())){
            return BaseResponse.error("查询核酸结果失败");
        }
        return BaseResponse.success(response.getData());
    }

    @ApiOperation("支付完预约核酸")
    @PostMapping("/payAppointment")
    public BaseResponse<PayAppointmentRes> payAppointment(@RequestBody PayAppointmentReq payAppointmentReq){
        GatewayRequest<PayAppointmentReq> gatewayRequest = new GatewayRequest();
        gatewayRequest.setBody(payAppointmentReq);
        gatewayRequest.setChannelName("");
        gatewayRequest.setChannel("");
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("payAppointmentReq");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("PayAppointmentReq:{}", JSON.toJSONString(payAppointmentReq));
        GatewayResponse<PayAppointmentRes> response = nucleicAcidApi.payAppointment(gatewayRequest);
        log.info("PayAppointmentRes:{}", JSON.toJSONString(response));
        // The gateway result is passed back as is once the code is "1"; no local order row is read
        // or changed by this endpoint.
        if (Objects.isNull(response)){
            return BaseResponse.error("查询核酸结果失败");
        }
        if (!"1".equals(response.getCode())){
            return BaseResponse.error("查询核酸结果失败");
        }
        return BaseResponse.success(response.getData());
    }

    @ApiOperation("创建预约核酸订单拉起支付")
    @PostMapping("/payNucleicAcidOrder")
    public BaseResponse<Map<String,String>> payNucleicAcidOrder(@RequestBody @Valid PayNucleicAcidOrderReq payNucleicAcidOrderReq){
        log.info("创建预约核酸订单拉起支付入参："+ JSON.toJSONString(payNucleicAcidOrderReq));
        // The package is fetched again by the cbm from the request, so the amount charged comes
        // from the gateway rather than from anything the client sends.
        QueryPackageReq queryPackageReq = new QueryPackageReq();
        queryPackageReq.setCbm(payNucleicAcidOrderReq.getCbm());
        GatewayRequest<QueryPackageReq> gatewayRequest = new GatewayRequest();
        gatewayRequest.setBody(queryPackageReq);
        gatewayRequest.setChannelName("");
        gatewayRequest.setChannel("");
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("queryPackageReq");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("queryPackageReq:{}", JSON.toJSONString(queryPackageReq));
        GatewayResponse<QueryPackageRes> response = nucleicAcidApi.queryPackage(gatewayRequest);
        log.info("QueryPackageRes:{}", JSON.toJSONString(response));
        if (Objects.isNull(response)){
            return BaseResponse.error("核酸预约失败");
        }
        if (!"1".equals(response.getCode())){
            return BaseResponse.error("核酸预约失败");
        }
        QueryPackageRes data = response.getData();
        if(Objects.isNull(data)){
            return BaseResponse.error("核酸预约套餐不存在");
        }
        if (Objects.isNull(data.getRows())){
            return BaseResponse.error("核酸预约套餐不存在");
        }
        // Every level of the package response (data, rows, rowData, and each row's rowInfo) must
        // be present and non-empty, otherwise the order is rejected before any database write.
        List<QueryPackageResRowData> row = data.getRows().getRowData();
        if (Objects.isNull(row) || row.isEmpty() ){
            return BaseResponse.error("核酸预约套餐不存在");
        }
        String marketPrice = "";
        String tAddress = "";
        String testAddress = "";
        // Rows are scanned in order and later values overwrite earlier ones: testAddress ends as
        // the last row's cjcdz, and if several rows carry a type 1 or type 3 item, the last one
        // seen wins.
        for (QueryPackageResRowData queryPackageResRowData: row){
            testAddress = queryPackageResRowData.getCjcdz();
            if (Objects.isNull(queryPackageResRowData.getRowInfo())  || queryPackageResRowData.getRowInfo().isEmpty()){
                return BaseResponse.error("核酸预约套餐不存在");
            }
            List<QueryPackageInfoResDataRow> rowInfo = queryPackageResRowData.getRowInfo();
            // the order amount is the sum of the prices of item types 1 and 3
            for (QueryPackageInfoResDataRow queryPackageInfoResDataRow:rowInfo){
                String ixmlx = queryPackageInfoResDataRow.getIxmlx();
                String msj = queryPackageInfoResDataRow.getMsj();
                // Items with a type other than "1" or "3" are ignored; the two ifs are
                // independent, so an item is checked against both types.
                if (Objects.equals(ixmlx, "1")){
                    marketPrice = msj;
                }if (Objects.equals(ixmlx, "3")){
                    tAddress = msj;
                }
            }
        }
        // Both prices must have been found; a package lacking either item type is treated as not
        // existing.
        if (marketPrice == null || marketPrice.isEmpty() || tAddress == null || tAddress.isEmpty()){
            return BaseResponse.error("核酸预约套餐不存在");
        }
        // The price strings must be numeric; a non-numeric value throws NumberFormatException,
        // which this method does not catch. Example: "20.5" plus "3.999" gives 24.499.
        BigDecimal marketPricebigDecimal = new BigDecimal(marketPrice);
        BigDecimal tAddressbigDecimal = new BigDecimal(tAddress);
        BigDecimal addFee = marketPricebigDecimal.add(tAddressbigDecimal);
        NucleicAcidOrder nucleicAcidOrder = new NucleicAcidOrder();
        long sysId = snowflakeIdWorker.nextId();
        String sysIdSub = String.valueOf(sysId);
        // Keeps the last 8 digits of the snowflake id, which requires the id to have at least 8
        // digits; for 1234567890123456789 this gives "23456789".
        String substring = sysIdSub.substring(sysIdSub.length() - 8);
        String currentDateSimpleNoSpeToString = DateUtils.getCurrentDateSimpleNoSpeToString();
        // Appointment id is orgId, then hospitalId, then the current date string from DateUtils,
        // then the 8-digit tail, concatenated with no separators.
        String sysAppointmentId = orgId.concat(hospitalId).concat(currentDateSimpleNoSpeToString).concat(substring);
        // The request id is looked up first; a match means this order was created before and is
        // re-paid instead of inserted again.
        NucleicAcidOrder nucleicAcidOrderData = nucleicAcidOrderMapper.selectByAsId(payNucleicAcidOrderReq.getId());
        if (!Objects.isNull(nucleicAcidOrderData)){
            // Only the new appointment id and the row id are set on the object passed to
            // updateBynucleicacId, so each retry gives the existing order a fresh appointment id.
            NucleicAcidOrder nucleicAcidOrderById = new NucleicAcidOrder();
            nucleicAcidOrderById.setNucleicacid(sysAppointmentId);
            // The request id must parse as an int; otherwise NumberFormatException escapes this
            // endpoint.
            nucleicAcidOrderById.setId(Integer.parseInt(payNucleicAcidOrderReq.getId()));
            nucleicAcidOrderMapper.updateBynucleicacId( nucleicAcidOrderById);
            PaymentEncryptionReq rep = new PaymentEncryptionReq();
            rep.setCZFFXM(payNucleicAcidOrderReq.getPatientName());
            rep.setOrderId(sysAppointmentId);
            // The amount is truncated, not rounded, to two decimals: 24.499 becomes "24.49".
            rep.setMZFJE(addFee.setScale(2,BigDecimal.ROUND_DOWN).toString());
            rep.setCSPMC("核酸预约费");
            rep.setCSPMS("核酸预约费");
            rep.setCZFSM("核酸预约费");
            rep.setCZFFID(payNucleicAcidOrderReq.getOpenId());
            rep.setCYWLB("00");
            rep.setCTCXX("5");
            // The existing-order branch returns here, so the insert below only runs for a first
            // attempt.
            BaseResponse<Map<String, String>> mapBaseResponse = newPayCreateOrder(rep, sysAppointmentId);
            return mapBaseResponse;
        }
        nucleicAcidOrder.setNucleicacid(sysAppointmentId);
        nucleicAcidOrder.setCardNo(payNucleicAcidOrderReq.getCardNo());
        nucleicAcidOrder.setPatientName(payNucleicAcidOrderReq.getPatientName());
        nucleicAcidOrder.setSex(payNucleicAcidOrderReq.getSex());
        nucleicAcidOrder.setCbm(payNucleicAcidOrderReq.getCbm());
        nucleicAcidOrder.setPhone(payNucleicAcidOrderReq.getPhone());
        nucleicAcidOrder.setAddress(payNucleicAcidOrderReq.getAddress());
        nucleicAcidOrder.setPayAmount(addFee.setScale(2,BigDecimal.ROUND_DOWN).toString());
        nucleicAcidOrder.setTime(DateUtils.getCurrentDateToString());
        nucleicAcidOrder.setTestAddress(testAddress);
        nucleicAcidOrder.setIdentity(payNucleicAcidOrderReq.getIdentity());
        // The package name comes from the first row, while testAddress came from the last row of
        // the loop.
        nucleicAcidOrder.setPackageName(data.getRows().getRowData().get(0).getCmc());
        // The row is inserted before payment starts, so it remains even if newPayCreateOrder
        // returns an error.
        nucleicAcidOrderMapper.insertNucleicAcidOrder(nucleicAcidOrder);
        // Payment parameters are identical to the existing-order branch; the order id sent for
        // payment is the appointment id just stored.
        PaymentEncryptionReq rep = new PaymentEncryptionReq();
        rep.setCZFFXM(payNucleicAcidOrderReq.getPatientName());
        rep.setOrderId(sysAppointmentId);
        rep.setMZFJE(addFee.setScale(2,BigDecimal.ROUND_DOWN).toString());
        rep.setCSPMC("核酸预约费");
        rep.setCSPMS("核酸预约费");
        rep.setCZFSM("核酸预约费");
        rep.setCZFFID(payNucleicAcidOrderReq.getOpenId());
        rep.setCYWLB("00");
        rep.setCTCXX("5");
        BaseResponse<Map<String, String>> mapBaseResponse = newPayCreateOrder(rep, sysAppointmentId);
        return mapBaseResponse;
    }

    /**
     * Starts gateway payment for one appointment and, on success, returns a map with "pay" holding
     * the gateway's data string and "nucleicacid" holding the appointment id passed in. Every
     * failure, thrown or reported, becomes an error response instead of propagating.
     */
    private BaseResponse<Map<String, String>> newPayCreateOrder(PaymentEncryptionReq payParam,String nucleicacid) {
        try {
            GatewayRequest<PaymentEncryptionReq> request = new GatewayRequest<>();
            request.setBody(payParam);
            // Unlike the query envelopes, payment requests carry the fixed PATIENT_WX channel and
            // its display name.
            request.setChannelName(ChannelEnum.getDisplay("PATIENT_WX"));
            request.setChannel("PATIENT_WX");
            request.setOrganCode(propertiesConstant.getOrganCode());
            request.setKeyWord("PayRegistrationReq");
            request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
            log.info("支付请求his入参:{}", JSON.toJSONString(request));
            PaymentMark.builder().mark(payParam.getCTCXX()).orderId(payParam.getOrderId()).build();
            // The Redis entry maps the order id to the CTCXX value for one hour and is written
            // before the gateway call, so it exists even when payment then fails.
            redisTemplate.opsForValue().set(payParam.getOrderId(),payParam.getCTCXX(),1,TimeUnit.HOURS);
            GatewayResponse<String> response = payApi.payment(request);
            log.info("支付请求his出参:{}", JSON.toJSONString(response));
            // As elsewhere, a null response or any code other than "1" is a failure; the payment
            // data is not checked for null.
            if (Objects.isNull(response)) {
                return BaseResponse.error("支付失败，请稍后重试!");
            }
            if (!Objects.equals(response.getCode(), "1")){
                return BaseResponse.error("支付失败，请稍后重试!");
            }
            // Both keys are always present on success; the client needs "nucleicacid" to query the
            // order afterwards.
            Map<String,String> map= new HashMap<String,String>();
            String data = response.getData();
            map.put("pay",data);
            map.put("nucleicacid",nucleicacid);
            return BaseResponse.success(map);
        }catch (Exception e){
            log.error("发起支付失败" + e.getMessage());
            return BaseResponse.error("支付失败，请稍后重试！3");
        }
    }


    @ApiOperation("查询核酸预约订单详情")
    @PostMapping("/queryNucleicAcidOrder")
    public BaseResponse<NucleicAcidOrder> queryNucleicAcidOrder(@RequestBody QueryNucleicAcidOrderReq queryNucleicAcidOrderReq){
        // Looks up by the appointment id from the request; when no row matches, success is
        // returned with a null body.
        NucleicAcidOrder nucleicAcidOrder = nucleicAcidOrderMapper.selectById(queryNucleicAcidOrderReq.getNucleicacid());
        return BaseResponse.success(nucleicAcidOrder);
    }

    @ApiOperation("查询核酸预约订单列表(新)")
    @PostMapping("/queryNucleicAcidOrderList")
    public BaseResponse<List<NucleicAcidOrder>> queryNucleicAcidOrderList(@RequestBody QueryNucleicAcidOrderReq queryNucleicAcidOrderReq){
        // Returns whatever rows the mapper finds for the card number, wrapped as success without
        // further checks.
        List<NucleicAcidOrder> nucleicAcidOrderList = nucleicAcidOrderMapper.selectByCardNo(queryNucleicAcidOrderReq.getCardNo());
        return BaseResponse.success(nucleicAcidOrderList);
    }
}
