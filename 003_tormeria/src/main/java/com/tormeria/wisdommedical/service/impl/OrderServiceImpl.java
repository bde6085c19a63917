/*
 * Serves the management side's order queries: paged lists and details of appointment and
 * outpatient orders, an Excel export of appointment orders, and a check of whether an order may be
 * refunded. The two list methods and the export first turn the requested status into a value for
 * the mapper. That value is either a quoted, comma-separated group of stored status codes or a
 * numeric string passed through checkStatusValue. The lists are paged with PageHelper, and rows
 * are mapped to view objects whose grouped codes are collapsed back into one display code, so
 * filters and results use the same status values. The refund checks read the local order, then
 * call the HIS gateway through buildGetRealTimeHisBillReq, and an order with no live bill items
 * there is flagged refundable.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;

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
import com.tormeria.wisdommedical.model.excel.AppointmentOrderExcelEntity;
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
import com.tormeria.wisdommedical.util.ExcelUtils;
import com.tormeria.wisdommedical.util.IdCardUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 挂号订单serviceimpl
 */
@Service
public class OrderServiceImpl implements OrderService {

    private static final Logger log = LoggerFactory.getLogger(OrderServiceImpl.class);

    /**
     * Keyword set on every real-time bill request built by buildGetRealTimeHisBillReq.
     */
    public static final String GET_REAL_TIME_HIS_BILL_INFO = "getRealTimeHisBillInfo";

    /**
     * Flag returned when HIS reports no bill items for the pay bill number; NOT_REFUND_FLAG is
     * returned when it reports at least one.
     */
    public static final String REFUND_FLAG = "1";

    public static final String NOT_REFUND_FLAG = "0";

    /**
     * Stored appointment status codes treated as one group: a WAIT_HIS_CONFIRM filter expands to
     * all four, and rows carrying any of them are shown with the WAIT_HIS_CONFIRM value.
     */
    public static final List<String> APPOINT_ORDER_STATUS_LIST = Arrays.asList("11","15","17","18");

    /**
     * Codes matched when the filter is IN_PAYMENT; unlike the group above, rows keep their own
     * code on display.
     */
    public static final List<String> WAIT_STATUS_LIST = Arrays.asList("11","3");

    /**
     * Codes matched when the filter is CANCEL; the export labels both 4 and 5 with the same
     * cancelled text.
     */
    public static final List<String> CANCEL_STATUS_LIST = Arrays.asList("4","5");

    /**
     * Codes matched when the filter is WAIT_REFUND_CONFIRM; the export labels both 6 and 8 with
     * the same 已退号 text.
     */
    public static final List<String> WAIT_REFUND_CONFIRM_STATUS_LIST = Arrays.asList("6","8");

    /**
     * Outpatient status codes grouped under display code 1: a filter of "1" expands to all seven,
     * and any listed row or checked order holding one of them is reported as 1.
     */
    public static final List<String> OUTPATIENT_ORDER_STATUS_LIST = Arrays.asList("1","3","8","9","10","11","12");


