/*
 * Serves the admin side's order queries for registration (appointment), outpatient payment and
 * inpatient deposit records. It offers paged lists with summary counts and money totals,
 * single-order detail lookups, and Excel exports written to the current HTTP response. Each list
 * method starts a PageHelper page and may rewrite the request's orderStatus, sometimes into a
 * quoted, comma-joined code list. It then runs the paged query and several aggregate queries
 * against that same mutated request object. Export methods run an unpaged query, build an
 * in-memory XSSF workbook with a fixed header row and one row per record, and pass the bytes to
 * DownloadUtils.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.DowFieldListEnum;
import com.tormeria.wisdommedical.common.enums.DowOutPatientFieldEnum;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordPageResult;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordReqVo;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordResVo;
import com.tormeria.wisdommedical.pojo.vo.OutPatientOrderRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.OutPatientOrderRecordPageResult;
import com.tormeria.wisdommedical.pojo.vo.OutPatientOrderRecordVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutPatientOrderRecordResVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.DowOrderRecordReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.DowOutPatientOrderReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospitalOrderRecordPageResult;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospitalOrderRecordReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InpatientDepositVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutPatientOrderRecordReqVo;
import com.tormeria.wisdommedical.service.OrderService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.DownloadUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring creates a single instance of this bean. Its only fields are injected collaborators and
 * constants, so calls share no per-request state except the request objects they mutate.
 */
@Service
public class OrderServiceImpl implements OrderService {

    private static final Logger log = LoggerFactory.getLogger(OrderServiceImpl.class);


    public static final String GET_REAL_TIME_HIS_BILL_INFO = "getRealTimeHisBillInfo";
    public static final String REFUND_FLAG = "1";
    public static final String NOT_REFUND_FLAG = "0";
    /**
     * Appointment status codes that the list view folds into the single WAIT_HIS_CONFIRM status.
     * They are used both as a filter, joined into a quoted list, and when mapping result rows.
     * They are held as strings, so an integer status must go through String.valueOf before
     * contains() can match it.
     */
    public static final List<String> APPOINT_ORDER_STATUS_LIST = Arrays.asList("11", "15", "16", "17", "18");
    public static final List<String> APPOINT_ORDER_STATUS_LIST_DOW = Arrays.asList("11", "15", "16", "17", "18","7");
    /**
     * Outpatient status codes that are joined into a quoted list when the list request asks for
     * status "1" or the export request asks for status "2".
     */
    public static final List<String> OUTPATIENT_ORDER_STATUS_LIST = Arrays.asList("1", "3", "8", "9", "10", "11","12");
    public static final List<String> INHOSPITAL_ORDER_STATUS_LIST = Arrays.asList("0", "1", "2", "3","4");


    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;
    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;
    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    /**
     * Backs both the inpatient statistics query and the inpatient detail lookup.
     */
    @Autowired
    private InpatientDepositDetailEntityMapper depositDetailEntityMapper;

    @Autowired
    private  InpatientPayorderEntityMapper payorderEntityMapper;


    /**
     * Both export methods write their workbook here. An autowired HttpServletResponse in a Spring
     * singleton resolves to the response of the request currently being handled.
     */
    @Autowired
    HttpServletResponse response;



    /**
     * 已缴费
     */
    public static final String PAID = "2";


