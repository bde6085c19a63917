/*
 * Serves the admin side's order queries for outpatient payment orders and appointment orders:
 * paged lists, an outpatient detail view, and refund checks. Both list methods start PageHelper
 * paging, rewrite the request's status filter, run the paged mapper query and then a count by
 * hospital code, and fold stored statuses into one display status. Both refund checks load local
 * records and then call buildGetRealTimeHisBillReq, which asks the HIS gateway for real-time bill
 * items from the order's creation day to today; no items means refundable. The two status lists
 * are used both to build the query filter and to fold statuses for display, so filtering on a
 * grouped status and showing it stay consistent.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.his.api.HisBillApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.bill.GetRealTimeHisBillInfoRes;
import com.tormeria.his.pojo.vo.bill.GetRealTimeHisBillInfoResItem;
import com.tormeria.his.pojo.vo.bill.GetRealTimeHisBillReqVo;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AdmTimeRangeEnum;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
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
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.pojo.vo.CheckOrderReqVo;
import com.tormeria.wisdommedical.pojo.vo.CheckOrderResVo;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordPageResult;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordReqVo;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordResVo;
import com.tormeria.wisdommedical.pojo.vo.OutPatientOrderRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.OutPatientOrderRecordPageResult;
import com.tormeria.wisdommedical.pojo.vo.OutPatientOrderRecordVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutPatientOrderRecordResVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutPatientOrderRecordReqVo;
import com.tormeria.wisdommedical.service.OrderService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @description 订单查询服务接口实现类
 */
@Service
public class OrderServiceImpl implements OrderService {

    private static final Logger log = LoggerFactory.getLogger(OrderServiceImpl.class);
    //  获取his实时账单信息 his服务接口方法
    public static final String GET_REAL_TIME_HIS_BILL_INFO = "getRealTimeHisBillInfo";
    // 可退款标记
    public static final String REFUND_FLAG = "1";
    // 不可退款标记
    public static final String NOT_REFUND_FLAG = "0";

    // 挂号订单在库 状态集合
    public static final List<String> APPOINT_ORDER_STATUS_LIST = Arrays.asList(
            "11",
            "15",
            "16",
            "17",
            "18");

    // 缴费订单在库 状态集合
    public static final List<String> OUTPATIENT_ORDER_STATUS_LIST = Arrays.asList(
            "1",
            "3",
            "8",
            "9",
            "10",
            "11",
            "12");

