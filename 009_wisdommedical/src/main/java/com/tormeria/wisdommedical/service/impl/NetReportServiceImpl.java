/*
 * Serves report lookups: a list of a patient's reports filtered by report type, the detail of one
 * lab report with its item results, and the detail of one check report with its description and
 * result text. Each public method picks a fixed JSON literal by report type or report number,
 * parses it with fastjson into a gateway response type, and wraps the outcome in
 * BaseResponse.success. When parsing yields null, the caller gets a success with no data instead
 * of an error. The private helpers map gateway data objects onto this service's own view objects,
 * reduce a gateway BaseResponse to its data or null, build a FrontRequest envelope carrying organ
 * code, channel and a random transaction id, and fetch card details through GetCardInfoUtil.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.api.NetReportClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsReq;
import com.tormeria.wisdommedical.pojo.vo.CheckReportDetailsRes;
import com.tormeria.wisdommedical.pojo.vo.ListReportHosReq;
import com.tormeria.wisdommedical.pojo.vo.NetReportBaseRequest;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailData;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailMicData;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailReq;
import com.tormeria.wisdommedical.pojo.vo.ReportDetailRes;
import com.tormeria.wisdommedical.pojo.vo.ReportInfo;
import com.tormeria.wisdommedical.service.NetReportService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import his.pojo.vo.base.FrontRequest;
import his.pojo.vo.report.GetReportListsReq;
import his.pojo.vo.report.GetReportListsRes;
import his.pojo.vo.report.LisReportListReq;
import his.pojo.vo.report.LisReportListRes;
import his.pojo.vo.report.PacsReportListReq;
import his.pojo.vo.report.datas.GetReportListsData;
import his.pojo.vo.report.datas.LisReportListResData;
import his.pojo.vo.report.datas.micDatas.LisReportListResMicData;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean whose collaborators are field-injected, so it has to come from the
 * container: an instance made with new would have every autowired field null.
 */
@Service
public class NetReportServiceImpl implements NetReportService {
    /**
     * Static class logger; the methods below write through the instance logger field instead.
     */
    private final static Logger log = LoggerFactory.getLogger(NetReportServiceImpl.class);

    /**
     * Supplies the organ code stamped onto every gateway envelope that getGateWayParam builds.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private NetReportClient netReportApi;


    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    /**
     * Resolves card details for getCardDetail, which only fills in the request and passes it
     * through.
     */
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    /**
     * Instance logger named after the runtime class; every error and info line in this class goes
     * through it.
     */
    private final org.slf4j.Logger logger = LoggerFactory.getLogger(this.getClass());


