/*
 * Serves an outreach interface for a hospital system. It routes refund requests to RefundService,
 * answers order-status lookups for internet registration orders, and builds daily bill summaries
 * and per-transaction detail lists. The summary, detail and order-query paths first call
 * checkParams, which checks the configured appId, rejects timestamps more than thirty minutes old
 * and compares a signature built from six header fields against the header's sign. Internet
 * appointment and same-day registration figures come straight from AppointmentRecordMapper, while
 * outpatient and inpatient figures come from BillService, and the two are merged into one
 * response. Configuration from ProPropertiesConstant feeds both the signature check and the four
 * bill queries.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.AppointmentTypeEnums;
import com.tormeria.wisdommedical.common.enums.OutReachOrderStatusEnum;
import com.tormeria.wisdommedical.common.enums.TransTypeEnum;
import com.tormeria.wisdommedical.exception.OutreachException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.outreach.DailyBillDetailItemsResVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.DailyBillDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.DailyBillDetailResVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutReachHeadReq;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachRequest;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachResponse;
import com.tormeria.wisdommedical.pojo.vo.outreach.QueryOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.QueryOrderResVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.RefundReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.TotalDailyBillDetailResVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.TotalDailyBillReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.TotalDailyBillResVO;
import com.tormeria.wisdommedical.service.BillService;
import com.tormeria.wisdommedical.service.OutreachService;
import com.tormeria.wisdommedical.service.RefundService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.SignClinetUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring service bean implementing OutreachService. Its only fields are injected collaborators, a
 * logger and constants, so results depend on the request, the configuration and the database
 * alone.
 */
@Service
public class OutreachServiceImpl implements OutreachService {
    private static final Logger log = LoggerFactory.getLogger(OutreachServiceImpl.class);

    @Autowired
    private RefundService refundService;
    @Autowired
    private BillService billService;
    /**
     * Supplies the expected appId, which is compared with the request head and also used as the
     * appId entry of the signed parameters. It also supplies the organ code that scopes each bill
     * query.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * 30*60*1000
     */
    public static final long THIRTY_MINUTES = Integer.toUnsignedLong(1800000);
    /**
     * 0 收入
     */
    public static final String PAY_BILL = "0";
    /**
     * 1：退款
     */
    public static final String REFUND_BILL = "1";
    
    /**
     * Source of the appointment records read for the registration bill summaries, the detail lists
     * and the order lookups. This class only reads through it.
     */
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    /**
     * 退款接口
     * @param refundReq
     * @return
     * @throws OutreachException
     */
    @Override
    public OutreachResponse<String> refundForHis(OutreachRequest<RefundReqVO> refundReq) throws OutreachException {
        // Dispatch is on the body's transType: outpatient and inpatient values go to their
        // RefundService methods, and that response is returned unchanged. equals is called on the
        // request value, so a null body or transType throws instead of reaching the error
        // response.
        if (refundReq.getBody().getTransType().equals(TransTypeEnum.OUTPATIENT.getValue())) {
            return refundService.outpatientRefundForHis(refundReq);
        } else if(refundReq.getBody().getTransType().equals(TransTypeEnum.INHOSPITAL.getValue())){
            return refundService.inHospitalRefundForHis(refundReq);
        }
        // Any other transaction type ends here with an error response and no refund call.
        return OutreachResponse.error("交易类型错误");
    }