    /**
     * Supplies the organ code that is set on every HIS gateway request built in this class.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    /**
     * Gateway client used only by buildGetRealTimeHisBillReq, so both refund checks depend on it.
     */
    @Autowired
    private HisBillApi hisBillApi;
    /**
     * Produces the transaction id for each HIS request.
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


    /**
     * 管理端 - 查询门诊缴费订单列表
     *
     * @param orderRecordReqVo {@link OutPatientOrderRecordReqVo}
     * @return {@link OutPatientOrderRecordPageResult}
     */
    @Override
    public OutPatientOrderRecordPageResult getOutPatientOrderList(OutPatientOrderRecordReqVo orderRecordReqVo) {
        OutPatientOrderRecordPageResult pageResult = new OutPatientOrderRecordPageResult();
        //开启分页
        PageHelper.startPage(orderRecordReqVo.getPageNum(), orderRecordReqVo.getPageSize());
        // The mapper gets either the single status from the request or, for the grouped status
        // "1", the whole outpatient list as a quoted string '1','3','8','9','10','11','12'. One
        // filter value then selects every stored status that is displayed as 1.
        String orderStatusReq = "";
        if ("1".equals(orderRecordReqVo.getOrderStatus())) {
            //查询状态1时，与字符串in参数拼接
            orderStatusReq = "'" + StringUtils.join(OUTPATIENT_ORDER_STATUS_LIST, "','") + "'";
        } else {
            orderStatusReq = orderRecordReqVo.getOrderStatus();
        }
        //查询参数集合
        orderRecordReqVo.setOrderStatus(orderStatusReq);
        // This must be the first query after startPage, because PageHelper pages only the next
        // query it sees. This query is limited to the page and the count below runs unpaged. The
        // caller's request object now holds the rewritten status.
        Page<OutPatientOrderRecordResVo> page = opBusinessOrderEntityMapper.selectByOrderRecordReqVo(orderRecordReqVo);
        //总记录条数
        int totalCount = opBusinessOrderEntityMapper.getOrderRecordCount(orderRecordReqVo.getHospitalCode());
        // totalCount is taken only from the hospital code, so it ignores the status and other
        // filters. The filtered count comes from page.getTotal() and is set as total below.
        pageResult.setTotalCount(totalCount);
        //获取查询出来的缴费订单列表
        List<OutPatientOrderRecordResVo> orderRecordResVoList = page.getResult();
        // An empty page returns early with an empty list. pageSize, total, pageNum and totalPages
        // are then left unset, while totalCount is already filled.
        if (CollectionUtils.isEmpty(orderRecordResVoList)) {
            pageResult.setContent(new ArrayList<>());
            return pageResult;
        }
        for (OutPatientOrderRecordResVo orderRecordResVo : orderRecordResVoList) {
            // The stored status is compared as text against the list. For example, a stored 9 is
            // reported as 1, while a stored 2 passes through unchanged.
            String orderStatus = String.valueOf(orderRecordResVo.getOrderStatus());
            if (OUTPATIENT_ORDER_STATUS_LIST.contains(orderStatus)) {
                orderStatus = "1";
            }

            // A null stored status arrives here as the text "null", and parseInt throws
            // NumberFormatException on it.
            orderRecordResVo.setOrderStatus(Integer.parseInt(orderStatus));
        }
        //设置查询结果记录集合，查询的总条数
        pageResult.setContent(orderRecordResVoList);
        // Total pages rounds up. For example, 45 records at page size 10 gives 4.5, and the
        // ceiling makes it 5.
        Long total = page.getTotal();
        //计算总页数
        double totalPages = (double) page.getTotal() / (double) page.getPageSize();
        //每页数据条数
        pageResult.setPageSize(page.getPageSize());
        //当前查询数据条数
        pageResult.setTotal(total.intValue());
        //当前页
        pageResult.setPageNum(page.getPageNum());
        //分页查询 总页数
        pageResult.setTotalPages((int) Math.ceil(totalPages));
        log.info("【管理端查询缴费订单列表】返回参数 pageResult: " + JSON.toJSONString(pageResult));
        return pageResult;
    }

    /**
     * 管理端-查询订单退款标志
     *
     * @param checkOrderReqVo {@link CheckOrderReqVo}
     * @return {@link CheckOrderResVo}
     */
    @Override
    public CheckOrderResVo checkOutPatientOrderWhetherRefund(CheckOrderReqVo checkOrderReqVo) throws BillException {
        CheckOrderResVo checkOrderResVo = new CheckOrderResVo();
        //查询门诊订单
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(checkOrderReqVo.getOutPatientId());
        // The business order and the payment order must both exist for the outpatient id. If
        // either is missing, BillException is thrown before any HIS call is made.
        if (null == opBusinessOrderEntity) {
            throw new BillException("查询订单记录不存在");
        }
        //查询支付订单
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(checkOrderReqVo.getOutPatientId());
        if (null == opRechargePaymentOrderEntity) {
            throw new BillException("支付订单记录不存在");
        }
        //门诊订单有值设置值
        checkOrderResVo.setPatientName(opBusinessOrderEntity.getPatientName());
        checkOrderResVo.setReceiptId(opBusinessOrderEntity.getReceiptId());
        checkOrderResVo.setPatientIdCard(opBusinessOrderEntity.getIdCard());
        // The pay bill number comes from the payment order, not from the business order.
        checkOrderResVo.setPayBillNo(opRechargePaymentOrderEntity.getPayBillNo());
        checkOrderResVo.setRemark(opBusinessOrderEntity.getRemark());

        // The status is folded the same way as in the list view, so any stored status in the
        // outpatient list is reported as 1.
        Integer orderStatus = opBusinessOrderEntity.getStatus();
        if (OUTPATIENT_ORDER_STATUS_LIST.contains(String.valueOf(orderStatus))) {
            //订单状态在状态集合内时，统一返回状态1
            orderStatus = 1;
        }
        checkOrderResVo.setOrderStatus(orderStatus);
        // HIS is asked for bill items from the order's creation day to today. The receipt id is
        // sent as serial number and the payment sequence as pay type. Gateway failures surface as
        // BillException.
        List<GetRealTimeHisBillInfoResItem> items =
                buildGetRealTimeHisBillReq(opBusinessOrderEntity.getReceiptId(),
                        opRechargePaymentOrderEntity.getPaymentSeq(),
                        DateUtils.dateToSimpleString(opBusinessOrderEntity.getCreateTime()),
                        DateUtils.dateToSimpleString(new Date()));
        // Null or empty items means HIS found no bill in that window, and this is treated as
        // refundable.
        if (CollectionUtils.isEmpty(items)){
            // 可退款
            checkOrderResVo.setRefundFlag(REFUND_FLAG);
            return checkOrderResVo;
        }
        // With two or more items, the first is read as the recharge amount and the second as the
        // deduction. Items beyond the second are ignored.
        if (items.size()>1){
            checkOrderResVo.setRechargeMoney(items.get(0).getMoney());
            checkOrderResVo.setDeductMoney(items.get(1).getMoney());
        }
        // 不可退款
        checkOrderResVo.setRefundFlag(NOT_REFUND_FLAG);
        // 充值金额判断
        checkOrderResVo.setRechargeMoney(items.get(0).getMoney());
        // Any non-empty result is not refundable. The recharge money always ends as the first
        // item's amount, and the deduct money is set only when a second item exists.
        return checkOrderResVo;

    }