    /**
     * Builds a query with a three-year window, picks the list payload by report type, parses it,
     * sorts the entries newest first and returns the parsed object itself. The caller therefore
     * sees the sorted order inside the returned datas list.
     */
    @Override
    public BaseResponse<GetReportListsRes> queryReportHosList(ListReportHosReq param) {
        // Gathers the caller's card number, patient id and report type as filters, plus a time
        // window that ends today.
        GetReportListsReq listReportParam = new GetReportListsReq();
        listReportParam.setCardNo(param.getCardNo());
        listReportParam.setPatientId(param.getPatientId());
        listReportParam.setReportType(param.getReportType());
        // getAddYear with -3 moves the current date back three years before formatting, so the
        // window always spans the three years up to the end time set on the next line.
        listReportParam.setBeginTime(DateUtils.dateToSimpleString(DateUtils.getAddYear(DateUtils.getCurrentDate(), -3)));
        listReportParam.setEndTime(DateUtils.getCurrentDateSimpleToString());

        //假数据
        String s = "";
        // The constant-first equals keeps a null report type from throwing; null and every value
        // other than "1" fall to the else branch and get the three-entry list instead of the
        // four-entry one.
        if ("1".equals(param.getReportType())) {
            s = "{\n" +
                    "    \"success\": null,\n" +
                    "    \"message\": null,\n" +
                    "    \"patientID\": null,\n" +
                    "    \"patientName\": null,\n" +
                    "    \"patientNo\": null,\n" +
                    "    \"datas\": [\n" +
                    "        {\n" +
                    "            \"reportNo\": \"13079710\",\n" +
                    "            \"reportName\": \"血常规[急诊],C反应蛋白[急诊]\",\n" +
                    "            \"reportType\": null,\n" +
                    "            \"reportDate\": \"2023-01-29 21:30:09\",\n" +
                    "            \"reportTime\": \"2023-01-29 21:30:09\",\n" +
                    "            \"tsName\": null,\n" +
                    "            \"tsCode\": null\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"reportNo\": \"13079719\",\n" +
                    "            \"reportName\": \"降钙素原检测[急诊]\",\n" +
                    "            \"reportType\": null,\n" +
                    "            \"reportDate\": \"2023-01-29 21:58:52\",\n" +
                    "            \"reportTime\": \"2023-01-29 21:58:52\",\n" +
                    "            \"tsName\": null,\n" +
                    "            \"tsCode\": null\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"reportNo\": \"13079721\",\n" +
                    "            \"reportName\": \"心肌损伤标志物[急诊]\",\n" +
                    "            \"reportType\": null,\n" +
                    "            \"reportDate\": \"2023-01-29 21:58:54\",\n" +
                    "            \"reportTime\": \"2023-01-29 21:58:54\",\n" +
                    "            \"tsName\": null,\n" +
                    "            \"tsCode\": null\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"reportNo\": \"13087327\",\n" +
                    "            \"reportName\": \"甲功系列(八项)\",\n" +
                    "            \"reportType\": null,\n" +
                    "            \"reportDate\": \"2023-01-30 14:20:46\",\n" +
                    "            \"reportTime\": \"2023-01-30 14:20:46\",\n" +
                    "            \"tsName\": null,\n" +
                    "            \"tsCode\": null\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}";
        } else {
            s = "{\"success\":null,\"message\":null,\"patientID\":null,\"patientName\":null,\"patientNo\":null,\"datas\":[{\"reportNo\":\"744371\",\"reportName\":\"肝胆脾胰(彩超)\",\"reportType\":null,\"reportDate\":\"2022-10-17 09:15:33\",\"reportTime\":\"2022-10-17 09:15:33\",\"tsName\":null,\"tsCode\":null},{\"reportNo\":\"744372\",\"reportName\":\"腹部CT平扫\",\"reportType\":null,\"reportDate\":\"2023-2-17 09:15:33\",\"reportTime\":\"2023-2-17 09:15:33\",\"tsName\":null,\"tsCode\":null},{\"reportNo\":\"744373\",\"reportName\":\"电测听声导航 ABR\",\"reportType\":null,\"reportDate\":\"2023-3-17 09:15:33\",\"reportTime\":\"2023-3-17 09:15:33\",\"tsName\":null,\"tsCode\":null}]}";
        }

        // fastjson maps JSON keys onto GetReportListsRes properties by name; a null result ends
        // the call with an empty success body, before the list is touched.
        GetReportListsRes gateWayData = JSONObject.parseObject(s, GetReportListsRes.class);


        if (gateWayData == null) {
            return BaseResponse.success();
        }

        // The sort works on the list held by gateWayData in place, so no new list is built and the
        // response returned below already carries the new order.
        List<GetReportListsData> reportDataList = gateWayData.getDatas();
        // Sorts newest first by reportDate; an entry with a null reportDate goes last.
        reportDataList.sort(Comparator.comparing(GetReportListsData::getReportDate, Comparator.nullsFirst(Comparator.naturalOrder())).reversed());

        if (reportDataList == null) {
            logger.error("request his gateway error - 暂无数据");
            return BaseResponse.success();
        }

        // Returns the whole parsed object, patient header fields included, not just the sorted
        // list.
        return BaseResponse.success(gateWayData);
    }

