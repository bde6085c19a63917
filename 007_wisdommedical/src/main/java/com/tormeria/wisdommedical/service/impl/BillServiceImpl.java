/*
 * Answers billing reconciliation queries. It looks up third-party payment serial numbers by
 * receipt id for appointment, outpatient and inpatient business, and builds daily total and
 * per-transaction detail bills for outpatient and inpatient business. Each public method works on
 * its own, reading through the injected mappers and sharing no mutable state. The daily-bill
 * methods scope their queries to the organ code read from the injected properties. Receipt-id
 * lookups signal "nothing found" differently: the appointment and outpatient lookups throw
 * BillException, while the inpatient lookup returns an error BaseResponse.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.TransTypeEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.InpatientDepositDetailStatusEnum;
import com.tormeria.wisdommedical.exception.BillException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.pojo.dto.DailyBillDetailDTO;
import com.tormeria.wisdommedical.pojo.vo.BillRespVo;
import com.tormeria.wisdommedical.pojo.vo.outreach.DailyBillDetailItemsResVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.DailyBillDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.TotalDailyBillDetailResVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.TotalDailyBillReqVO;
import com.tormeria.wisdommedical.service.BillService;
import com.tormeria.wisdommedical.util.DateUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class BillServiceImpl implements BillService {
    private static final Logger log = LoggerFactory.getLogger(BillServiceImpl.class);

    /**
     * Written into tradeType of each detail item built from a paid record, so callers can tell
     * payment rows from refund rows.
     */
    public static final String PAY_BILL = "0";//账单类型--缴费
    public static final String REFUND_BILL = "1";//账单类型--退费

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    @Autowired
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;

    /**
     * Supplies the organ code passed to every daily total and detail query, so only this organ's
     * records are summed or listed.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Message of every BillException thrown in this class; it reads "query result is empty".
     */
    private static final String QUERY_EXCEPTION = "查询结果为空";

    /**
     * Result order follows the mapper's rows, not receptIdList. An exception is thrown only when
     * the query returns no rows. If rows exist but none has a transaction id, an empty list is
     * returned. Example: 3 ids match 2 records, one with an empty payTransationId, giving 1 item.
     */
    @Override
    public List<BillRespVo> getAppointmentBillByReceptId(List<String> receptIdList) throws BillException {
        List<AppointmentRecordEntity> appointmentRecordEntities = appointmentRecordMapper.selectByReceptIds(receptIdList);
        if(CollectionUtils.isEmpty(appointmentRecordEntities)){
            log.error("根据receptIdList查询第三方支付流水号为空，查询参数为:[{}]", JSON.toJSONString(receptIdList));
            throw new BillException(QUERY_EXCEPTION);
        }
        List<BillRespVo> billRespVoList = new ArrayList<>();
        for (AppointmentRecordEntity apointmentRecordEntity : appointmentRecordEntities) {
            // Null rows and rows without a transaction id are skipped silently instead of failing
            // the whole request.
            if (null != apointmentRecordEntity && !StringUtils.isEmpty(apointmentRecordEntity.getPayTransationId())) {
                BillRespVo billRespVo = new BillRespVo();
                billRespVo.setReceiptId(apointmentRecordEntity.getReceptId());
                billRespVo.setPayBillNo(apointmentRecordEntity.getPayTransationId());
                billRespVo.setBusinessType(String.valueOf(BusinessTypeEnums.APPOINTMENT.getValue()));
                billRespVoList.add(billRespVo);
            }
        }
        log.info("根据receptIdList查询第三方支付流水号返回结果为:{}", JSON.toJSONString(billRespVoList));

        return billRespVoList;
    }

    /**
     * Resolves in two hops, receipt id to outpatient id through the business orders, then
     * outpatient id to payBillNo through the recharge payment orders. It throws BillException at
     * three points: no orders, no order carrying an outpatient id, or no payment rows. Receipt ids
     * that fail either hop are left out of the result instead of raising an error.
     */
    @Override
    public List<BillRespVo> getOutPatientBillByReceptId(List<String> receptIdList) throws BillException {
        List<OpBusinessOrderEntity> opBusinessOrderEntities = opBusinessOrderEntityMapper.selectByReceptIds(receptIdList);
        List<String> outPatientIdList = new ArrayList<>();
        // Keyed by receipt id; if several orders share a receipt id, the last one put wins.
        Map<String, String> receptIdAndOutPatientIdMap = new HashMap<>();
        if(CollectionUtils.isEmpty(opBusinessOrderEntities)){
            log.error("根据receptIdList查询opBusinessOrderEntities为空，查询参数为:[{}]", JSON.toJSONString(receptIdList));
            throw new BillException(QUERY_EXCEPTION);
        }
        //跳过业务id为空的订单
        for (OpBusinessOrderEntity opBusinessOrderEntity : opBusinessOrderEntities) {
            String outPatientId = opBusinessOrderEntity.getOutPatientId();
            if (!StringUtils.isEmpty(outPatientId)) {
                outPatientIdList.add(outPatientId);
                receptIdAndOutPatientIdMap.put(opBusinessOrderEntity.getReceiptId(),outPatientId);
            }
        }

        // Reached when orders exist but every one has an empty outpatient id, so there is nothing
        // to query payments with.
        if (CollectionUtils.isEmpty(outPatientIdList)) {
            log.error("根据receptIdList查询获取outPatientIdList为空，查询参数为:[{}]", JSON.toJSONString(receptIdList));
            throw new BillException(QUERY_EXCEPTION);
        }
        List<OpRechargePaymentOrderEntity> opRechargePaymentOrderEntities = opRechargePaymentOrderEntityMapper.selectByOutPatientIds(outPatientIdList);

        if (CollectionUtils.isEmpty(opRechargePaymentOrderEntities)) {
            log.error("根据outPatientIdList查询第三方支付流水号为空，receptIdList为:{},outPatientIdList为:{}", JSON.toJSONString(receptIdList), JSON.toJSONString(outPatientIdList));
            throw new BillException(QUERY_EXCEPTION);
        }
        // Only entries with a non-empty payBillNo are kept. When an outpatient id has several
        // payments, the last one iterated supplies the number.
        Map<String, String> outPatientIdAndPayBillNoMap = new HashMap<>();
        for (OpRechargePaymentOrderEntity opRechargePaymentOrderEntity : opRechargePaymentOrderEntities) {
            String payBillNo = opRechargePaymentOrderEntity.getPayBillNo();
            if(!StringUtils.isEmpty(payBillNo)){
                outPatientIdAndPayBillNoMap.put(opRechargePaymentOrderEntity.getOutPatientId(),payBillNo);
            }
        }

        //根据receptIdList的顺序依次将对应的业务单据送回给客户端
        List<BillRespVo> billRespVoList = new ArrayList<>();
        // Walks the caller's list rather than the query rows, so the output keeps request order. A
        // receipt id repeated in the request yields a repeated item.
        for (String receptId : receptIdList) {
            String outPatientId = null;
            String payBillNo = null;
            // Unmapped receipts leave outPatientId null and then fall through to the
            // empty-payBillNo check below.
            if(receptIdAndOutPatientIdMap.containsKey(receptId)){
                outPatientId = receptIdAndOutPatientIdMap.get(receptId);
            }
            if(outPatientIdAndPayBillNoMap.containsKey(outPatientId)){
                payBillNo = outPatientIdAndPayBillNoMap.get(outPatientId);
            }
            if(!StringUtils.isEmpty(payBillNo)){
                BillRespVo billRespVo = new BillRespVo();
                billRespVo.setReceiptId(receptId);
                billRespVo.setPayBillNo(payBillNo);
                billRespVo.setBusinessType(String.valueOf(BusinessTypeEnums.OUTPATIENT.getValue()));
                billRespVoList.add(billRespVo);
            }
        }
        log.info("根据receptIdList查询返回结果为:{}", JSON.toJSONString(billRespVoList));
        return billRespVoList;
    }

    /**
     * The mapper returns BillRespVo rows directly; each one is tagged as inpatient business before
     * being returned. An empty result becomes an error response with the message "no inpatient
     * record found", not an exception.
     */
    @Override
    public BaseResponse<List<BillRespVo>> hospitalReconciliation(List<String> receiptIdList) {
        List<BillRespVo> billRespVoList = inpatientDepositDetailEntityMapper.findByReceiptId(receiptIdList);
        for (BillRespVo billRespVo : billRespVoList) {
            billRespVo.setBusinessType(String.valueOf(BusinessTypeEnums.INHOSPITAL.getValue()));
        }
        if (CollectionUtils.isEmpty(billRespVoList)) {
            return BaseResponse.error("未查询到住院记录");
        }
        return BaseResponse.success(billRespVoList);
    }

    /**
     * Loads business orders created between bgDate and edDate for the configured organ. Every
     * order's money goes into the total; REFUND orders also go into refundMoney and PAID orders
     * into actualMoney. Orders in any other status count only toward the total. Example: PAID 50,
     * REFUND 20 and one other status 10 give total 80, refund 20, actual 50.
     */
    @Override
    public TotalDailyBillDetailResVO getOutPatientTotalBill(TotalDailyBillReqVO totalDailyBillReqVO) {
        // Arguments are passed in this mapper's own order (begin date, organ, end date), which
        // differs from the inpatient mapper below.
        List<OpBusinessOrderEntity> opBusinessOrderEntityList = opBusinessOrderEntityMapper.getByCreateTimeAndStatus(totalDailyBillReqVO.getBgDate(),
                propertiesConstant.getOrganCode(),totalDailyBillReqVO.getEdDate());
        TotalDailyBillDetailResVO totalDailyBillDetailResVO = new TotalDailyBillDetailResVO();
        //计算出总支出，退款，实际金额
        BigDecimal totalMoney = BigDecimal.ZERO;
        BigDecimal refundMoney = BigDecimal.ZERO;
        BigDecimal actualMoney = BigDecimal.ZERO;
        for(OpBusinessOrderEntity opBusinessOrderEntity : opBusinessOrderEntityList){
            totalMoney = totalMoney.add(opBusinessOrderEntity.getMoney());
            if(opBusinessOrderEntity.getStatus().equals(BusinessOrderStatusEnum.REFUND.getValue())){
                refundMoney = refundMoney.add(opBusinessOrderEntity.getMoney());
            }
            if(opBusinessOrderEntity.getStatus().equals(BusinessOrderStatusEnum.PAID.getValue())){
                actualMoney = actualMoney.add(opBusinessOrderEntity.getMoney());
            }
        }
        //组装结果
        totalDailyBillDetailResVO.setTransDate(totalDailyBillReqVO.getBgDate());
        totalDailyBillDetailResVO.setTransType(TransTypeEnum.OUTPATIENT.getValue());
        totalDailyBillDetailResVO.setBusinessDesc(TransTypeEnum.OUTPATIENT.getDisplay());
        // String.valueOf uses BigDecimal.toString, so the scale of the stored amounts is kept, for
        // example "80.00".
        totalDailyBillDetailResVO.setTotalAmount(String.valueOf(totalMoney));
        totalDailyBillDetailResVO.setRefundMoney(String.valueOf(refundMoney));
        totalDailyBillDetailResVO.setActualMoney(String.valueOf(actualMoney));

        return totalDailyBillDetailResVO;
    }

    /**
     * Same summing rules as the outpatient total, applied to inpatient deposit details and their
     * own status enum. A PAID 100 deposit plus a REFUND 30 deposit gives total 130, refund 30,
     * actual 100.
     */
    @Override
    public TotalDailyBillDetailResVO getInHospTotalBill(TotalDailyBillReqVO totalDailyBillReqVO) {
        // This mapper takes begin date, end date, then organ code.
        List<InpatientDepositDetailEntity> depositDetailEntityList = inpatientDepositDetailEntityMapper.selectByCreateTime(totalDailyBillReqVO.getBgDate(),
                totalDailyBillReqVO.getEdDate(),propertiesConstant.getOrganCode());
        TotalDailyBillDetailResVO totalDailyBillDetailResVO = new TotalDailyBillDetailResVO();
        //计算出总支出，退款，实际金额
        BigDecimal totalMoney = BigDecimal.ZERO;
        BigDecimal refundMoney = BigDecimal.ZERO;
        BigDecimal actualMoney = BigDecimal.ZERO;
        for(InpatientDepositDetailEntity depositDetailEntity : depositDetailEntityList){
            totalMoney = totalMoney.add(depositDetailEntity.getMoney());
            if(depositDetailEntity.getStatus().equals(InpatientDepositDetailStatusEnum.REFUND.getValue())){
                refundMoney = refundMoney.add(depositDetailEntity.getMoney());
            }
            if(depositDetailEntity.getStatus().equals(InpatientDepositDetailStatusEnum.PAID.getValue())){
                actualMoney = actualMoney.add(depositDetailEntity.getMoney());
            }
        }
        //组装结果
        totalDailyBillDetailResVO.setTransDate(totalDailyBillReqVO.getBgDate());
        totalDailyBillDetailResVO.setTransType(TransTypeEnum.INHOSPITAL.getValue());
        totalDailyBillDetailResVO.setBusinessDesc(TransTypeEnum.INHOSPITAL.getDisplay());
        totalDailyBillDetailResVO.setTotalAmount(String.valueOf(totalMoney));
        totalDailyBillDetailResVO.setRefundMoney(String.valueOf(refundMoney));
        totalDailyBillDetailResVO.setActualMoney(String.valueOf(actualMoney));

        return totalDailyBillDetailResVO;
    }

    /**
     * Lists outpatient transactions for a single transDate and organ, producing one item per row.
     * A PAID row becomes tradeType "0" dated by payDate. A REFUND row becomes tradeType "1" dated
     * by refundDate. A row in any other status still adds an item, left with default field values.
     */
    @Override
    public List<DailyBillDetailItemsResVO> getOutPatientDetailBill(DailyBillDetailReqVO dailyBillDetailReqVO) {

        List<DailyBillDetailItemsResVO> detailItemsResVOList = new ArrayList<>();
        List<DailyBillDetailDTO> detailBill = opBusinessOrderEntityMapper.getDetailBillByCreateTime(dailyBillDetailReqVO.getTransDate(),
                propertiesConstant.getOrganCode());
        // String concatenation logs each DTO through its toString.
        log.info("缴费明细：" + detailBill);
        for(DailyBillDetailDTO orderEntity : detailBill){
            DailyBillDetailItemsResVO dailyBillDetailItemsResVO = new DailyBillDetailItemsResVO();
            //组装实体
            if(orderEntity.getStatus().equals(BusinessOrderStatusEnum.PAID.getValue())){
                // BeanUtils.copyProperties fills every property that has the same name and a
                // compatible type on both objects. The lines after it then override the trade
                // type, date and transaction type.
                BeanUtils.copyProperties(orderEntity,dailyBillDetailItemsResVO);
                dailyBillDetailItemsResVO.setTradeType(PAY_BILL);
                dailyBillDetailItemsResVO.setTransDate(orderEntity.getPayDate());
                dailyBillDetailItemsResVO.setTransType(TransTypeEnum.OUTPATIENT.getValue());

            }
            if(orderEntity.getStatus().equals(BusinessOrderStatusEnum.REFUND.getValue())){
                BeanUtils.copyProperties(orderEntity,dailyBillDetailItemsResVO);
                // Copied again explicitly after the bulk copy, so the refund item's amount comes
                // from the DTO's getAmount.
                dailyBillDetailItemsResVO.setAmount(orderEntity.getAmount());
                dailyBillDetailItemsResVO.setTradeType(REFUND_BILL);
                dailyBillDetailItemsResVO.setTransDate(orderEntity.getRefundDate());
                dailyBillDetailItemsResVO.setTransType(TransTypeEnum.OUTPATIENT.getValue());
            }
            detailItemsResVOList.add(dailyBillDetailItemsResVO);
        }
        log.info("组装后缴费明细："+ detailItemsResVOList);
        return detailItemsResVOList;
    }

    /**
     * Builds inpatient detail items the same way as the outpatient version, but sets only order
     * number, receipt id, bank serial number and amount by hand instead of a bulk copy. Any other
     * DTO field is not carried over. Rows in neither status are still added as empty items.
     */
    @Override
    public List<DailyBillDetailItemsResVO> getInHospDetailBill(DailyBillDetailReqVO dailyBillDetailReqVO) {
        List<DailyBillDetailItemsResVO> detailItemsResVOList = new ArrayList<>();
        List<DailyBillDetailDTO> detailBill = inpatientDepositDetailEntityMapper.getDetailBillByCreateTime(dailyBillDetailReqVO.getTransDate(),
                propertiesConstant.getOrganCode());
        //组装明细对象
        for(DailyBillDetailDTO orderEntity : detailBill){
            DailyBillDetailItemsResVO dailyBillDetailItemsResVO = new DailyBillDetailItemsResVO();
            // Status is compared against the inpatient deposit enum, not the outpatient order
            // enum.
            if(orderEntity.getStatus().equals(InpatientDepositDetailStatusEnum.PAID.getValue())){
                dailyBillDetailItemsResVO.setOrderNo(orderEntity.getOrderNo());
                dailyBillDetailItemsResVO.setReceiptId(orderEntity.getReceiptId());
                dailyBillDetailItemsResVO.setBankTranSerNo(orderEntity.getBankTranSerNo());
                dailyBillDetailItemsResVO.setAmount(orderEntity.getAmount());
                dailyBillDetailItemsResVO.setTradeType(PAY_BILL);
                // Payment rows are dated by when they were paid; the refund branch uses the refund
                // date instead.
                dailyBillDetailItemsResVO.setTransDate(orderEntity.getPayDate());
                dailyBillDetailItemsResVO.setTransType(TransTypeEnum.INHOSPITAL.getValue());
            }
            if(orderEntity.getStatus().equals(InpatientDepositDetailStatusEnum.REFUND.getValue())){
                dailyBillDetailItemsResVO.setOrderNo(orderEntity.getOrderNo());
                dailyBillDetailItemsResVO.setReceiptId(orderEntity.getReceiptId());
                dailyBillDetailItemsResVO.setBankTranSerNo(orderEntity.getBankTranSerNo());
                dailyBillDetailItemsResVO.setAmount(orderEntity.getAmount());
                dailyBillDetailItemsResVO.setTradeType(REFUND_BILL);
                dailyBillDetailItemsResVO.setTransDate(orderEntity.getRefundDate());
                dailyBillDetailItemsResVO.setTransType(TransTypeEnum.INHOSPITAL.getValue());
            }
            detailItemsResVOList.add(dailyBillDetailItemsResVO);
        }
        return detailItemsResVOList;
    }
}