    /**
     * 管理端 - 查询门诊挂号订单列表
     *
     * @param orderRecordReqVo {@link OrderRecordReqVo}
     * @return {@link OrderRecordPageResult}
     */
    @Override
    public OrderRecordPageResult getAppointmentOrderList(OrderRecordReqVo orderRecordReqVo) {
        OrderRecordPageResult pageResult = new OrderRecordPageResult();
        //开启分页
        PageHelper.startPage(orderRecordReqVo.getPageNum(),orderRecordReqVo.getPageSize());
        String orderStatus = "";
        // Only the wait-for-HIS-confirm status is expanded to the quoted appointment list
        // '11','15','16','17','18'. Any other value, including null, goes to the mapper unchanged.
        if (AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue().toString().equals(orderRecordReqVo.getOrderStatus())){
            //查询待确认，与字符串in参数拼接
            orderStatus = "'" + StringUtils.join(APPOINT_ORDER_STATUS_LIST,"','") + "'";
        }else {
            orderStatus = orderRecordReqVo.getOrderStatus();
        }
        //查询参数集合
        orderRecordReqVo.setOrderStatus(orderStatus);
        // This must again be the first query after startPage, so that only this select is paged
        // and the count below is not.
        Page<AppointmentRecordEntity> page = appointmentRecordMapper.selectPageByOrderRecordReqVo(orderRecordReqVo);
        //总记录条数
        int totalCount = appointmentRecordMapper.getOrderRecordTotalCount(orderRecordReqVo.getHospitalCode());
        // Like the outpatient list, this count uses only the hospital code, while total below is
        // the filtered count from the page.
        pageResult.setTotalCount(totalCount);
        //获取查询出来的挂号订单列表
        List<AppointmentRecordEntity> appointmentRecordEntityList = page.getResult();
        // An empty page returns early, leaving the paging fields unset.
        if (CollectionUtils.isEmpty(appointmentRecordEntityList)) {
            pageResult.setContent(new ArrayList<>());
            return pageResult;
        }

        // The helper returns null only for empty input, which the early return above already rules
        // out, so the null branch below is a guard.
        List<OrderRecordResVo> orderRecordResVoList = getOrderRecordResVoList(appointmentRecordEntityList);
        if (CollectionUtils.isEmpty(orderRecordResVoList)) {
            pageResult.setContent(new ArrayList<>());
        }else {
            pageResult.setContent(orderRecordResVoList);
        }
        //设置查询结果记录集合，查询的总条数
        Long total = page.getTotal();
        //计算总页数
        double totalPages = (double) page.getTotal() / (double) page.getPageSize();
        //每页数据条数
        pageResult.setPageSize(page.getPageSize());
        //当前查询数据条数
        pageResult.setTotal(total.intValue());
        //当前页
        pageResult.setPageNum(page.getPageNum());
        //分页查询 总页数
        pageResult.setTotalPages((int)Math.ceil(totalPages));
        log.info("【管理端查询挂号订单列表】返回参数 pageResult: " + JSON.toJSONString(pageResult));
        return pageResult;
    }