    /**
     * Returns one page of appointment orders plus totals over the whole filtered set. PageHelper
     * applies only to the first query after startPage, so the paged select must stay the first
     * mapper call. The count and sum queries that follow run unpaged with the same filters.
     */
    @Override
    public OrderRecordPageResult getAppointmentOrderList(OrderRecordReqVo orderRecordReqVo) {
        OrderRecordPageResult pageResult = new OrderRecordPageResult();
        PageHelper.startPage(orderRecordReqVo.getPageNum(),orderRecordReqVo.getPageSize());
        String orderStatus;
        // If the caller asks for the WAIT_HIS_CONFIRM status, the single code is swapped for the
        // quoted list '11','15','16','17','18', so the mapper receives several codes in one
        // string. The request object itself is changed, so every later query in this method sees
        // the rewritten value.
        if (AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue().toString().equals(orderRecordReqVo.getOrderStatus())){
            // 当为待确认时查询集合中的订单状态
            orderStatus = "'"+ StringUtils.join(APPOINT_ORDER_STATUS_LIST,"','") +"'";
        }else {
            // 否则直接查询对应的值
            orderStatus = orderRecordReqVo.getOrderStatus();
        }
        orderRecordReqVo.setOrderStatus(orderStatus);
        // Returns a PageHelper Page that carries both the rows of the requested page and the total
        // row count.
        Page<AppointmentRecordEntity> page = appointmentRecordMapper.selectPageByOrderRecordReqVo(orderRecordReqVo);
        // 查询总条数、已取消数量、已退款数量、实收数量、总金额、实收金额
        int totalCount = appointmentRecordMapper.getOrderRecordTotalCountByVo(orderRecordReqVo);
        appointmentRecordMapper.getOrderRecordTotalCountByVo(orderRecordReqVo);
        // Cancel, refund and real counts and the two money sums all reuse the already rewritten
        // request, so they cover the same status filter as the page.
        int cancelCount =  appointmentRecordMapper.getOrderRecordCancelByVo(orderRecordReqVo);
        int returnCount = appointmentRecordMapper.getOrderRecordReturnByVo(orderRecordReqVo);
        int realCount = appointmentRecordMapper.getOrderealCountByVo(orderRecordReqVo);
        Double totalMoney = appointmentRecordMapper.selectTotleMoneyCountByVo(orderRecordReqVo);
        Double realMoney = appointmentRecordMapper.selectReturnMoneyCountByVo(orderRecordReqVo);

        pageResult.setTotalCount(totalCount);
        pageResult.setCancelCount(cancelCount);
        pageResult.setReturnCount(returnCount);
        // Real money is reported only when there is no status filter or the filter is exactly the
        // PAY value. Any other filter, including the rewritten WAIT_HIS_CONFIRM list, reports 0.
        // The check reads the rewritten status, not the caller's original one.
        if (StringUtils.isEmpty(orderRecordReqVo.getOrderStatus())) {
            pageResult.setRealMoney(realMoney);
        } else if(orderRecordReqVo.getOrderStatus().equals(AppointmentStatusEnum.PAY.getValue().toString())){
            pageResult.setRealMoney(realMoney);
        } else {
            pageResult.setRealMoney(0d);
        }

        pageResult.setTotalMoney(totalMoney);

        pageResult.setRealCount(realCount);

        // When the page is empty the method returns early. Counts and money are already filled in,
        // but pageSize, total, pageNum and totalPages stay unset.
        List<AppointmentRecordEntity> appointmentRecordEntityList = page.getResult();
        // 判断是否为空，不为空封装返回参数
        if(CollectionUtils.isEmpty(appointmentRecordEntityList)){
            pageResult.setContent(new ArrayList<>());
            return pageResult;
        }

        List<OrderRecordResVo> orderRecordResVoList =  getOrderRecordResVoList(appointmentRecordEntityList);

        // getOrderRecordResVoList returns null only for null or empty input, which was ruled out
        // above, so this normally takes the else branch.
        if(CollectionUtils.isEmpty(orderRecordResVoList)){
            pageResult.setContent(new ArrayList<>());
        }else {
            pageResult.setContent(orderRecordResVoList);
        }
        Long total = page.getTotal();
        // Casting to double avoids integer division. For example, 21 rows with a page size of 10
        // give 2.1, and Math.ceil turns that into 3 pages.
        double totalPages = (double) page.getTotal() / page.getPageSize();
        pageResult.setPageSize(page.getPageSize());
        // intValue() keeps only the low 32 bits of the long total.
        pageResult.setTotal(total.intValue());
        pageResult.setPageNum(page.getPageNum());
        pageResult.setTotalPages((int) Math.ceil(totalPages));
        log.info("【管理端查询挂号订单列表】返回参数 pageResult: " + JSON.toJSONString(pageResult));
        return pageResult;
    }