    /**
     * 日交易统计
     * @param req
     * @return
     * @throws OutreachException
     */
    @Override
    public OutreachResponse<TotalDailyBillResVO> getTotalDailyBill(OutreachRequest<TotalDailyBillReqVO> req) throws OutreachException {
        // Throws OutreachException before any query runs if the appId, timestamp freshness or
        // signature check fails, so no bill data is read for a rejected request.
        checkParams(req);

        TotalDailyBillResVO totalDailyBillResVO = new TotalDailyBillResVO();
        List<TotalDailyBillDetailResVO> items = new ArrayList<>();
        // 1.获取互联网预约挂号数据
        TotalDailyBillDetailResVO appointBill = buildAppointTotalBill(req.getBody());
        // The two internet-registration summaries are always appended, even when no records
        // matched, and then carry zero totals. Items keep the fixed order: appointment, same-day,
        // outpatient, inpatient.
        items.add(appointBill);
        // 2,获取互联网当日挂号数据
        TotalDailyBillDetailResVO registBill = buildRegistTotalBill(req.getBody());
        items.add(registBill);
        // 3.获取门诊交易数据
        TotalDailyBillDetailResVO outPatientBill = billService.getOutPatientTotalBill(req.getBody());
        // BillService may return null for outpatient or inpatient; that entry is then left out, so
        // the list holds two, three or four items.
        if (null != outPatientBill) {
            items.add(outPatientBill);
        }
        // 4.获取住院交易数据
        TotalDailyBillDetailResVO inHospBill = billService.getInHospTotalBill(req.getBody());
        if (null != inHospBill) {
            items.add(inHospBill);
        }
        totalDailyBillResVO.setItems(items);
        return OutreachResponse.success(totalDailyBillResVO);
    }

    /**
     * 日交易详情
     * @param req
     * @return
     * @throws OutreachException
     */
    @Override
    public OutreachResponse<DailyBillDetailResVO> getDailyDetailBill(OutreachRequest<DailyBillDetailReqVO> req) throws OutreachException {
        // Same validation as the summary; a failure throws before any record is read.
        checkParams(req);

        DailyBillDetailResVO dailyBillDetailResVO = new DailyBillDetailResVO();
        List<DailyBillDetailItemsResVO> detailItems = new ArrayList<>();
        // 1.获取互联网预约挂号数据
        List<DailyBillDetailItemsResVO> appointBillList = buildAppointDetailBill(req.getBody());
        // CollectionUtils.isEmpty skips null or empty lists, so each source may contribute
        // nothing. The result is then an empty item list rather than an error.
        if (!CollectionUtils.isEmpty(appointBillList)) {
            detailItems.addAll(appointBillList);
        }
        // 2.获取互联网当日挂号数据
        List<DailyBillDetailItemsResVO> registBillList = buildRegistDetailBill(req.getBody());
        if (!CollectionUtils.isEmpty(registBillList)) {
            detailItems.addAll(registBillList);
        }
        // 3.获取门诊交易数据
        List<DailyBillDetailItemsResVO> outPatientBill = billService.getOutPatientDetailBill(req.getBody());
        // Outpatient and inpatient rows from BillService are appended after the registration rows,
        // so rows are grouped by source, each group in the order its source returned.
        if (!CollectionUtils.isEmpty(outPatientBill)) {
            detailItems.addAll(outPatientBill);
        }
        // 4.获取住院交易数据
        List<DailyBillDetailItemsResVO> inHospBill = billService.getInHospDetailBill(req.getBody());
        if (!CollectionUtils.isEmpty(inHospBill)) {
            detailItems.addAll(inHospBill);
        }
        dailyBillDetailResVO.setItems(detailItems);
        return OutreachResponse.success(dailyBillDetailResVO);
    }

    /**
     * 查询订单状态
     * @param queryOrderReq
     * @return
     * @throws OutreachException
     */
    @Override
    public OutreachResponse<QueryOrderResVO> queryOrder(OutreachRequest<QueryOrderReqVO> queryOrderReq) throws OutreachException {
        checkParams(queryOrderReq);
        String transType = queryOrderReq.getBody().getTransType();
        // Appointment and same-day registration share one lookup against the appointment record
        // table. The requested transType is echoed in the result but is not used to filter the
        // record.
        if (TransTypeEnum.APPOINT_REGIST.getValue().equals(transType) || TransTypeEnum.DAILY_REGIST.getValue().equals(transType)) {
            return queryAppointRegistOrder(queryOrderReq);
        }
        // Outpatient, inpatient or unknown types get an error response here.
        return OutreachResponse.error("交易类型不存在");
    }