    /**
     * 管理端 - 查询订单退款标志
     *
     * @param checkOrderReqVo {@link CheckOrderReqVo}
     * @return {@link CheckOrderResVo}
     */
    @Override
    public CheckOrderResVo checkAppointmentOrderWhetherRefund(CheckOrderReqVo checkOrderReqVo) throws BillException {
        CheckOrderResVo checkOrderResVo = new CheckOrderResVo();
        //根据系统预约挂号号(SysAppointmentId)查询数据库是否有记录
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(checkOrderReqVo.getSysAppointmentId());
        // The record is looked up by system appointment id. A missing record throws BillException
        // before the HIS call.
        if (null == appointmentRecordEntity) {
            throw new BillException("查询订单记录不存在");
        }
        //封装业务前端数据
        checkOrderResVo.setPatientName(appointmentRecordEntity.getPatientName());
        // The receipt id here doubles as the serial number for the HIS query below.
        checkOrderResVo.setReceiptId(appointmentRecordEntity.getReceptId());
        checkOrderResVo.setPatientIdCard(appointmentRecordEntity.getPatientIdCard());
        // The pay transaction id fills the pay bill number, whereas the outpatient check takes it
        // from the payment order.
        checkOrderResVo.setPayBillNo(appointmentRecordEntity.getPayTransationId());
        checkOrderResVo.setRemark(appointmentRecordEntity.getRemark());

        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        // Statuses in the appointment list are reported as the wait-for-HIS-confirm value, which
        // matches the list view.
        if (APPOINT_ORDER_STATUS_LIST.contains(String.valueOf(appointStatus))) {
            //预约状态在状态集合内时，统一返回待确认
            appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
        }
        //设置预约状态
        checkOrderResVo.setAppointStatus(appointStatus);
        // The pay channel code is sent as pay type and the appointment's receipt id as serial
        // number. The window runs from the appointment's creation day to today.
        List<GetRealTimeHisBillInfoResItem> items =
                buildGetRealTimeHisBillReq(appointmentRecordEntity.getReceptId(),
                        appointmentRecordEntity.getPayChannelCode(),
                        DateUtils.dateToSimpleString(appointmentRecordEntity.getCreatetime()),
                        DateUtils.dateToSimpleString(new Date()));
        // No bill items from HIS means the appointment is refundable, and the method returns
        // without setting any amounts.
        if (CollectionUtils.isEmpty(items)){
            // 可退款
            checkOrderResVo.setRefundFlag(REFUND_FLAG);
            return checkOrderResVo;
        }
        // 不可退款
        checkOrderResVo.setRefundFlag(NOT_REFUND_FLAG);
        // 充值金额判断
        if (items.size()>1){
            checkOrderResVo.setRechargeMoney(items.get(0).getMoney());
            checkOrderResVo.setDeductMoney(items.get(1).getMoney());
        }
        // The recharge money ends as the first item's amount in every non-empty case. The deduct
        // money is set only with two or more items.
        checkOrderResVo.setRechargeMoney(items.get(0).getMoney());
        return checkOrderResVo;
    }

