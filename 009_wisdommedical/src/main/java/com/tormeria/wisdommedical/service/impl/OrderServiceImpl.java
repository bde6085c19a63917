/*
 * Serves the admin pages for registration orders and outpatient payment orders: paged lists with
 * hospital-wide counts and money totals, the detail of one outpatient order, and Excel exports
 * sent through the injected HTTP response. Each list or export first rewrites the request's order
 * status. A grouped "paid, awaiting confirmation" code becomes a quoted, comma-joined list of raw
 * codes; any other value must be digits or empty. The rewritten request then goes to the mapper
 * query. On the way back, rows whose raw code is in the grouped list are shown as the single
 * grouped status. Exports build an XSSF workbook in memory, write it to a byte buffer and pass it
 * to DownloadUtils under a file name stamped with the current date.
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
 * Holds no per-call state of its own besides the injected mappers and response; request data
 * travels in the VO arguments, which the list and export methods change in place.
 */
@Service
public class OrderServiceImpl implements OrderService {

    private static final Logger log = LoggerFactory.getLogger(OrderServiceImpl.class);

    public static final String GET_REAL_TIME_HIS_BILL_INFO = "getRealTimeHisBillInfo";

    /**
     * 已退款
     */
    public static final String REFUND_FLAG = "1";

    /**
     * 未退款
     */
    public static final String NOT_REFUND_FLAG = "0";

    /**
     * 归为已支付待确认的挂号订单状态
     */
    public static final List<String> APPOINT_ORDER_STATUS_LIST = Arrays.asList("11", "15", "16", "17", "18");
    /**
     * Like the grouped list above, the entries are strings so they can be joined into the quoted
     * status filter and compared with String.valueOf of an integer status; this variant also holds
     * "7".
     */
    public static final List<String> APPOINT_ORDER_STATUS_LIST_DOW = Arrays.asList("11", "15", "16", "17", "18", "7");

    /**
     * 已支付待确认
     */
    public static final List<String> OUTPATIENT_ORDER_STATUS_LIST = Arrays.asList("1", "3", "8", "9", "10", "11", "12");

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

    @Autowired
    private InpatientDepositDetailEntityMapper depositDetailEntityMapper;

    @Autowired
    private InpatientPayorderEntityMapper payorderEntityMapper;

    /**
     * Target of both Excel export methods, which hand it to DownloadUtils together with the
     * serialized workbook.
     */
    @Autowired
    HttpServletResponse response;

    public static final String PAID ="2";