    /**
     * 验签
     * @param outreachRequest
     * @throws OutreachException
     */
    private void checkParams(OutreachRequest outreachRequest) throws OutreachException {
        // Taking a raw OutreachRequest lets one check serve every body type. Only the head is
        // inspected; no body field enters the signature.
        OutReachHeadReq head = outreachRequest.getHead();
        // 检查 appid是否一致
        if (!propertiesConstant.getAppId().equals(head.getAppId())) {
            log.error("Refund.checkParams->校验 appId不匹配,请求的appId为:{}", head.getAppId());
            throw new OutreachException("校验不通过，appId不匹配！");
        }
        Date now = new Date();
        long systemTime = now.getTime();
        Long transDateAndTime = null;
        // 检查交易时间
        try {
            // Date and time are trimmed and joined with one space before parsing. Any exception in
            // this step, including a null date or time field, becomes the format error below.
            transDateAndTime = DateUtils.stringToTimestamp(head.getTransDate().trim() + " " + head.getTransTime().trim()).getTime();
        } catch (Exception e) {
            log.error("Refund.checkParams->校验日期转化异常");
            throw new OutreachException("校验不通过，交易日期、交易时间格式不正确！");
        }
        // Only old requests are rejected. A request stamped 10:00:00 passes at exactly 10:30:00
        // and fails any time after. A timestamp ahead of the server clock always passes this
        // check.
        if (transDateAndTime + THIRTY_MINUTES < systemTime) {
            log.error("Refund.checkParams->校验交易时间过期,交易日期为:{},交易时间为:{},系统时间为:{}", head.getTransDate().trim(), head.getTransTime().trim(), now);
            throw new OutreachException("校验不通过，交易时间过期！");
        }
        // 验签
        // 1.组装参数
        String resultPara = SignClinetUtil.sign(buildSignParams(outreachRequest));
        if (!resultPara.equals(head.getSign())) {
            log.error("Refund.checkParams->校验请求参数传输异常，请求参数为:{}", outreachRequest);
            throw new OutreachException("校验不通过，请求参数传输异常！");
        }
    }

    /**
     * 组装验签参数
     * @param outreachRequest
     * @return
     */
    private Map<String, String> buildSignParams(OutreachRequest outreachRequest) {
        OutReachHeadReq head = outreachRequest.getHead();
        // Capacity 6 matches the six entries put below. The values are the untrimmed header
        // strings, although parsing above used trimmed ones. appId comes from configuration, which
        // checkParams has already required to equal the header's value.
        Map<String, String> parameters = new HashMap<>(6);
        parameters.put("transactionId", head.getTransactionId());
        parameters.put("command", head.getCommand());
        parameters.put("channel", head.getChannel());
        parameters.put("transDate", head.getTransDate());
        parameters.put("transTime", head.getTransTime());
        parameters.put("appId", propertiesConstant.getAppId());
        return parameters;
    }

    /**
     * 互联网预约挂号日总交易汇总
     * @param reqVO
     * @return
     */
    private TotalDailyBillDetailResVO buildAppointTotalBill(TotalDailyBillReqVO reqVO) {
        TotalDailyBillDetailResVO totalDailyBillDetailResVO = new TotalDailyBillDetailResVO();
        // Records are filtered by the create-time range bgDate..edDate, the joined status list
        // "7,8", the appointment type value as a string and the configured organ code. How the
        // range bounds apply is decided by the mapper.
        List<AppointmentRecordEntity> recordList = appointmentRecordMapper.selectByCreateTimeAndAppointStatus(reqVO.getBgDate(), reqVO.getEdDate(), String.join(",", Arrays.asList("7", "8")), String.valueOf(AppointmentTypeEnums.APPOINTMENT.getValue()), propertiesConstant.getOrganCode());
        BigDecimal totalMoney = BigDecimal.ZERO;
        BigDecimal refundMoney = BigDecimal.ZERO;
        BigDecimal actualMoney = BigDecimal.ZERO;
        // totalMoney adds every returned record, refundMoney only refund-confirmed ones and
        // actualMoney only paid ones, so a record in neither status counts toward the total alone.
        // Example: one paid 20.00 and one refunded 15.00 give total 35.00, refund 15.00 and actual
        // 20.00.
        for (AppointmentRecordEntity recordEntity : recordList) {
            totalMoney = totalMoney.add(new BigDecimal(recordEntity.getPayAmount()));
            if (recordEntity.getAppointStatus().equals(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue())) {
                refundMoney = refundMoney.add(new BigDecimal(recordEntity.getPayAmount()));
            }
            if (recordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
                actualMoney = actualMoney.add(new BigDecimal(recordEntity.getPayAmount()));
            }
        }
        // Only bgDate is reported as the transaction date, even when edDate spans more days.
        // Amounts print via BigDecimal.toString, so the scale follows the stored amounts, and an
        // empty list prints 0.
        totalDailyBillDetailResVO.setTransDate(reqVO.getBgDate());
        totalDailyBillDetailResVO.setTotalAmount(String.valueOf(totalMoney));
        totalDailyBillDetailResVO.setRefundMoney(String.valueOf(refundMoney));
        totalDailyBillDetailResVO.setActualMoney(String.valueOf(actualMoney));
        return totalDailyBillDetailResVO;
    }