    /**
     * Lab report detail: chooses a JSON payload by report number, parses it into LisReportListRes,
     * copies matching properties into a new ReportDetailRes and returns that copy rather than the
     * parsed object.
     */
    @Override
    public BaseResponse<ReportDetailRes> queryReportDetail(HttpServletResponse response,ReportDetailReq param) throws IOException {
        LisReportListReq lisReportListReq = new LisReportListReq();
        lisReportListReq.setReportNo(param.getReportNo());

        //假数据
        String s = "";
        // A switch on a String calls hashCode on the value, so a null report number throws
        // NullPointerException here; a number with no matching case runs no branch and leaves s as
        // initialised.
        switch (param.getReportNo()) {
            case "13079710":
                s = "{\"patientName\":null,\"reportName\":null,\"reportNo\":null,\"patientNo\":null,\"sex\":null,\"age\":null,\"deptName\":\"肾内科\",\"doctorName\":\"赵一\",\"wardName\":\"治疗\",\"bed\":\"101\",\"room\":\"01\",\"specName\":\"血清\",\"recTime\":\"2023-02-01 21:31:44\",\"recUser\":\"\",\"authTime\":\"2023-01-28 21:31:44\",\"authUser\":\"赵一\",\"colTime\":\"2023-01-28 21:31:44\",\"print\":null,\"patientDOB\":null,\"admType\":\"门诊\",\"diagnosis\":\"各种贫血和红细胞增多症\",\"datas\":[{\"itmCode\":\"OT16322\",\"itmEng\":\"2023-01-28 21:31:44\",\"itmName\":\"白细胞计数\",\"itmType\":null,\"itmRes\":\"9.51\",\"itmUnit\":\"9/L\",\"itmRanges\":\"3.5-9.5\",\"itmCrises\":\"偏高\",\"micDatas\":null},{\"itmCode\":\"OT16323\",\"itmEng\":\"2023-01-28 21:31:44\",\"itmName\":\"红细胞计数\",\"itmType\":null,\"itmRes\":\"4.44\",\"itmUnit\":\"12/L\",\"itmRanges\":\"<10\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16324\",\"itmEng\":\"HB\",\"itmName\":\"血红蛋白浓度\",\"itmType\":null,\"itmRes\":\"151\",\"itmUnit\":\"g/L\",\"itmRanges\":\"115-150\",\"itmCrises\":\"偏高\",\"micDatas\":null},{\"itmCode\":\"OT16325\",\"itmEng\":\"20-23-01 21:31:44\",\"itmName\":\"血小板计数\",\"itmType\":null,\"itmRes\":\"355\",\"itmUnit\":\"10/L\",\"itmRanges\":\"125-350\",\"itmCrises\":\"偏高\",\"micDatas\":null},{\"itmCode\":\"OT16326\",\"itmEng\":\"NEUT%\",\"itmName\":\"中性粒细胞百分比\",\"itmType\":null,\"itmRes\":\"56.60\",\"itmUnit\":\"%\",\"itmRanges\":\"40-75\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16327\",\"itmEng\":\"MONO%\",\"itmName\":\"单核细胞百分比\",\"itmType\":null,\"itmRes\":\"7.30\",\"itmUnit\":\"%\",\"itmRanges\":\"3-10\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16328\",\"itmEng\":\"LYMP%\",\"itmName\":\"淋巴细胞百分比\",\"itmType\":null,\"itmRes\":\"33.40\",\"itmUnit\":\"%\",\"itmRanges\":\"20-50\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16329\",\"itmEng\":\"EO%\",\"itmName\":\"嗜酸粒细胞百分比\",\"itmType\":null,\"itmRes\":\"2.20\",\"itmUnit\":\"%\",\"itmRanges\":\"0.4-8\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16330\",\"itmEng\":\"BA%\",\"itmName\":\"嗜碱粒细胞百分比\",\"itmType\":null,\"itmRes\":\"0.50\",\"itmUnit\":\"%\",\"itmRanges\":\"0-1\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16332\",\"itmEng\":\"20-23-01 21:31:44\",\"itmName\":\"中性粒细胞计数\",\"itmType\":null,\"itmRes\":\"5.33\",\"itmUnit\":\"9/L\",\"itmRanges\":\"<10\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16333\",\"itmEng\":\"20-23-01 21:31:44\",\"itmName\":\"单核细胞计数\",\"itmType\":null,\"itmRes\":\"0.69\",\"itmUnit\":\"9/L\",\"itmRanges\":\"<10\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16334\",\"itmEng\":\"20-23-01 21:31:44\",\"itmName\":\"淋巴细胞计数\",\"itmType\":null,\"itmRes\":\"3.14\",\"itmUnit\":\"9/L\",\"itmRanges\":\"<10\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16337\",\"itmEng\":\"HCT\",\"itmName\":\"红细胞比容\",\"itmType\":null,\"itmRes\":\"34.2\",\"itmUnit\":\"%\",\"itmRanges\":\"35.0-45.0\",\"itmCrises\":\"偏低\",\"micDatas\":null},{\"itmCode\":\"OT16339\",\"itmEng\":\"MCV\",\"itmName\":\"平均红细胞体积\",\"itmType\":null,\"itmRes\":\"81.3\",\"itmUnit\":\"fl\",\"itmRanges\":\"82-100\",\"itmCrises\":\"偏低\",\"micDatas\":null},{\"itmCode\":\"OT16340\",\"itmEng\":\"MCH\",\"itmName\":\"平均RBC血红蛋白含量\",\"itmType\":null,\"itmRes\":\"21.3\",\"itmUnit\":\"pg\",\"itmRanges\":\"27-34\",\"itmCrises\":\"偏低\",\"micDatas\":null},{\"itmCode\":\"OT16341\",\"itmEng\":\"MCHC\",\"itmName\":\"平均RBC血红蛋白浓度\",\"itmType\":null,\"itmRes\":\"311.8\",\"itmUnit\":\"g/l\",\"itmRanges\":\"316-354\",\"itmCrises\":\"偏低\",\"micDatas\":null},{\"itmCode\":\"OT5050\",\"itmEng\":\"RDW-SD\",\"itmName\":\"红细胞体积分布宽度SD\",\"itmType\":null,\"itmRes\":\"31.6\",\"itmUnit\":\"fl\",\"itmRanges\":\"39-53.6\\n\",\"itmCrises\":\"偏低\",\"micDatas\":null},{\"itmCode\":\"OT16302\",\"itmEng\":\"RDW-CV\",\"itmName\":\"红细胞体积分布宽度CV\",\"itmType\":null,\"itmRes\":\"14.1\",\"itmUnit\":\"%\",\"itmRanges\":\"11.9-15\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16347\",\"itmEng\":\"MPV\",\"itmName\":\"平均血小板体积\",\"itmType\":null,\"itmRes\":\"13.5\",\"itmUnit\":\"fl\",\"itmRanges\":\"9.1-12.6\",\"itmCrises\":\"偏高\",\"micDatas\":null},{\"itmCode\":\"OT5046\",\"itmEng\":\"PDW\",\"itmName\":\"血小板体积分布宽度\",\"itmType\":null,\"itmRes\":\"12.8\",\"itmUnit\":\"%\",\"itmRanges\":\"9.6-16.2\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16348\",\"itmEng\":\"P-LCR\",\"itmName\":\"大血小板比例\",\"itmType\":null,\"itmRes\":\"47.50\",\"itmUnit\":\"%\",\"itmRanges\":\"19.1-47.0\",\"itmCrises\":\"偏高\",\"micDatas\":null},{\"itmCode\":\"OT16349\",\"itmEng\":\"PCT\",\"itmName\":\"血小板比容\",\"itmType\":null,\"itmRes\":\"0.43\",\"itmUnit\":\"%\",\"itmRanges\":\"0.16-0.4\",\"itmCrises\":\"偏高\",\"micDatas\":null},{\"itmCode\":\"OT16568\",\"itmEng\":\"HsCRP\",\"itmName\":\"超敏C反应蛋白\",\"itmType\":null,\"itmRes\":\"22.01\",\"itmUnit\":\"mg/L\",\"itmRanges\":\"0-3.0\",\"itmCrises\":\"偏高\",\"micDatas\":null}]}";
                break;
            case "13079718":
                s = "{\"patientName\":null,\"reportName\":null,\"reportNo\":null,\"patientNo\":null,\"sex\":null,\"age\":null,\"deptName\":\"内科\",\"doctorName\":钱二,\"wardName\":\"治疗\",\"bed\":\"102\",\"room\":\"03\",\"specName\":\"免疫球蛋白\",\"recTime\":2023-01-2821:58:49,\"recUser\":null,\"authTime\":\"2023-01-28 21:58:49\",\"authUser\":\"钱二\",\"colTime\":2023-01-2721:58:49,\"print\":null,\"patientDOB\":null,\"admType\":\"门诊\",\"diagnosis\":\"异常的球蛋白增高,自身免疫性疾病\",\"datas\":[{\"itmCode\":\"OT5320\",\"itmEng\":\"PT\",\"itmName\":\"凝血酶原时间测定\",\"itmType\":null,\"itmRes\":\"9.7\",\"itmUnit\":\"秒\",\"itmRanges\":\"9.8-12.1\",\"itmCrises\":\"偏低\",\"micDatas\":null},{\"itmCode\":\"OT5321\",\"itmEng\":\"PT%\",\"itmName\":\"凝血酶原活动度\",\"itmType\":null,\"itmRes\":\"66.9\",\"itmUnit\":\"%\",\"itmRanges\":\"70-130\",\"itmCrises\":\"偏低\",\"micDatas\":null},{\"itmCode\":\"OT5291\",\"itmEng\":\"APTT\",\"itmName\":\"活化部分凝血活酶时间测定\",\"itmType\":null,\"itmRes\":\"32.6\",\"itmUnit\":\"秒\",\"itmRanges\":\"22.7-31.8\",\"itmCrises\":\"偏高\",\"micDatas\":null},{\"itmCode\":\"OT5295\",\"itmEng\":\"FIB\",\"itmName\":\"纤维蛋白原\",\"itmType\":null,\"itmRes\":\"4.28\",\"itmUnit\":\"g/L\",\"itmRanges\":\"1.80-3.50\",\"itmCrises\":\"偏高\",\"micDatas\":null},{\"itmCode\":\"OT5326\",\"itmEng\":\"TT\",\"itmName\":\"凝血酶时间测定\",\"itmType\":null,\"itmRes\":\"22.3\",\"itmUnit\":\"秒\",\"itmRanges\":\"14-21\",\"itmCrises\":\"偏高\",\"micDatas\":null},{\"itmCode\":\"OT6151\",\"itmEng\":\"FDP\",\"itmName\":\"纤维蛋白（原）降解产物（积水）\",\"itmType\":null,\"itmRes\":\"5.56\",\"itmUnit\":\"μg/mL\",\"itmRanges\":\"0-5\",\"itmCrises\":\"偏高\",\"micDatas\":null},{\"itmCode\":\"OT6150\",\"itmEng\":\"DDN\",\"itmName\":\"D-二聚体（积水）\",\"itmType\":null,\"itmRes\":\"1110.00\",\"itmUnit\":\"ng/mL\",\"itmRanges\":\"0-1000\",\"itmCrises\":\"偏高\",\"micDatas\":null}]}";
                break;
            case "13079719":
                s = "{\"patientName\":null,\"reportName\":null,\"reportNo\":null,\"patientNo\":null,\"sex\":null,\"age\":null,\"deptName\":\"肿瘤科\",\"doctorName\":\"孙三\",\"wardName\":\"医生\",\"bed\":\"109\",\"room\":\"09\",\"specName\":\"甲状腺肿瘤细胞培养液\",\"recTime\":\"2023-01-29 21:58:52\",\"recUser\":null,\"authTime\":\"2023-01-29 21:58:52\",\"authUser\":null,\"colTime\":\"2023-01-29 21:58:52\",\"print\":null,\"patientDOB\":null,\"admType\":\"急诊\",\"diagnosis\":\"各项功能正常\",\"datas\":[{\"itmCode\":\"OT6434\",\"itmEng\":\"PCT\",\"itmName\":\"降钙素原(赛默飞)\",\"itmType\":null,\"itmRes\":\"0.03\",\"itmUnit\":\"ng/ml\",\"itmRanges\":\"<0.5\",\"itmCrises\":\"正常\",\"micDatas\":null}]}";
                break;
            case "13079721":
                s = "{\"patientName\":null,\"reportName\":null,\"reportNo\":null,\"patientNo\":null,\"sex\":null,\"age\":null,\"deptName\":\"肿瘤科\",\"doctorName\":\"周四\",\"wardName\":\"科室\",\"bed\":\"009\",\"room\":\"08\",\"specName\":\"血红蛋白\",\"recTime\":\"2023-01-29 21:58:54\",\"recUser\":\"周四\",\"authTime\":\"2023-01-29 21:58:54\",\"authUser\":\"周四\",\"colTime\":\"2023-01-29 21:58:54\",\"print\":null,\"patientDOB\":null,\"admType\":\"急诊\",\"diagnosis\":\"血糖偏低\",\"datas\":[{\"itmCode\":\"OT16507\",\"itmEng\":\"MYO\",\"itmName\":\"肌红蛋白\",\"itmType\":null,\"itmRes\":\"10.73\",\"itmUnit\":\"ng/ml\",\"itmRanges\":\"11.1-57.5\",\"itmCrises\":\"偏低\",\"micDatas\":null},{\"itmCode\":\"OT6178\",\"itmEng\":\"TNI-hs\",\"itmName\":\"高敏肌钙蛋白I\",\"itmType\":null,\"itmRes\":\"1.4\",\"itmUnit\":\"pg/ml\",\"itmRanges\":\"<=11.6\\n\",\"itmCrises\":\"正常\",\"micDatas\":null}]}";
                break;
            case "13079722":
                s = "{\"patientName\":null,\"reportName\":null,\"reportNo\":null,\"patientNo\":null,\"sex\":null,\"age\":null,\"deptName\":\"内分泌科\",\"doctorName\":\"吴五\";\"wardName\":\"科室\",\"bed\":\"009\",\"room\":\"03\",\"specName\":\"尿液\",\"recTime\":\"2023-01-29 21:58:55\",\"recUser\":\"吴五\",\"authTime\":\"2023-01-29 21:58:55\",\"authUser\":\"吴五\",\"colTime\":\"2023-01-29 21:58:55\",\"print\":null,\"patientDOB\":null,\"admType\":\"住院\",\"diagnosis\":\"未见异常\",\"datas\":[{\"itmCode\":\"OT16801\",\"itmEng\":\"BNP\",\"itmName\":\"B型钠尿肽\",\"itmType\":null,\"itmRes\":\"27.97\",\"itmUnit\":\"pg/ml\",\"itmRanges\":\"< 76\",\"itmCrises\":\"正常\",\"micDatas\":null}]}";
                break;
            case "13087327":
                s = "{\"patientName\":null,\"reportName\":null,\"reportNo\":null,\"patientNo\":null,\"sex\":null,\"age\":null,\"deptName\":\"肿瘤科\",\"doctorName\":\"郑六\",\"wardName\":\"科室\",\"bed\":\"409\",\"room\":\"02\",\"specName\":\"甲状腺提取液\",\"recTime\":\"2023-01-30 14:20:46\",\"recUser\":\"冯七\",\"authTime\":\"2023-01-30 14:20:46\",\"authUser\":\"郑六\",\"colTime\":\"2023-01-30 14:20:46\",\"print\":null,\"patientDOB\":null,\"admType\":\"门诊\",\"diagnosis\":\"各项指标正常\",\"datas\":[{\"itmCode\":\"OT16740\",\"itmEng\":\"FT3\",\"itmName\":\"游离T3\",\"itmType\":null,\"itmRes\":\"5.08\",\"itmUnit\":\"pmol/L\",\"itmRanges\":\"3.1-6.8\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16741\",\"itmEng\":\"FT4\",\"itmName\":\"游离T4\",\"itmType\":null,\"itmRes\":\"14.23\",\"itmUnit\":\"pmol/L\",\"itmRanges\":\"12-22\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16742\",\"itmEng\":\"T3\",\"itmName\":\"总T3\",\"itmType\":null,\"itmRes\":\"1.86\",\"itmUnit\":\"nmol/L\",\"itmRanges\":\"1.15-3.1\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16743\",\"itmEng\":\"T4\",\"itmName\":\"总T4\",\"itmType\":null,\"itmRes\":\"96.09\",\"itmUnit\":\"nmol/L\",\"itmRanges\":\"66-181\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16744\",\"itmEng\":\"TSH\",\"itmName\":\"促甲状腺素\",\"itmType\":null,\"itmRes\":\"3.15\",\"itmUnit\":\"uIU/ml\",\"itmRanges\":\"0.27-4.2\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16745\",\"itmEng\":\"Anti-TPO\",\"itmName\":\"抗甲状腺过氧化物酶抗体\",\"itmType\":null,\"itmRes\":\"9.00\",\"itmUnit\":\"IU/ml\",\"itmRanges\":\"0-34\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16746\",\"itmEng\":\"Anti-tg\",\"itmName\":\"抗甲状腺球蛋白抗体\",\"itmType\":null,\"itmRes\":\"27.92\",\"itmUnit\":\"IU/ml\",\"itmRanges\":\"0-115\",\"itmCrises\":\"正常\",\"micDatas\":null},{\"itmCode\":\"OT16747\",\"itmEng\":\"RT3\",\"itmName\":\"反三碘甲状腺原氨酸\",\"itmType\":null,\"itmRes\":\"41.15\",\"itmUnit\":\"ng/dl\",\"itmRanges\":\"35-95\",\"itmCrises\":\"正常\",\"micDatas\":null}]}";
                break;
        }

        // Parses into the gateway's lab type first; a null result returns a success with no data,
        // and no copy is made.
        LisReportListRes gateWayData = JSONObject.parseObject(s, LisReportListRes.class);
        if (gateWayData == null) {
            return BaseResponse.success();
        }

        ReportDetailRes reportDetail = new ReportDetailRes();
        // Spring BeanUtils copies each readable source property onto a writable target property of
        // the same name and assignable type; target properties with no such match keep their
        // defaults.
        BeanUtils.copyProperties(gateWayData, reportDetail);

        // The null check is on the source list, not the copy, so a parsed report whose datas is
        // null is logged and answered with an empty success even though its header fields were
        // parsed.
        List<LisReportListResData> lisReportListResDataList = gateWayData.getDatas();
        if (lisReportListResDataList == null) {
            logger.error("request his gateway error - 暂无数据");
            return BaseResponse.success();
        }

        // The copy made above is what the caller gets; later changes to gateWayData would not
        // reach it.
        return BaseResponse.success(reportDetail);
    }

