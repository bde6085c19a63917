/*
 * Serves the management screens for appointment orders and outpatient payment orders: paged lists
 * with summary counts, an outpatient detail view, refund checks and an Excel export. The list
 * methods start PageHelper paging, rewrite the request's status filter into the form the mappers
 * take, run the paged query and then unpaged count queries, and map the rows into view objects
 * with collapsed status codes. Both refund checks load the stored order and then call
 * buildGetRealTimeHisBillReq, whose returned bill items decide the refund flag and the amounts.
 * The export reuses the status rewriting, then builds headers and rows from the caller's field
 * list by reflection and streams an xlsx file to the injected response.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.write.style.column.LongestMatchColumnWidthStyleStrategy;
import com.alibaba.fastjson.JSON;
import com.tormeria.his.api.HisBillApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.bill.GetRealTimeHisBillInfoRes;
import com.tormeria.his.pojo.vo.bill.GetRealTimeHisBillInfoResItem;
import com.tormeria.his.pojo.vo.bill.GetRealTimeHisBillReqVo;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.DowFieldListEnum;
import com.tormeria.wisdommedical.common.enums.DowOutPatientFieldEnum;
import com.tormeria.wisdommedical.exception.BillException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.pojo.vo.CheckOrderReqVo;
import com.tormeria.wisdommedical.pojo.vo.CheckOrderResVo;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordPageResult;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordReqVo;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordResVo;
import com.tormeria.wisdommedical.pojo.vo.OutPatientOrderRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.OutPatientOrderRecordPageResult;
import com.tormeria.wisdommedical.pojo.vo.OutPatientOrderRecordVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutPatientOrderRecordResVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.DowOutPatientOrderRecordResVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.DowOutPatientOrderReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutPatientOrderRecordReqVo;
import com.tormeria.wisdommedical.service.OrderService;
import com.tormeria.wisdommedical.util.CommonUtils;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class OrderServiceImpl implements OrderService {

    private static final Logger log = LoggerFactory.getLogger(OrderServiceImpl.class);

    /**
     * Keyword set on every gateway request built in buildGetRealTimeHisBillReq; it names the HIS
     * operation whose bill items drive both refund checks.
     */
    public static final String GET_REAL_TIME_HIS_BILL_INFO = "getRealTimeHisBillInfo";

    /**
     * Refund flag values written to CheckOrderResVo: REFUND_FLAG when the HIS returns no bill
     * items for the order, NOT_REFUND_FLAG when it returns at least one.
     */
    public static final String REFUND_FLAG = "1";
    public static final String NOT_REFUND_FLAG = "0";

    public static final String PAID = "2";

    /**
     * 挂号订单待his确认的状态
     */
    public static final List<String> APPOINT_ORDER_STATUS_LIST = Arrays.asList("11", "15", "16", "17", "18");

    /**
     * Outpatient status codes counted as paid. The list view collapses them to 2, while the refund
     * check and the export collapse them to 1. The same codes, quoted and comma-joined, serve as
     * the paid filter for the count and sum queries.
     */
    public static final List<String> OUTPATIENT_ORDER_STATUS_LIST = Arrays.asList("1", "2", "3");

    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private HisBillApi hisBillApi;
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;
    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;
    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;
    @Autowired
    private InpatientDepositDetailEntityMapper depositDetailEntityMapper;
    @Autowired
    private InpatientPayorderEntityMapper payorderEntityMapper;
    /**
     * Used only by the export, to set the download headers and to get the output stream the
     * spreadsheet is written to.
     */
    @Autowired
    HttpServletResponse response;
    /**
     * Pages appointment orders for the management list. It also adds total, cancelled and returned
     * counts that ignore both the page and the status filter, because those three queries take
     * only the hospital code.
     */
    @Override
    public OrderRecordPageResult getAppointmentOrderList(OrderRecordReqVo orderRecordReqVo) {

        OrderRecordPageResult pageResult = new OrderRecordPageResult();
        // PageHelper applies to the next query run on this thread, so nothing may query between
        // here and selectPageByOrderRecordReqVo; the count queries after it run unpaged.
        PageHelper.startPage(orderRecordReqVo.getPageNum(), orderRecordReqVo.getPageSize());
        String orderStatus;
        // The awaiting-HIS-confirmation status stands for five raw statuses, so it is expanded to
        // the quoted list '11','15','16','17','18'; any other value is kept only if it is blank or
        // numeric.
        if (AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue().toString().equals(orderRecordReqVo.getOrderStatus())) {
            orderStatus = "'".concat(StringUtils.join(APPOINT_ORDER_STATUS_LIST, "','")).concat("'");
        } else {
            orderStatus = statusFilterValue(orderRecordReqVo.getOrderStatus());
        }
        // The request object is changed in place, so the mapper sees the rewritten filter rather
        // than the caller's value.
        orderRecordReqVo.setOrderStatus(orderStatus);
        Page<AppointmentRecordEntity> page = appointmentRecordMapper.selectPageByOrderRecordReqVo(orderRecordReqVo);

        int totalCount = appointmentRecordMapper.getOrderRecordTotalCount(orderRecordReqVo.getHospitalCode());
        int cancelCount = appointmentRecordMapper.getOrderRecordCancel(orderRecordReqVo.getHospitalCode());
        int returnCount = appointmentRecordMapper.getOrderRecordReturn(orderRecordReqVo.getHospitalCode());
        pageResult.setTotalCount(totalCount);
        pageResult.setCancelCount(cancelCount);
        pageResult.setReturnCount(returnCount);

        List<AppointmentRecordEntity> appointmentRecordEntityList = page.getResult();
        // An empty page returns early with empty content. The paging fields stay unset, while the
        // summary counts are already filled.
        if (CollectionUtils.isEmpty(appointmentRecordEntityList)) {
            pageResult.setContent(new ArrayList<>());
            return pageResult;
        }
        List<OrderRecordResVo> orderRecordResVoList =  getOrderRecordResVoList(appointmentRecordEntityList);
        if(CollectionUtils.isEmpty(orderRecordResVoList)) {
            pageResult.setContent(new ArrayList<>());
        } else {
            pageResult.setContent(orderRecordResVoList);
        }
        Long total = page.getTotal();
        // The page count is rounded up: 45 rows with page size 10 gives 4.5, so 5 pages.
        double totalPages = (double) page.getTotal() / page.getPageSize();
        pageResult.setPageSize(page.getPageSize());
        pageResult.setTotal(total.intValue());
        pageResult.setPageNum(page.getPageNum());
        pageResult.setTotalPages((int) Math.ceil(totalPages));

        log.info("【管理端查询挂号订单列表】返回参数 pageResult: " + JSON.toJSONString(pageResult));

        return pageResult;
    }

    /**
     * Returns the patient and payment details of one appointment with a refund flag. The order
     * must exist locally, or BillException is thrown; the HIS bill lookup then decides whether it
     * is refundable.
     */
    @Override
    public CheckOrderResVo checkAppointmentOrderWhetherRefund(CheckOrderReqVo checkOrderReqVo) throws BillException {
        CheckOrderResVo checkOrderResVo = new CheckOrderResVo();
        AppointmentRecordEntity appointmentRecordEntity =
                appointmentRecordMapper.selectBySysAppointId(checkOrderReqVo.getSysAppointmentId());
        if (null == appointmentRecordEntity) {
            throw new BillException("查询订单记录不存在");
        }
        checkOrderResVo.setPatientName(appointmentRecordEntity.getPatientName());
        checkOrderResVo.setReceiptId(appointmentRecordEntity.getReceptId());
        checkOrderResVo.setPatientIdCard(appointmentRecordEntity.getPatientIdCard());
        checkOrderResVo.setPayBillNo(appointmentRecordEntity.getPayTransationId());
        checkOrderResVo.setRemark(appointmentRecordEntity.getRemark());
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        // Raw statuses awaiting HIS confirmation are reported as the single WAIT_HIS_CONFIRM
        // value, the same as in the list view.
        if (APPOINT_ORDER_STATUS_LIST.contains(String.valueOf(appointStatus))) {
            appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
        }
        checkOrderResVo.setAppointStatus(appointStatus);

        // The HIS query uses the request's own transType, cardNo and payBillNo, not the values
        // read from the stored record. A failed or unanswered call throws BillException out of
        // this method.
        List<GetRealTimeHisBillInfoResItem> items = buildGetRealTimeHisBillReq(checkOrderReqVo);
        // No bill items from the HIS means refundable (flag 1), and the money fields stay unset in
        // that case.
        if (CollectionUtils.isEmpty(items)) {
            checkOrderResVo.setRefundFlag(REFUND_FLAG);
            return checkOrderResVo;
        }
        checkOrderResVo.setRefundFlag(NOT_REFUND_FLAG);
        // With two or more items, the first gives the recharge amount and the second the deduct
        // amount; any further items are ignored. The line after the block sets the recharge money
        // from the first item in every non-empty case, so a single item yields only a recharge
        // amount.
        if (items.size() > 1) {
            checkOrderResVo.setRechargeMoney(items.get(0).getMoney());
            checkOrderResVo.setDeductMoney(items.get(1).getMoney());
        }
        checkOrderResVo.setRechargeMoney(items.get(0).getMoney());
        return checkOrderResVo;
    }

    /**
     * Pages outpatient payment orders and adds a total, plus paid and unpaid counts and amounts,
     * all computed under the same request filters.
     */
    @Override
    public OutPatientOrderRecordPageResult getOutPatientOrderList(OutPatientOrderRecordReqVo orderRecordReqVo) {

        OutPatientOrderRecordPageResult pageResult = new OutPatientOrderRecordPageResult();
        PageHelper.startPage(orderRecordReqVo.getPageNum(), orderRecordReqVo.getPageSize());
        String orderStatusReq;
        // The request's status is overwritten below, so orderStatusSign keeps which case was asked
        // for: 2 for paid, 0 for unpaid, empty for all.
        String orderStatusSign = "";
        //查询已缴费
        if ("2".equals(orderRecordReqVo.getOrderStatus())) {
            // Paid means any of the statuses 1, 2 or 3, which reach the mapper as the quoted list
            // '1','2','3'.
            orderStatusReq = "'".concat(StringUtils.join(OUTPATIENT_ORDER_STATUS_LIST, "','")).concat("'");
            orderStatusSign = orderRecordReqVo.getOrderStatus();
        } else if ("0".equals(orderRecordReqVo.getOrderStatus())) {//查询未缴费
            orderStatusReq = "0";
            orderStatusSign = "0";
        } else {//查询所有
            // Any value other than 2 or 0, null included, selects all orders with an empty status
            // filter.
            orderStatusReq = "";
        }
        orderRecordReqVo.setOrderStatus(orderStatusReq);
        // This is the only paged query. getOrderCount and the count and sum calls after it run
        // unpaged and reuse the rewritten filter.
        Page<OutPatientOrderRecordResVo> page = opBusinessOrderEntityMapper.selectByOrderRecordReqVo(orderRecordReqVo);

        int totalCount = opBusinessOrderEntityMapper.getOrderCount(orderRecordReqVo);
        pageResult.setTotalCount(totalCount);

        int paidCount = 0;
        int noPaidCount = 0;
        String paidAmount = "0.0";
        String noPaidAmount = "0.0";
        // getPaidCount and getPaidAmount count and sum whatever status the request holds. The same
        // two calls therefore give paid or unpaid figures, depending on the filter set before
        // them.
        if ("2".equals(orderStatusSign)) {
            paidCount = opBusinessOrderEntityMapper.getPaidCount(orderRecordReqVo);
            paidAmount = opBusinessOrderEntityMapper.getPaidAmount(orderRecordReqVo);
        } else if ("0".equals(orderStatusSign)) {
            noPaidCount = opBusinessOrderEntityMapper.getPaidCount(orderRecordReqVo);
            noPaidAmount = opBusinessOrderEntityMapper.getPaidAmount(orderRecordReqVo);
        } else {
            // When no status was requested, both sets of figures are needed. The request's filter
            // is switched to the paid list and then to 0, so the request is left holding 0
            // afterward.
            orderRecordReqVo.setOrderStatus("'".concat(StringUtils.join(OUTPATIENT_ORDER_STATUS_LIST, "','")).concat("'"));
            paidCount = opBusinessOrderEntityMapper.getPaidCount(orderRecordReqVo);
            paidAmount = opBusinessOrderEntityMapper.getPaidAmount(orderRecordReqVo);

            orderRecordReqVo.setOrderStatus("0");
            noPaidCount = opBusinessOrderEntityMapper.getPaidCount(orderRecordReqVo);
            noPaidAmount = opBusinessOrderEntityMapper.getPaidAmount(orderRecordReqVo);
        }

        pageResult.setPaidCount(paidCount);
        // Amounts arrive as strings. A null or blank sum becomes zero; any other value is parsed
        // by the BigDecimal constructor.
        if (StringUtils.isNoneBlank(paidAmount)) {
            pageResult.setPaidAmount(new BigDecimal(paidAmount));
        } else pageResult.setPaidAmount(new BigDecimal(0));
        pageResult.setNoPaidCount(noPaidCount);
        pageResult.setNoPaidAmount(BigDecimal.ZERO);
        if (StringUtils.isNoneBlank(noPaidAmount)) {
            pageResult.setNoPaidAmount(new BigDecimal(noPaidAmount));
        }
        List<OutPatientOrderRecordResVo> orderRecordResVoList = page.getResult();
        if (CollectionUtils.isEmpty(orderRecordResVoList)) {
            pageResult.setContent(new ArrayList<>());
            return pageResult;
        }
        // Rows are reshaped in place: paid statuses 1 to 3 become 2, and the ID card number is
        // passed through CommonUtils.idEncrypt before it is returned.
        for (OutPatientOrderRecordResVo orderRecordResVo : orderRecordResVoList) {
            String orderStatus = String.valueOf(orderRecordResVo.getOrderStatus());
            if (OUTPATIENT_ORDER_STATUS_LIST.contains(orderStatus)) {
                orderStatus = "2";
            }
            orderRecordResVo.setOrderStatus(Integer.parseInt(orderStatus));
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
    public OutPatientOrderRecordVo getOutPatientOrderDetail(String outPatientId) {

        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        List<OpBusinessOrderDetailEntity> list = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outPatientId);
        if (null == opBusinessOrderEntity || CollectionUtils.isEmpty(list)) {
            return null;
        }
        OutPatientOrderRecordVo outPatientOrderRecordVo = new OutPatientOrderRecordVo();
        outPatientOrderRecordVo.setPatientName(opBusinessOrderEntity.getPatientName());
        outPatientOrderRecordVo.setSex(opBusinessOrderEntity.getPatientGender());
        // Patient age is stored as text and goes through Integer.valueOf, so it must hold a plain
        // integer.
        outPatientOrderRecordVo.setAge(Integer.valueOf(opBusinessOrderEntity.getPatientAge()));
        outPatientOrderRecordVo.setDeptName(opBusinessOrderEntity.getDeptName());
        outPatientOrderRecordVo.setDocName(opBusinessOrderEntity.getDocName());
        outPatientOrderRecordVo.setAdmDate(opBusinessOrderEntity.getAdmTime());
        outPatientOrderRecordVo.setOutPatientId(outPatientId);
        outPatientOrderRecordVo.setCreateTime(DateUtils.dateToFullString(opBusinessOrderEntity.getCreateTime()));
        // Pay time is formatted only when it is present; otherwise it stays unset.
        if (null != opBusinessOrderEntity.getPayTime() && !"".equals(opBusinessOrderEntity.getPayTime())) {
            outPatientOrderRecordVo.setPayTime(DateUtils.dateToFullString(opBusinessOrderEntity.getPayTime()));
        }
        outPatientOrderRecordVo.setAmount(String.valueOf(opBusinessOrderEntity.getMoney()));

        List<OutPatientOrderRecordDetailVo> orderRecordDetailVoList = new ArrayList<>();
        // Each detail line becomes one item with its type, name, quantity and price. The order
        // amount comes from the header's money, not from a sum of these lines.
        for (OpBusinessOrderDetailEntity entity : list) {
            OutPatientOrderRecordDetailVo outPatientOrderRecordDetailVo = new OutPatientOrderRecordDetailVo();
            outPatientOrderRecordDetailVo.setItemType(entity.getItemType());
            outPatientOrderRecordDetailVo.setItemName(entity.getItemName());
            outPatientOrderRecordDetailVo.setNum(entity.getQuantity());
            outPatientOrderRecordDetailVo.setPrice(entity.getPrice());
            orderRecordDetailVoList.add(outPatientOrderRecordDetailVo);
        }
        outPatientOrderRecordVo.setOutPatientOrderRecordDetailVoList(orderRecordDetailVoList);
        return outPatientOrderRecordVo;
    }

    /**
     * Runs the same refund check as for appointments, but looks the order up by outpatient id.
     * Paid statuses 1 to 3 are reported as 1, and the pay bill number is echoed from the request
     * rather than read from the stored order.
     */
    @Override
    public CheckOrderResVo checkOutPatientOrderWhetherRefund(CheckOrderReqVo checkOrderReqVo) throws BillException {
        CheckOrderResVo checkOrderResVo = new CheckOrderResVo();
        OpBusinessOrderEntity opBusinessOrderEntity =
                opBusinessOrderEntityMapper.selectByOutPatientId(checkOrderReqVo.getOutPatientId());
        if (null == opBusinessOrderEntity) {
            throw new BillException("查询订单记录不存在");
        }
        checkOrderResVo.setPatientName(opBusinessOrderEntity.getPatientName());
        checkOrderResVo.setReceiptId(opBusinessOrderEntity.getReceiptId());
        checkOrderResVo.setPatientIdCard(opBusinessOrderEntity.getIdCard());
        checkOrderResVo.setPayBillNo(checkOrderReqVo.getPayBillNo());
        checkOrderResVo.setRemark(opBusinessOrderEntity.getRemark());
        Integer orderStatus = opBusinessOrderEntity.getStatus();
        if (OUTPATIENT_ORDER_STATUS_LIST.contains(String.valueOf(orderStatus))) {
            orderStatus = 1;
        }
        checkOrderResVo.setOrderStatus(orderStatus);

        List<GetRealTimeHisBillInfoResItem> items = buildGetRealTimeHisBillReq(checkOrderReqVo);
        if (CollectionUtils.isEmpty(items)) {
            checkOrderResVo.setRefundFlag(REFUND_FLAG);
            return checkOrderResVo;
        }
        if (items.size() > 1) {
            checkOrderResVo.setRechargeMoney(items.get(0).getMoney());
            checkOrderResVo.setDeductMoney(items.get(1).getMoney());
        }
        checkOrderResVo.setRefundFlag(NOT_REFUND_FLAG);
        checkOrderResVo.setRechargeMoney(items.get(0).getMoney());

        return checkOrderResVo;
    }

    /**
     * Builds the gateway envelope for the real-time bill query with a fresh snowflake transaction
     * id and the MANAGER channel. It then calls the HIS bill API and returns the response's item
     * list.
     */
    private List<GetRealTimeHisBillInfoResItem> buildGetRealTimeHisBillReq(CheckOrderReqVo checkOrderReqVo) throws BillException {
        GatewayRequest<GetRealTimeHisBillReqVo> gatewayRequest = new GatewayRequest<>();
        GetRealTimeHisBillReqVo getRealTimeHisBillReqVo = new GetRealTimeHisBillReqVo();
        getRealTimeHisBillReqVo.setTransType(checkOrderReqVo.getTransType());
        getRealTimeHisBillReqVo.setCardNo(checkOrderReqVo.getCardNo());
        getRealTimeHisBillReqVo.setOrderid(checkOrderReqVo.getPayBillNo());
        gatewayRequest.setBody(getRealTimeHisBillReqVo);
        gatewayRequest.setKeyWord(GET_REAL_TIME_HIS_BILL_INFO);
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        gatewayRequest.setChannel(ChannelEnum.MANAGER.getValue());
        gatewayRequest.setChannelName(ChannelEnum.MANAGER.getDisplay());

        log.info("验证是否可退款 查询实时订单 请求his入参：" + gatewayRequest);
        GatewayResponse<GetRealTimeHisBillInfoRes> gatewayResponse = hisBillApi.getRealTimeHisBillInfo(gatewayRequest);
        log.info("验证是否可退款 查询实时订单 请求his出参：" + gatewayResponse);

        // Three failures throw the same BillException but log different messages: no response, a
        // code other than "1", or a response without data. A successful response can still carry a
        // null or empty item list, which callers read as refundable.
        if (gatewayResponse == null) {
            log.error("查询实时订单 getRealTimeHisBillInfo -> his请求无响应");
            throw new BillException("查询实时订单异常");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("查询实时订单 getRealTimeHisBillInfo -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new BillException("查询实时订单异常");
        }
        if (gatewayResponse.getData() == null) {
            log.error("查询实时订单 getRealTimeHisBillInfo -> his响应实体异常");
            throw new BillException("查询实时订单异常");
        }

        GetRealTimeHisBillInfoRes getRealTimeHisBillInfoRes = gatewayResponse.getData();
        return getRealTimeHisBillInfoRes.getItems();
    }

    /**
     * 订单状态查询条件：仅保留空值或数字状态码，其它取值不作为查询条件
     */
    private static String statusFilterValue(String orderStatus) {
        // Blank is tested first because StringUtils.isNumeric is false for an empty string. For
        // example, "12" is kept and "1,2" becomes null.
        if (StringUtils.isBlank(orderStatus) || StringUtils.isNumeric(orderStatus)) {
            return orderStatus;
        }
        return null;
    }

    /**
     * 挂号订单记录转换为管理端返回对象，入参为空时返回null
     */
    private List<OrderRecordResVo> getOrderRecordResVoList(List<AppointmentRecordEntity> appointmentRecordEntityList) {
        List<OrderRecordResVo> manageOrderRecordResVoList = new ArrayList<>();
        if (null != appointmentRecordEntityList && !appointmentRecordEntityList.isEmpty()) {
            for (AppointmentRecordEntity appointmentRecordEntity : appointmentRecordEntityList) {
                OrderRecordResVo orderRecordResVo = new OrderRecordResVo();
                String admDate = appointmentRecordEntity.getAdmDate();
                // Only the first five characters of a time range longer than five are appended, so
                // a range of "08:00-08:30" turns admDate into admDate plus " 08:00". Shorter or
                // empty ranges leave the date as it is.
                if (StringUtils.isNotEmpty(appointmentRecordEntity.getAdmTimeRange())
                        && appointmentRecordEntity.getAdmTimeRange().length() > 5) {
                    admDate = appointmentRecordEntity.getAdmDate() + " " +
                        appointmentRecordEntity.getAdmTimeRange().substring(0, 5);
                }
                orderRecordResVo.setAppointmentTime(admDate);
                orderRecordResVo.setDeptName(appointmentRecordEntity.getDeptName());
                orderRecordResVo.setDoctorName(appointmentRecordEntity.getDocName());
                orderRecordResVo.setOrderDate(appointmentRecordEntity.getCreatetime());
                orderRecordResVo.setOrderMoney(appointmentRecordEntity.getPayAmount());
                orderRecordResVo.setOrderSeq(appointmentRecordEntity.getSysAppointmentId());
                Integer appointStatus = appointmentRecordEntity.getAppointStatus();
                if (APPOINT_ORDER_STATUS_LIST.contains(String.valueOf(appointStatus))) {
                    appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
                }
                orderRecordResVo.setOrderStatus(appointStatus);
                // Unlike in the outpatient list, the ID card number is returned here as stored.
                orderRecordResVo.setPatientIdCard(appointmentRecordEntity.getPatientIdCard());
                orderRecordResVo.setPatientName(appointmentRecordEntity.getPatientName());
                manageOrderRecordResVoList.add(orderRecordResVo);
            }
        } else {
            return null;
        }
        return manageOrderRecordResVoList;
    }

    /**
     * 门诊缴费列表下载
     *
     * @param dowOutPatientOrderReqVo 下载条件及导出字段
     */
    @Override
    public void dowOutPatientOrderList(DowOutPatientOrderReqVo dowOutPatientOrderReqVo) {
        String orderStatusReq;
        // Only 2 is expanded to the paid list. Any other value, 0 included, goes through
        // statusFilterValue, so there is no separate all-orders case as in the list view.
        if ("2".equals(dowOutPatientOrderReqVo.getOrderStatus())) {
            orderStatusReq = "'".concat(StringUtils.join(OUTPATIENT_ORDER_STATUS_LIST, "','")).concat("'");
        } else {
            orderStatusReq = statusFilterValue(dowOutPatientOrderReqVo.getOrderStatus());
        }
        dowOutPatientOrderReqVo.setOrderStatus(orderStatusReq);
        log.info("管理端查询列表请求参数：{}", JSON.toJSONString(dowOutPatientOrderReqVo));
        List<OutPatientOrderRecordResVo> orderRecordResVoList = opBusinessOrderEntityMapper.newSelectByOrderRecordReqVo(dowOutPatientOrderReqVo);
        log.info("管理端查询列表返回参数：{}", JSON.toJSONString(orderRecordResVoList));
        if (!CollectionUtils.isEmpty(orderRecordResVoList)) {
            ArrayList<DowOutPatientOrderRecordResVo> dowOutPatientOrderRecordResList = new ArrayList<>();
            for (OutPatientOrderRecordResVo orderRecordResVo : orderRecordResVoList) {
                String orderStatus = String.valueOf(orderRecordResVo.getOrderStatus());
                // Paid statuses collapse to 1 before the switch, so every paid row reaches the 已缴费
                // case; any status outside 0 to 3 is labelled 待确认.
                if (OUTPATIENT_ORDER_STATUS_LIST.contains(orderStatus)) {
                    orderStatus = "1";
                }
                orderRecordResVo.setOrderStatus(Integer.parseInt(orderStatus));
                DowOutPatientOrderRecordResVo dowOutPatientOrderRecordResVo = new DowOutPatientOrderRecordResVo();
                // Matching properties are copied first; pay type and status are then overwritten
                // with display text.
                BeanUtils.copyProperties(orderRecordResVo,dowOutPatientOrderRecordResVo);
                if(Objects.equals(orderRecordResVo.getPayType(), "WECHAT")){
                    dowOutPatientOrderRecordResVo.setPayType("微信支付");
                }else{
                    dowOutPatientOrderRecordResVo.setPayType("其它");
                }
                switch (orderRecordResVo.getOrderStatus()){
                    // Unpaid rows get a blank pay time and pay type, which overrides the 其它 label
                    // set just above.
                    case 0:
                        dowOutPatientOrderRecordResVo.setOrderStatus("未缴费");
                        dowOutPatientOrderRecordResVo.setPayTime("");
                        dowOutPatientOrderRecordResVo.setPayType("");
                        break;
                    case 1:
                    case 2:
                    case 3:
                        dowOutPatientOrderRecordResVo.setOrderStatus("已缴费");
                        break;
                    default:
                        dowOutPatientOrderRecordResVo.setOrderStatus("待确认");
                }
                dowOutPatientOrderRecordResList.add(dowOutPatientOrderRecordResVo);
            }
            //导出excel
            try {
                response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                response.setCharacterEncoding("utf-8");
                // URLEncoder turns spaces into '+', and these are replaced with %20 so that the
                // filename* parameter holds standard percent-encoding.
                String fileName = URLEncoder.encode("门诊缴费-"+DateUtils.getCurrentDateSimpleNoSpeToString(), "UTF-8").replaceAll("\\+", "%20");
                response.setHeader("Content-disposition", "attachment;filename*=utf-8''".concat(fileName).concat(".xlsx"));
                // head and dataList both walk the same field list in order, which keeps each
                // header above its values; mark 2 selects the outpatient header names.
                EasyExcel.write(response.getOutputStream()).head(head(dowOutPatientOrderReqVo.getFieldList(), 2)).registerWriteHandler(new LongestMatchColumnWidthStyleStrategy()).sheet("门诊缴费")
                        .doWrite(dataList(dowOutPatientOrderRecordResList,dowOutPatientOrderReqVo.getFieldList()));
            } catch (Exception e) {
                // Any failure while building or writing the file is logged and rethrown as an
                // unchecked exception.
                log.error("门诊缴费列表导出失败", e);
                throw new RuntimeException("门诊缴费列表导出失败", e);
            }
        }
    }

    /**
     * 导出excel表头
     *
     * @param fieldList 导出字段
     * @param mark      1使用DowFieldListEnum 2门诊缴费下载
     * @return 表头
     */
    private static List<List<String>> head(List<String> fieldList, int mark) {
        // Each header is a one-element list, which gives a single header row; a mark other than 1
        // or 2 yields no headers.
        List<List<String>> list = new ArrayList<List<String>>();
        if (mark == 1) {
            for (String s : fieldList) {
                List<String> head = new ArrayList<String>();
                head.add(DowFieldListEnum.getValue(s));
                list.add(head);
            }
        } else if (mark == 2) {
            for (String s : fieldList) {
                List<String> head = new ArrayList<String>();
                head.add(DowOutPatientFieldEnum.getValue(s));
                list.add(head);
            }
        }
        return list;
    }
    //根据实体类 获取 字段
    private static List<List<Object>> dataList(List<?> dataList, List<String> fieldList) {
        // Builds one row per item, with one cell per field name in fieldList order.
        List<List<Object>> list = new ArrayList<List<Object>>();
        for (Object item : dataList) {
            List<Object> data = new ArrayList<Object>();
            for (String fieldName : fieldList) {
                data.add(getFieldValue(fieldName, item));
            }
            list.add(data);
        }

        return list;
    }

    // 通过转换的驼峰命名来获取指定的get方法 并得到对应的字段值
    private static Object getFieldValue(String fieldName, Object item) {
        // The getter name is derived by upper-casing the first letter, so payType gives
        // getPayType. A missing getter, an empty field name or a getter that throws is logged and
        // yields null for that cell.
        try {
            // 转换第一个字母为大写,然后拼接 获取get方法
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + fieldName.substring(1);
            Method method = item.getClass().getMethod(getter);
            // 反射获取
            return method.invoke(item);
        } catch (Exception e) {
            log.error("使用反射获取对象属性值失败", e);
            return null;
        }
    }
}