    /**
     * Supplies the organ code sent on each HIS gateway request.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private HisBillApi hisBillApi;

    /**
     * Gives each gateway request a new transaction id, one per call.
     */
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
     * 管理端查询挂号订单列表
     * @param orderRecordReqVo
     * @return
     */
    @Override
    public OrderRecordPageResult getAppointmentOrderList(OrderRecordReqVo orderRecordReqVo){
        OrderRecordPageResult pageResult = new OrderRecordPageResult();
        String orderStatus="";
        // The request carries a single status; group values become a quoted list, so
        // WAIT_HIS_CONFIRM gives '11','15','17','18', while any other value must be numeric or
        // empty and is passed on unchanged.
        if(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue().toString().equals(orderRecordReqVo.getOrderStatus())){
            orderStatus = "'"+StringUtils.join(APPOINT_ORDER_STATUS_LIST,"','")+"'";
        }else if(AppointmentStatusEnum.IN_PAYMENT.getValue().toString().equals(orderRecordReqVo.getOrderStatus())){
            orderStatus = "'"+StringUtils.join(WAIT_STATUS_LIST,"','")+"'";
        }else if(AppointmentStatusEnum.CANCEL.getValue().toString().equals(orderRecordReqVo.getOrderStatus())){
            orderStatus = "'"+StringUtils.join(CANCEL_STATUS_LIST,"','")+"'";
        }else if(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue().toString().equals(orderRecordReqVo.getOrderStatus())){
            orderStatus = "'"+StringUtils.join(WAIT_REFUND_CONFIRM_STATUS_LIST,"','")+"'";
        }else{
            // Null and empty pass through unchanged; a value such as "7a" throws
            // IllegalArgumentException before any query runs.
            orderStatus = checkStatusValue(orderRecordReqVo.getOrderStatus());
        }
        // The request object is modified in place, so the caller's vo holds the rewritten status
        // afterwards.
        orderRecordReqVo.setOrderStatus(orderStatus);
        log.info("【管理端查询挂号订单列表】入参参数 orderStatus: " + JSON.toJSONString(orderStatus));
        log.info("【管理端查询挂号订单列表】入参参数 orderRecordReqVo: " + JSON.toJSONString(orderRecordReqVo));
        //设置分页
        PageHelper.startPage(orderRecordReqVo.getPageNum(),orderRecordReqVo.getPageSize());
        // PageHelper pages only the next query run on this thread, so this select must directly
        // follow startPage; the count queries below therefore run unpaged.
        Page<AppointmentRecordEntity> page = appointmentRecordMapper.selectPageByOrderRecordReqVo(orderRecordReqVo);

        // These three counts take only the hospital code, so they are hospital-wide figures that
        // do not depend on the status filter or the page.
        int totalCount = appointmentRecordMapper.getOrderRecordTotalCount(orderRecordReqVo.getHospitalCode());
        int cancelCount = appointmentRecordMapper.getOrderRecordCancel(orderRecordReqVo.getHospitalCode());
        int returnCount = appointmentRecordMapper.getOrderRecordReturn(orderRecordReqVo.getHospitalCode());
        pageResult.setTotalCount(totalCount);
        pageResult.setCancelCount(cancelCount);
        pageResult.setReturnCount(returnCount);
        List<AppointmentRecordEntity> appointmentRecordEntityList = page.getResult();
        // An empty page returns early with the three counts set but no paging fields.
        if(CollectionUtils.isEmpty(appointmentRecordEntityList)){
            pageResult.setContent(new ArrayList<>());
            return pageResult;
        }
        List<OrderRecordResVo> orderRecordResVoList = getOrderRecordResVoList(appointmentRecordEntityList);
        if (CollectionUtils.isEmpty(orderRecordResVoList)) {
            pageResult.setContent(new ArrayList<>());
        }else {
            pageResult.setContent(orderRecordResVoList);
        }
        Long total = page.getTotal();
        log.info("total: "+JSON.toJSONString(total));
        // Pages are rounded up: 45 rows at page size 10 give 4.5, reported as 5.
        double totalPages = (double)page.getTotal() / page.getPageSize();
        pageResult.setPageSize(page.getPageSize());
        // intValue narrows the long total to int.
        pageResult.setTotal(total.intValue());
        pageResult.setPageNum(page.getPageNum());
        pageResult.setTotalPages((int) Math.ceil(totalPages));
        return pageResult;
    }