    /**
     * Check report detail: chooses a JSON payload by report number, parses it straight into the
     * response type and trims the age value before returning it.
     */
    @Override
    public BaseResponse<CheckReportDetailsRes> queryCheckReportDetail(CheckReportDetailsReq param) {

        PacsReportListReq pacsReportListReq = new PacsReportListReq();
        pacsReportListReq.setReportNo(param.getReportNo());

        //假数据
        String s = "";
        // Same switch rule as the lab detail: a null report number throws NullPointerException,
        // and an unmatched one runs no case.
        switch (param.getReportNo()) {
            case "744371":
                s = "{\"patientName\":\"\",\"reportName\":null,\"reportNo\":null,\"patientNo\":null,\"sex\":\"\",\"age\":\"\",\"deptName\":\"肝炎门诊\",\"doctorName\":\"褚八\",\"wardName\":\"科室\",\"bed\":\"009\",\"room\":\"01\",\"authTime\":\"2022-10-17 09:15:33\",\"authUser\":\"褚八\",\"print\":null,\"patientDOB\":null,\"admType\":\"门诊\",\"checkDesc\":\"肝大小形态正常，实质回声均匀，光点致密,脉管系统清晰，包膜光滑,未见异常回声，门静脉主干内径约10mm \\n胆囊大小正常，壁薄光滑，腔清晰，未见异常回声 \\n胆总管内径约5mm,肝内外胆管未见扩张。\\n脾大小形态正常，实质回声均匀 \\n胰腺大小形态正常，实质回声均匀\\n\",\"checkResult\":\"\\n脂肪肝\\n\",\"diagnosis\":\"病毒性肝炎\",\"checkImages\":null}";
                break;
            case "744372":
                s = "{\"patientName\":\"\",\"reportName\":null,\"reportNo\":null,\"patientNo\":null,\"sex\":\"\",\"age\":\"\",\"deptName\":\"妇科\",\"doctorName\":\"卫九\",\"wardName\":\"科室\",\"bed\":\"110\",\"room\":\"05\",\"authTime\":\"2023-2-17 09:15:33\",\"authUser\":\"卫九\",\"print\":null,\"patientDOB\":null,\"admType\":\"住院\",\"checkDesc\":\"患者三年余前行副宫产术。下翼制可见搬痕影。子宫前方可见混杂密度肿块影，边界较者顺，最大被面积约8.lcnX5.2cm，其内可见线状会属样致密影及片状等密度影，肿物边缘模桃，与邻近肠管界聚不清。子宫内可见节育器影。腹盆腔可见积液。盆整汤管排列素乱，肠管枯连，肠间脂肪密度增高\",\"checkResult\":\"肝胜形态、大小正常，边级光滑，各时比例劫园，肝右叶前上段可见多发斑片状致密影，所内外胆管无扩张。胆囊不大，壁不厚，腔内未见异常密度影。牌、牌腺、双测肾上眼及双肾形志、大小及癌度未见异常。膀就充盈良好。其内来见导常密度患。局苹膜模部、腹士动脉旁及双侧成股浓区可见多发淋巴结。\",\"diagnosis\":\"肠管粘连，肠间脂肪密度增高尚系崩根部、腹主劲脉务及双侧腹股沟区多发淋巴结\",\"checkImages\":null}";
                break;
            case "744373":
                s = "{\"patientName\":\"\",\"reportName\":null,\"reportNo\":null,\"patientNo\":null,\"sex\":\"\",\"age\":\"\",\"deptName\":\"耳鼻喉科\",\"doctorName\":\"蒋十\",\"wardName\":\"科室\",\"bed\":\"010\",\"room\":\"03\",\"authTime\":\"2023-3-17 09:15:33\",\"authUser\":\"沈十一\",\"print\":null,\"patientDOB\":null,\"admType\":\"住院\",\"checkDesc\":\"左耳鼓膜两处穿孔\\n多处皮下瘀血 \\n双眼睑肿胀\\n\",\"checkResult\":\"鼓膜穿孔,听力减退\",\"diagnosis\":\"鼓膜穿孔\",\"checkImages\":null}";
                break;
        }

        // No copy step here, unlike the lab detail, so the JSON keys must match
        // CheckReportDetailsRes property names directly; fastjson skips keys the class has no
        // property for.
        CheckReportDetailsRes reportDetail = JSONObject.parseObject(s, CheckReportDetailsRes.class);

        if (reportDetail == null) {
            return BaseResponse.success();
        }
        //将age的岁字符去除
        if (StringUtils.isNoneBlank(reportDetail.getAge())) {
            // isNoneBlank with one argument is true only for a non-null value holding some
            // non-whitespace character, so null, empty and blank ages are left untouched; replace
            // drops every occurrence of the unit, turning "45岁" into "45".
            reportDetail.setAge(reportDetail.getAge().replace("岁", ""));
        }


        // Returns the parsed object itself, with the trimmed age written back onto it.
        return BaseResponse.success(reportDetail);
    }