    /**
     * 互联网当日挂号日总交易汇总
     * @param reqVO
     * @return
     */
    private TotalDailyBillDetailResVO buildRegistTotalBill(TotalDailyBillReqVO reqVO) {
        TotalDailyBillDetailResVO totalDailyBillDetailResVO = new TotalDailyBillDetailResVO();
        // Same query and arithmetic as the appointment summary, differing only in the
        // DAY_APPOINTMENT type filter. A change to one method's status rules needs the same change
        // here to keep the two summaries consistent.
        List<AppointmentRecordEntity> recordList = appointmentRecordMapper.selectByCreateTimeAndAppointStatus(reqVO.getBgDate(), reqVO.getEdDate(), String.join(",", Arrays.asList("7", "8")), String.valueOf(AppointmentTypeEnums.DAY_APPOINTMENT.getValue()), propertiesConstant.getOrganCode());
        BigDecimal totalMoney = BigDecimal.ZERO;
        BigDecimal refundMoney = BigDecimal.ZERO;
        BigDecimal actualMoney = BigDecimal.ZERO;
        for (AppointmentRecordEntity recordEntity : recordList) {
            totalMoney = totalMoney.add(new BigDecimal(recordEntity.getPayAmount()));
            if (recordEntity.getAppointStatus().equals(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue())) {
                refundMoney = refundMoney.add(new BigDecimal(recordEntity.getPayAmount()));
            }
            if (recordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
                actualMoney = actualMoney.add(new BigDecimal(recordEntity.getPayAmount()));
            }
        }
        // Sums keep the widest scale of their inputs: amounts 10.5 and 2.25 report 12.75.
        totalDailyBillDetailResVO.setTransDate(reqVO.getBgDate());
        totalDailyBillDetailResVO.setTotalAmount(String.valueOf(totalMoney));
        totalDailyBillDetailResVO.setRefundMoney(String.valueOf(refundMoney));
        totalDailyBillDetailResVO.setActualMoney(String.valueOf(actualMoney));
        return totalDailyBillDetailResVO;
    }

