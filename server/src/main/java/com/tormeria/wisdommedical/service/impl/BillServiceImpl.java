/*
 * Answers billing and reconciliation queries for one organisation. It maps receipt ids to
 * third-party payment serial numbers, sums and lists outpatient and inpatient payments and refunds
 * for a date, and builds self-funded bills from appointment and outpatient orders. Most methods
 * read rows through the injected mappers and reshape them into view objects, taking the
 * organisation code from ProPropertiesConstant. The insurance WeChat bill path is the only one
 * that makes HTTP calls: it posts to the configured medicare service, takes a download URL from
 * the reply and passes it to downloadAndParseCSV. Apart from injected dependencies the service
 * keeps no mutable state, so its calls need no set order.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.text.csv.CsvData;
import cn.hutool.core.text.csv.CsvReadConfig;
import cn.hutool.core.text.csv.CsvReader;
import cn.hutool.core.text.csv.CsvRow;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.TransTypeEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.InpatientDepositDetailStatusEnum;
import com.tormeria.wisdommedical.exception.BillException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.IcbcPayConfigMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.IcbcPayConfigEntity;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.pojo.YB.TencentbilldownloadReqVO;
import com.tormeria.wisdommedical.pojo.YB.TencentbilldownloadResponse;
import com.tormeria.wisdommedical.pojo.YB.YbWeChatTransactionBill;
import com.tormeria.wisdommedical.pojo.dto.DailyBillDetailDTO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.BillRespVo;
import com.tormeria.wisdommedical.pojo.vo.SelfFundedBill;
import com.tormeria.wisdommedical.pojo.vo.outreach.DailyBillDetailItemsResVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.DailyBillDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.TotalDailyBillDetailResVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.TotalDailyBillReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.BillReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.SelfFundedBillReqVO;
import com.tormeria.wisdommedical.service.BillService;
import com.tormeria.wisdommedical.util.DateUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class BillServiceImpl implements BillService {

    private static final Logger log = LoggerFactory.getLogger(BillServiceImpl.class);

    /**
     * 缴费账单
     */
    public static final String PAY_BILL = "0";
    /**
     * 退费账单
     */
    public static final String REFUND_BILL = "1";

    /**
     * Base address of the medicare service; getWxYbBillRecord appends
     * "/tencent/tencentBillDownLoad" to it, so the configured value should not end with a slash.
     */
    @Value("${medicareServiceUrl}")
    private String medicareServiceUrl;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    @Autowired
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private IcbcPayConfigMapper icbcPayConfigMapper;

    /**
     * Message of every BillException thrown when a lookup step finds nothing, so callers cannot
     * tell from the message which step was empty.
     */
    private static final String QUERY_EXCEPTION = "查询结果为空";

    @Override
    public List<BillRespVo> getAppointmentBillByReceptId(List<String> receptIdList) throws BillException {
        // Output follows the order the mapper returns, not the order of receptIdList.
        List<AppointmentRecordEntity> appointmentRecordEntities = appointmentRecordMapper.selectByReceptIds(receptIdList);
        // Spring's CollectionUtils.isEmpty treats both a null and an empty result as "nothing
        // found", so either one raises BillException instead of returning an empty list.
        if (CollectionUtils.isEmpty(appointmentRecordEntities)) {
            log.error("根据receptIdList查询第三方支付流水号为空，查询参数为:[{}]", JSON.toJSONString(receptIdList));
            throw new BillException(QUERY_EXCEPTION);
        }
        List<BillRespVo> billRespVoList = new ArrayList<>();
        for (AppointmentRecordEntity apointmentRecordEntity : appointmentRecordEntities) {
            // Records with no payment transaction id are skipped without error, so a non-empty
            // query can still return an empty list if no record has an id.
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

    @Override
    public List<BillRespVo> getOutPatientBillByReceptId(List<String> receptIdList) throws BillException {
        // Resolves receipts in two hops, receipt to outpatient id and outpatient id to payment
        // bill number; each hop that yields nothing raises BillException with the same message.
        List<OpBusinessOrderEntity> opBusinessOrderEntities = opBusinessOrderEntityMapper.selectByReceptIds(receptIdList);
        List<String> outPatientIdList = new ArrayList<>();
        Map<String, String> receptIdAndOutPatientIdMap = new HashMap<>();
        if (CollectionUtils.isEmpty(opBusinessOrderEntities)) {
            log.error("根据receptIdList查询opBusinessOrderEntities为空，查询参数为:[{}]", JSON.toJSONString(receptIdList));
            throw new BillException(QUERY_EXCEPTION);
        }
        for (OpBusinessOrderEntity opBusinessOrderEntity : opBusinessOrderEntities) {
            String outPatientId = opBusinessOrderEntity.getOutPatientId();
            if (!StringUtils.isEmpty(outPatientId)) {
                outPatientIdList.add(outPatientId);
                // If several orders share a receipt id, the later one in the mapper result
                // overwrites the earlier one, so each receipt maps to one outpatient id.
                receptIdAndOutPatientIdMap.put(opBusinessOrderEntity.getReceiptId(), outPatientId);
            }
        }
        if (CollectionUtils.isEmpty(outPatientIdList)) {
            log.error("根据receptIdList查询获取outPatientIdList为空，查询参数为:[{}]", JSON.toJSONString(receptIdList));
            throw new BillException(QUERY_EXCEPTION);
        }
        List<OpRechargePaymentOrderEntity> opRechargePaymentOrderEntities = opRechargePaymentOrderEntityMapper.selectByOutPatientIds(outPatientIdList);
        if (CollectionUtils.isEmpty(opRechargePaymentOrderEntities)) {
            log.error("根据outPatientIdList查询第三方支付流水号为空，receptIdList为:{},outPatientIdList为:{}", JSON.toJSONString(receptIdList), JSON.toJSONString(outPatientIdList));
            throw new BillException(QUERY_EXCEPTION);
        }
        Map<String, String> outPatientIdAndPayBillNoMap = new HashMap<>();
        for (OpRechargePaymentOrderEntity opRechargePaymentOrderEntity : opRechargePaymentOrderEntities) {
            String payBillNo = opRechargePaymentOrderEntity.getPayBillNo();
            if (!StringUtils.isEmpty(payBillNo)) {
                // Same rule here: the last non-empty bill number seen for an outpatient id wins.
                outPatientIdAndPayBillNoMap.put(opRechargePaymentOrderEntity.getOutPatientId(), payBillNo);
            }
        }
        List<BillRespVo> billRespVoList = new ArrayList<>();
        // Iterating the caller's list keeps the output in request order. Receipts with no match
        // are dropped rather than raising an error: for input [R1, R2], where only R1 leads
        // through O1 to bill number P1, the result is one entry (R1, P1).
        for (String receptId : receptIdList) {
            String outPatientId = null;
            String payBillNo = null;
            if (receptIdAndOutPatientIdMap.containsKey(receptId)) {
                outPatientId = receptIdAndOutPatientIdMap.get(receptId);
            }
            // When the receipt had no outpatient id, outPatientId is still null here and the
            // lookup uses a null key, so payBillNo stays null and the receipt is dropped.
            if (outPatientIdAndPayBillNoMap.containsKey(outPatientId)) {
                payBillNo = outPatientIdAndPayBillNoMap.get(outPatientId);
            }
            if (!StringUtils.isEmpty(payBillNo)) {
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

    @Override
    public BaseResponse<List<BillRespVo>> hospitalReconciliation(List<String> receiptIdList) {
        // The mapper already returns BillRespVo rows, so only the business type is filled in here,
        // the same inpatient value on each row.
        List<BillRespVo> billRespVoList = inpatientDepositDetailEntityMapper.findByReceiptId(receiptIdList);
        for (BillRespVo billRespVo : billRespVoList) {
            billRespVo.setBusinessType(String.valueOf(BusinessTypeEnums.INHOSPITAL.getValue()));
        }
        // An empty result comes back as an error response, not as an exception as in the two
        // receipt lookups above.
        if (CollectionUtils.isEmpty(billRespVoList)) {
            return BaseResponse.error("未查询到住院记录");
        }
        return BaseResponse.success(billRespVoList);
    }

    /**
     * 门诊汇总账单
     *
     * @param totalDailyBillReqVO 开始时间与结束时间
     */
    @Override
    public TotalDailyBillDetailResVO getOutPatientTotalBill(TotalDailyBillReqVO totalDailyBillReqVO) {
        // The argument order here is (begin date, organ code, end date), while the inpatient
        // mapper below takes (begin, end, organ code); keep each order when changing either call.
        List<OpBusinessOrderEntity> opBusinessOrderEntityList = opBusinessOrderEntityMapper.getByCreateTimeAndStatus(
                totalDailyBillReqVO.getBgDate(),
                propertiesConstant.getOrganCode(),
                totalDailyBillReqVO.getEdDate());
        TotalDailyBillDetailResVO totalDailyBillDetailResVO = new TotalDailyBillDetailResVO();
        BigDecimal totalMoney = BigDecimal.ZERO;
        BigDecimal refundMoney = BigDecimal.ZERO;
        BigDecimal actualMoney = BigDecimal.ZERO;
        // Every row adds to the total, but only REFUND rows add to refundMoney and only PAID rows
        // to actualMoney. Example: rows 100 PAID, 30 REFUND and 20 in any other status give total
        // 150, refund 30, actual 100.
        for (OpBusinessOrderEntity opBusinessOrderEntity : opBusinessOrderEntityList) {
            totalMoney = totalMoney.add(opBusinessOrderEntity.getMoney());
            if (opBusinessOrderEntity.getStatus().equals(BusinessOrderStatusEnum.REFUND.getValue())) {
                refundMoney = refundMoney.add(opBusinessOrderEntity.getMoney());
            }
            if (opBusinessOrderEntity.getStatus().equals(BusinessOrderStatusEnum.PAID.getValue())) {
                actualMoney = actualMoney.add(opBusinessOrderEntity.getMoney());
            }
        }
        // Only the begin date is reported as the transaction date, even when the range spans
        // several days.
        totalDailyBillDetailResVO.setTransDate(totalDailyBillReqVO.getBgDate());
        totalDailyBillDetailResVO.setTransType(TransTypeEnum.OUTPATIENT.getValue());
        totalDailyBillDetailResVO.setBusinessDesc(TransTypeEnum.OUTPATIENT.getDisplay());
        // BigDecimal.toString keeps the scale of the summed values, so the strings show whatever
        // decimal places the stored amounts have.
        totalDailyBillDetailResVO.setTotalAmount(String.valueOf(totalMoney));
        totalDailyBillDetailResVO.setRefundMoney(String.valueOf(refundMoney));
        totalDailyBillDetailResVO.setActualMoney(String.valueOf(actualMoney));
        return totalDailyBillDetailResVO;
    }

    @Override
    public TotalDailyBillDetailResVO getInHospTotalBill(TotalDailyBillReqVO totalDailyBillReqVO) {
        List<InpatientDepositDetailEntity> depositDetailEntityList = inpatientDepositDetailEntityMapper.selectByCreateTime(
                totalDailyBillReqVO.getBgDate(),
                totalDailyBillReqVO.getEdDate(),
                propertiesConstant.getOrganCode());
        TotalDailyBillDetailResVO totalDailyBillDetailResVO = new TotalDailyBillDetailResVO();
        BigDecimal totalMoney = BigDecimal.ZERO;
        BigDecimal refundMoney = BigDecimal.ZERO;
        BigDecimal actualMoney = BigDecimal.ZERO;
        // Same summing rule as the outpatient total: all rows count toward the total, and only
        // PAID or REFUND rows count toward actual or refund money. Status is compared through
        // intValue() against the inpatient status values.
        for (InpatientDepositDetailEntity depositDetailEntity : depositDetailEntityList) {
            totalMoney = totalMoney.add(depositDetailEntity.getMoney());
            if (depositDetailEntity.getStatus().intValue() == InpatientDepositDetailStatusEnum.REFUND.getValue()) {
                refundMoney = refundMoney.add(depositDetailEntity.getMoney());
            }
            if (depositDetailEntity.getStatus().intValue() == InpatientDepositDetailStatusEnum.PAID.getValue()) {
                actualMoney = actualMoney.add(depositDetailEntity.getMoney());
            }
        }
        totalDailyBillDetailResVO.setTransDate(totalDailyBillReqVO.getBgDate());
        totalDailyBillDetailResVO.setTransType(TransTypeEnum.INHOSPITAL.getValue());
        totalDailyBillDetailResVO.setBusinessDesc(TransTypeEnum.INHOSPITAL.getDisplay());
        totalDailyBillDetailResVO.setTotalAmount(String.valueOf(totalMoney));
        totalDailyBillDetailResVO.setRefundMoney(String.valueOf(refundMoney));
        totalDailyBillDetailResVO.setActualMoney(String.valueOf(actualMoney));
        return totalDailyBillDetailResVO;
    }

    /**
     * 门诊详细账单
     */
    @Override
    public List<DailyBillDetailItemsResVO> getOutPatientDetailBill(DailyBillDetailReqVO dailyBillDetailReqVO) {
        List<DailyBillDetailItemsResVO> detailItemsResVOList = new ArrayList<>();
        // Selects by one transaction date, unlike the totals, which take a begin and end date.
        List<DailyBillDetailDTO> detailBill = opBusinessOrderEntityMapper.getDetailBillByCreateTime(dailyBillDetailReqVO.getTransDate(), propertiesConstant.getOrganCode());
        log.info("缴费明细：" + detailBill);
        // Each DTO becomes one item. A row that is neither PAID nor REFUND is still added, as an
        // item with none of its fields set.
        for (DailyBillDetailDTO orderEntity : detailBill) {
            DailyBillDetailItemsResVO dailyBillDetailItemsResVO = new DailyBillDetailItemsResVO();
            if (orderEntity.getStatus().equals(BusinessOrderStatusEnum.PAID.getValue())) {
                // Spring BeanUtils copies the properties whose names and types match; the lines
                // after it then overwrite trade type, date and transaction type.
                BeanUtils.copyProperties(orderEntity, dailyBillDetailItemsResVO);
                // Trade type "0" marks a payment and uses the pay date as the transaction date;
                // the refund branch below uses "1" and the refund date.
                dailyBillDetailItemsResVO.setTradeType("0");
                dailyBillDetailItemsResVO.setTransDate(orderEntity.getPayDate());
                dailyBillDetailItemsResVO.setTransType(TransTypeEnum.OUTPATIENT.getValue());
            }
            if (orderEntity.getStatus().equals(BusinessOrderStatusEnum.REFUND.getValue())) {
                BeanUtils.copyProperties(orderEntity, dailyBillDetailItemsResVO);
                dailyBillDetailItemsResVO.setAmount(orderEntity.getAmount());
                dailyBillDetailItemsResVO.setTradeType("1");
                dailyBillDetailItemsResVO.setTransDate(orderEntity.getRefundDate());
                dailyBillDetailItemsResVO.setTransType(TransTypeEnum.OUTPATIENT.getValue());
            }
            detailItemsResVOList.add(dailyBillDetailItemsResVO);
        }
        log.info("组装后缴费明细：" + detailItemsResVOList);
        return detailItemsResVOList;
    }

    @Override
    public List<DailyBillDetailItemsResVO> getInHospDetailBill(DailyBillDetailReqVO dailyBillDetailReqVO) {
        List<DailyBillDetailItemsResVO> detailItemsResVOList = new ArrayList<>();
        List<DailyBillDetailDTO> detailBill = inpatientDepositDetailEntityMapper.getDetailBillByCreateTime(dailyBillDetailReqVO.getTransDate(), propertiesConstant.getOrganCode());
        for (DailyBillDetailDTO orderEntity : detailBill) {
            DailyBillDetailItemsResVO dailyBillDetailItemsResVO = new DailyBillDetailItemsResVO();
            if (orderEntity.getStatus().equals(InpatientDepositDetailStatusEnum.PAID.getValue())) {
                // Unlike the outpatient version, this copies only order number, receipt id, bank
                // serial number and amount field by field, so no other DTO fields reach the
                // result.
                dailyBillDetailItemsResVO.setOrderNo(orderEntity.getOrderNo());
                dailyBillDetailItemsResVO.setReceiptId(orderEntity.getReceiptId());
                dailyBillDetailItemsResVO.setBankTranSerNo(orderEntity.getBankTranSerNo());
                dailyBillDetailItemsResVO.setAmount(orderEntity.getAmount());
                dailyBillDetailItemsResVO.setTradeType("0");
                dailyBillDetailItemsResVO.setTransDate(orderEntity.getPayDate());
                dailyBillDetailItemsResVO.setTransType(TransTypeEnum.INHOSPITAL.getValue());
            }
            // The refund branch sets the same four fields and differs only in trade type "1" and
            // the use of the refund date.
            if (orderEntity.getStatus().equals(InpatientDepositDetailStatusEnum.REFUND.getValue())) {
                dailyBillDetailItemsResVO.setOrderNo(orderEntity.getOrderNo());
                dailyBillDetailItemsResVO.setReceiptId(orderEntity.getReceiptId());
                dailyBillDetailItemsResVO.setBankTranSerNo(orderEntity.getBankTranSerNo());
                dailyBillDetailItemsResVO.setAmount(orderEntity.getAmount());
                dailyBillDetailItemsResVO.setTradeType("1");
                dailyBillDetailItemsResVO.setTransDate(orderEntity.getRefundDate());
                dailyBillDetailItemsResVO.setTransType(TransTypeEnum.INHOSPITAL.getValue());
            }
            detailItemsResVOList.add(dailyBillDetailItemsResVO);
        }
        return detailItemsResVOList;
    }

    /**
     * 医保微信对账单下载
     */
    @Override
    public FrontResponse<List<YbWeChatTransactionBill>> getWxYbBillRecord(BillReqVO billReqVO) {

        FrontResponse<List<YbWeChatTransactionBill>> frontResponse = new FrontResponse<>();

        try {
            // Reads every payment configuration row and uses any one of them; with more than one
            // row, which row is used depends on the stream, so the result is only fixed when
            // exactly one row exists.
            List<IcbcPayConfigEntity> icbcPayConfigEntities = icbcPayConfigMapper.selectAll();
            IcbcPayConfigEntity icbcPayConfigEntity = icbcPayConfigEntities.stream().findAny().orElse(null);
            if (Objects.isNull(icbcPayConfigEntity)) {
                // No configuration yields an error response with code "0" and no HTTP call is
                // made.
                return FrontResponse.error("", PAY_BILL, "商户配置为null");
            }
            TencentbilldownloadReqVO tencentbilldownloadReqVO = new TencentbilldownloadReqVO();
            tencentbilldownloadReqVO.setAppid(icbcPayConfigEntity.getIcbcAppid());
            tencentbilldownloadReqVO.setMch_id(icbcPayConfigEntity.getIcbcMerId());
            tencentbilldownloadReqVO.setOrganCode(propertiesConstant.getOrganCode());
            tencentbilldownloadReqVO.setBill_date(billReqVO.getBillDate());
            // Asks for every transaction type for the given bill date; merchant and app ids come
            // from the configuration row, not from the request.
            tencentbilldownloadReqVO.setBill_type("ALL");

            log.info("请求医保中台微信医保下载对账单接口/tencent/tencentBillDownLoad入参 = {}", JSON.toJSONString(tencentbilldownloadReqVO,
                    SerializerFeature.WriteMapNullValue));
            // WriteMapNullValue makes null fields appear as JSON nulls instead of being left out,
            // both in the request body and in the log above.
            String post = HttpUtil.post(medicareServiceUrl + "/tencent/tencentBillDownLoad", JSON.toJSONString(tencentbilldownloadReqVO,
                    SerializerFeature.WriteMapNullValue));
            log.info("请求医保中台微信医保下载对账单接口/tencent/tencentBillDownLoad出参 = {}", post);
            ResultResponse<TencentbilldownloadResponse> resultResponse = JSONObject.parseObject(post,
                    new TypeReference<ResultResponse<TencentbilldownloadResponse>>() {
                    });

            log.info("请求医保中台结果:{}", resultResponse);
            // The service signals success with code "1"; any other code returns its message as the
            // error text.
            if (!Objects.equals(resultResponse.getCode(), "1")) {
                return FrontResponse.error("", PAY_BILL, resultResponse.getMessage());
            }

            // Reaching here means the code was "1", so this check only asks the inner body for
            // return_code SUCCESS. A null body raises an exception, which the catch below turns
            // into an error response.
            if (Objects.equals(resultResponse.getCode(), "1") && !Objects.equals(resultResponse.getBody().getReturn_code(), "SUCCESS")) {
                return FrontResponse.error("", PAY_BILL, resultResponse.getBody().getReturn_msg());
            }

            // The download URL from the service reply is fetched and parsed into bill rows; a
            // download or parse failure is also caught below.
            List<YbWeChatTransactionBill> ybWeChatTransactionBills = downloadAndParseCSV(resultResponse.getBody().getDownload_url());

            frontResponse.setBody(ybWeChatTransactionBills);
            frontResponse.setCode("1");

        } catch (Exception e) {
            // Every exception, from configuration, HTTP, JSON or CSV, ends as a response with code
            // "0" and the exception message rather than being thrown to the caller.
            frontResponse.setCode(PAY_BILL);
            frontResponse.setMessage(e.getMessage());
            log.info("----->医保中台微信医保下载对账单异常,异常:{}", e);
        }
        return frontResponse;
    }

    /**
     * Downloads the bill file to a uniquely named temporary CSV file, and reads its first row as the
     * header. Each later row becomes one YbWeChatTransactionBill. Columns are matched by header
     * text, so the file's column order does not matter. Columns whose header has no mapped field
     * are ignored.
     */
    public List<YbWeChatTransactionBill> downloadAndParseCSV(String csvUrl) {
        // The random UUID in the name keeps concurrent downloads from writing to the same file.
        File tempFile = FileUtil.newFile("temp-" + UUID.randomUUID() + ".csv");
        try {
            // Saves the body at csvUrl into the temporary file before parsing starts, so the whole
            // file is on disk before any row is read.
            HttpUtil.downloadFile(csvUrl, tempFile);

            // 配置CsvReader以处理CSV文件
            CsvReadConfig csvReadConfig = new CsvReadConfig();
            // With this set, getHeader returns the first line and getRow(0) is the first data
            // line, not the header.
            csvReadConfig.setContainsHeader(true); // 设置第一行为表头

            // 创建CsvReader
            CsvReader csvReader = new CsvReader(csvReadConfig);

            // 读取CSV文件
            CsvData csvData = csvReader.read(tempFile);
            List<YbWeChatTransactionBill> weChatEntries = new ArrayList<>();

            // 获取表头
            List<String> headerList = csvData.getHeader();

            // 使用索引解析每一行
            for (int rowIndex = 0; rowIndex < csvData.getRowCount(); rowIndex++) {
                CsvRow row = csvData.getRow(rowIndex);
                YbWeChatTransactionBill entry = new YbWeChatTransactionBill();
                // 遍历每个字段并设置对应属性
                for (int columnIndex = 0; columnIndex < row.size(); columnIndex++) {
                    // Cells are paired with headers by position, so a row with more cells than the
                    // header raises IndexOutOfBoundsException, and a shorter row leaves the
                    // trailing fields unset.
                    String header = headerList.get(columnIndex);
                    String cellValue = row.get(columnIndex);
                    // 将中文字段名转换为英文属性名
                    String fieldName = YbWeChatTransactionBill.getFieldByChineseName(header);
                    if (fieldName != null) {
                        // The cell text is assigned by reflection to the field name found above,
                        // so a renamed field in YbWeChatTransactionBill must also be renamed in
                        // its header mapping.
                        ReflectUtil.setFieldValue(entry, fieldName, cellValue);
                    }
                }
                weChatEntries.add(entry);
            }
            return weChatEntries;
        } finally {
            // Runs whether parsing succeeds or throws, so the temporary file is removed on both
            // paths.
            FileUtil.del(tempFile); // 删除临时文件
        }
    }

    /**
     * 自费对账单下载
     *
     * @param billReqVO 开始时间与结束时间，只能细到日
     */
    @Override
    public FrontResponse<List<SelfFundedBill>> getSelfFundedBillRecord(SelfFundedBillReqVO billReqVO) {

        List<SelfFundedBill> billList = new ArrayList<>();

        // Raw FrontResponse, so the generic list type of the body is not checked here.
        FrontResponse frontResponse = new FrontResponse();

        try {
            // Both dates are reduced to yyyy-MM-dd strings, so any time of day in the request is
            // dropped.
            String startTime = DateUtils.convertDate(billReqVO.getStartDate(), "yyyy-MM-dd");
            String endTime = DateUtils.convertDate(billReqVO.getEndDate(), "yyyy-MM-dd");

            // 查询类型为1的挂号订单
            List<AppointmentRecordEntity> appointmentRecordEntities = appointmentRecordMapper.selectByCreateTimeAndAppointStatus(startTime, endTime, "7,8", "1", propertiesConstant.getOrganCode());
            // 查询类型为2的挂号订单
            List<AppointmentRecordEntity> appointmentRecordEntitiesDay = appointmentRecordMapper.selectByCreateTimeAndAppointStatus(startTime, endTime, "7,8", "2", propertiesConstant.getOrganCode());
            // 将两个列表合并
            List<AppointmentRecordEntity> mergedList = new ArrayList<>();
            // Either query may return null or empty; only non-empty results are merged, so
            // mergedList is never null when passed on.
            if (!CollectionUtils.isEmpty(appointmentRecordEntities)) {
                mergedList.addAll(appointmentRecordEntities);
            }
            if (!CollectionUtils.isEmpty(appointmentRecordEntitiesDay)) {
                mergedList.addAll(appointmentRecordEntitiesDay);
            }

            // 封装挂号订单数据
            buildBillByAppointmentRecord(mergedList, billList);

            // Reuses the same outpatient order query as the outpatient total, over the same date
            // range, and appends its rows after the appointment rows in billList.
            List<OpBusinessOrderEntity> byCreateTimeAndStatus = opBusinessOrderEntityMapper.getByCreateTimeAndStatus(startTime, propertiesConstant.getOrganCode(), endTime);

            if (!CollectionUtils.isEmpty(byCreateTimeAndStatus)) {
                // 封装门诊订单数据
                buildBillByOpBusinessOrder(byCreateTimeAndStatus, billList);
            }

            // On success the code is "1"; if any step throws, the catch below sets code "0", and
            // the bills built before the failure are not returned.
            frontResponse.setBody(billList);
            frontResponse.setCode("1");
        } catch (Exception e) {
            frontResponse.setCode("0");
            frontResponse.setMessage(e.getMessage());
            log.info("----->自费账单下载异常,异常:{}", e);
        }
        return frontResponse;
    }

    /**
     * 封装挂号订单数据
     */
    private void buildBillByAppointmentRecord(List<AppointmentRecordEntity> appointmentRecordEntities, List<SelfFundedBill> billList) {
        // Adds one SelfFundedBill per appointment to the list passed in, so the caller owns
        // billList and its order.
        for (AppointmentRecordEntity appointmentRecord : appointmentRecordEntities) {

            // Status 7 maps to "1" and every other status, including 8, maps to "2"; a null status
            // would fail on unboxing here.
            String orderStatus = appointmentRecord.getAppointStatus() == 7 ? "1" : "2";

            // 挂号构建类
            SelfFundedBill selfFundedBill = new SelfFundedBill(
                    appointmentRecord.getSysAppointmentId(),
                    "1",
                    orderStatus,
                    appointmentRecord.getHospitalCode(),
                    appointmentRecord.getHospitalName(),
                    appointmentRecord.getPayAccdate(),
                    appointmentRecord.getPayAmount(),
                    appointmentRecord.getReturnAccdate(),
                    String.valueOf(appointmentRecord.getReturnAmount()));

            billList.add(selfFundedBill);
        }

    }

    /**
     * 封装缴费订单数据
     */
    private void buildBillByOpBusinessOrder(List<OpBusinessOrderEntity> byCreateTimeAndStatus, List<SelfFundedBill> billList) {
        // Appends one SelfFundedBill per outpatient order to the caller's list.
        for (OpBusinessOrderEntity orderEntity : byCreateTimeAndStatus) {
            // Status 2 maps to "1" and any other status maps to "2"; a null status would fail on
            // unboxing.
            String orderStatus = orderEntity.getStatus() == 2 ? "1" : "2";
            // 门诊构建类
            SelfFundedBill selfFundedBill = new SelfFundedBill(
                    orderEntity.getOutPatientId(),
                    "2",
                    orderStatus,
                    orderEntity.getOrganCode(),
                    orderEntity.getOrganName(),
                    DateUtils.dateToFullString(orderEntity.getPayTime()),
                    String.valueOf(orderEntity.getMoney()),
                    null,
                    null);

            billList.add(selfFundedBill);
        }
    }


}