    /**
     * 检验
     */
    private ReportDetailData matchJyReportDetail(LisReportListResData lisReportListResData) {
        // Copies the flat item fields by matching name and type; micDatas is rebuilt below element
        // by element into the detail's own nested type.
        ReportDetailData reportDetailData = new ReportDetailData();
        BeanUtils.copyProperties(lisReportListResData, reportDetailData);
        List<LisReportListResMicData> micDataList = lisReportListResData.getMicDatas();
        // With a null source micDatas the target keeps whatever copyProperties left on it, and no
        // empty list is created.
        if (micDataList != null) {
            // Each nested entry goes through matchJyReportData; the sequential stream keeps source
            // order, so the new list lines up index for index with the original.
            List<ReportDetailMicData> detailMicDataList = micDataList.stream().map(micData -> matchJyReportData(micData)).collect(Collectors.toList());
            reportDetailData.setMicDatas(detailMicDataList);
        }
        return reportDetailData;
    }

    private ReportDetailMicData matchJyReportData(LisReportListResMicData lisReportListResMicData) {
        ReportDetailMicData reportDetailMicData = new ReportDetailMicData();
        // Flat property copy of one nested entry; nothing below this level is mapped.
        BeanUtils.copyProperties(lisReportListResMicData, reportDetailMicData);
        return reportDetailMicData;
    }