    /**
     * 查询挂号订单信息和是否可退款
     * @param checkOrderReqVo
     * @return
     */
    @Override
    public CheckOrderResVo checkAppointmentOrderWhetherRefund(CheckOrderReqVo checkOrderReqVo) throws BillException {
        CheckOrderResVo checkOrderResVo = new CheckOrderResVo();
        // 查询数据库订单实体
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(checkOrderReqVo.getSysAppointmentId());
        // An unknown sysAppointmentId ends the check with BillException before HIS is called.
        if(null==appointmentRecordEntity){
            throw new BillException("查询订单记录不存在");
        }
        // 设置返回实体参数
        checkOrderResVo.setPatientName(appointmentRecordEntity.getPatientName());
        checkOrderResVo.setReceiptId(appointmentRecordEntity.getReceptId());
        checkOrderResVo.setPatientIdCard(appointmentRecordEntity.getPatientIdCard());
        // The pay bill number here is the stored payment transaction id, whereas the outpatient
        // check echoes the number from the request.
        checkOrderResVo.setPayBillNo(appointmentRecordEntity.getPayTransationId());
        checkOrderResVo.setRemark(appointmentRecordEntity.getRemark());

        // 判断appoint_status状态
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        // Collapses the four grouped codes to WAIT_HIS_CONFIRM, as the list does; the code is
        // compared as text, so a null status becomes "null" and is left as null.
        if(APPOINT_ORDER_STATUS_LIST.contains(String.valueOf(appointStatus))){
            appointStatus= AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
        }
        checkOrderResVo.setAppointStatus(appointStatus);
        // The HIS lookup uses transType, cardNo and payBillNo from the request, not from the
        // stored record; gateway failures propagate as BillException.
        List<GetRealTimeHisBillInfoResItem> items = buildGetRealTimeHisBillReq(checkOrderReqVo);
        // A null or empty item list means HIS holds no live bill, so the order is flagged
        // refundable and no money fields are set.
        if(CollectionUtils.isEmpty(items)){
            // 为空
            checkOrderResVo.setRefundFlag(REFUND_FLAG);
            return checkOrderResVo;
        }
        // 不为空
        checkOrderResVo.setRefundFlag(NOT_REFUND_FLAG);
        // With two or more items, the first gives the recharge amount and the second the
        // deduction; any items after the second are ignored.
        if(items.size()>1){
            // 为2 充值+扣费
            // todo 充值扣费的金额判断 , 待确定
            checkOrderResVo.setRechargeMoney(items.get(0).getMoney());
            checkOrderResVo.setDeductMoney(items.get(1).getMoney());
        }
        // Recharge money is always taken from the first item, so with a single item only it is set
        // and the deduction stays unset.
        checkOrderResVo.setRechargeMoney(items.get(0).getMoney());
        return checkOrderResVo;
    }


    /**
     * 门诊业务订单查询列表
     * @param orderRecordReqVo
     * @return
     */
    @Override
    public OutPatientOrderRecordPageResult getOutPatientOrderList(OutPatientOrderRecordReqVo orderRecordReqVo){
        OutPatientOrderRecordPageResult pageResult = new OutPatientOrderRecordPageResult();
        String orderStatusReq="";
        // Only "1" is a group value for outpatient orders; it expands to
        // '1','3','8','9','10','11','12', and other values go through checkStatusValue.
        if("1".equals(orderRecordReqVo.getOrderStatus())){
            orderStatusReq = "'"+org.apache.commons.lang.StringUtils.join(OUTPATIENT_ORDER_STATUS_LIST,"','")+"'";
        }else {
            orderStatusReq = checkStatusValue(orderRecordReqVo.getOrderStatus());
        }
        orderRecordReqVo.setOrderStatus(orderStatusReq);

        log.info("管理端查询列表请求参数：{}", JSON.toJSONString(orderRecordReqVo));
        //设置分页
        PageHelper.startPage(orderRecordReqVo.getPageNum(),orderRecordReqVo.getPageSize());
        // This query is paged by the preceding startPage; the count below runs unpaged and uses
        // only the hospital code.
        Page<OutPatientOrderRecordResVo> page = opBusinessOrderEntityMapper.selectByOrderRecordReqVo(orderRecordReqVo);
        log.info("管理端查询列表返回参数：{}", JSON.toJSONString(page));

        int totalCount = opBusinessOrderEntityMapper.getOrderRecordCount(orderRecordReqVo.getHospitalCode());

        pageResult.setTotalCount(totalCount);

        List<OutPatientOrderRecordResVo> orderRecordResVoList = page.getResult();
        // An empty page returns with only totalCount set.
        if( CollectionUtils.isEmpty(orderRecordResVoList)){
            pageResult.setContent(new ArrayList<>());
            return pageResult;
        }

        //  处理内容

        for (OutPatientOrderRecordResVo orderRecordResVo : orderRecordResVoList){
            // Each row's stored code is mapped back: 9 becomes 1, while 2, which is outside the
            // group, stays 2.
            String orderStatus = String.valueOf(orderRecordResVo.getOrderStatus());
            if(OUTPATIENT_ORDER_STATUS_LIST.contains(orderStatus)){
                orderStatus="1";
            }
            orderRecordResVo.setOrderStatus(Integer.parseInt(orderStatus));
        }
        pageResult.setContent(orderRecordResVoList);
        Long total = page.getTotal();
        // Pages are rounded up the same way as in the appointment list.
        double totalPages = (double) page.getTotal() / page.getPageSize();
        pageResult.setPageSize(page.getPageSize());
        pageResult.setTotal(total.intValue());
        pageResult.setPageNum(page.getPageNum());
        pageResult.setTotalPages((int) Math.ceil(totalPages));
        return pageResult;
    }