    /**
     * Builds the outpatient payment page the same way as the appointment list. It adds unpaid,
     * refunded and unconfirmed counts and amounts, all computed unpaged over the same rewritten
     * filter.
     */
    @Override
    public OutPatientOrderRecordPageResult getOutPatientOrderList(OutPatientOrderRecordReqVo orderRecordReqVo) {
        OutPatientOrderRecordPageResult pageResult = new OutPatientOrderRecordPageResult();
        PageHelper.startPage(orderRecordReqVo.getPageNum(),orderRecordReqVo.getPageSize());
        String orderStatusReq;

        // Here it is the request value "1" that expands to the full OUTPATIENT_ORDER_STATUS_LIST
        // as a quoted string such as '1','3','8',... All other values pass through unchanged.
        if ("1".equals(orderRecordReqVo.getOrderStatus())){
            orderStatusReq = "'" + org.apache.commons.lang.StringUtils.join(OUTPATIENT_ORDER_STATUS_LIST, "','") + "'";
        }else {
            orderStatusReq = orderRecordReqVo.getOrderStatus();
        }
        orderRecordReqVo.setOrderStatus(orderStatusReq);
        log.info("管理端查询列表请求参数：{}", JSON.toJSONString(orderRecordReqVo));
        // Must remain the first query after PageHelper.startPage so that only this select is
        // paged.
        Page<OutPatientOrderRecordResVo> page = opBusinessOrderEntityMapper.selectByOrderRecordReqVo(orderRecordReqVo);
        log.info("管理端查询列表返回参数：{}", JSON.toJSONString(page));


        String startDate = orderRecordReqVo.getStartDate();
        String endDate = orderRecordReqVo.getEndDate();
        // 查询总条数、已取消数量、已退款数量、实收数量、总金额、实收金额
        int totalCount = opBusinessOrderEntityMapper.getOrderRecordCount(orderRecordReqVo);
        Double totalMoney = opBusinessOrderEntityMapper.selectTotleMoneyCount(orderRecordReqVo);
        Double realMoney = opBusinessOrderEntityMapper.selectReturnMoneyCount(orderRecordReqVo);
        Double noMoney = opBusinessOrderEntityMapper.selectNoMoneyCount(orderRecordReqVo);
        int noCount =  opBusinessOrderEntityMapper.getOrderNoCount(orderRecordReqVo);
        int realCount = opBusinessOrderEntityMapper.getOrderRealCount(orderRecordReqVo);
        int refundCount = opBusinessOrderEntityMapper.getRefundCount(orderRecordReqVo);
        Double refundMoney = opBusinessOrderEntityMapper.selectRefundMoney(orderRecordReqVo);

        Double unconfirmedMoney = opBusinessOrderEntityMapper.selectUnconfirmedMoney(orderRecordReqVo);
        // Unconfirmed count is kept as an Integer and passed to the result as is.
        Integer unconfirmedCount = opBusinessOrderEntityMapper.getUnconfirmedCount(orderRecordReqVo);


        pageResult.setUnconfirmedCount(unconfirmedCount);
        pageResult.setUnconfirmedMoney(unconfirmedMoney);
        pageResult.setRealMoney(realMoney);
        pageResult.setTotalMoney(totalMoney);
        pageResult.setTotalCount(totalCount);
        pageResult.setNoCount(noCount);
        pageResult.setRealCount(realCount);
        pageResult.setNoMoney(noMoney);
        pageResult.setRefundCount(refundCount);
        pageResult.setRefundMoney(refundMoney);

        List<OutPatientOrderRecordResVo> orderRecordResVoList = page.getResult();
        if(CollectionUtils.isEmpty(orderRecordResVoList)){
            pageResult.setContent(new ArrayList<OutPatientOrderRecordResVo>());
            return pageResult;
        }

        // Round-trips each status through its text form and back to an int before returning. A
        // status whose text is not a valid integer throws NumberFormatException and fails the
        // whole request.
        for (OutPatientOrderRecordResVo orderRecordResVo : orderRecordResVoList) {
            int orderStatus = Integer.parseInt(String.valueOf(orderRecordResVo.getOrderStatus()));
            orderRecordResVo.setOrderStatus(orderStatus);
        }

        // Pagination fields are filled only on this non-empty path; the totalPages math is the
        // same ceil(total / pageSize) as in the appointment list.
        pageResult.setContent(orderRecordResVoList);
        Long total = page.getTotal();
        double totalPages = (double) page.getTotal() / page.getPageSize();
        pageResult.setPageSize(page.getPageSize());
        pageResult.setTotal(total.intValue());
        pageResult.setPageNum(page.getPageNum());
        pageResult.setTotalPages((int) Math.ceil(totalPages));
        log.info("【管理端查询缴费订单列表】返回参数 pageResult: " + JSON.toJSONString(pageResult));
        return pageResult;
    }

    /**
     * Combines the order header and its detail lines for one outpatient id. It returns null if
     * either the header is missing or there are no detail lines, so callers must handle null.
     */
    @Override
    public OutPatientOrderRecordVo getOutPatientOrderDetail(String outPatientId) {
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        List<OpBusinessOrderDetailEntity> list = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outPatientId);