    /**
     * 互联网预约挂号日详情交易
     * @param dailyBillDetailReqVO
     * @return
     */
    private List<DailyBillDetailItemsResVO> buildAppointDetailBill(DailyBillDetailReqVO dailyBillDetailReqVO) {
        List<DailyBillDetailItemsResVO> detailItemsResVOList = new ArrayList<>();
        // transDate is passed as both start and end of the create-time range, so the detail view
        // covers a single date, unlike the summary's bgDate..edDate range.
        List<AppointmentRecordEntity> recordList = appointmentRecordMapper.selectByCreateTimeAndAppointStatus(dailyBillDetailReqVO.getTransDate(), dailyBillDetailReqVO.getTransDate(), String.join(",", Arrays.asList("7", "8")), String.valueOf(AppointmentTypeEnums.APPOINTMENT.getValue()), propertiesConstant.getOrganCode());
        // Each returned record adds exactly one item, in the order the mapper returned them.
        for (AppointmentRecordEntity recordEntity : recordList) {
            DailyBillDetailItemsResVO dailyBillDetailItemsResVO = new DailyBillDetailItemsResVO();
            // Paid records report the payment transaction id and payment accounting date, with
            // trade type PAY_BILL ("0").
            if (recordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
                dailyBillDetailItemsResVO.setOrderNo(recordEntity.getSysAppointmentId());
                dailyBillDetailItemsResVO.setReceiptId(recordEntity.getReceptId());
                dailyBillDetailItemsResVO.setBankTranSerNo(recordEntity.getPayTransationId());
                dailyBillDetailItemsResVO.setAmount(recordEntity.getPayAmount());
                dailyBillDetailItemsResVO.setTradeType(OutreachServiceImpl.PAY_BILL);
                dailyBillDetailItemsResVO.setTransDate(recordEntity.getPayAccdate());
                dailyBillDetailItemsResVO.setTransType(TransTypeEnum.APPOINT_REGIST.getValue());
            }
            // Refund-confirmed records report the return transaction id and return accounting
            // date, with trade type REFUND_BILL ("1"). The amount is still payAmount, not
            // returnAmount.
            if (recordEntity.getAppointStatus().equals(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue())) {
                dailyBillDetailItemsResVO.setOrderNo(recordEntity.getSysAppointmentId());
                dailyBillDetailItemsResVO.setReceiptId(recordEntity.getReceptId());
                dailyBillDetailItemsResVO.setBankTranSerNo(recordEntity.getReturnTransationId());
                dailyBillDetailItemsResVO.setAmount(recordEntity.getPayAmount());
                dailyBillDetailItemsResVO.setTradeType(OutreachServiceImpl.REFUND_BILL);
                dailyBillDetailItemsResVO.setTransDate(recordEntity.getReturnAccdate());
                dailyBillDetailItemsResVO.setTransType(TransTypeEnum.APPOINT_REGIST.getValue());
            }
            detailItemsResVOList.add(dailyBillDetailItemsResVO);
        }
        return detailItemsResVOList;

    }

    /**
     * 互联网当日挂号日详情交易
     * @param dailyBillDetailReqVO
     * @return
     */
    private List<DailyBillDetailItemsResVO> buildRegistDetailBill(DailyBillDetailReqVO dailyBillDetailReqVO) {
        List<DailyBillDetailItemsResVO> detailItemsResVOList = new ArrayList<>();
        // Mirrors buildAppointDetailBill for the DAY_APPOINTMENT type, with the same single-date
        // range. Items are tagged DAILY_REGIST instead of APPOINT_REGIST.
        List<AppointmentRecordEntity> recordList = appointmentRecordMapper.selectByCreateTimeAndAppointStatus(dailyBillDetailReqVO.getTransDate(), dailyBillDetailReqVO.getTransDate(), String.join(",", Arrays.asList("7", "8")), String.valueOf(AppointmentTypeEnums.DAY_APPOINTMENT.getValue()), propertiesConstant.getOrganCode());
        for (AppointmentRecordEntity recordEntity : recordList) {
            DailyBillDetailItemsResVO dailyBillDetailItemsResVO = new DailyBillDetailItemsResVO();
            if (recordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
                dailyBillDetailItemsResVO.setOrderNo(recordEntity.getSysAppointmentId());
                dailyBillDetailItemsResVO.setReceiptId(recordEntity.getReceptId());
                dailyBillDetailItemsResVO.setBankTranSerNo(recordEntity.getPayTransationId());
                dailyBillDetailItemsResVO.setAmount(recordEntity.getPayAmount());
                dailyBillDetailItemsResVO.setTradeType(OutreachServiceImpl.PAY_BILL);
                dailyBillDetailItemsResVO.setTransDate(recordEntity.getPayAccdate());
                dailyBillDetailItemsResVO.setTransType(TransTypeEnum.DAILY_REGIST.getValue());
            }
            if (recordEntity.getAppointStatus().equals(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue())) {
                dailyBillDetailItemsResVO.setOrderNo(recordEntity.getSysAppointmentId());
                dailyBillDetailItemsResVO.setReceiptId(recordEntity.getReceptId());
                dailyBillDetailItemsResVO.setBankTranSerNo(recordEntity.getReturnTransationId());
                dailyBillDetailItemsResVO.setAmount(recordEntity.getPayAmount());
                dailyBillDetailItemsResVO.setTradeType(OutreachServiceImpl.REFUND_BILL);
                dailyBillDetailItemsResVO.setTransDate(recordEntity.getReturnAccdate());
                dailyBillDetailItemsResVO.setTransType(TransTypeEnum.DAILY_REGIST.getValue());
            }
            detailItemsResVOList.add(dailyBillDetailItemsResVO);
        }
        return detailItemsResVOList;
    }