    /**
     * Builds the detail view of one outpatient order from its header and its line items, both
     * looked up by the outpatient id.
     */
    @Override
    public OutPatientOrderRecordVo getOutPatientOrderDetail(String outPatientId){
        OpBusinessOrderEntity opBusinessOrderEntity =  opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        List<OpBusinessOrderDetailEntity> list = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outPatientId);
        // Returns null rather than throwing when the header is missing or has no detail lines.
        if(null==opBusinessOrderEntity || CollectionUtils.isEmpty(list)){
            return null;
        }
        OutPatientOrderRecordVo outPatientOrderRecordVo = new OutPatientOrderRecordVo();
        outPatientOrderRecordVo.setPatientName(opBusinessOrderEntity.getPatientName());
        outPatientOrderRecordVo.setSex(opBusinessOrderEntity.getPatientGender());
        // Age is stored as text and parsed here, so a non-numeric value throws
        // NumberFormatException.
        outPatientOrderRecordVo.setAge(Integer.valueOf(opBusinessOrderEntity.getPatientAge()));
        outPatientOrderRecordVo.setDeptName(opBusinessOrderEntity.getDeptName());
        outPatientOrderRecordVo.setDocName(opBusinessOrderEntity.getDocName());
        outPatientOrderRecordVo.setAdmDate(opBusinessOrderEntity.getAdmTime());
        outPatientOrderRecordVo.setOutPatientId(outPatientId);
        outPatientOrderRecordVo.setCreateTime(DateUtils.dateToFullString(opBusinessOrderEntity.getCreateTime()));
        // 支付时间
        if(null!=opBusinessOrderEntity.getPayTime() && !"".equals(opBusinessOrderEntity.getPayTime())){
            outPatientOrderRecordVo.setPayTime(DateUtils.dateToFullString(opBusinessOrderEntity.getPayTime()));
        }
        outPatientOrderRecordVo.setAmount(String.valueOf(opBusinessOrderEntity.getMoney()));
        List<OutPatientOrderRecordDetailVo> orderRecordDetailVoList = new ArrayList<>();
        // Builds one detail vo per stored line, in the order the mapper returns them; quantity is
        // narrowed with intValue.
        for(OpBusinessOrderDetailEntity entity : list){
            OutPatientOrderRecordDetailVo outPatientOrderRecordDetailVo = new OutPatientOrderRecordDetailVo();
            outPatientOrderRecordDetailVo.setItemType(entity.getItemType());
            outPatientOrderRecordDetailVo.setItemName(entity.getItemName());
            outPatientOrderRecordDetailVo.setNum(entity.getQuantity().intValue());
            outPatientOrderRecordDetailVo.setPrice(entity.getPrice());
            outPatientOrderRecordDetailVo.setAmount(entity.getMoney());
            orderRecordDetailVoList.add(outPatientOrderRecordDetailVo);
        }
        outPatientOrderRecordVo.setOutPatientOrderRecordDetailVoList(orderRecordDetailVoList);