    /**
     * 组装his账单查询请求参数
     *
     * @param seriaNo   交易流水号
     * @param payType   缴费方式
     * @param startDate 开始日期
     * @param endDate   结束日期
     * @return his实时账单明细
     */
    private List<GetRealTimeHisBillInfoResItem> buildGetRealTimeHisBillReq(String seriaNo, String payType, String startDate, String endDate) throws BillException {
        // Each call builds a new gateway request. The keyword names the HIS method to invoke, and
        // the transaction id is a new id from snowflakeIdWorker.
        GatewayRequest<GetRealTimeHisBillReqVo> gatewayRequest = new GatewayRequest<>();
        GetRealTimeHisBillReqVo getRealTimeHisBillReqVo = new GetRealTimeHisBillReqVo();
        //交易流水号
        getRealTimeHisBillReqVo.setSerialNo(seriaNo);
        //缴费方式
        getRealTimeHisBillReqVo.setPayType(payType);
        //查询起止时间
        getRealTimeHisBillReqVo.setBeginTime(startDate);
        getRealTimeHisBillReqVo.setEndTime(endDate);
        gatewayRequest.setBody(getRealTimeHisBillReqVo);
        gatewayRequest.setKeyWord(GET_REAL_TIME_HIS_BILL_INFO);
        // The organ code comes from configuration through propertiesConstant rather than from the
        // request.
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        // Every request from this class is tagged with the manager channel and its display name.
        gatewayRequest.setChannel(ChannelEnum.MANAGER.getValue());
        gatewayRequest.setChannelName(ChannelEnum.MANAGER.getDisplay());
        // The request and response are logged whole, by their string form, before any check is
        // made.
        log.info("验证是否可退款 查询实时订单 请求his入参："+gatewayRequest);
        GatewayResponse<GetRealTimeHisBillInfoRes> gatewayResponse = hisBillApi.getRealTimeHisBillInfo(gatewayRequest);
        log.info("验证是否可退款 查询实时订单 请求his出参："+gatewayResponse);
        // Three cases all throw the same BillException message: no response, a code other than
        // "1", or a success code with no data. The specific cause appears only in the log.
        if(gatewayResponse == null) {
            log.error("查询实时订单 getRealTimeHisBillInfo -> his请求无响应");
            throw new BillException("查询实时订单异常");
        }
        if(!"1".equals(gatewayResponse.getCode())) {
            log.error("查询实时订单 getRealTimeHisBillInfo -> his查询失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMsg());
            throw new BillException("查询实时订单异常");
        }
        if(gatewayResponse.getData() == null) {
            log.error("查询实时订单 getRealTimeHisBillInfo -> his响应实体异常");
            throw new BillException("查询实时订单异常");
        }
        GetRealTimeHisBillInfoRes getRealTimeHisBillInfoRes = gatewayResponse.getData();
        // The item list itself may still be null or empty, and callers read that as refundable.
        return getRealTimeHisBillInfoRes.getItems();
    }


    /**
     * 构造订单记录返回参数结果集
     *
     * @param orderRecordResVoList 挂号记录列表
     * @return {@link OrderRecordResVo}
     */
    private List<OrderRecordResVo> getOrderRecordResVoList(List<AppointmentRecordEntity> orderRecordResVoList) {
        List<OrderRecordResVo> manageOrderRecordResVoList = new ArrayList<>();
        // Null or empty input returns null, not an empty list.
        if (null == orderRecordResVoList || orderRecordResVoList.isEmpty()) {
            return null;
        }
        for (AppointmentRecordEntity appointmentRecordEntity : orderRecordResVoList) {
            // The appointment time is built by joining the admission date, a space and the display
            // text of the numeric range code. Integer.valueOf must succeed on admRange, or the
            // whole list fails.
            OrderRecordResVo orderRecordResVo = new OrderRecordResVo();
            //转译放号时段
            String admDate = appointmentRecordEntity.getAdmDate() + " " + AdmTimeRangeEnum.getDisplay(Integer.valueOf(appointmentRecordEntity.getAdmRange()));
            //预约时段
            orderRecordResVo.setAppointmentTime(admDate);
            //就诊科室名称
            orderRecordResVo.setDeptName(appointmentRecordEntity.getDeptName());
            //医生名称
            orderRecordResVo.setDoctorName(appointmentRecordEntity.getDocName());
            //订单时间
            orderRecordResVo.setOrderDate(appointmentRecordEntity.getCreatetime());
            //订单金额
            orderRecordResVo.setOrderMoney(appointmentRecordEntity.getPayAmount());
            //预约流水号
            orderRecordResVo.setOrderSeq(appointmentRecordEntity.getSysAppointmentId());
            //预约状态，根据查询与状态值确定返回给前端的参数状态值
            Integer appointStatus = appointmentRecordEntity.getAppointStatus();
            // Statuses in the appointment list are shown as wait-for-HIS-confirm, matching the
            // query expansion, so filtering by that status returns rows that display it.
            if (APPOINT_ORDER_STATUS_LIST.contains(String.valueOf(appointStatus))) {
                //预约状态在状态集合内时，统一返回待确认
                appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
            }
            orderRecordResVo.setOrderStatus(appointStatus);
            //就诊人证件号
            orderRecordResVo.setPatientIdCard(appointmentRecordEntity.getPatientIdCard());
            //就诊人名称
            orderRecordResVo.setPatientName(appointmentRecordEntity.getPatientName());
            // Rows keep the mapper's order, one view object per entity.
            manageOrderRecordResVoList.add(orderRecordResVo);
        }
        return manageOrderRecordResVoList;
    }

    /**
     * Loads the outpatient order and its detail rows by the same id, with both queries run before
     * checking either. Returns null when the order is missing or has no detail rows, so callers
     * must handle null.
     */
    @Override
    public OutPatientOrderRecordVo getOutPatientOrderDetail(String outPatientId) {
        //查询门诊订单详情
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        //查询门诊订单详情内容
        List<OpBusinessOrderDetailEntity> list = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outPatientId);
        if(null == opBusinessOrderEntity || CollectionUtils.isEmpty(list)){
            return null;
        }
        OutPatientOrderRecordVo outPatientOrderRecordVo = new OutPatientOrderRecordVo();
        outPatientOrderRecordVo.setPatientName(opBusinessOrderEntity.getPatientName());
        outPatientOrderRecordVo.setSex(opBusinessOrderEntity.getPatientGender());
        // The stored age is converted with Integer.valueOf, which throws NumberFormatException if
        // the value cannot be read as a number.
        outPatientOrderRecordVo.setAge(Integer.valueOf(opBusinessOrderEntity.getPatientAge()));
        outPatientOrderRecordVo.setDeptName(opBusinessOrderEntity.getDeptName());
        outPatientOrderRecordVo.setDocName(opBusinessOrderEntity.getDocName());
        outPatientOrderRecordVo.setAdmDate(opBusinessOrderEntity.getAdmTime());
        outPatientOrderRecordVo.setOutPatientId(outPatientId);
        // The creation time uses the full date format, while the HIS query window uses the simple
        // date format.
        outPatientOrderRecordVo.setCreateTime(DateUtils.dateToFullString(opBusinessOrderEntity.getCreateTime()));
        //支付时间非空时进行设置
        if (null != opBusinessOrderEntity.getPayTime() && !"".equals(opBusinessOrderEntity.getPayTime())){
            // Pay time is formatted only when present, so an unpaid order leaves payTime unset in
            // the result.
            outPatientOrderRecordVo.setPayTime(DateUtils.dateToFullString(opBusinessOrderEntity.getPayTime()));
        }
        // The amount is passed to the view as text built with String.valueOf.
        outPatientOrderRecordVo.setAmount(String.valueOf(opBusinessOrderEntity.getMoney()));
        List<OutPatientOrderRecordDetailVo> orderRecordDetailVoList = new ArrayList<>();
        for (OpBusinessOrderDetailEntity entity:list){
            OutPatientOrderRecordDetailVo outPatientOrderRecordDetailVo = new OutPatientOrderRecordDetailVo();
            outPatientOrderRecordDetailVo.setItemType(entity.getItemType());
            outPatientOrderRecordDetailVo.setItemName(entity.getItemName());
            // The quantity is narrowed to an int with intValue for the view's count field.
            outPatientOrderRecordDetailVo.setNum(entity.getQuantity().intValue());
            outPatientOrderRecordDetailVo.setPrice(entity.getPrice());

            orderRecordDetailVoList.add(outPatientOrderRecordDetailVo);
        }
        // The detail list follows the order in which the detail mapper returned the rows.
        outPatientOrderRecordVo.setOutPatientOrderRecordDetailVoList(orderRecordDetailVoList);
        return outPatientOrderRecordVo;
    }
}
