/*
 * Relays a patient's report, invoice, appointment and outpatient-history queries to a HIS gateway
 * through ElectronicReportApi, then reshapes, sorts or totals the results it gets back. Most
 * methods follow one path: getGateWayParam wraps a request body with organ and channel data, the
 * client call is made, and checkHisResponse turns any failed reply into null, which the caller
 * answers with an empty success. queryReportHosList builds its own request and checks the reply
 * code inline instead. The insert methods keep local copies in report, inspection and check
 * tables, each first deleting rows with the same report number and then inserting, so repeated
 * calls replace data rather than add to it.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.api.ElectronicReportApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.report.CheckInspectionGroupDetailsListRes;
import com.tormeria.his.pojo.vo.report.CheckInspectionGroupDetailsRes;
import com.tormeria.his.pojo.vo.report.GetAppointOrOutPatientHistoryListReq;
import com.tormeria.his.pojo.vo.report.GetAppointmentHistoryDateRespVo;
import com.tormeria.his.pojo.vo.report.GetAppointmentHistoryListRespVo;
import com.tormeria.his.pojo.vo.report.GetEleInvoiceListReq;
import com.tormeria.his.pojo.vo.report.GetEleInvoiceListRes;
import com.tormeria.his.pojo.vo.report.GetHistoryOutPatientDataRespVo;
import com.tormeria.his.pojo.vo.report.GetHistoryOutPatientListRespVo;
import com.tormeria.his.pojo.vo.report.GetReportListsRes;
import com.tormeria.his.pojo.vo.report.LisReportListReq;
import com.tormeria.his.pojo.vo.report.LisReportListRes;
import com.tormeria.his.pojo.vo.report.PacsReportListReq;
import com.tormeria.his.pojo.vo.report.PacsReportListRes;
import com.tormeria.his.pojo.vo.report.datas.GetReportListsData;
import com.tormeria.his.pojo.vo.report.datas.LisReportListResData;
import com.tormeria.his.pojo.vo.report.datas.micDatas.LisReportListResMicData;
import com.tormeria.wisdommedical.mapper.CheckInfoMapper;
import com.tormeria.wisdommedical.mapper.InspectionInfoMapper;
import com.tormeria.wisdommedical.mapper.TReportListMapper;
import com.tormeria.wisdommedical.model.CheckInfo;
import com.tormeria.wisdommedical.model.InspectionInfo;
import com.tormeria.wisdommedical.model.TReportList;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsReq;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsRes;
import com.tormeria.wisdommedical.pojo.vo.GetEleInvoiceListReqVo;
import com.tormeria.wisdommedical.pojo.vo.GetHistoryOutPatientRespVo;
import com.tormeria.wisdommedical.pojo.vo.GetHistoryReqVo;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosRes;
import com.tormeria.wisdommedical.pojo.vo.NetReportBaseRequest;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailData;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailMicData;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailRes;
import com.tormeria.wisdommedical.pojo.vo.ReportInfo;
import com.tormeria.wisdommedical.service.NetReportService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class NetReportServiceImpl implements NetReportService {
    /**
     * Gateway client used by every query method here; each call takes a GatewayRequest and returns
     * a reply wrapper that the callers check before using its data.
     */
    @Resource
    private ElectronicReportApi electronicReportClient;
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    @Resource
    TReportListMapper tReportListMapper;
    @Resource
    CheckInfoMapper checkInfoMapper;
    @Resource
    InspectionInfoMapper inspectionInfoMapper;
    /**
     * Supplies the transaction id only in queryReportHosList; the other gateway calls get a random
     * UUID from getGateWayParam.
     */
    @Resource
    SnowflakeIdWorker snowflakeIdWorker;
    /**
     * Sent as the patient type on the lab report list request, so that list is always asked for
     * with this single fixed type.
     */
    private static final String OUTPATIENT_PAYMENT = "1";

    @Override
    public BaseResponse<CheckInspectionGroupDetailsListRes> queryReportHosList(ListReportHosReq param)
            throws ParseException {
        GatewayRequest<LisReportListReq> gatewayRequest = new GatewayRequest<>();
        LisReportListReq lisReportListReq = new LisReportListReq();
        lisReportListReq.setCardNO(param.getCardNo());
        lisReportListReq.setPatientType(OUTPATIENT_PAYMENT);

        lisReportListReq.setDtBegin(param.getBeginDate());
        // Moves the end date forward by one calendar day before sending it, so an end date of the
        // 5th goes out as the 6th, and a timestamp later on the requested last day still lies
        // before the bound passed on; a date not in yyyy-MM-dd form throws ParseException.
        lisReportListReq.setDtEnd(DateUtils.dateToString(DateUtils.getDateAfter(DateUtils.parseDate(param.getEndDate(), "yyyy-MM-dd"), 1),"yyyy-MM-dd"));
        gatewayRequest.setBody(lisReportListReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        gatewayRequest.setOrganCode(param.getOrganCode());
        logger.info("请求his前置机入参{}", JSON.toJSONString(lisReportListReq));
        GatewayResponse<CheckInspectionGroupDetailsListRes> checkInspectionGroupDetailsListResGatewayResponse = electronicReportClient.lisReportList(gatewayRequest);
        logger.info("his前置机返回值{}", JSON.toJSONString(checkInspectionGroupDetailsListResGatewayResponse));
        // Any of three outcomes gives the same "no report" error: no reply at all, a reply code
        // other than "1", or an empty group list.
        if (Objects.isNull(checkInspectionGroupDetailsListResGatewayResponse)) {
            return BaseResponse.error("暂无报告");
        }
        if (!"1".equals(checkInspectionGroupDetailsListResGatewayResponse.getCode())) {
            return BaseResponse.error("暂无报告");
        }
        if (checkInspectionGroupDetailsListResGatewayResponse.getData().getCheckInspectionGroupDetailsResList().size()==0) {
            return BaseResponse.error("暂无报告");
        }
        // Date strings are reformatted before the sort, so the descending order below compares the
        // reformatted text, not the raw gateway values.
        for (CheckInspectionGroupDetailsRes checkInspectionGroupDetailsRes : checkInspectionGroupDetailsListResGatewayResponse.getData().getCheckInspectionGroupDetailsResList()) {
            checkInspectionGroupDetailsRes.setCheckDate(DateUtils.stringToString(checkInspectionGroupDetailsRes.getCheckDate()));
        }
        // Sorts newest check date first by comparing strings; this only matches date order while
        // stringToString gives a fixed-width, year-first layout.
        List<CheckInspectionGroupDetailsRes> collect = checkInspectionGroupDetailsListResGatewayResponse.getData().getCheckInspectionGroupDetailsResList().stream().sorted(Comparator.comparing(CheckInspectionGroupDetailsRes::getCheckDate).reversed()).collect(Collectors.toList());

        // The reply's data is replaced by a new wrapper that holds only the sorted list, so no
        // other field of the gateway's data object reaches the caller.
        CheckInspectionGroupDetailsListRes checkInspectionGroupDetailsListRes = new CheckInspectionGroupDetailsListRes();
        checkInspectionGroupDetailsListRes.setCheckInspectionGroupDetailsResList(collect);
        checkInspectionGroupDetailsListResGatewayResponse.setData(checkInspectionGroupDetailsListRes);
        return BaseResponse.success(checkInspectionGroupDetailsListResGatewayResponse.getData());
    }

    /**
     * Turns each ReportInfo into a TReportList row that repeats the patient's name, id and number
     * from the gateway data, then stores the rows. Integer.valueOf throws NumberFormatException
     * when the patient number is null or not numeric, and that stops the whole batch.
     */
    @Async
    public void insertList(ListReportHosReq param, GetReportListsRes gateWayData, ListReportHosRes data, List<ReportInfo> reportInfoList){
        //病人姓名
        String patientName = gateWayData.getPatientName();
        //病人ID
        String patientID = gateWayData.getPatientID();
        //病人编号
        String patientNo = gateWayData.getPatientNo();

        ArrayList<TReportList> tReportLists = new ArrayList<>();
        for (ReportInfo reportInfo : reportInfoList) {
            // authTimet and reportDate are both filled from the same report date; reportTime is
            // not stored.
            TReportList tReportList = TReportList.builder()
                    .reportType(param.getReportType())
                    .patientName(patientName)
                    .reportName(reportInfo.getReportName())
                    .patientId(patientID)
                    .patientNo(Integer.valueOf(patientNo))
                    .authTimet(reportInfo.getReportDate())
                    .tsName(reportInfo.getTsName())
                    .tsCode(reportInfo.getTsCode())
                    .reportNo(reportInfo.getReportNo())
                    .reportDate(reportInfo.getReportDate())
                    .build();
            tReportLists.add(tReportList);
        }
        // Delete-then-insert on the report number makes a rerun replace earlier rows; if two
        // entries in one list share a report number, only the last one is left in the table.
        for (TReportList tReportList : tReportLists) {
            tReportListMapper.delete(Wrappers.<TReportList>lambdaQuery().eq(TReportList::getReportNo, tReportList.getReportNo()));
            tReportListMapper.insert(tReportList);
        }
    }

    @Override
    public BaseResponse<ReportDetailRes> queryReportDetail(ReportDetailReq param) {

        // Always answers with an error and never calls the gateway, whatever the request holds.
        return BaseResponse.error("错误以弃用信息");
    }

    /**
     * Flattens a lab report into inspection rows: one row per antibiotic entry of each item, one
     * row for an item with no antibiotic entries, or a single header-only row when the report has
     * no items. The header fields are built once, and the same object is then changed and inserted
     * again for each row.
     */
    @Async
    public void insertInspectionInfo(ReportDetailReq param, LisReportListRes gateWayData){
        InspectionInfo inspectionInfo = InspectionInfo.builder()
                .patientName(gateWayData.getPatientName())   //受检人姓名
                .reportName(gateWayData.getReportName())     //报告单名称
                .reportNo(gateWayData.getReportNo())         //报告单号
                .patientNo(gateWayData.getPatientNo())       //病人编号
                .sex(gateWayData.getSex())               //性别
                .age(gateWayData.getAge())               //年龄
                .deptName(gateWayData.getDeptName())        //送检科室
                .doctorName(gateWayData.getDoctorName())      //送检医生
                .wardName(gateWayData.getWardName())        //病区名称
                .bed(gateWayData.getBed())              //床号
                .room(gateWayData.getRoom())             //诊室
                .specName(gateWayData.getSpecName())       //标本名称
                .recTime(gateWayData.getRecTime())         //接受时间
                .recUser(gateWayData.getRecUser())         //接受人
                .authTime(gateWayData.getAuthTime())           //报告日期
                .authUser(gateWayData.getAuthUser())         //审核人
                .colTime(gateWayData.getColTime())         //采集时间
                .print(gateWayData.getPrint())             //打印次数
                .patientDOB(gateWayData.getPatientDOB())      //出生年月
                .admType(gateWayData.getAdmType())          //病人类型
                .diagnosis(gateWayData.getDiagnosis())   //临床诊断
                .build();
        //检验项目
        List<LisReportListResData> datas = gateWayData.getDatas();
        // Old rows are removed by the report number in the request, while the new rows carry the
        // number returned by the gateway; the two must agree for a rerun to replace the earlier
        // rows.
        inspectionInfoMapper.delete(Wrappers.<InspectionInfo>lambdaQuery().eq(InspectionInfo::getReportNo,param.getReportNo()));
        if (Objects.nonNull(datas) && !datas.isEmpty()) {
            for (LisReportListResData reportListResData : datas) {
                //项目代码
                inspectionInfo.setItmCode(reportListResData.getItmCode());
                //项目英文
                inspectionInfo.setItmEng(reportListResData.getItmEng());
                //项目名称
                inspectionInfo.setItmName(reportListResData.getItmName());
                //标识 C为危急值
                inspectionInfo.setItmType(reportListResData.getItmType());
                //结果
                inspectionInfo.setItmRes(reportListResData.getItmRes());
                //单位
                inspectionInfo.setItmUnit(reportListResData.getItmUnit());
                //参考值
                inspectionInfo.setItmRanges(reportListResData.getItmRanges());
                //危机值
                inspectionInfo.setItmCrises(reportListResData.getItmCrises());
                // Each antibiotic entry overwrites the four antibiotic fields on the shared object
                // before its own insert, so the rows for one item differ only in those fields.
                List<LisReportListResMicData> micDatas = reportListResData.getMicDatas();
                if (Objects.nonNull(micDatas) && !micDatas.isEmpty()) {
                    for (LisReportListResMicData micData : micDatas) {
                        //代码
                        inspectionInfo.setAntCode(micData.getAntCode());
                        //名称
                        inspectionInfo.setAntName(micData.getAntName());
                        //mic
                        inspectionInfo.setMic(micData.getMic());
                        //sense
                        inspectionInfo.setSense(micData.getSense());
                        inspectionInfoMapper.insert(inspectionInfo);
                    }
                }else {
                    // Clears antibiotic values left over from an earlier item's entries; without
                    // this, an item with no entries would be stored with the previous item's
                    // antibiotic data.
                    inspectionInfo.setAntCode(null);
                    inspectionInfo.setAntName(null);
                    inspectionInfo.setMic(null);
                    inspectionInfo.setSense(null);
                    inspectionInfoMapper.insert(inspectionInfo);
                }
            }
        }else {
            // A report with no items still leaves one row, holding only the header fields, so the
            // delete above never leaves the report absent.
            inspectionInfoMapper.insert(inspectionInfo);
        }
    }

    @Override
    public BaseResponse<CheckReportDetailsRes> queryCheckReportDetail(CheckReportDetailsReq param) {
        // 创建入参
        PacsReportListReq pacsReportListReq = new PacsReportListReq();
        pacsReportListReq.setReportNo(param.getReportNo());
        // The request object itself supplies organ code and channel, so CheckReportDetailsReq must
        // be usable as a NetReportBaseRequest.
        GatewayRequest<PacsReportListReq> gatewayRequest = this.getGateWayParam(param, pacsReportListReq);
        // 请求验证返回结果
        BaseResponse<PacsReportListRes> response = electronicReportClient.pacsReportList(gatewayRequest);
        // A null here covers no reply, a failed reply and a reply without data; all three give a
        // success with no body, not an error.
        PacsReportListRes gateWayData = this.checkHisResponse(response);
        if (gateWayData == null) {
            return BaseResponse.success();
        }

        // 赋值返回实体
        CheckReportDetailsRes reportDetail = new CheckReportDetailsRes();
        // Spring copies only properties whose names and types match between the two classes;
        // properties that don't match keep their defaults.
        BeanUtils.copyProperties(gateWayData,reportDetail);

        // Strips the "岁" unit, so "35岁" becomes "35"; an age that is null, empty or only
        // whitespace is left untouched.
        if (StringUtils.isNoneBlank(reportDetail.getAge())) {
            reportDetail.setAge(reportDetail.getAge().replace("岁", ""));
        }
        reportDetail.setCheckImages(gateWayData.getCheckImages());

        // Stores the check report locally before replying, using the report number from the
        // request, not the one in the gateway data.
        this.insertCheckInfo(param,gateWayData);

        return BaseResponse.success(reportDetail);
    }

    @Override
    public BaseResponse<GetEleInvoiceListRes> eleInvoiceList(GetEleInvoiceListReqVo param) {
        //入参
        GetEleInvoiceListReq getEleInvoiceListReq = new GetEleInvoiceListReq();
        // Request fields are copied by matching property name, so any field the gateway request
        // names differently stays unset.
        BeanUtils.copyProperties(param, getEleInvoiceListReq);
        GatewayRequest<GetEleInvoiceListReq> gateWayParam = this.getGateWayParam(param, getEleInvoiceListReq);

        //发送his前置机
        GatewayResponse<GetEleInvoiceListRes> gatewayResponse = electronicReportClient.eleInvoiceList(gateWayParam);

        //数据检验
        GetEleInvoiceListRes getEleInvoiceListRes = this.checkHisResponse(gatewayResponse);
        if (getEleInvoiceListRes == null) {
            return BaseResponse.success();
        }
        return BaseResponse.success(getEleInvoiceListRes);
    }

    @Override
    public BaseResponse<GetAppointmentHistoryListRespVo> getHistoryAppointment(GetHistoryReqVo getHistoryReqVo) throws ParseException {
        // Extends the end date by one day in place, changing the caller's object before its fields
        // are copied into the gateway request; the format must be yyyy-MM-dd or ParseException is
        // thrown.
        getHistoryReqVo.setEndTime(DateUtils.dateToString(DateUtils.getDateAfter(DateUtils.parseDate(getHistoryReqVo.getEndTime(), "yyyy-MM-dd"), 1),"yyyy-MM-dd"));
        //入参
        GetAppointOrOutPatientHistoryListReq getAppointOrOutPatientHistoryListReq = new GetAppointOrOutPatientHistoryListReq();
        BeanUtils.copyProperties(getHistoryReqVo, getAppointOrOutPatientHistoryListReq);
        GatewayRequest<GetAppointOrOutPatientHistoryListReq> gateWayParam = this.getGateWayParam(getHistoryReqVo, getAppointOrOutPatientHistoryListReq);

        //发送his前置机
        GatewayResponse<GetAppointmentHistoryListRespVo> gatewayResponse = electronicReportClient.getHistoryAppointment(gateWayParam);

        //数据校验
        GetAppointmentHistoryListRespVo getAppointmentHistoryListRespVo = this.checkHisResponse(gatewayResponse);
        if (getAppointmentHistoryListRespVo == null) {
            return BaseResponse.success();
        }
        List<GetAppointmentHistoryDateRespVo> getAppointmentHistoryDateRespVoList = getAppointmentHistoryListRespVo.getGetAppointmentHistoryDateRespVoList();
        // An empty or null appointment list gives a success with no body, the same as a failed
        // gateway call.
        if (CollectionUtils.isEmpty(getAppointmentHistoryDateRespVoList)) {
            return BaseResponse.success();
        }
        // Sorts on the raw fee date strings, newest first, before they are reformatted; a null fee
        // date makes this comparator throw NullPointerException.
        getAppointmentHistoryDateRespVoList.sort(Comparator.comparing(GetAppointmentHistoryDateRespVo::getFeeDate, Comparator.reverseOrder()));
        // Fee and registration dates are rewritten in place on the objects that are returned, so
        // the reply carries the reformatted strings.
        for (GetAppointmentHistoryDateRespVo getAppointmentHistoryDateRespVo : getAppointmentHistoryDateRespVoList) {
            getAppointmentHistoryDateRespVo.setFeeDate(DateUtils.stringToString(getAppointmentHistoryDateRespVo.getFeeDate()));
            getAppointmentHistoryDateRespVo.setRegDate(DateUtils.stringToString(getAppointmentHistoryDateRespVo.getRegDate()));
        }

        return BaseResponse.success(getAppointmentHistoryListRespVo);
    }

    @Override
    public BaseResponse<List<GetHistoryOutPatientRespVo>> getHistoryOutPatient(GetHistoryReqVo getHistoryReqVo) throws ParseException {
        // Same one-day widening of the end date as for appointments, also changing the caller's
        // request object.
        getHistoryReqVo.setEndTime(DateUtils.dateToString(DateUtils.getDateAfter(DateUtils.parseDate(getHistoryReqVo.getEndTime(), "yyyy-MM-dd"), 1),"yyyy-MM-dd"));
        List<GetHistoryOutPatientRespVo> getHistoryOutPatientRespVoList = new ArrayList<>();
        //入参
        GetAppointOrOutPatientHistoryListReq getAppointOrOutPatientHistoryListReq = new GetAppointOrOutPatientHistoryListReq();
        BeanUtils.copyProperties(getHistoryReqVo, getAppointOrOutPatientHistoryListReq);
        GatewayRequest<GetAppointOrOutPatientHistoryListReq> gateWayParam = this.getGateWayParam(getHistoryReqVo, getAppointOrOutPatientHistoryListReq);
        //发送his前置机
        GatewayResponse<GetHistoryOutPatientListRespVo> gatewayResponse = electronicReportClient.getHistoryOutPatient(gateWayParam);
        //数据校验
        GetHistoryOutPatientListRespVo getHistoryOutPatientListRespVo = this.checkHisResponse(gatewayResponse);
        if (getHistoryOutPatientListRespVo == null) {
            return BaseResponse.success();
        }
        List<GetHistoryOutPatientDataRespVo> getHistoryOutPatientDataRespVoList = getHistoryOutPatientListRespVo.getGetHistoryOutPatientDataRespVoList();
        if (CollectionUtils.isEmpty(getHistoryOutPatientDataRespVoList)) {
            return BaseResponse.success();
        }
        // Lines are sorted newest fee date first before grouping, so both the order of
        // prescriptions and the first line in each group follow that order.
        getHistoryOutPatientDataRespVoList.sort(Comparator.comparing(GetHistoryOutPatientDataRespVo::getFeeDate, Comparator.reverseOrder()));
        // 根据处方号分类
        LinkedHashMap<String, List<GetHistoryOutPatientDataRespVo>> collect = getHistoryOutPatientDataRespVoList
                .stream().collect(Collectors.groupingBy(GetHistoryOutPatientDataRespVo::getRecipeNO, LinkedHashMap::new, Collectors.toList()));

        // 遍历所有的处方
        collect.keySet().forEach(recipe -> {

            GetHistoryOutPatientRespVo getHistoryOutPatientRespVo = new GetHistoryOutPatientRespVo();
            // The first, and so latest, line of the group supplies the department, doctor and time
            // for the whole prescription summary.
            GetHistoryOutPatientDataRespVo getHistoryOutPatientDataRespVo = collect.get(recipe).get(0);
            // 科室名称

            getHistoryOutPatientRespVo.setDeptName(getHistoryOutPatientDataRespVo.getExecDept());
            // 医生姓名
            getHistoryOutPatientRespVo.setDocName(getHistoryOutPatientDataRespVo.getDoctName());

            // 处方时间
            getHistoryOutPatientRespVo.setFeeDate(getHistoryOutPatientDataRespVo.getFeeDate().replace("T"," "));
            // 处方行数据
            getHistoryOutPatientRespVo.setGetHistoryOutPatientDataRespVoList(collect.get(recipe));
            // 处方金额
            BigDecimal cost = new BigDecimal("0");
            for (GetHistoryOutPatientDataRespVo historyOutPatientDataRespVo : collect.get(recipe)) {
                cost = cost.add(new BigDecimal(historyOutPatientDataRespVo.getCost()));
                // Each line's own fee date is reformatted here too, after the summary's date was
                // taken from the first line.
                historyOutPatientDataRespVo.setFeeDate(historyOutPatientDataRespVo.getFeeDate().replace("T"," "));
            }
            getHistoryOutPatientRespVo.setCost(cost);
            getHistoryOutPatientRespVoList.add(getHistoryOutPatientRespVo);
        });
        return BaseResponse.success(getHistoryOutPatientRespVoList);
    }

    @Async
    public void insertCheckInfo(CheckReportDetailsReq param, PacsReportListRes gateWayData){
        //检查图像
        List<String> checkImages = gateWayData.getCheckImages();
        //多个图像用;分割
        final String images = checkImages == null ? "" : checkImages.stream().map(String::valueOf).collect(Collectors.joining(";"));

        CheckInfo checkInfo = CheckInfo.builder()
                //受检人姓名
                .patientName(gateWayData.getPatientName())
                //报告单名称
                .reportName(gateWayData.getReportName())
                //报告单号
                .reportNo(param.getReportNo())
                //病人编号
                .patientNo(gateWayData.getPatientNo())
                //性别
                .sex(gateWayData.getSex())
                //年龄
                .age(gateWayData.getAge())
                //送检科室
                .deptName(gateWayData.getDeptName())
                //送检医生
                .doctorName(gateWayData.getDoctorName())
                //病区名称
                .wardName(gateWayData.getWardName())
                //床号
                .bed(gateWayData.getBed())
                //诊室
                .room(gateWayData.getRoom())
                //报告日期
                .authTime(gateWayData.getAuthTime())
                //审核人
                .authUser(gateWayData.getAuthUser())
                //打印次数
                .print(gateWayData.getPrint())
                //出生年月
                .patientDOB(gateWayData.getPatientDOB())
                //病人类型
                .admType(gateWayData.getAdmType())
                //检查项目描述
                .checkDesc(gateWayData.getCheckDesc())
                //描述结果
                .checkResult(gateWayData.getCheckResult())
                //检查图像
                .checkImages(images)
                .build();
        // Replaces any stored check row for this report number, so each report keeps a single row
        // however often it is viewed.
        checkInfoMapper.delete(Wrappers.<CheckInfo>lambdaQuery().eq(CheckInfo::getReportNo,param.getReportNo()));
        checkInfoMapper.insert(checkInfo);
    }
    /**
     * list - reportDetail (映射对象)
     *
     * @param lisReportListResData
     * @return
     */
    private ReportDetailData matchJyReportDetail(LisReportListResData lisReportListResData) {
        // Copies the matching scalar fields, then converts each antibiotic entry separately
        // through matchJyReportData. When the source list is null, the target's antibiotic list is
        // left as it was.
        ReportDetailData reportDetailData = new ReportDetailData();
        BeanUtils.copyProperties(lisReportListResData, reportDetailData);
        List<LisReportListResMicData> micDataList = lisReportListResData.getMicDatas();
        if (micDataList != null) {
            List<ReportDetailMicData> detailMicDataList = micDataList.stream().map(this::matchJyReportData).collect(Collectors.toList());
            reportDetailData.setMicDatas(detailMicDataList);
        }
        return reportDetailData;
    }

    /**
     * list - reportMicData(映射对象)
     *
     * @param lisReportListResMicData
     * @return
     */
    private ReportDetailMicData matchJyReportData(LisReportListResMicData lisReportListResMicData) {
        // Property-by-name copy of one antibiotic entry into the response type.
        ReportDetailMicData reportDetailMicData = new ReportDetailMicData();
        BeanUtils.copyProperties(lisReportListResMicData, reportDetailMicData);
        return reportDetailMicData;
    }
    /**
     * hisReportData - reportData(映射对象)
     *
     * @param hisReportData
     * @return
     */
    private ReportInfo matchReportData(GetReportListsData hisReportData) {
        // Copies seven report fields one by one; patient fields are not part of ReportInfo and are
        // taken separately, as insertList does.
        ReportInfo reportData = new ReportInfo();
        reportData.setReportNo(hisReportData.getReportNo());
        reportData.setReportName(hisReportData.getReportName());
        reportData.setReportType(hisReportData.getReportType());
        reportData.setReportDate(hisReportData.getReportDate());
        reportData.setReportTime(hisReportData.getReportTime());
        reportData.setTsName(hisReportData.getTsName());
        reportData.setTsCode(hisReportData.getTsCode());
        return reportData;
    }

    /**
     * 验证his前置机返回结果
     *
     * @param response
     * @param <T>
     * @return
     */
    private <T> T checkHisResponse(BaseResponse<T> response) {
        // Every failure path logs a distinct message and returns null, so callers cannot tell the
        // causes apart and only check for null.
        if (response == null) {
            logger.error("request his gateway error - 无响应");
            return null;
        }
        if (!response.isSuccess()) {
            logger.error("request his gateway error - 请求结果-失败");
            return null;
        }
        if (response.getData() == null) {
            logger.error("request his gateway error - 返回实体数据异常");
            return null;
        }
        return response.getData();
    }

    /**
     * 拼接his前置机入参
     *
     * @param baseRequest
     * @param body
     * @param <T>
     * @return
     */
    private <T> GatewayRequest<T> getGateWayParam(NetReportBaseRequest baseRequest, T body) {
        // Organ code, channel and channel name come from the shared base request, so every caller
        // must pass an object that extends NetReportBaseRequest.
        GatewayRequest<T> gatewayRequest = new GatewayRequest();
        gatewayRequest.setOrganCode(baseRequest.getOrganCode());
        gatewayRequest.setBody(body);
        gatewayRequest.setChannel(baseRequest.getChannel());
        gatewayRequest.setChannelName(baseRequest.getChannelName());
        // A fresh random UUID for each call is logged so a request can be matched with the
        // gateway's own records.
        String transactionId = UUID.randomUUID().toString();
        gatewayRequest.setTransactionId(transactionId);
        logger.info("his gateway - transactionId:{}", transactionId);
        return gatewayRequest;
    }
}