        return outPatientOrderRecordVo;
    }



    /**
     * 查询门诊订单信息和是否可退款
     * @param checkOrderReqVo
     * @return
     */
    @Override
    public CheckOrderResVo checkOutPatientOrderWhetherRefund(CheckOrderReqVo checkOrderReqVo) throws BillException {
        CheckOrderResVo checkOrderResVo = new CheckOrderResVo();
        // 查询数据库订单实体
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(checkOrderReqVo.getOutPatientId());
        if(null==opBusinessOrderEntity){
            throw new BillException("查询订单记录不存在");
        }
        //  todo 设置返回实体参数
        checkOrderResVo.setPatientName(opBusinessOrderEntity.getPatientName());
        checkOrderResVo.setReceiptId(opBusinessOrderEntity.getReceiptId());
        checkOrderResVo.setPatientIdCard(opBusinessOrderEntity.getIdCard());
        // The pay bill number is echoed from the request rather than read from the stored order.
        checkOrderResVo.setPayBillNo(checkOrderReqVo.getPayBillNo());
        checkOrderResVo.setRemark(opBusinessOrderEntity.getRemark());


        Integer orderStatus = opBusinessOrderEntity.getStatus();
        // Applies the same collapse to 1 as the outpatient list, so a stored 10 is reported as 1.
        if(OUTPATIENT_ORDER_STATUS_LIST.contains(String.valueOf(orderStatus))){
            orderStatus = 1;
        }
        checkOrderResVo.setOrderStatus(orderStatus);

        // Uses the same HIS lookup and the same empty-means-refundable rule as the appointment
        // check.
        List<GetRealTimeHisBillInfoResItem> items = buildGetRealTimeHisBillReq(checkOrderReqVo);
        if(CollectionUtils.isEmpty(items)){
            // 为空
            checkOrderResVo.setRefundFlag(REFUND_FLAG);
            return checkOrderResVo;
        }
        // 不为空
        if(items.size()>1){
            // 为2 充值+扣费
            checkOrderResVo.setRechargeMoney(items.get(0).getMoney());
            checkOrderResVo.setDeductMoney(items.get(1).getMoney());
        }
        // The flag is set after the amounts here, but the result matches the appointment check:
        // recharge from the first item, and deduction from the second when it exists.
        checkOrderResVo.setRefundFlag(NOT_REFUND_FLAG);
        checkOrderResVo.setRechargeMoney(items.get(0).getMoney());
        return checkOrderResVo;
    }



    /**
     * Exports appointment orders that match the same status rules as the list, without paging, as
     * an Excel download written to the response.
     */
    @Override
    public void reportExcelAppointmentOrderList(OrderRecordReqVo orderRecordReqVo, HttpServletResponse response){
        String orderStatus="";
        // This status rewrite repeats the chain in getAppointmentOrderList, and the two must be
        // kept in step.
        if(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue().toString().equals(orderRecordReqVo.getOrderStatus())){
            orderStatus = "'"+StringUtils.join(APPOINT_ORDER_STATUS_LIST,"','")+"'";
        }else if(AppointmentStatusEnum.IN_PAYMENT.getValue().toString().equals(orderRecordReqVo.getOrderStatus())){
            orderStatus = "'"+StringUtils.join(WAIT_STATUS_LIST,"','")+"'";
        }else if(AppointmentStatusEnum.CANCEL.getValue().toString().equals(orderRecordReqVo.getOrderStatus())){
            orderStatus = "'"+StringUtils.join(CANCEL_STATUS_LIST,"','")+"'";
        }else if(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue().toString().equals(orderRecordReqVo.getOrderStatus())){
            orderStatus = "'"+StringUtils.join(WAIT_REFUND_CONFIRM_STATUS_LIST,"','")+"'";
        }else{
            orderStatus = checkStatusValue(orderRecordReqVo.getOrderStatus());
        }
        orderRecordReqVo.setOrderStatus(orderStatus);


        // No PageHelper call precedes this query, so every matching row is exported.
        List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper.selectReportExcelByOrderRecordReqVo(orderRecordReqVo);
        // When no rows match, nothing is written to the response.
        if(CollectionUtils.isEmpty(appointmentRecordEntityList)){
            return;
        }
        List<OrderRecordResVo> orderRecordResVoList = getOrderRecordResVoList(appointmentRecordEntityList);
        // BeanUtil.copyToList copies same-named properties into the Excel row class; orderStatus
        // already holds the collapsed value, so grouped codes arrive as WAIT_HIS_CONFIRM.
        List<AppointmentOrderExcelEntity> appointmentOrderExcelEntityList = BeanUtil.copyToList(orderRecordResVoList, AppointmentOrderExcelEntity.class);
        for (AppointmentOrderExcelEntity appointmentOrderExcelEntity : appointmentOrderExcelEntityList){
            Integer appointType = appointmentOrderExcelEntity.getAppointType();

            // Only the listed codes get a status label; any other code leaves statusRemark unset.
            if(appointmentOrderExcelEntity.getOrderStatus()==2){
                appointmentOrderExcelEntity.setStatusRemark("待支付");
            }else if(appointmentOrderExcelEntity.getOrderStatus()==5
                    || appointmentOrderExcelEntity.getOrderStatus()==4){
                appointmentOrderExcelEntity.setStatusRemark("已取消");
            }else if(appointmentOrderExcelEntity.getOrderStatus()==6
                    || appointmentOrderExcelEntity.getOrderStatus()==8){
                appointmentOrderExcelEntity.setStatusRemark("已退号");
            }else if(appointmentOrderExcelEntity.getOrderStatus()==7){
                appointmentOrderExcelEntity.setStatusRemark("挂号成功");
            }else if(appointmentOrderExcelEntity.getOrderStatus()==11){
                appointmentOrderExcelEntity.setStatusRemark("待确认");
            }else if(appointmentOrderExcelEntity.getOrderStatus()==16){
                appointmentOrderExcelEntity.setStatusRemark("挂号失败");
            }
            // appointType is unboxed for the == comparison, so every row needs it set; types other
            // than 1, 2 and 3 leave the remark unset.
            if(appointType==1){
                appointmentOrderExcelEntity.setAppointTypeRemark("自费(预约)");
            }else if(appointType==2){
                appointmentOrderExcelEntity.setAppointTypeRemark("自费(当日)");
            }else if(appointType==3){
                appointmentOrderExcelEntity.setAppointTypeRemark("医保");
            }
            // The create time column is filled from orderDate, formatted with
            // DateUtils.dateToFullString.
            appointmentOrderExcelEntity.setCreateTime(DateUtils.dateToFullString(appointmentOrderExcelEntity.getOrderDate()));
            // The id card is passed through IdCardUtils.desensitizedIdNumber before it is written
            // to the file.
            appointmentOrderExcelEntity.setPatientIdCard(IdCardUtils.desensitizedIdNumber(appointmentOrderExcelEntity.getPatientIdCard()));
        }
        // The file name starts with the current date from DateUtils.
        String fileName = DateUtils.getCurrentDateSimpleNoSpeToString() + "-挂号订单订单-示例医疗机构";
        ExcelUtils.exportExcel(appointmentOrderExcelEntityList, null, null, AppointmentOrderExcelEntity.class, fileName, true, response);
    }



    /**
     * 构建查询实时订单请求
     * @param checkOrderReqVo
     * @throws BillException
     */
    private List<GetRealTimeHisBillInfoResItem> buildGetRealTimeHisBillReq(CheckOrderReqVo checkOrderReqVo) throws BillException {
        // 根据payBillNo向his查询实时订单
        GatewayRequest<GetRealTimeHisBillReqVo> gatewayRequest = new GatewayRequest<>();

        // The body carries transType, cardNo, and payBillNo as orderid; the envelope below adds
        // the keyword, the organ code, a fresh transaction id and the MANAGER channel.
        GetRealTimeHisBillReqVo getRealTimeHisBillReqVo = new GetRealTimeHisBillReqVo();
        // 公共字段
        getRealTimeHisBillReqVo.setTransType(checkOrderReqVo.getTransType());
        getRealTimeHisBillReqVo.setCardNo(checkOrderReqVo.getCardNo());
        getRealTimeHisBillReqVo.setOrderid(checkOrderReqVo.getPayBillNo());
        // 设置body
        gatewayRequest.setBody(getRealTimeHisBillReqVo);

        gatewayRequest.setKeyWord(GET_REAL_TIME_HIS_BILL_INFO);
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        gatewayRequest.setChannel(ChannelEnum.MANAGER.getValue());
        gatewayRequest.setChannelName(ChannelEnum.MANAGER.getDisplay());

        log.info("验证是否可退款 查询实时订单 请求his入参："+gatewayRequest);
        GatewayResponse<GetRealTimeHisBillInfoRes> gatewayResponse = hisBillApi.getRealTimeHisBillInfo(gatewayRequest);
        log.info("验证是否可退款 查询实时订单 请求his出参："+gatewayResponse);
        // All three failures end with the same BillException after their own error log: no
        // response, a code other than "1", or no data.
        if (gatewayResponse==null){
            log.error("查询实时订单 getRealTimeHisBillInfo -> his请求无响应");
            throw new BillException("查询实时订单异常");
        }
        if (!"1".equals(gatewayResponse.getCode())){
            log.error("查询实时订单 getRealTimeHisBillInfo -> his查询失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMsg());
            throw new BillException("查询实时订单异常");
        }
        if (gatewayResponse.getData()==null){
            log.error("查询实时订单 getRealTimeHisBillInfo -> his响应实体异常");
            throw new BillException("查询实时订单异常");
        }
        GetRealTimeHisBillInfoRes getRealTimeHisBillInfoRes = gatewayResponse.getData();

        // Items may be null or empty, and both callers treat either case as having no live bill.
        return getRealTimeHisBillInfoRes.getItems();

    }


    /**
     * 校验状态值为数字
     * @param status
     * @return
     */
    private static String checkStatusValue(String status) {
        // Accepts only null, empty or all-digit values: "12" and "" are returned as they are,
        // while "-1" or "1,2" throw IllegalArgumentException, so a non-group status never reaches
        // the mapper with quotes or commas.
        if (StringUtils.isEmpty(status) || StringUtils.isNumeric(status)) {
            return status;
        }
        throw new IllegalArgumentException("订单状态参数不正确");
    }


    /**
     * 处理返回数据 list
     * @param appointmentRecordEntityList
     * @return
     */
    private List<OrderRecordResVo> getOrderRecordResVoList(List<AppointmentRecordEntity> appointmentRecordEntityList) {
        // Returns null for null or empty input; both callers check for emptiness before calling.
        List<OrderRecordResVo> manageOrderRecordResVoList = new ArrayList<>();
        if (null == appointmentRecordEntityList || appointmentRecordEntityList.isEmpty()) {
            return null;
        }

        for (AppointmentRecordEntity appointmentRecordEntity : appointmentRecordEntityList) {
            OrderRecordResVo orderRecordResVo = new OrderRecordResVo();

            String admDate = appointmentRecordEntity.getAdmDate();
            String admTimeRange = appointmentRecordEntity.getAdmTimeRange();
            // A range equal to "null-null" is treated as absent and only the date is shown;
            // otherwise, for example, date D with range 08:00-09:00 gives "D 08:00-09:00".
            if (Objects.equals("null-null", admTimeRange)) {
                orderRecordResVo.setAppointmentTime(admDate);
            } else {
                orderRecordResVo.setAppointmentTime(admDate + " " + admTimeRange);
            }
            orderRecordResVo.setDeptName(appointmentRecordEntity.getDeptName());
            orderRecordResVo.setDoctorName(appointmentRecordEntity.getDocName());
            orderRecordResVo.setOrderDate(appointmentRecordEntity.getCreatetime());
            orderRecordResVo.setOrderMoney(appointmentRecordEntity.getPayAmount());
            orderRecordResVo.setOrderSeq(appointmentRecordEntity.getSysAppointmentId());
            // 处理状态
            Integer appointStatus = appointmentRecordEntity.getAppointStatus();
            // Uses the same collapse as the refund check: 15 becomes the WAIT_HIS_CONFIRM value,
            // while 7 stays 7.
            if(APPOINT_ORDER_STATUS_LIST.contains(String.valueOf(appointStatus))){
                appointStatus=AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
            }

            orderRecordResVo.setOrderStatus(appointStatus);
            // The list carries the id card as stored; only the export passes it through
            // IdCardUtils.desensitizedIdNumber.
            orderRecordResVo.setPatientIdCard(appointmentRecordEntity.getPatientIdCard());
            orderRecordResVo.setPatientName(appointmentRecordEntity.getPatientName());
            // appointmentType is exposed as appointType, the field the export's type labels read.
            orderRecordResVo.setAppointType(appointmentRecordEntity.getAppointmentType());
            manageOrderRecordResVoList.add(orderRecordResVo);
        }
        return manageOrderRecordResVoList;
    }

}