    /**
     * Builds one page of registration orders plus statistics. The status filter is rewritten on
     * the caller's VO itself, so after the call the VO holds the quoted list instead of the
     * original code. The count and money queries receive only the hospital code, so they describe
     * the whole hospital whatever the other filters are.
     */
    @Override
    public OrderRecordPageResult getAppointmentOrderList(OrderRecordReqVo orderRecordReqVo) {
        OrderRecordPageResult pageResult = new OrderRecordPageResult();

        // PageHelper binds these page settings to the next mapper query on this thread, which is
        // selectPageByOrderRecordReqVo below; the status rewrite in between runs no query, so the
        // count and sum queries after it are not paged.
        PageHelper.startPage(orderRecordReqVo.getPageNum(), orderRecordReqVo.getPageSize());

        //订单状态为已支付待确认情况
        String orderStatus;
        // Example: if the request status equals WAIT_HIS_CONFIRM's value, the filter becomes
        // '11','15','16','17','18' with its quotes. Any other value passes only if it is digits or
        // empty; otherwise IllegalArgumentException stops the call before any query runs.
        if (AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue().toString().equals(orderRecordReqVo.getOrderStatus())) {
            orderStatus = "'" + StringUtils.join(APPOINT_ORDER_STATUS_LIST, "','") + "'";
        } else {
            orderStatus = requireNumericOrderStatus(orderRecordReqVo.getOrderStatus());
        }
        orderRecordReqVo.setOrderStatus(orderStatus);

        //根据请求参数获取document挂号表
        Page<AppointmentRecordEntity> page = appointmentRecordMapper.selectPageByOrderRecordReqVo(orderRecordReqVo);

        //查询订单总数
        int totalCount = this.appointmentRecordMapper.getOrderRecordTotalCount(orderRecordReqVo.getHospitalCode());

        int getOrderTotalCount = this.appointmentRecordMapper.getOrderRecordTotalCount(orderRecordReqVo.getHospitalCode());

        //查询取消订单数
        int cancelCount = this.appointmentRecordMapper.getOrderRecordCancel(orderRecordReqVo.getHospitalCode());

        int returnCount = this.appointmentRecordMapper.getOrderRecordReturn(orderRecordReqVo.getHospitalCode());

        int realCount = this.appointmentRecordMapper.getOrderealCount(orderRecordReqVo.getHospitalCode());

        Double totalMoney = this.appointmentRecordMapper.selectTotleMoneyCount(orderRecordReqVo.getHospitalCode());

        Double realMoney = this.appointmentRecordMapper.selectReturnMoneyCount(orderRecordReqVo.getHospitalCode());

        pageResult.setTotalCount(totalCount);
        pageResult.setCancelCount(cancelCount);
        pageResult.setReturnCount(returnCount);
        pageResult.setRealMoney(realMoney);
        pageResult.setTotalMoney(totalMoney);
        pageResult.setRealCount(realCount);

        //获取查询到的订单列表
        List<AppointmentRecordEntity> appointmentRecordEntityList = page.getResult();

        //如果没有查询到数据则返回空
        if (CollectionUtils.isEmpty(appointmentRecordEntityList)) {
            pageResult.setContent(new ArrayList<OrderRecordResVo>());
            return pageResult;
        }

        List<OrderRecordResVo> orderRecordResVoList = getOrderRecordResVoList(appointmentRecordEntityList);

        // The helper returns null only for a null or empty list, which was excluded above, so this
        // branch always takes the else path; the check keeps content non-null either way.
        if (CollectionUtils.isEmpty(orderRecordResVoList)) {
            pageResult.setContent(new ArrayList<OrderRecordResVo>());
        } else {
            pageResult.setContent(orderRecordResVoList);
        }
        //设置分页参数
        Long total = page.getTotal();
        // Example: 45 rows with a page size of 10 give 4.5, and ceil makes 5 pages. With a page
        // size of 0 the double division yields Infinity, or NaN when the total is also 0, and the
        // int cast turns these into Integer.MAX_VALUE or 0.
        double totalPages = (double) page.getTotal() / page.getPageSize();
        pageResult.setPageSize(page.getPageSize());
        pageResult.setTotal(total.intValue());
        pageResult.setPageNum(page.getPageNum());
        pageResult.setTotalPages((int) Math.ceil(totalPages));
        log.info("【管理端查询挂号订单列表】返回参数 pageResult: " + JSON.toJSONString(pageResult));
        return pageResult;
    }