    /**
     * 检查
     */
    private ReportInfo matchReportData(GetReportListsData hisReportData) {
        // Copies seven list fields by explicit setter calls rather than reflection, so a field
        // added to either class is not carried over unless a line is added here.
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
     * 请求his检查
     */
    private <T> T checkHisResponse(BaseResponse<T> response) {
        // The checks run in a fixed order, and each failure logs its own message and returns null,
        // so a caller needs only one null test: no response, a failed flag, missing data, then a
        // code of "0".
        if (response == null) {
            logger.error("request his  error - 无响应");
            return null;
        }

        if (!response.isSuccess()) {
            logger.error("request his  error - 请求结果-失败");
            return null;
        }
        if (response.getData() == null) {
            logger.error("request his  error - 返回实体数据异常");
            return null;
        }
        // equals is called on the code, so the code has to be non-null once the earlier checks
        // pass; a code of "0" counts as a failure here, and the gateway's message becomes the
        // logged error text.
        if (response.getCode().equals("0")) {
            logger.error(response.getMsg());
            return null;
        }
        // Reached only when every check passed, so the value returned is never null.
        return response.getData();
    }




    /**
     * 公用参数信息类
     *
     * @param baseRequest 请求的数据对象
     * @param body        参数
     */
    private <T> FrontRequest<T> getGateWayParam(NetReportBaseRequest baseRequest, T body) {
        // Builds the envelope that wraps any request body; the generic type lets one helper serve
        // every request type.
        FrontRequest<T> gatewayRequest = new FrontRequest<>();
        // The organ code comes from configuration, so every envelope built by this instance
        // carries the same value.
        gatewayRequest.setOrganCode(this.propertiesConstant.getOrganCode());
        gatewayRequest.setBody(body);
        // Channel and channel name are read from baseRequest, which therefore has to be non-null.
        gatewayRequest.setChannel(baseRequest.getChannel());
        gatewayRequest.setChannelName(baseRequest.getChannelName());
        // A fresh random UUID per call gives each gateway request its own transaction id; two
        // calls never share one through this helper.
        String transactionId = UUID.randomUUID().toString();
        gatewayRequest.setTransactionId(transactionId);
        // Logs the id together with the whole envelope, body included, serialised to JSON at info
        // level, so one request can be traced across log lines.
        logger.info("his gateway - transactionId:{}---{}", transactionId, JSON.toJSONString(gatewayRequest));
        return gatewayRequest;
    }

    /**
     * 获取卡详细信息
     *
     * @param cardId 卡id
     * @return 卡详细信息
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId) {
        // The lookup request carries only the card id and a channel code.
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        // The channel code is fixed to "app" for every lookup made through this helper, whatever
        // channel the original request came from.
        cardDetailsInfoReqVO.setChannelCode("app");
        // The utility's result is returned as-is, a null result included, so callers must handle a
        // missing card themselves.
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }



}