    /**
     * 查询互联网预约挂号订单
     * @param queryOrderReq
     * @return
     */
    private OutreachResponse<QueryOrderResVO> queryAppointRegistOrder(OutreachRequest<QueryOrderReqVO> queryOrderReq) {
        QueryOrderResVO queryOrderResVO = new QueryOrderResVO();
        OutReachHeadReq head = queryOrderReq.getHead();
        // The header's transactionId, date and time are copied into the response first, so every
        // outcome below, the failure cases included, echoes the caller's identifiers.
        OutreachResponse<QueryOrderResVO> outreachResponse = new OutreachResponse<>();
        outreachResponse.setTransDate(head.getTransDate());
        outreachResponse.setTransactionId(head.getTransactionId());
        outreachResponse.setTransDate(head.getTransDate());
        outreachResponse.setTransTime(head.getTransTime());
        AppointmentRecordEntity appointmentRecordEntity;
        QueryOrderReqVO orderReqVO = queryOrderReq.getBody();
        // The merchant order number wins when both are given. The third-party trade number is used
        // only when orderNo is blank, and when both are blank the response returns with issucess
        // "0".
        if (StringUtils.isNotBlank(orderReqVO.getOrderNo())) {
            appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(orderReqVO.getOrderNo());
        } else if (StringUtils.isNotBlank(orderReqVO.getTradeNo())) {
            appointmentRecordEntity = appointmentRecordMapper.selectByPayTransId(orderReqVO.getTradeNo());
        } else {
            outreachResponse.setIssucess("0");
            outreachResponse.setMessage("商户订单号和三方交易流水号不能同时为空");
            return outreachResponse;
        }
        // An unmatched lookup is a normal response with issucess "0", not an exception.
        if (null == appointmentRecordEntity) {
            outreachResponse.setIssucess("0");
            outreachResponse.setMessage("未查询到订单！");
            return outreachResponse;
        }
        log.info("查询到订单信息：" + JSON.toJSONString(appointmentRecordEntity));
        queryOrderResVO.setOrderNo(appointmentRecordEntity.getSysAppointmentId());
        // The record's status is converted to a String and mapped to the outward order status by
        // OutReachOrderStatusEnum.getDisplay.
        queryOrderResVO.setOrderStatus(OutReachOrderStatusEnum.getDisplay(String.valueOf(appointmentRecordEntity.getAppointStatus())));
        queryOrderResVO.setTradeNo(appointmentRecordEntity.getPayTransationId());
        // transType is echoed from the request, not derived from the stored record.
        queryOrderResVO.setTransType(orderReqVO.getTransType());
        queryOrderResVO.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        queryOrderResVO.setPayAmount(appointmentRecordEntity.getPayAmount());
        queryOrderResVO.setPayTime(appointmentRecordEntity.getPayAccdate());
        // Refund time and amount are filled only for refund-confirmed records; for any other
        // status these fields stay unset.
        if (appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue())) {
            queryOrderResVO.setRefundTime(appointmentRecordEntity.getReturnAccdate());
            queryOrderResVO.setRefundAmount(appointmentRecordEntity.getReturnAmount().toString());
        }
        // "1" marks success, as opposed to the "0" set on the failure paths above.
        outreachResponse.setIssucess("1");
        outreachResponse.setMessage("操作成功");
        outreachResponse.setBody(queryOrderResVO);
        return outreachResponse;
    }
}