    /**
     * Same paging and status-rewrite pattern as the registration list, but here the grouped
     * request code is "1", and the mapper returns view objects directly, which are adjusted in
     * place before being returned.
     */
    @Override
    public OutPatientOrderRecordPageResult getOutPatientOrderList(OutPatientOrderRecordReqVo orderRecordReqVo) {
        OutPatientOrderRecordPageResult pageResult = new OutPatientOrderRecordPageResult();
        PageHelper.startPage(orderRecordReqVo.getPageNum(), orderRecordReqVo.getPageSize());
        String orderStatusReq = "";
        //订单状态为1已支付待确认情况
        if ("1".equals(orderRecordReqVo.getOrderStatus())) {
            orderStatusReq = "'" + org.apache.commons.lang.StringUtils.join(OUTPATIENT_ORDER_STATUS_LIST, "','") + "'";
        } else {
            orderStatusReq = requireNumericOrderStatus(orderRecordReqVo.getOrderStatus());
        }
        orderRecordReqVo.setOrderStatus(orderStatusReq);
        log.info("管理端查询列表请求参数：{}", JSON.toJSONString(orderRecordReqVo));
        Page<OutPatientOrderRecordResVo> page = opBusinessOrderEntityMapper.selectByOrderRecordReqVo(orderRecordReqVo);
        log.info("管理端查询列表返回参数：{}", JSON.toJSONString(page));
        // Like the registration list, these counts and sums are keyed only by hospital code,
        // independent of the page and the status filter.
        int totalCount = opBusinessOrderEntityMapper.getOrderRecordCount(orderRecordReqVo.getHospitalCode());
        Double totalMoney = opBusinessOrderEntityMapper.selectTotleMoneyCount(orderRecordReqVo.getHospitalCode());
        Double realMoney = opBusinessOrderEntityMapper.selectReturnMoneyCount(orderRecordReqVo.getHospitalCode());
        Double noMoney = opBusinessOrderEntityMapper.selectNoMoneyCount(orderRecordReqVo.getHospitalCode());
        int noCount = opBusinessOrderEntityMapper.getOrderNoCount(orderRecordReqVo.getHospitalCode());
        int realCount = opBusinessOrderEntityMapper.getOrderRealCount(orderRecordReqVo.getHospitalCode());

        int refundCount = opBusinessOrderEntityMapper.getRefundCount(orderRecordReqVo.getHospitalCode());
        Double refundMoney = opBusinessOrderEntityMapper.selectRefundMoney(orderRecordReqVo.getHospitalCode());

        pageResult.setRealMoney(realMoney);
        pageResult.setTotalMoney(totalMoney);
        pageResult.setTotalCount(totalCount);
        pageResult.setNoCount(noCount);
        pageResult.setRealCount(realCount);
        pageResult.setNoMoney(noMoney);
        pageResult.setRefundCount(refundCount);
        pageResult.setRefundMoney(refundMoney);
        List<OutPatientOrderRecordResVo> orderRecordResVoList = page.getResult();
        if (CollectionUtils.isEmpty(orderRecordResVoList)) {
            pageResult.setContent(new ArrayList<OutPatientOrderRecordResVo>());
            return pageResult;
        }
        // Example: a row with status 9 gives "9", which is in the grouped list, so 1 is stored
        // back; status 4 is re-parsed to 4 unchanged. A null status would become the text "null"
        // and make parseInt throw NumberFormatException.
        for (OutPatientOrderRecordResVo orderRecordResVo : orderRecordResVoList) {
            String orderStatus = String.valueOf(orderRecordResVo.getOrderStatus());
            if (OUTPATIENT_ORDER_STATUS_LIST.contains(orderStatus)) {
                orderStatus = "1";
            }
            orderRecordResVo.setOrderStatus(Integer.parseInt(orderStatus));
        }
        pageResult.setContent(orderRecordResVoList);
        //设置分页参数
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
     * Returns null when either the header row or its detail lines are missing, so an order with no
     * lines yields no detail at all. Integer.valueOf on the stored age throws
     * NumberFormatException if that text is not a plain integer.
     */
    @Override
    public OutPatientOrderRecordVo getOutPatientOrderDetail(String outPatientId) {
        // 根据门诊号查询基表
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        // 根据门诊号查询明细表
        List<OpBusinessOrderDetailEntity> list = opBusinessOrderDetailEntityMapper.selectByOutPatientId(outPatientId);
        if (null == opBusinessOrderEntity || CollectionUtils.isEmpty(list)) {
            return null;
        }
        OutPatientOrderRecordVo outPatientOrderRecordVo = new OutPatientOrderRecordVo();
        outPatientOrderRecordVo.setPatientName(opBusinessOrderEntity.getPatientName());
        outPatientOrderRecordVo.setSex(opBusinessOrderEntity.getPatientGender());
        outPatientOrderRecordVo.setAge(Integer.valueOf(opBusinessOrderEntity.getPatientAge()));
        outPatientOrderRecordVo.setDeptName(opBusinessOrderEntity.getDeptName());
        outPatientOrderRecordVo.setDocName(opBusinessOrderEntity.getDocName());
        outPatientOrderRecordVo.setAdmDate(opBusinessOrderEntity.getAdmTime());
        outPatientOrderRecordVo.setOutPatientId(outPatientId);
        outPatientOrderRecordVo.setCreateTime(DateUtils.dateToFullString(opBusinessOrderEntity.getCreateTime()));
        // Pay time is optional: when it is absent the VO's payTime stays unset instead of being
        // formatted.
        if(null != opBusinessOrderEntity.getPayTime() && !"".equals(opBusinessOrderEntity.getPayTime())){
            outPatientOrderRecordVo.setPayTime(DateUtils.dateToFullString(opBusinessOrderEntity.getPayTime()));
        }
        outPatientOrderRecordVo.setAmount(String.valueOf(opBusinessOrderEntity.getMoney()));
        List<OutPatientOrderRecordDetailVo> orderRecordDetailVoList = new ArrayList<>();
        // Detail lines are copied one-to-one, in the order the mapper returned them, keeping only
        // item type, name, quantity and price.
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
     * 根据数据库查询内容，组装模块所需要的挂号订单列表数据
     *
     * @param appointmentRecordEntityList 数据库查询的列表数据
     * @return 数据列表
     */
    private List<OrderRecordResVo> getOrderRecordResVoList(List<AppointmentRecordEntity> appointmentRecordEntityList) {
        List<OrderRecordResVo> manageOrderRecordResVoList = new ArrayList<>();

        // Returns null rather than an empty list for missing input; the single caller checks for
        // both before and after the call.
        if (null == appointmentRecordEntityList || appointmentRecordEntityList.isEmpty()) {
            return null;
        }

        for (AppointmentRecordEntity appointmentRecordEntity : appointmentRecordEntityList) {
            OrderRecordResVo orderRecordResVo = new OrderRecordResVo();

            String admDate = appointmentRecordEntity.getAdmDate();
            // Only the first five characters of the time range are kept, the start time. Example:
            // date D with range "08:00-12:00" (11 characters) becomes "D 08:00". A range of five
            // characters or fewer leaves the date alone.
            if (StringUtils.isNotEmpty(appointmentRecordEntity.getAdmTimeRange()) && appointmentRecordEntity.getAdmTimeRange().length() > 5) {
                admDate = appointmentRecordEntity.getAdmDate() + " " + appointmentRecordEntity.getAdmTimeRange().substring(0, 5);
            }
            // 小票ID
            orderRecordResVo.setReceiptId(appointmentRecordEntity.getReceptId());
            // 支付流水ID
            orderRecordResVo.setPayBillNo(appointmentRecordEntity.getPayTransationId());
            // 就诊日期
            orderRecordResVo.setAppointmentTime(admDate);
            // 科室名
            orderRecordResVo.setDeptName(appointmentRecordEntity.getDeptName());
            // 医生名
            orderRecordResVo.setDoctorName(appointmentRecordEntity.getDocName());
            // 下单日期
            orderRecordResVo.setOrderDate(appointmentRecordEntity.getCreatetime());
            // 下单金额
            orderRecordResVo.setOrderMoney(appointmentRecordEntity.getPayAmount());
            // 序号ID
            orderRecordResVo.setOrderSeq(appointmentRecordEntity.getSysAppointmentId());
            // 挂号订单状态
            Integer appointStatus = appointmentRecordEntity.getAppointStatus();

            // 挂号订单状态
            if (APPOINT_ORDER_STATUS_LIST.contains(String.valueOf(appointStatus))) {
                // Each raw code in the grouped list, such as 16, is reported as WAIT_HIS_CONFIRM's
                // value so the page shows one status for all of them; other codes pass through
                // unchanged.
                appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
            }
            orderRecordResVo.setOrderStatus(appointStatus);
            orderRecordResVo.setPatientIdCard(appointmentRecordEntity.getPatientIdCard());
            orderRecordResVo.setPatientName(appointmentRecordEntity.getPatientName());
            manageOrderRecordResVoList.add(orderRecordResVo);
        }
        return manageOrderRecordResVoList;
    }

    /**
     * Exports every matching registration order as an xlsx download. No PageHelper call comes
     * before the query, so all matches are exported in one sheet.
     */
    @Override
    public void dowRegisterOrderList(DowOrderRecordReqVo dowOrderRecordReqVo) throws IOException {

        //订单状态为已支付待确认情况
        String orderStatus = "";
        // Same status rewrite as the paged list: the grouped code expands to the quoted list,
        // anything else must be digits or empty.
        if (AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue().toString().equals(dowOrderRecordReqVo.getOrderStatus())) {
            orderStatus = "'" + StringUtils.join(APPOINT_ORDER_STATUS_LIST, "','") + "'";
        } else {
            orderStatus = requireNumericOrderStatus(dowOrderRecordReqVo.getOrderStatus());
        }
        dowOrderRecordReqVo.setOrderStatus(orderStatus);

        log.info("管理端查询挂号列表请求参数：{}", JSON.toJSONString(dowOrderRecordReqVo));
        // If nothing matches, the loop below adds no rows and the file holds only the header row.
        List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper.selectByOrderRecordReqVo(dowOrderRecordReqVo);
        log.info("管理端查询挂号列表返回参数：{}", JSON.toJSONString(appointmentRecordEntityList));
        //创建一个 Excel 工作簿对象
        Workbook wb = new XSSFWorkbook();
        // The two styles are created once per workbook and shared by every row: date-only for the
        // appointment column and a full timestamp for the order-time column. Creating a style per
        // row would add a new style to the workbook for each row.
        CellStyle cellStyle = wb.createCellStyle();
        DataFormat dataFormat = wb.createDataFormat();
        cellStyle.setDataFormat(dataFormat.getFormat("yyyy-MM-dd"));
        CellStyle cellStyleFull = wb.createCellStyle();
        DataFormat dataFormatFull = wb.createDataFormat();
        cellStyleFull.setDataFormat(dataFormatFull.getFormat("yyyy-MM-dd HH:mm:ss"));
        //创建一个 Excel 表单
        Sheet sheet = wb.createSheet();
        //创建第0行 表头行
        String titals = "订单号,患者姓名,患者身份证号,挂号医生,挂号科室,预约时间,挂号金额,下单时间,订单状态";
        String[] titalstatus = titals.split(",");
        // Header titles fill row 0 from column 0 in title order; the data loop below writes
        // columns 0 to 8 in that same order, so reordering one side needs the same change on the
        // other.
        Row row = sheet.createRow(0);
        int cellNo = 0;
        for (String s : titalstatus) {
            // 创建表头行的单元格
            Cell cell2 = row.createCell(cellNo);
            // 设置单元格内容
            cell2.setCellValue(s);
            // 单元格计数+1
            cellNo++;
        }
        //循环写入表头行下的数据
        int rowNo = 1;
        Cell cell = null;
        for (AppointmentRecordEntity appointmentRecordEntity : appointmentRecordEntityList) {
            if (OUTPATIENT_ORDER_STATUS_LIST.contains(appointmentRecordEntity.getAppointStatus())) {
                appointmentRecordEntity.setAppointStatusMsg("已支付待确认");
            }
            // The switch unboxes the integer status, so a null status throws NullPointerException.
            // Codes 2, 5, 6, 7 and 8 get their own label, and every other code falls to the
            // default label 待确认.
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
                    appointmentRecordEntity.setAppointStatusMsg("已挂号");
                    break;
                case 8:
                    appointmentRecordEntity.setAppointStatusMsg("已退款");
                    break;
                default:
                    appointmentRecordEntity.setAppointStatusMsg("待确认");
                    break;
            }
            //创建数据行
            row = sheet.createRow(rowNo++);
            //往当前行的第一个格子中写入数据
            cell = row.createCell(0);
            cell.setCellValue(appointmentRecordEntity.getSysAppointmentId());
            //往当前行的第二个格子中写入数据
            cell = row.createCell(1);
            cell.setCellValue(appointmentRecordEntity.getPatientName());
            //往当前行的第三个格子中写入数据
            cell = row.createCell(2);
            cell.setCellValue(appointmentRecordEntity.getPatientIdCard());
            //往当前行的第四个格子中写入数据
            cell = row.createCell(3);
            cell.setCellValue(appointmentRecordEntity.getDocName());
            //往当前行的第五个格子中写入数据
            cell = row.createCell(4);
            cell.setCellValue(appointmentRecordEntity.getDeptName());
            //往当前行的第六个格子中写入数据
            cell = row.createCell(5);
            // The yyyy-MM-dd style changes how the cell is displayed only when the value is stored
            // as a date or a number; a text value is shown as written.
            cell.setCellValue(appointmentRecordEntity.getAppointmentTime());
            cell.setCellStyle(cellStyle);
            //往当前行的第七个格子中写入数据
            cell = row.createCell(6);
            cell.setCellValue(appointmentRecordEntity.getPayAmount());
            //往当前行的第八个格子中写入数据
            cell = row.createCell(7);
            cell.setCellValue(appointmentRecordEntity.getCreatetime());
            cell.setCellStyle(cellStyleFull);
            //往当前行的第九个格子中写入数据
            cell = row.createCell(8);
            cell.setCellValue(appointmentRecordEntity.getAppointStatusMsg());
        }

        //将工作簿写入内存并作为附件下载
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The whole workbook is serialized into memory before the download starts, so the size of
        // the export is bounded by the heap.
        wb.write(os);
        // The name is "GH" plus the current date stamp plus ".xlsx", URL-encoded as UTF-8;
        // URLEncoder turns any space into '+'.
        String fileName = URLEncoder.encode("GH" + DateUtils.getCurrentDateSimpleNoSpeToString() + ".xlsx", "UTF-8");
        new DownloadUtils().download(os, response, fileName);
    }

    /**
     * Exports every matching outpatient payment order as an xlsx download, unpaged. Unlike the
     * paged outpatient list, the grouped request code here is "2".
     */
    @Override
    public void dowOutPatientOrderList(DowOutPatientOrderReqVo dowOutPatientOrderReqVo) throws IOException {

        //订单状态为2的情况
        if ("2".equals(dowOutPatientOrderReqVo.getOrderStatus())) {
            dowOutPatientOrderReqVo.setOrderStatus("'" + org.apache.commons.lang.StringUtils.join(OUTPATIENT_ORDER_STATUS_LIST, "','") + "'");
        } else {
            // Only validates: a non-numeric status throws IllegalArgumentException, otherwise the
            // request keeps its original value.
            requireNumericOrderStatus(dowOutPatientOrderReqVo.getOrderStatus());
        }
        List<OutPatientOrderRecordResVo> orderRecordResVoList = opBusinessOrderEntityMapper.newSelectByOrderRecordReqVo(dowOutPatientOrderReqVo);
        log.info("管理端查询列表返回参数：{}", JSON.toJSONString(orderRecordResVoList));

        //创建一个 Excel 工作簿对象
        Workbook wb = new XSSFWorkbook();
        CellStyle cellStyle = wb.createCellStyle();
        DataFormat dataFormat = wb.createDataFormat();
        cellStyle.setDataFormat(dataFormat.getFormat("yyyy-MM-dd"));
        //创建一个 Excel 表单
        Sheet sheet = wb.createSheet();
        //创建第0行 表头行
        String titals = "就诊卡号,患者姓名,就诊科室,就诊医生,就诊日期,缴费金额,支付时间,支付方式,订单状态";
        String[] titalstatus = titals.split(",");
        Row row = sheet.createRow(0);
        int cellNo = 0;
        for (String s : titalstatus) {
            // 创建表头行的单元格
            Cell cell2 = row.createCell(cellNo);
            // 设置单元格内容
            cell2.setCellValue(s);
            // 单元格计数+1
            cellNo++;
        }
        //循环写入表头行下的数据
        int rowNo = 1;
        Cell cell = null;
        for (OutPatientOrderRecordResVo outPatientOrderRecordResVo : orderRecordResVoList) {
            String orderStatus = String.valueOf(dowOutPatientOrderReqVo.getOrderStatus());
            if (OUTPATIENT_ORDER_STATUS_LIST.contains(orderStatus)) {
                orderStatus = "1";
            }
            dowOutPatientOrderReqVo.setOrderStatus(orderStatus);
            // Objects.equals handles null, so only the exact text "WECHAT" maps to 微信支付; any other
            // value, null included, becomes 其它.
            if (Objects.equals(outPatientOrderRecordResVo.getPayType(), "WECHAT")) {
                outPatientOrderRecordResVo.setPayType("微信支付");
            } else {
                outPatientOrderRecordResVo.setPayType("其它");
            }
            // Unboxing the status means a null value throws NullPointerException. Status 0 (未缴费)
            // also clears pay time and pay type, replacing the label chosen just above. Statuses 1
            // to 3 share 已缴费, 4 gives 已退费, and any other code gives 待确认.
            switch (outPatientOrderRecordResVo.getOrderStatus()) {
                case 0:
                    outPatientOrderRecordResVo.setOrderStatusMsg("未缴费");
                    outPatientOrderRecordResVo.setPayTime("");
                    outPatientOrderRecordResVo.setPayType("");
                    break;
                case 1:
                case 2:
                case 3:
                    outPatientOrderRecordResVo.setOrderStatusMsg("已缴费");
                    break;
                case 4:
                    outPatientOrderRecordResVo.setOrderStatusMsg("已退费");
                    break;
                default:
                    outPatientOrderRecordResVo.setOrderStatusMsg("待确认");
                    break;
            }
            //创建数据行
            row = sheet.createRow(rowNo++);
            //往当前行的第一个格子中写入数据
            cell = row.createCell(0);
            cell.setCellValue(outPatientOrderRecordResVo.getPatientCardNo());
            //往当前行的第二个格子中写入数据
            cell = row.createCell(1);
            cell.setCellValue(outPatientOrderRecordResVo.getPatientName());
            //往当前行的第三个格子中写入数据
            cell = row.createCell(2);
            cell.setCellValue(outPatientOrderRecordResVo.getDeptName());
            //往当前行的第四个格子中写入数据
            cell = row.createCell(3);
            cell.setCellValue(outPatientOrderRecordResVo.getDoctorName());
            //往当前行的第五个格子中写入数据
            cell = row.createCell(4);
            cell.setCellValue(outPatientOrderRecordResVo.getAdmDate());
            cell.setCellStyle(cellStyle);
            //往当前行的第六个格子中写入数据
            cell = row.createCell(5);
            cell.setCellValue(outPatientOrderRecordResVo.getOrderMoney());
            //往当前行的第七个格子中写入数据
            cell = row.createCell(6);
            cell.setCellValue(outPatientOrderRecordResVo.getPayTime());
            //往当前行的第八个格子中写入数据
            cell = row.createCell(7);
            cell.setCellValue(outPatientOrderRecordResVo.getPayType());
            //往当前行的第九个格子中写入数据
            cell = row.createCell(8);
            cell.setCellValue(outPatientOrderRecordResVo.getOrderStatusMsg());


        }
        //将工作簿写入内存并作为附件下载
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        wb.write(os);
        // The "JF" prefix sets this file apart from the "GH" registration export; otherwise it is
        // named and encoded the same way.
        String fileName = URLEncoder.encode("JF" + DateUtils.getCurrentDateSimpleNoSpeToString() + ".xlsx", "UTF-8");
        new DownloadUtils().download(os, response, fileName);
    }

    /**
     * 校验订单状态为数字编码（为空时不校验）
     */
    private static String requireNumericOrderStatus(String orderStatus) {
        // StringUtils.isNumeric accepts only digits, with no sign, decimal point or separator:
        // "12" passes, while "-1" or "1,2" throw. So a non-empty value passed on to the query is
        // either plain digits or one of the fixed grouped lists built by the callers. Null or
        // empty input is returned as it came.
        if (StringUtils.isEmpty(orderStatus) || StringUtils.isNumeric(orderStatus)) {
            return orderStatus;
        }
        throw new IllegalArgumentException("订单状态不合法");
    }

    /**
     * 导出表头
     */
    private static List<List<String>> head(List<String> fieldList, int mark) {
        List<List<String>> list = new ArrayList<List<String>>();
        // Mark 1 maps field names through DowFieldListEnum and mark 2 through
        // DowOutPatientFieldEnum; any other mark returns an empty list. Each header is a
        // one-element list, one per column.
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

        log.info("Excel头信息：{}", JSON.toJSONString(list));
        return list;
    }

    /**
     * 导出数据
     */
    private static List<List<Object>> dataList(List<?> dataList, List<String> fieldList) {
        List<List<Object>> list = new ArrayList<List<Object>>();
        // One inner list is built per item, with values in fieldList order, so column i lines up
        // with the i-th header that head builds from the same field list.
        for (Object item : dataList) {
            List<Object> data = new ArrayList<Object>();

            for (String fieldName : fieldList) {
                data.add(getFieldValue(fieldName, item));

            }
            list.add(data);
        }
        log.info("需要显示的字段：{}", JSON.toJSONString(list));
        return list;
    }

    /**
     * 使用反射获取对象属性值
     *
     * @param fieldName 获取的属性名称
     * @param item    获取的对象
     * @return 获取的目标值
     */
    private static Object getFieldValue(String fieldName, Object item) {
        try {
            // Example: "patientName" gives the getter name "getPatientName". getMethod finds only
            // public methods. An empty name, a missing getter or an exception thrown inside the
            // getter is logged and yields null, so one bad field leaves that cell empty without
            // stopping the rest of the data.
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + fieldName.substring(1);
            Method method = item.getClass().getMethod(getter);
            return method.invoke(item);
        } catch (Exception e) {
            log.error("使用反射获取对象属性值失败", e);
            return null;
        }
    }

}