        if (null == opBusinessOrderEntity || CollectionUtils.isEmpty(list) ) {

            return  null;
        } else {
            OutPatientOrderRecordVo outPatientOrderRecordVo = new OutPatientOrderRecordVo();
            outPatientOrderRecordVo.setPatientName(opBusinessOrderEntity.getPatientName());
            outPatientOrderRecordVo.setSex(opBusinessOrderEntity.getPatientGender());
            // Age is converted with Integer.valueOf, so a value that cannot be parsed as an
            // integer throws instead of being skipped.
            outPatientOrderRecordVo.setAge(Integer.valueOf(opBusinessOrderEntity.getPatientAge()));
            outPatientOrderRecordVo.setDeptName(opBusinessOrderEntity.getDeptName());
            outPatientOrderRecordVo.setDocName(opBusinessOrderEntity.getDocName());
            outPatientOrderRecordVo.setAdmDate(opBusinessOrderEntity.getAdmTime());
            outPatientOrderRecordVo.setOutPatientId(outPatientId);
            outPatientOrderRecordVo.setCreateTime(DateUtils.dateToFullString(opBusinessOrderEntity.getCreateTime()));
            // Pay time is formatted only when present; an unpaid order leaves payTime unset in the
            // result.
            if(null != opBusinessOrderEntity.getPayTime() && !"".equals(opBusinessOrderEntity.getPayTime())){
                outPatientOrderRecordVo.setPayTime(DateUtils.dateToFullString(opBusinessOrderEntity.getPayTime()));
            }

            outPatientOrderRecordVo.setAmount(String.valueOf(opBusinessOrderEntity.getMoney()));

            List<OutPatientOrderRecordDetailVo> orderRecordDetailVoList = new ArrayList<>();
            // Each detail entity becomes one view row that keeps only item type, name, quantity
            // and price, in the order the mapper returned them.
            for (OpBusinessOrderDetailEntity entity : list) {
                OutPatientOrderRecordDetailVo outPatientOrderRecordDetailVo = new OutPatientOrderRecordDetailVo();
                outPatientOrderRecordDetailVo.setItemType(entity.getItemType());
                outPatientOrderRecordDetailVo.setItemName(entity.getItemName());
                outPatientOrderRecordDetailVo.setNum(entity.getQuantity());
                outPatientOrderRecordDetailVo.setPrice(entity.getPrice());
                orderRecordDetailVoList.add(outPatientOrderRecordDetailVo);
            }
            outPatientOrderRecordVo.setOutPatientOrderRecordDetailVoList(orderRecordDetailVoList);
            return  outPatientOrderRecordVo;
        }

    }


    /**
     * 获取挂号订单相关信息列表
     *
     * @param appointmentRecordEntityList
     * @return
     */
    private List<OrderRecordResVo> getOrderRecordResVoList(List<AppointmentRecordEntity> appointmentRecordEntityList) {
        List<OrderRecordResVo> manageOrderRecordResVoList = new ArrayList<>();
        // Returns null, not an empty list, for null or empty input; the caller checks for both.
        if (null == appointmentRecordEntityList || appointmentRecordEntityList.isEmpty()){
            return null;
        }
        for (AppointmentRecordEntity appointmentRecordEntity : appointmentRecordEntityList) {
            OrderRecordResVo orderRecordResVo = new OrderRecordResVo();
            String admDate = appointmentRecordEntity.getAdmDate();
            // Appointment time is the adm date plus the first five characters of the time range
            // when that range is longer than five characters. For example, a range of
            // "08:00-08:30" appends " 08:00"; a shorter or empty range leaves the date alone.
            if (StringUtils.isNotEmpty(appointmentRecordEntity.getAdmTimeRange()) && appointmentRecordEntity.getAdmTimeRange().length() > 5) {
                admDate = appointmentRecordEntity.getAdmDate() + " " + appointmentRecordEntity.getAdmTimeRange().substring(0, 5);
            }
            orderRecordResVo.setAppointmentTime(admDate);
            orderRecordResVo.setDeptName(appointmentRecordEntity.getDeptName());
            orderRecordResVo.setDoctorName(appointmentRecordEntity.getDocName());
            orderRecordResVo.setOrderDate(appointmentRecordEntity.getCreatetime());
            orderRecordResVo.setOrderMoney(appointmentRecordEntity.getPayAmount());
            orderRecordResVo.setOrderSeq(appointmentRecordEntity.getSysAppointmentId());
            Integer appointStatus = appointmentRecordEntity.getAppointStatus();
            // 当预约状态在预约集合中,设置为待确认
            if (APPOINT_ORDER_STATUS_LIST.contains(String.valueOf(appointStatus))) {
                appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
            }
            orderRecordResVo.setOrderStatus(appointStatus);
            orderRecordResVo.setPatientIdCard(appointmentRecordEntity.getPatientIdCard());
            orderRecordResVo.setPatientName(appointmentRecordEntity.getPatientName());
            orderRecordResVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
            manageOrderRecordResVoList.add(orderRecordResVo);
        }
        return manageOrderRecordResVoList;
    }

    /**
     * 根据条件查询列表，导出excel
     *
     * @param dowOrderRecordReqVo
     * @throws IOException
     */
    @Override
    public void dowRegisterOrderList(DowOrderRecordReqVo dowOrderRecordReqVo) throws IOException {
        String orderStatus;
        // Uses the same WAIT_HIS_CONFIRM-to-list rewrite as the paged list so that exports match
        // what the list view filters.
        if (AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue().toString().equals(dowOrderRecordReqVo.getOrderStatus())){
            // 当为待确认时查询集合中的订单状态
            orderStatus = "'"+ StringUtils.join(APPOINT_ORDER_STATUS_LIST,"','") +"'";
        }else {
            // 否则直接查询对应的值
            orderStatus = dowOrderRecordReqVo.getOrderStatus();
        }
        dowOrderRecordReqVo.setOrderStatus(orderStatus);
        log.info("管理端查询挂号列表请求参数：{}", JSON.toJSONString(dowOrderRecordReqVo));
        // Unpaged: the whole filtered result set is loaded into memory and written to the sheet.
        List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper.selectByOrderRecordReqVo(dowOrderRecordReqVo);
        log.info("管理端查询挂号列表返回参数：{}", JSON.toJSONString(appointmentRecordEntityList));



        //创建XSSFWorkbook工作簿对象（2007以上版本）
        Workbook wb  = new XSSFWorkbook();


        CellStyle cellStyle = wb.createCellStyle();
        DataFormat dataFormat = wb.createDataFormat();
        cellStyle.setDataFormat(dataFormat.getFormat("yyyy-MM-dd"));
        CellStyle cellStyleFull = wb.createCellStyle();
        DataFormat dataFormatFull = wb.createDataFormat();
        cellStyle.setDataFormat(dataFormatFull.getFormat("yyyy-MM-dd HH:ss:mm"));

        //创建一个工作表对象
        Sheet sheet=wb.createSheet();
        //创建表格第一行的标题内容
        String titals="订单号,患者姓名,患者身份证号,挂号医生,挂号科室,预约时间,挂号金额,下单时间,订单状态";
        // Splitting the title string gives nine header cells at indexes 0 to 8; the data loop
        // below fills those same nine indexes in the same order.
        String [] splitStrs = titals.split(",");
        Row row=sheet.createRow(0);
        int titleindex=0;
        for (String titalstr : splitStrs){
            //使用filed对表达的标题赋值
            Cell cell2 = row.createCell(titleindex++);
            cell2.setCellValue(titalstr);
        }

        //创建实际数据
        int rowindex=1;
        Cell cell = null;
        for (AppointmentRecordEntity appointmentRecordEntity : appointmentRecordEntityList ) {
            // 状态在门诊订单状态集合中时，标记为已支付待确认
            if(OUTPATIENT_ORDER_STATUS_LIST.contains(appointmentRecordEntity.getAppointStatus())){
                appointmentRecordEntity.setAppointStatusMsg("已支付待确认");
            }
            // The switch unboxes the status, so a null status throws. Any code not listed,
            // including every code in APPOINT_ORDER_STATUS_LIST, falls to default and shows as
            // 待确认.
            switch (appointmentRecordEntity.getAppointStatus()) {
                case 2:
                    appointmentRecordEntity.setAppointStatusMsg("待支付");
                    break;
                case 5:
                    appointmentRecordEntity.setAppointStatusMsg("已取消");
                    break;
                case 6:
                    appointmentRecordEntity.setAppointStatusMsg("已退号");
                    break;
                case 7:
                    // For status 7 the label depends on appointmentType: 1 gives 预约成功 and any
                    // other value gives 挂号成功. This comparison unboxes appointmentType as well.
                    if(appointmentRecordEntity.getAppointmentType() == 1) {
                        appointmentRecordEntity.setAppointStatusMsg("预约成功");
                    } else {
                        appointmentRecordEntity.setAppointStatusMsg("挂号成功");
                    }

                    break;
                case 8:
                    appointmentRecordEntity.setAppointStatusMsg("已退款");
                    break;
                default:
                    appointmentRecordEntity.setAppointStatusMsg("待确认");
                    break;
            }

            // Same appointment-time rule as the list view, so exported times match what the admin
            // page shows.
            String admDate = appointmentRecordEntity.getAdmDate();
            if (StringUtils.isNotEmpty(appointmentRecordEntity.getAdmTimeRange()) && appointmentRecordEntity.getAdmTimeRange().length() > 5) {
                admDate = appointmentRecordEntity.getAdmDate() + " " + appointmentRecordEntity.getAdmTimeRange().substring(0, 5);
            }


            // Data rows start at index 1 because row 0 holds the header.
            row=sheet.createRow(rowindex++);
            cell = row.createCell(0);
            cell.setCellValue(appointmentRecordEntity.getSysAppointmentId());
            cell = row.createCell(1);
            cell.setCellValue(appointmentRecordEntity.getPatientName());
            cell =row.createCell(2);
            cell.setCellValue(appointmentRecordEntity.getPatientIdCard());
            cell = row.createCell(3);
            cell.setCellValue(appointmentRecordEntity.getDocName());
            cell = row.createCell(4);
            cell.setCellValue(appointmentRecordEntity.getDeptName());
            cell = row.createCell(5);
            cell.setCellValue(admDate);
            cell = row.createCell(6);
            cell.setCellValue(appointmentRecordEntity.getPayAmount());
            cell = row.createCell(7);
            cell.setCellValue(DateUtils.dateToFullString(appointmentRecordEntity.getCreatetime()));
            cell = row.createCell(8);
            cell.setCellValue(appointmentRecordEntity.getAppointStatusMsg());
        }
        // The workbook is fully written into memory before download. The file name is "GH" plus
        // the compact current date plus ".xlsx", encoded with URLEncoder in UTF-8.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        wb.write(os);
        String fileName = URLEncoder.encode("GH"+DateUtils.getCurrentDateSimpleNoSpeToString()+".xlsx","UTF-8");

        new DownloadUtils().download(os, response, fileName);

    }

    /**
     * 门诊模块导出excel
     *
     * @param dowOutPatientOrderReqVo
     * @throws IOException
     */
    @Override
    public void dowOutPatientOrderList(DowOutPatientOrderReqVo dowOutPatientOrderReqVo) throws IOException {


        String orderStatusReq;
        // In the export it is the value "2" that expands to the outpatient status list, unlike the
        // "1" used by getOutPatientOrderList.
        if ("2".equals(dowOutPatientOrderReqVo.getOrderStatus())){
            orderStatusReq = "'" + org.apache.commons.lang.StringUtils.join(OUTPATIENT_ORDER_STATUS_LIST, "','") + "'";
        }else {
            orderStatusReq = dowOutPatientOrderReqVo.getOrderStatus();
        }
        dowOutPatientOrderReqVo.setOrderStatus(orderStatusReq);
        // Unpaged query that uses a different mapper method from the list view; every matching row
        // is exported.
        List<OutPatientOrderRecordResVo> orderRecordResVoList = opBusinessOrderEntityMapper.newSelectByOrderRecordReqVo(dowOutPatientOrderReqVo);
        log.info("管理端查询列表返回参数：{}", JSON.toJSONString(orderRecordResVoList));



        //创建XSSFWorkbook工作簿对象（2007以上版本）
        Workbook wb  = new XSSFWorkbook();
        CellStyle cellStyle = wb.createCellStyle();
        DataFormat dataFormat = wb.createDataFormat();
        cellStyle.setDataFormat(dataFormat.getFormat("yyyy-MM-dd"));
        //创建一个工作表对象
        Sheet sheet=wb.createSheet();
        //创建表格第一行的标题内容
        String titals="就诊卡号,患者姓名,就诊科室,就诊医生,就诊日期,缴费金额,支付时间,支付方式,订单状态";
        String [] splitStrs = titals.split(",");
        Row row=sheet.createRow(0);
        int titleindex=0;
        for (String titalstr : splitStrs){
            //使用filed对表达的标题赋值
            Cell cell2 = row.createCell(titleindex++);
            cell2.setCellValue(titalstr);
        }

        //创建实际数据
        int rowindex=1;
        Cell cell = null;
        for (OutPatientOrderRecordResVo outPatientOrderRecordResVo : orderRecordResVoList ) {
            String orderStatus = String.valueOf(dowOutPatientOrderReqVo.getOrderStatus());
            if(OUTPATIENT_ORDER_STATUS_LIST.contains(orderStatus)){
                orderStatus = "1";
            }
            dowOutPatientOrderReqVo.setOrderStatus(orderStatus);
            // Objects.equals tolerates a null pay type. Only exactly "WECHAT" becomes 微信支付, and
            // everything else, null included, becomes 其它.
            if(Objects.equals(outPatientOrderRecordResVo.getPayType(), "WECHAT")){
                outPatientOrderRecordResVo.setPayType("微信支付");//微信支付
            }else{
                outPatientOrderRecordResVo.setPayType("其它");//其它
            }

            // This must run after the pay-type relabel. Status 0 blanks the pay time and pay type
            // that were just set, so unpaid rows show empty payment columns. Statuses 1 to 3 share
            // the paid label, 4 means refunded, and any other code shows as pending.
            switch (outPatientOrderRecordResVo.getOrderStatus()) {
                case 0:
                    outPatientOrderRecordResVo.setOrderStatusMsg("未缴费");//未缴费
                    outPatientOrderRecordResVo.setPayTime("");
                    outPatientOrderRecordResVo.setPayType("");
                    break;
                case 1:
                case 2:
                case 3:
                    outPatientOrderRecordResVo.setOrderStatusMsg("已缴费");//已缴费
                    break;
                case 4:
                    outPatientOrderRecordResVo.setOrderStatusMsg("已退费");//已退费
                    break;
                default:
                    outPatientOrderRecordResVo.setOrderStatusMsg("待确认");//待确认
                    break;
            }



            row=sheet.createRow(rowindex++);
            cell = row.createCell(0);
            cell.setCellValue(outPatientOrderRecordResVo.getPatientCardNo());
            cell = row.createCell(1);
            cell.setCellValue(outPatientOrderRecordResVo.getPatientName());
            cell =row.createCell(2);
            cell.setCellValue(outPatientOrderRecordResVo.getDeptName());
            cell = row.createCell(3);
            cell.setCellValue(outPatientOrderRecordResVo.getDoctorName());
            cell = row.createCell(4);
            cell.setCellValue(outPatientOrderRecordResVo.getAdmDate());
            // The yyyy-MM-dd style is attached only to the visit-date column; the other cells keep
            // the default format.
            cell.setCellStyle(cellStyle);
            cell = row.createCell(5);
            cell.setCellValue(outPatientOrderRecordResVo.getOrderMoney());
            cell = row.createCell(6);
            cell.setCellValue(outPatientOrderRecordResVo.getPayTime());
            cell = row.createCell(7);
            cell.setCellValue(outPatientOrderRecordResVo.getPayType());
            cell = row.createCell(8);
            cell.setCellValue(outPatientOrderRecordResVo.getOrderStatusMsg());
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        wb.write(os);
        // Same buffering and naming as the registration export, but with the prefix "JF".
        String fileName = URLEncoder.encode("JF"+DateUtils.getCurrentDateSimpleNoSpeToString()+".xlsx","UTF-8");

        new DownloadUtils().download(os, response, fileName);


    }

    /**
     * 每次导出前输出字段选择
     *
     * @param fieldList
     * @param mark
     * @return
     */
    private static List<List<String>> head(List<String> fieldList, int mark) {
        List<List<String>> list = new ArrayList<>();
        // Mark 1 maps field keys through DowFieldListEnum and mark 2 through
        // DowOutPatientFieldEnum. Any other mark returns an empty list. Each key becomes a
        // one-element list, so there is one header entry per column.
        if (mark == 1) {//挂号
            for (String s : fieldList) {
                List<String> head = new ArrayList<>();
                head.add(DowFieldListEnum.getValue(s));
                list.add(head);
            }
        } else if (mark == 2) {
            for (String s : fieldList) {
                List<String> head = new ArrayList<>();
                head.add(DowOutPatientFieldEnum.getValue(s));
                list.add(head);
            }
        }
        log.info("Excel头信息：{}", JSON.toJSONString(list));
        return list;
    }

    /**
     * 封装Excel需要显示的字段数据
     *
     * @param dataList
     * @param fieldList
     * @return
     */
    private static List<List<Object>> dataList(List<?> dataList, List<String> fieldList) {
        List<List<Object>> list = new ArrayList<>();
        // Builds one row per item, with values in fieldList order. The header from head() must use
        // the same fieldList so that columns line up.
        for (Object item : dataList) {
            List<Object> data = new ArrayList<>();
            for (String fieldName : fieldList) {
                data.add(getFieldValue(fieldName, item));
            }
            list.add(data);
        }
        log.info("需要显示的字段：{}", JSON.toJSONString(list));
        return list;
    }

    /**
     * 反射通过Object对象和属性值获取对应属性的值
     *
     * @param fieldName
     * @param item
     */
    private static Object getFieldValue(String fieldName, Object item) {
        try {
            // Builds a bean getter name from the field name, for example "patientName" becomes
            // "getPatientName". Boolean "is" getters and non-public methods are not found.
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + fieldName.substring(1);
            Method method = item.getClass().getMethod(getter);
            return method.invoke(item);
        } catch (Exception e) {
            log.error("使用反射获取对象属性值失败", e);
            return null;
        }
    }


    /**
     * 住院交易汇总
     * */
    @Override
    public InHospitalOrderRecordPageResult getInHospitalOrderStatistics(InHospitalOrderRecordReqVo orderRecordReqVo) {
        InHospitalOrderRecordPageResult pageResult = new InHospitalOrderRecordPageResult();
        // PageHelper pages only the next query, which is the deposit select below; the aggregates
        // after it run unpaged.
        PageHelper.startPage(orderRecordReqVo.getPageNum(),orderRecordReqVo.getPageSize());
        // Unlike the other lists, the status goes through unchanged: no code is expanded into a
        // list.
        String orderStatusReq = orderRecordReqVo.getOrderStatus();

        orderRecordReqVo.setOrderStatus(orderStatusReq);
        log.info("管理端查询列表请求参数：{}", JSON.toJSONString(orderRecordReqVo));
        Page<InpatientDepositVO> page =depositDetailEntityMapper.selectByOrderRecordReqVo(orderRecordReqVo);
        log.info("管理端查询列表返回参数：{}", JSON.toJSONString(page));


        String startDate = orderRecordReqVo.getStartDate();
        String endDate = orderRecordReqVo.getEndDate();
        // 查询总条数、已取消数量、已退款数量、实收数量、总金额、实收金额
        int totalCount = depositDetailEntityMapper.getOrderRecordCount(orderRecordReqVo);
        // Totals, real, unpaid and refund figures all use the same request, so they cover the
        // whole filtered set rather than just this page.
        Double totalMoney = depositDetailEntityMapper.selectTotleMoneyCount(orderRecordReqVo);
        Double realMoney = depositDetailEntityMapper.selectReturnMoneyCount(orderRecordReqVo);
        Double noMoney = depositDetailEntityMapper.selectNoMoneyCount(orderRecordReqVo);
        int noCount =  depositDetailEntityMapper.getOrderNoCount(orderRecordReqVo);
        int realCount = depositDetailEntityMapper.getOrderRealCount(orderRecordReqVo);
        int refundCount = depositDetailEntityMapper.getRefundCount(orderRecordReqVo);
        Double refundMoney = depositDetailEntityMapper.selectRefundMoney(orderRecordReqVo);

        pageResult.setRealMoney(realMoney);
        pageResult.setTotalMoney(totalMoney);
        pageResult.setTotalCount(totalCount);
        pageResult.setNoCount(noCount);
        pageResult.setRealCount(realCount);
        pageResult.setNoMoney(noMoney);
        pageResult.setRefundCount(refundCount);
        pageResult.setRefundMoney(refundMoney);

        List<InpatientDepositVO> orderRecordResVoList = page.getResult();
        // An empty page returns with summary figures filled but no pagination fields set.
        if(CollectionUtils.isEmpty(orderRecordResVoList)){
            pageResult.setContent(new ArrayList<InpatientDepositVO>());
            return pageResult;
        }

        pageResult.setContent(orderRecordResVoList);
        Long total = page.getTotal();
        // Same ceil(total / pageSize) page count as the other lists.
        double totalPages = (double) page.getTotal() / page.getPageSize();
        pageResult.setPageSize(page.getPageSize());
        pageResult.setTotal(total.intValue());
        pageResult.setPageNum(page.getPageNum());
        pageResult.setTotalPages((int) Math.ceil(totalPages));
        log.info("【管理端查询-住院-缴费订单列表】返回参数 pageResult: " + JSON.toJSONString(pageResult));
        return pageResult;

    }


    /**
     * 住院模块管理端查询详情
     * */
    @Override
    public InpatientDepositDetailEntity getInHospitalDetail(String orderId) {
        // The orderId is passed as the order sequence key, and the entity is returned directly
        // without being mapped to a view object.
        InpatientDepositDetailEntity inpatientDepositDetailEntity = depositDetailEntityMapper.selectByOrderSeq(orderId);
        return inpatientDepositDetailEntity;
    }




}
