/*
 * Serves management-side order views: paged lists of appointment registrations, outpatient
 * payments and inpatient deposits, plus a detail view of one outpatient order. Each list method
 * calls PageHelper.startPage right before one paged mapper query, then runs unpaged count and sum
 * queries with the same request to fill the summary figures. Returned rows are reworked before
 * leaving: insurance JSON is unpacked into pay fields, groups of raw status codes are folded into
 * one status, and ID card numbers go through CommonUtils.idEncrypt. The detail view joins the
 * order, its line items, an optional payment record, the doctor's title and the card holder's
 * phone from the HIS card gateway. Every HIS gateway request built here carries the configured
 * organ code and a fresh snowflake transaction id.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.his.api.HisBillApi;
import com.tormeria.his.api.MedicalCardApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.bill.GetRealTimeHisBillInfoRes;
import com.tormeria.his.pojo.vo.bill.GetRealTimeHisBillInfoResItem;
import com.tormeria.his.pojo.vo.bill.GetRealTimeHisBillReqVo;
import com.tormeria.his.pojo.vo.card.QueryCardInfoReqVO;
import com.tormeria.his.pojo.vo.card.QueryCardInfoResVO;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AdmTimeRangeEnum;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.exception.BillException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.DoctorRecordMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.pojo.medicalInsurance.res.ConsultationHealtInuranceRes;
import com.tormeria.wisdommedical.pojo.vo.CheckOrderReqVo;
import com.tormeria.wisdommedical.pojo.vo.CheckOrderResVo;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordPageResult;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordReqVo;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordResVo;
import com.tormeria.wisdommedical.pojo.vo.OutPatientOrderRecordPageResult;
import com.tormeria.wisdommedical.pojo.vo.OutpatientOrderRecordDetailVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutPatientOrderRecordResVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutPatientOrderRecordReqVo;
import com.tormeria.wisdommedical.service.OrderService;
import com.tormeria.wisdommedical.util.CommonUtils;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class OrderServiceImpl implements OrderService {
    private static final Logger log = LoggerFactory.getLogger(OrderServiceImpl.class);

    /**
     * Gateway keyword that routes the request built in buildGetRealTimeHisBillReq to the HIS
     * real-time bill query.
     */
    public static final String GET_REAL_TIME_HIS_BILL_INFO = "getRealTimeHisBillInfo";
    public static final String REFUND_FLAG = "1";
    public static final String NOT_REFUND_FLAG = "0";
    /**
     * Raw appointment status codes that getOrderRecordResVoList reports as
     * AppointmentStatusEnum.WAIT_HIS_CONFIRM; any other status passes through unchanged.
     */
    public static final List<String> APPOINT_ORDER_STATUS_LIST = Arrays.asList("11","15","16","17","18");
    /**
     * Outpatient status codes handled as one group: a request status of "1" is widened to all of
     * them for the query, and each returned row whose status is in the list is reported as 1, so
     * the filter and the displayed status agree.
     */
    public static final List<String> OUTPATIENT_ORDER_STATUS_LIST = Arrays.asList("1","3","8","9","10","11","12");
    /**
     * Mapper that getHosOrderList uses for the paged inpatient deposit rows and for their count
     * and sum queries.
     */
    @Autowired
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;

    /**
     * Compared with the gateway response code in buildGetRealTimeHisBillReq; any other code is
     * treated as a failed query.
     */
    public static final String PAID = "1";

    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private HisBillApi hisBillApi;
    /**
     * Supplies the transactionId of every HIS gateway request built here, with one new id per
     * call.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;
    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;
    @Autowired
    private InpatientDepositDetailEntityMapper depositDetailEntityMapper;
    @Autowired
    private InpatientPayorderEntityMapper payorderEntityMapper;
    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;
    @Autowired
    private DoctorRecordMapper doctorRecordMapper;
    /**
     * HIS card gateway that getCardInfo calls to fetch the patient's telephone for the outpatient
     * detail view.
     */
    @Autowired
    private MedicalCardApi cardApi;

    @Override
    public OrderRecordPageResult getAppointmentOrderList(OrderRecordReqVo orderRecordReqVo) {
        log.info("【管理端查询挂号订单列表】请求入参 orderRecordReqVo" +JSON.toJSONString(orderRecordReqVo));
        OrderRecordPageResult pageResult = new OrderRecordPageResult();
        //分页
        PageHelper.startPage(orderRecordReqVo.getPageNum(), orderRecordReqVo.getPageSize());
        // PageHelper pages only the first query after startPage, so this call must stay directly
        // after it. The count and amount queries below then run over the whole filter, not just
        // the current page.
        Page<AppointmentRecordEntity> page = appointmentRecordMapper.selectPageByOrderRecordReqVo(orderRecordReqVo);
        // The total is taken by hospital code and platform only, so it ignores the other filters
        // in the request, unlike the three figures below.
        int totalCount = appointmentRecordMapper.getOrderCount(orderRecordReqVo.getHospitalCode(),orderRecordReqVo.getPlatform());
        int registeredCount = appointmentRecordMapper.getRegisteredCount(orderRecordReqVo);
        int appointedCount = appointmentRecordMapper.getAppointedCount(orderRecordReqVo);
        String registeredAmount = appointmentRecordMapper.getRegisteredAmount(orderRecordReqVo);
        //结果包装
        pageResult.setTotalCount(totalCount);
        pageResult.setRegisteredCount(registeredCount);
        pageResult.setAppointedCount(appointedCount);
        // The sum query returns text. A blank or null value becomes zero instead of reaching the
        // BigDecimal constructor.
        if(StringUtils.isNotBlank(registeredAmount)){
            pageResult.setRegisteredAmount(new BigDecimal(registeredAmount));
        }else {
            pageResult.setRegisteredAmount(new BigDecimal(0));
        }
        List<AppointmentRecordEntity> appointmentRecordEntityList = page.getResult();
        // On an empty page the summary figures are still returned, but page number, page size,
        // total and total pages are left unset.
        if (CollectionUtils.isEmpty(appointmentRecordEntityList)) {
            pageResult.setContent(new ArrayList<>());
            return pageResult;
        }
        //订单状态匹配
        List<OrderRecordResVo> orderRecordResVoList = getOrderRecordResVoList(appointmentRecordEntityList);
        // getOrderRecordResVoList returns null for empty input; this branch keeps content a
        // non-null list either way.
        if (CollectionUtils.isEmpty(orderRecordResVoList)) {
            pageResult.setContent(new ArrayList<>());
        } else {
            pageResult.setContent(orderRecordResVoList);
        }
        Long total = page.getTotal();
        // Total pages is the row total divided by the page size, rounded up. For example, 45 rows
        // at 10 per page gives 4.5, so 5 pages.
        double totalPages = (double) page.getTotal() / page.getPageSize();
        pageResult.setPageSize(page.getPageSize());
        pageResult.setTotal(total.intValue());
        pageResult.setPageNum(page.getPageNum());
        pageResult.setTotalPages((int) Math.ceil(totalPages));
        log.info("返回数据pageResult: "+pageResult);
        return pageResult;
    }

    @Override
    public OutPatientOrderRecordPageResult getOutPatientOrderList(OutPatientOrderRecordReqVo orderRecordReqVo) {
        OutPatientOrderRecordPageResult pageResult = new OutPatientOrderRecordPageResult();
        PageHelper.startPage(orderRecordReqVo.getPageNum(), orderRecordReqVo.getPageSize());
        String orderStatusReq;
        // Status "1" expands to a quoted, comma-separated list ready for an IN clause:
        // '1','3','8','9','10','11','12'.
        if("1".equals(orderRecordReqVo.getOrderStatus())){
            orderStatusReq = "'"+ StringUtils.join(OUTPATIENT_ORDER_STATUS_LIST, "','")+"'";
        }else if (StringUtils.isBlank(orderRecordReqVo.getOrderStatus())
                || StringUtils.isNumeric(orderRecordReqVo.getOrderStatus())) {
            // Blank or all-digit statuses pass through unchanged. Anything else is quoted by
            // toSqlLiteral, so ab becomes 'ab'.
            orderStatusReq = orderRecordReqVo.getOrderStatus();
        }else {
            orderStatusReq = toSqlLiteral(orderRecordReqVo.getOrderStatus());
        }
        // The request is rewritten in place, so the page query and all three summary queries below
        // see the same expanded or quoted status.
        orderRecordReqVo.setOrderStatus(orderStatusReq);
        // This must remain the first query after startPage so that only it is paged.
        Page<OutPatientOrderRecordResVo> page = opBusinessOrderEntityMapper.selectByOrderRecordReqVo(orderRecordReqVo);
        int totalCount = opBusinessOrderEntityMapper.getOrderCount(orderRecordReqVo);
        int paidCount = opBusinessOrderEntityMapper.getPaidCount(orderRecordReqVo);
        String paidAmount = opBusinessOrderEntityMapper.getPaidAmount(orderRecordReqVo);
        //结果包装
        pageResult.setTotalCount(totalCount);
        pageResult.setPaidCount(paidCount);
        // isNoneBlank with a single argument behaves like isNotBlank. A blank or null sum is shown
        // as zero.
        if (org.apache.commons.lang3.StringUtils.isNoneBlank(paidAmount)){
            pageResult.setPaidAmount(new BigDecimal(paidAmount));
        }else {
            pageResult.setPaidAmount(new BigDecimal(0));
        }
        List<OutPatientOrderRecordResVo> orderRecordResVoList = page.getResult();
        if (CollectionUtils.isEmpty(orderRecordResVoList)) {
            pageResult.setContent(new ArrayList<>());
            return pageResult;
        }
        for (OutPatientOrderRecordResVo orderRecordResVo: orderRecordResVoList) {
            // ybInfo holds insurance settlement JSON. When it is present, its fund, own-pay and
            // personal-account amounts are copied onto the row; otherwise those fields stay as the
            // query filled them.
            if(null != orderRecordResVo.getYbInfo()){
                ConsultationHealtInuranceRes consultationHealtInuranceRes = JSONObject.parseObject(orderRecordResVo.getYbInfo(), ConsultationHealtInuranceRes.class);
                orderRecordResVo.setFundPay(consultationHealtInuranceRes.getFundPay());
                orderRecordResVo.setOwnPayAmt(consultationHealtInuranceRes.getOwnPayAmt());
                orderRecordResVo.setPsnAcctPay(consultationHealtInuranceRes.getPsnAcctPay());
            }
            String orderStatus = String.valueOf(orderRecordResVo.getOrderStatus());
            // Folds every status in the group to 1, matching the widened filter above. For
            // example, a row at 9 is returned as 1, while a row at 2 stays 2.
            if(OUTPATIENT_ORDER_STATUS_LIST.contains(orderStatus)){
                orderStatus = "1";
            }
            orderRecordResVo.setOrderStatus(Integer.parseInt(orderStatus));
            // ID card numbers leave this method only after passing through CommonUtils.idEncrypt.
            orderRecordResVo.setPatientIdCard(CommonUtils.idEncrypt(orderRecordResVo.getPatientIdCard()));
        }
        pageResult.setContent(orderRecordResVoList);
        Long total = page.getTotal();
        double totalPages = (double) page.getTotal() / page.getPageSize();
        pageResult.setPageSize(page.getPageSize());
        pageResult.setTotal(total.intValue());
        pageResult.setPageNum(page.getPageNum());
        pageResult.setTotalPages((int) Math.ceil(totalPages));
        return pageResult;
    }

    @Override
    public CheckOrderResVo checkOutPatientOrderWhetherRefund(CheckOrderReqVo checkOrderReqVo) throws BillException {
        CheckOrderResVo checkOrderResVo = new CheckOrderResVo();
        // The order, its line items and the recharge payment are each looked up by the same
        // outpatient id. A missing order or missing line items aborts the method with
        // BillException.
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(checkOrderReqVo.getOutPatientId());
        if(null == opBusinessOrderEntity){
            throw new BillException("查询订单记录不存在");
        }
        List<OpBusinessOrderDetailEntity> opBusinessOrderDetailEntityList = opBusinessOrderDetailEntityMapper.selectByOutPatientId(checkOrderReqVo.getOutPatientId());
        if(CollectionUtils.isEmpty(opBusinessOrderDetailEntityList)){
            throw new BillException("缴费明细不存在");
        }
        // The payment record is optional; without it, pay time and bill number are left unset.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(checkOrderReqVo.getOutPatientId());
        if(null != opRechargePaymentOrderEntity){
            checkOrderResVo.setPayTime(DateUtils.dateToFullString(opRechargePaymentOrderEntity.getCreateTime()));
            checkOrderResVo.setPayBillNo(opRechargePaymentOrderEntity.getPayBillNo());
        }
        QueryCardInfoResVO queryCardInfoResVO = new QueryCardInfoResVO();
        // The card lookup uses the order's card number on the manager channel. getCardInfo returns
        // null on any gateway failure, and in that case the mobile number stays unset.
        queryCardInfoResVO = getCardInfo(opBusinessOrderEntity.getCardNo(), ChannelEnum.MANAGER.getValue());
        if(null != queryCardInfoResVO){
            checkOrderResVo.setMobile(queryCardInfoResVO.getTelephone());
        }
        checkOrderResVo.setPatientName(opBusinessOrderEntity.getPatientName());
        checkOrderResVo.setPatientGender(opBusinessOrderEntity.getPatientGender());
        // Age is stored as text and parsed here, so a non-numeric value throws
        // NumberFormatException.
        checkOrderResVo.setPatientAge(Integer.valueOf(opBusinessOrderEntity.getPatientAge()));
        checkOrderResVo.setPatientIdCard(CommonUtils.idEncrypt(opBusinessOrderEntity.getIdCard()));
        checkOrderResVo.setDoctorName(opBusinessOrderEntity.getDocName());
        // The doctor's title comes from the doctor table, keyed by doctor code and the order's
        // organ code. If no doctor is found, the title is left unset.
        DoctorRecordEntity doctorRecordEntity = doctorRecordMapper.getDoctorRecordByDoctorCodeAndHosCode(opBusinessOrderEntity.getDocCode(), opBusinessOrderEntity.getOrganCode());
        if(null != doctorRecordEntity){
            checkOrderResVo.setDoctorTitleName(doctorRecordEntity.getRegTitelName());
        }
        checkOrderResVo.setDeptName(opBusinessOrderEntity.getDeptName());
        // Keeps the text before the first space of the admission time, which is the date part of a
        // date-time string. A value with no space is kept whole.
        checkOrderResVo.setAdmDate(opBusinessOrderEntity.getAdmTime().split(" ")[0]);
        checkOrderResVo.setCreateTime(DateUtils.dateToFullString(opBusinessOrderEntity.getCreateTime()));
        List<OutpatientOrderRecordDetailVO> detailVOList = new ArrayList<>();
        int totalNum = 0;
        BigDecimal totalAmount = new BigDecimal(0);
        // Builds one detail row per line item and sums as it goes. For example, quantities 2 and 3
        // with money 10.00 and 4.50 give totalNum 5 and totalAmount 14.50. Quantity goes through
        // intValue, so any fractional part is dropped from both the row and the total.
        for(OpBusinessOrderDetailEntity opBusinessOrderDetailEntity: opBusinessOrderDetailEntityList){
            OutpatientOrderRecordDetailVO detailVO = new OutpatientOrderRecordDetailVO();
            detailVO.setItemName(opBusinessOrderDetailEntity.getItemName());
            detailVO.setPrice(opBusinessOrderDetailEntity.getPrice());
            detailVO.setAmount(opBusinessOrderDetailEntity.getMoney());
            detailVO.setNum(opBusinessOrderDetailEntity.getQuantity().intValue());
            totalNum +=opBusinessOrderDetailEntity.getQuantity().intValue();
            totalAmount = totalAmount.add(opBusinessOrderDetailEntity.getMoney());
            detailVOList.add(detailVO);
        }
        checkOrderResVo.setTotalNum(totalNum);
        checkOrderResVo.setTotalAmount(totalAmount);
        checkOrderResVo.setDetailList(detailVOList);
        return checkOrderResVo;
    }

    @Override
    public OutPatientOrderRecordPageResult getHosOrderList(OutPatientOrderRecordReqVo orderRecordReqVo) {
        OutPatientOrderRecordPageResult pageResult = new OutPatientOrderRecordPageResult();
        PageHelper.startPage(orderRecordReqVo.getPageNum(), orderRecordReqVo.getPageSize());
        // This uses the same paging pattern as the other lists: startPage binds to this query
        // only, and the three summary queries reuse the request unpaged.
        Page<InpatientDepositDetailEntity> page = inpatientDepositDetailEntityMapper.selectList(orderRecordReqVo);
        int totalCount = inpatientDepositDetailEntityMapper.getOrderCount(orderRecordReqVo);
        int paidCount = inpatientDepositDetailEntityMapper.getPaidCount(orderRecordReqVo);
        String paidAmount = inpatientDepositDetailEntityMapper.getPaidAmount(orderRecordReqVo);
        //结果包装
        pageResult.setTotalCount(totalCount);
        pageResult.setPaidCount(paidCount);
        if (org.apache.commons.lang3.StringUtils.isNoneBlank(paidAmount)){
            pageResult.setPaidAmount(new BigDecimal(paidAmount));
        }else {
            pageResult.setPaidAmount(new BigDecimal(0));
        }
        List<InpatientDepositDetailEntity> inpatientDepositDetailEntityList = page.getResult();
        if (CollectionUtils.isEmpty(inpatientDepositDetailEntityList)) {
            pageResult.setContent(new ArrayList<>());
            return pageResult;
        }
        // Deposit entities are returned as they are, with no status folding and no ID card
        // masking.
        pageResult.setContent(inpatientDepositDetailEntityList);
        Long total = page.getTotal();
        double totalPages = (double) page.getTotal() / page.getPageSize();
        pageResult.setPageSize(page.getPageSize());
        pageResult.setTotal(total.intValue());
        pageResult.setPageNum(page.getPageNum());
        pageResult.setTotalPages((int) Math.ceil(totalPages));
        return pageResult;
    }

    /**
     * @param seriaNo 流水号
     * @param payType 支付方式
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @return 查询结果的集合
     * @description 通过his的实时账单接口查询该流水号在时间段内的缴费信息
     * @title buildGetRealTimeHisBillReq
     */
    private List<GetRealTimeHisBillInfoResItem> buildGetRealTimeHisBillReq(String seriaNo, String payType, String startDate, String endDate) throws BillException {
        // Each request gets a new snowflake transaction id and is sent on the manager channel with
        // the configured organ code.
        GatewayRequest<GetRealTimeHisBillReqVo> gatewayRequest = new GatewayRequest<>();
        GetRealTimeHisBillReqVo getRealTimeHisBillReqVo = new GetRealTimeHisBillReqVo();
        getRealTimeHisBillReqVo.setSerialNo(seriaNo);
        getRealTimeHisBillReqVo.setPayType(payType);
        getRealTimeHisBillReqVo.setBeginTime(startDate);
        getRealTimeHisBillReqVo.setEndTime(endDate);
        gatewayRequest.setBody(getRealTimeHisBillReqVo);
        gatewayRequest.setKeyWord(GET_REAL_TIME_HIS_BILL_INFO);
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        gatewayRequest.setChannel(ChannelEnum.MANAGER.getValue());
        gatewayRequest.setChannelName(ChannelEnum.MANAGER.getDisplay());
        log.info("验证是否可退款 查询实时订单 请求his入参："+gatewayRequest);
        GatewayResponse<GetRealTimeHisBillInfoRes> gatewayResponse = hisBillApi.getRealTimeHisBillInfo(gatewayRequest);
        log.info("验证是否可退款 查询实时订单 请求his出参："+gatewayResponse);

        // Three failure cases (no response, a code other than PAID, and no data) each log their
        // own message but throw the same BillException, so callers cannot tell them apart by the
        // exception.
        if (gatewayResponse == null) {
            log.error("查询实时订单 getRealTimeHisBillInfo -> his请求无响应");
            throw new BillException("查询实时订单异常");
        }
        if (!PAID.equals(gatewayResponse.getCode())) {
            log.error("查询实时订单 getRealTimeHisBillInfo -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new BillException("查询实时订单异常");
        }
        if (gatewayResponse.getData() == null) {
            log.error("查询实时订单 getRealTimeHisBillInfo -> his响应实体异常");
            throw new BillException("查询实时订单异常");
        }
        GetRealTimeHisBillInfoRes getRealTimeHisBillInfoRes = gatewayResponse.getData();
        // Returns the items list exactly as the gateway supplied it, which may itself be null or
        // empty.
        return getRealTimeHisBillInfoRes.getItems();
    }

    /**
     * Maps appointment entities to list rows. It returns null rather than an empty list for null
     * or empty input, and getAppointmentOrderList turns that into an empty list.
     */
    private List<OrderRecordResVo> getOrderRecordResVoList(List<AppointmentRecordEntity> appointmentRecordEntityList) {
        List<OrderRecordResVo> manageOrderRecordResVoList = new ArrayList<>();
        if (null == appointmentRecordEntityList || appointmentRecordEntityList.isEmpty()) {
            return null;
        }
        for (AppointmentRecordEntity appointmentRecordEntity : appointmentRecordEntityList){
            OrderRecordResVo orderRecordResVo = new OrderRecordResVo();
            // Unpacks the insurance settlement JSON in the same way as the outpatient list,
            // filling fund, own-pay and personal-account amounts only when ybInfo is present.
            if(null != appointmentRecordEntity.getYbInfo()){
                ConsultationHealtInuranceRes consultationHealtInuranceRes = JSONObject.parseObject(appointmentRecordEntity.getYbInfo(), ConsultationHealtInuranceRes.class);
                orderRecordResVo.setFundPay(consultationHealtInuranceRes.getFundPay());
                orderRecordResVo.setOwnPayAmt(consultationHealtInuranceRes.getOwnPayAmt());
                orderRecordResVo.setPsnAcctPay(consultationHealtInuranceRes.getPsnAcctPay());
            }
            orderRecordResVo.setCreateTime(appointmentRecordEntity.getCreatetime());
            orderRecordResVo.setOrderMoney(appointmentRecordEntity.getPayAmount());
            orderRecordResVo.setOrderSeq(appointmentRecordEntity.getSysAppointmentId());
            Integer appointStatus = appointmentRecordEntity.getAppointStatus();
            // The status is compared as text, so a null status becomes "null", matches nothing and
            // stays null. Listed codes are replaced by WAIT_HIS_CONFIRM's value.
            if (APPOINT_ORDER_STATUS_LIST.contains(String.valueOf(appointStatus))) {
                appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
            }
            orderRecordResVo.setOrderStatus(appointStatus);
            orderRecordResVo.setPatientIdCard(CommonUtils.idEncrypt(appointmentRecordEntity.getPatientIdCard()));
            orderRecordResVo.setPatientName(appointmentRecordEntity.getPatientName());
            orderRecordResVo.setDeptName(appointmentRecordEntity.getDeptName());
            orderRecordResVo.setDoctorName(appointmentRecordEntity.getDocName());
            // Appointment time is the admission date followed directly by the display text for the
            // admission range. The range is parsed from text to Integer and throws
            // NumberFormatException if it is not numeric.
            orderRecordResVo.setAppointTime(appointmentRecordEntity.getAdmDate() + AdmTimeRangeEnum.getDisplay(Integer.valueOf(appointmentRecordEntity.getAdmRange())));
            manageOrderRecordResVoList.add(orderRecordResVo);
        }
        return manageOrderRecordResVoList;
    }

    /**
     * Wraps a value in single quotes for inclusion in SQL text, doubling backslashes and then
     * single quotes. For example, O'Brien becomes 'O''Brien' and a\b becomes 'a\\b'.
     */
    private static String toSqlLiteral(String value) {
        return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * Queries the HIS card gateway and returns its data, or null when there is no response, the
     * code is not "1", or the data is empty. Unlike the bill query, it never throws in these
     * cases.
     */
    private QueryCardInfoResVO getCardInfo(String cardNo, String channelName){
        GatewayRequest<QueryCardInfoReqVO> gatewayRequest = new GatewayRequest<>();
        QueryCardInfoReqVO queryCardInfoReqVO = new QueryCardInfoReqVO();
        // The card number is sent both as the card number and as the credential number.
        queryCardInfoReqVO.setCardNo(cardNo);
        queryCardInfoReqVO.setCredNo(cardNo);
        gatewayRequest.setBody(queryCardInfoReqVO);
        // The channel argument fills both the channel and the channel name.
        gatewayRequest.setChannel(channelName);
        gatewayRequest.setChannelName(channelName);
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("QueryCardInfoReqVO");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【查询就诊卡信息】请求his入参："+gatewayRequest);
        GatewayResponse<QueryCardInfoResVO> gatewayResponse = cardApi.queryCardInfo(gatewayRequest);
        log.info("【查询就诊卡信息】请求his出参："+gatewayResponse);
        if (gatewayResponse == null) {
            log.error("【查询就诊卡信息】queryCardInfo -> his请求无响应");
            return null;
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("【查询就诊卡信息】 queryCardInfo -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return null;
        }
        if (gatewayResponse.getData() == null) {
            log.error("【查询就诊卡信息】 queryCardInfo -> his响应实体异常");
            return null;
        }
        QueryCardInfoResVO queryCardInfoResVO = gatewayResponse.getData();
        return queryCardInfoResVO;
    }
}
