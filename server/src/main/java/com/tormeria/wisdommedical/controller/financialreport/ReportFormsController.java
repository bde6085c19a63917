/*
 * Serves the report endpoints under /api/v1/report/. Four query endpoints return outpatient or
 * hospital day-report pages and fee summaries from ReportFormsService. Matching export endpoints
 * turn the same service results into Excel workbooks, and one more export fills a national medical
 * insurance template with dates only. Each export builds a map of placeholder values, passes it
 * with an easypoi template from doc/ to ExcelExportUtil.exportExcel, and hands the workbook and
 * the servlet response to ExcelUtils.downLoadExcel. Every endpoint catches any Exception, prints
 * its stack trace and returns BaseResponse.error with the exception message, so failures reach the
 * caller as an error body rather than a thrown exception.
 */
package com.tormeria.wisdommedical.controller.financialreport;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.TemplateExportParams;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.HospitalFeeDetailEntity;
import com.tormeria.wisdommedical.model.OutpatientFeeDetailsEntity;
import com.tormeria.wisdommedical.pojo.vo.repsvo.HospitalDayReportExportRes;
import com.tormeria.wisdommedical.pojo.vo.repsvo.HospitalDayReportRes;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientDayReportExportRes;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientDayReportRes;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientDayReportReq;
import com.tormeria.wisdommedical.service.ReportFormsService;
import com.tormeria.wisdommedical.util.ExcelUtils;
import com.github.pagehelper.PageInfo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * All endpoints are POST and read an OutpatientDayReportReq from the request body, including the
 * hospital ones. Export endpoints also take the HttpServletResponse so the workbook can be written
 * to it.
 */
@RestController
@Api(tags = "报表")
@RequestMapping("/api/v1/report/")
public class ReportFormsController {

    private static final Logger log = LoggerFactory.getLogger(ReportFormsController.class);

    /**
     * Field-injected by Spring and the only data source here. Each endpoint calls it at most once
     * per request, and the national report export does not call it at all.
     */
    @Autowired
    private ReportFormsService reportFormsService;

    /**
     * Returns the paged outpatient day report. Paging is done by the service, which returns the
     * PageInfo; the controller only wraps it in a success response.
     */
    @ApiOperation(value = "获取门诊收费日报表", notes = "获取门诊收费日报表")
    @PostMapping("getOutpatientDayReport")
    public BaseResponse<PageInfo<OutpatientDayReportRes>> getOutpatientDayReport (@RequestBody OutpatientDayReportReq req){
        try {
            PageInfo<OutpatientDayReportRes> outpatientDayReport = reportFormsService.getOutpatientDayReport(req);
            return BaseResponse.success(outpatientDayReport);
        } catch (Exception e) {
            e.printStackTrace();
            // getMessage can be null for exceptions created without a message, so the error
            // response may then carry no text.
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * Exports only the page of rows that getOutpatientDayReport returns for the same request, not
     * the whole result set, because PageInfo.getList holds just the current page. pages and
     * pageNum are passed to the template along with the header values.
     */
    @ApiOperation(value = "获取门诊收费日报表导出", notes = "获取门诊收费日报表导出")
    @PostMapping("getOutpatientDayReportExport")
    public BaseResponse getOutpatientDayReportExport (@RequestBody OutpatientDayReportReq req, HttpServletResponse response){
        try {
            // The service is called directly, so a service exception reaches the catch block
            // below and its message is returned in the error response.
            BaseResponse<PageInfo<OutpatientDayReportRes>> outpatientDayReport = BaseResponse.success(reportFormsService.getOutpatientDayReport(req));
            TemplateExportParams params = null;
            // Both branches fill this template, and the map keys below are the names the template
            // reads, so renaming a key here needs the same change in the template file.
            params = new TemplateExportParams("doc/门诊收费明细表模板.xlsx");
            //判断是否为空值
            if (CollUtil.isEmpty(outpatientDayReport.getData().getList())){
                Map<String, Object> map = new HashMap<>();
                map.put("startTime",req.getStartTime());
                map.put("endTime",req.getEndTime());
                // DateUtil.now gives the current time as text in Hutool's standard date-time
                // format. It is called again for the file name, so the two values can differ when
                // the clock crosses a second between the calls.
                map.put("tabulationTime",DateUtil.now());
                map.put("pages",outpatientDayReport.getData().getPages());
                map.put("pageNum",outpatientDayReport.getData().getPageNum());
                map.put("totalAccount","0");
                Workbook workbook = ExcelExportUtil.exportExcel(params, map);
                // The file name is the report title followed by the current time text, so two
                // exports made within the same second get the same name.
                ExcelUtils.downLoadExcel("门诊收费明细"+DateUtil.now(),response,workbook);
                return BaseResponse.success();
            }

            List<OutpatientDayReportRes> list = outpatientDayReport.getData().getList();

            // copyToList creates one export object per row and copies the properties that share a
            // name. A property present on only one side stays unset in the export object.
            List<OutpatientDayReportExportRes> outpatientDayReportExportRes = BeanUtil.copyToList(list, OutpatientDayReportExportRes.class);

            Map<String, Object> map = new HashMap<>();
            map.put("startTime",req.getStartTime());
            map.put("endTime",req.getEndTime());
            map.put("tabulationTime",DateUtil.now());
            map.put("pages",outpatientDayReport.getData().getPages());
            map.put("pageNum",outpatientDayReport.getData().getPageNum());
            // The header total is read from the first row only, and the other rows' totalAccount
            // values are ignored. For example, rows carrying 120.00 and 80.00 would put 120.00 in
            // the header.
            map.put("totalAccount",outpatientDayReportExportRes.get(0).getTotalAccount());
            List<Map<String,String>> listMap = new ArrayList<>();
            // Each export row becomes a map of string values keyed by the names the template's
            // rows read. The id is turned into text with String.valueOf, and the other getters are
            // put as they return.
            for (OutpatientDayReportExportRes outpatientDayReportExportRe : outpatientDayReportExportRes) {
                Map<String, String> lm = new HashMap<>();
                lm.put("id",String.valueOf(outpatientDayReportExportRe.getId()));
                lm.put("patientId",outpatientDayReportExportRe.getPatientId());
                lm.put("patientName",outpatientDayReportExportRe.getPatientName());
                lm.put("paymentDate",outpatientDayReportExportRe.getPaymentDate());
                lm.put("paymentTime",outpatientDayReportExportRe.getPaymentTime());
                lm.put("paymentAmount",outpatientDayReportExportRe.getPaymentAmount());
                lm.put("paymentType",outpatientDayReportExportRe.getPaymentType());
                lm.put("receiptNumber",outpatientDayReportExportRe.getReceiptNumber());
                lm.put("checkOutTime",outpatientDayReportExportRe.getCheckOutTime());
                lm.put("paymentMethod",outpatientDayReportExportRe.getPaymentMethod());
                listMap.add(lm);
            }
            // The rows are handed to the template under the key maplist, alongside the header
            // values put above.
            map.put("maplist",listMap);
            Workbook workbook = ExcelExportUtil.exportExcel(params, map);
            ExcelUtils.downLoadExcel("门诊收费明细"+DateUtil.now(),response,workbook);
            return BaseResponse.success();
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * Returns the outpatient fee summary as a single entity. Unlike the day report, it is not
     * paged.
     */
    @ApiOperation(value = "获取门诊收费明细", notes = "获取门诊收费明细")
    @PostMapping("getOutpatientFeeDetails")
    public BaseResponse<OutpatientFeeDetailsEntity> getOutpatientFeeDetails (@RequestBody OutpatientDayReportReq req){
        try {
            OutpatientFeeDetailsEntity outpatientFeeDetails = reportFormsService.getOutpatientFeeDetails(req);
            return BaseResponse.success(outpatientFeeDetails);
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * Fills the template with header values and one set of summary amounts and no row list, so
     * there is no empty-list branch. Each amount that is null or the empty string is written as
     * "0.00".
     */
    @ApiOperation(value = "获取门诊收费明细导出", notes = "获取门诊收费明细导出")
    @PostMapping("getOutpatientFeeDetailsExport")
    public BaseResponse getOutpatientFeeDetailsExport (@RequestBody OutpatientDayReportReq req, HttpServletResponse response){
        try {
            BaseResponse<OutpatientFeeDetailsEntity> outpatientFeeDetails = BaseResponse.success(reportFormsService.getOutpatientFeeDetails(req));
            TemplateExportParams params = null;
            params = new TemplateExportParams("doc/门诊收费日报表模板.xlsx");
            Map<String, Object> map = new HashMap<>();
            // If the service result holds no entity, data is null and the first getter call below
            // throws a NullPointerException, which the catch turns into an error response.
            OutpatientFeeDetailsEntity data = outpatientFeeDetails.getData();
            map.put("startTime",req.getStartTime());
            map.put("endTime",req.getEndTime());
            map.put("tabulationTime",DateUtil.now());
            // StrUtil.isEmpty is true for null and for "", so both become "0.00". A value of only
            // spaces is not empty and is written as is. For example, a null alipayAmount exports
            // as 0.00, while "35.50" exports unchanged.
            map.put("alipayAmount", StrUtil.isEmpty(data.getAlipayAmount())?"0.00": data.getAlipayAmount());
            map.put("weChatAmount",StrUtil.isEmpty(data.getWeChatAmount())?"0.00":data.getWeChatAmount());
            map.put("otherAmount",StrUtil.isEmpty(data.getOtherAmount())?"0.00":data.getOtherAmount());
            map.put("medicalReceAmount",StrUtil.isEmpty(data.getMedicalReceAmount())?"0.00":data.getMedicalReceAmount());
            map.put("medicalCardAmount",StrUtil.isEmpty(data.getMedicalCardAmount())?"0.00":data.getMedicalCardAmount());
            map.put("medicalNatCardAmount",StrUtil.isEmpty(data.getMedicalNatCardAmount())?"0.00":data.getMedicalNatCardAmount());
            map.put("medicalCoorAmount",StrUtil.isEmpty(data.getMedicalCoorAmount())?"0.00":data.getMedicalCoorAmount());
            map.put("medicalNatCoorAmount",StrUtil.isEmpty(data.getMedicalNatCoorAmount())?"0.00":data.getMedicalNatCoorAmount());
            map.put("otherReceAmount",StrUtil.isEmpty(data.getOtherReceAmount())?"0.00":data.getOtherReceAmount());
            map.put("consultationDiscountAmount",StrUtil.isEmpty(data.getConsultationDiscountAmount())?"0.00":data.getConsultationDiscountAmount());
            map.put("other2Amount",StrUtil.isEmpty(data.getOther2Amount())?"0.00":data.getOther2Amount());
            map.put("medicalIncomeAmount",StrUtil.isEmpty(data.getMedicalIncomeAmount())?"0.00":data.getMedicalIncomeAmount());
            map.put("materialAmount",StrUtil.isEmpty(data.getMaterialAmount())?"0.00":data.getMaterialAmount());
            map.put("radiateDeptAmount",StrUtil.isEmpty(data.getRadiateDeptAmount())?"0.00":data.getRadiateDeptAmount());
            map.put("registerAmount",StrUtil.isEmpty(data.getRegisterAmount())?"0.00":data.getRegisterAmount());
            map.put("observationBedAmount",StrUtil.isEmpty(data.getObservationBedAmount())?"0.00":data.getObservationBedAmount());
            map.put("chemicalAmount",StrUtil.isEmpty(data.getChemicalAmount())?"0.00":data.getChemicalAmount());
            map.put("inspectAmount",StrUtil.isEmpty(data.getInspectAmount())?"0.00":data.getInspectAmount());
            map.put("operationAmount",StrUtil.isEmpty(data.getOperationAmount())?"0.00":data.getOperationAmount());
            map.put("transfusionFeeAmount",StrUtil.isEmpty(data.getTransfusionFeeAmount())?"0.00":data.getTransfusionFeeAmount());
            map.put("oxygenTherapyAmount",StrUtil.isEmpty(data.getOxygenTherapyAmount())?"0.00":data.getOxygenTherapyAmount());
            map.put("physicalFeeAmount",StrUtil.isEmpty(data.getPhysicalFeeAmount())?"0.00":data.getPhysicalFeeAmount());
            map.put("examineFeeAmount",StrUtil.isEmpty(data.getExamineFeeAmount())?"0.00":data.getExamineFeeAmount());
            map.put("treatmentFeeAmount",StrUtil.isEmpty(data.getTreatmentFeeAmount())?"0.00":data.getTreatmentFeeAmount());
            map.put("westernMedicineAmount",StrUtil.isEmpty(data.getWesternMedicineAmount())?"0.00":data.getWesternMedicineAmount());
            map.put("chinesePatentDrugAmount",StrUtil.isEmpty(data.getChinesePatentDrugAmount())?"0.00":data.getChinesePatentDrugAmount());
            map.put("chineseHerbalMedicineAmount",StrUtil.isEmpty(data.getChineseHerbalMedicineAmount())?"0.00":data.getChineseHerbalMedicineAmount());
            map.put("other3Amount",StrUtil.isEmpty(data.getOther3Amount())?"0.00":data.getOther3Amount());
            // The debit and credit totals are copied from the entity like every other amount.
            // Nothing here adds up the individual amounts, so the totals are exactly the strings
            // the service supplied.
            map.put("totalDebit",StrUtil.isEmpty(data.getTotalDebit())?"0.00":data.getTotalDebit());
            map.put("totalCredit",StrUtil.isEmpty(data.getTotalCredit())?"0.00":data.getTotalCredit());
            Workbook workbook = ExcelExportUtil.exportExcel(params, map);
            ExcelUtils.downLoadExcel("门诊收费日报"+DateUtil.now(),response,workbook);
            return BaseResponse.success();
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * Same flow as the outpatient day report. Hospital rows are paged by the service and wrapped
     * as they come, still using OutpatientDayReportReq as the request.
     */
    @ApiOperation(value = "获取住院收费日报表", notes = "获取住院收费日报表")
    @PostMapping("getHospitalDayReport")
    public BaseResponse<PageInfo<HospitalDayReportRes>> getHospitalDayReport (@RequestBody OutpatientDayReportReq req){
        try {
            PageInfo<HospitalDayReportRes> hospitalDayReport = reportFormsService.getHospitalDayReport(req);
            return BaseResponse.success(hospitalDayReport);
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * Mirrors the outpatient day-report export with hospital columns. Here the map is created once
     * before the branch and is used by both paths.
     */
    @ApiOperation(value = "获取住院收费日报表导出", notes = "获取住院收费日报表导出")
    @PostMapping("getHospitalDayReportExport")
    public BaseResponse getHospitalDayReportExport (@RequestBody OutpatientDayReportReq req,HttpServletResponse response){
        try {
            BaseResponse<PageInfo<HospitalDayReportRes>> hospitalDayReport = BaseResponse.success(reportFormsService.getHospitalDayReport(req));
            TemplateExportParams params = null;
            params = new TemplateExportParams("doc/住院收费明细表模板.xlsx");
            Map<String, Object> map = new HashMap<>();
            //判断是否为空值
            if (CollUtil.isEmpty(hospitalDayReport.getData().getList())){
                map.put("startTime",req.getStartTime());
                map.put("endTime",req.getEndTime());
                map.put("tabulationTime",DateUtil.now());
                map.put("pages",hospitalDayReport.getData().getPages());
                map.put("pageNum",hospitalDayReport.getData().getPageNum());
                map.put("totalAccount","0.00");
                Workbook workbook = ExcelExportUtil.exportExcel(params, map);
                ExcelUtils.downLoadExcel("住院收费明细"+DateUtil.now(),response,workbook);
                return BaseResponse.success();
            }
            List<HospitalDayReportRes> list = hospitalDayReport.getData().getList();
            // The list keeps the outpatient variable name but holds HospitalDayReportExportRes
            // objects, copied by matching property names.
            List<HospitalDayReportExportRes> outpatientDayReportExportRes = BeanUtil.copyToList(list, HospitalDayReportExportRes.class);

            map.put("startTime",req.getStartTime());
            map.put("endTime",req.getEndTime());
            map.put("tabulationTime",DateUtil.now());
            map.put("pages",hospitalDayReport.getData().getPages());
            map.put("pageNum",hospitalDayReport.getData().getPageNum());
            // The header total comes from the first row's paymentTotal rather than a totalAccount
            // field, but it is stored under the same totalAccount key the outpatient export uses.
            map.put("totalAccount",outpatientDayReportExportRes.get(0).getPaymentTotal());
            List<Map<String,String>> listMap = new ArrayList<>();
            // Hospital rows add registrationNo, admissionNumber and ward and have no patientId or
            // checkOutTime. These keys must stay in step with the hospital template.
            for (HospitalDayReportExportRes outpatientDayReportExportRe : outpatientDayReportExportRes) {
                Map<String, String> lm = new HashMap<>();
                lm.put("id",String.valueOf(outpatientDayReportExportRe.getId()));
                lm.put("registrationNo",outpatientDayReportExportRe.getRegistrationNo());
                lm.put("admissionNumber",outpatientDayReportExportRe.getAdmissionNumber());
                lm.put("patientName",outpatientDayReportExportRe.getPatientName());
                lm.put("ward",outpatientDayReportExportRe.getWard());
                lm.put("paymentDate",outpatientDayReportExportRe.getPaymentDate());
                lm.put("paymentTime",outpatientDayReportExportRe.getPaymentTime());
                lm.put("paymentAmount",outpatientDayReportExportRe.getPaymentAmount());
                lm.put("paymentType",outpatientDayReportExportRe.getPaymentType());
                lm.put("receiptNumber",outpatientDayReportExportRe.getReceiptNumber());
                lm.put("paymentMethod",outpatientDayReportExportRe.getPaymentMethod());
                listMap.add(lm);
            }
            map.put("maplist",listMap);
            Workbook workbook = ExcelExportUtil.exportExcel(params, map);
            ExcelUtils.downLoadExcel("住院收费明细"+DateUtil.now(),response,workbook);
            return BaseResponse.success();
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * Returns the hospital fee summary entity, unpaged, using the same request type as the
     * outpatient endpoints.
     */
    @ApiOperation(value = "获取住院收费明细", notes = "获取住院收费明细")
    @PostMapping("getHospitalFeeDetails")
    public BaseResponse<HospitalFeeDetailEntity> getHospitalFeeDetails (@RequestBody OutpatientDayReportReq req){
        try {
            HospitalFeeDetailEntity hospitalFeeDetails = reportFormsService.getHospitalFeeDetails(req);
            return BaseResponse.success(hospitalFeeDetails);
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * Like the outpatient fee-details export, but with hospital amount keys such as bed, nursing,
     * blood, special materials and advance payment amounts. Any amount that is null or "" again
     * becomes "0.00".
     */
    @ApiOperation(value = "获取住院收费明细导出", notes = "获取住院收费明细导出")
    @PostMapping("getHospitalFeeDetailsExport")
    public BaseResponse getHospitalFeeDetailsExport (@RequestBody OutpatientDayReportReq req, HttpServletResponse response){
        try {
            BaseResponse<HospitalFeeDetailEntity> hospitalFeeDetails = BaseResponse.success(reportFormsService.getHospitalFeeDetails(req));
            // The data is read from the service result. A service exception reaches the catch
            // block below and its message is returned in the error response.
            HospitalFeeDetailEntity data = hospitalFeeDetails.getData();
            TemplateExportParams params = null;
            params = new TemplateExportParams("doc/住院收费日报表模板.xlsx");
            Map<String, Object> map = new HashMap<>();
            map.put("startTime",req.getStartTime());
            map.put("endTime",req.getEndTime());
            map.put("tabulationTime",DateUtil.now());
            map.put("alipayAmount",StrUtil.isEmpty(data.getAlipayAmount())?"0.00":data.getAlipayAmount());
            map.put("weChatAmount",StrUtil.isEmpty(data.getWeChatAmount())?"0.00":data.getWeChatAmount());
            map.put("otherAmount",StrUtil.isEmpty(data.getOtherAmount())?"0.00":data.getOtherAmount());
            map.put("medicalReceAmount",StrUtil.isEmpty(data.getMedicalReceAmount())?"0.00":data.getMedicalReceAmount());
            map.put("medicalCardAmount",StrUtil.isEmpty(data.getMedicalCardAmount())?"0.00":data.getMedicalCardAmount());
            map.put("medicalNatCardAmount",StrUtil.isEmpty(data.getMedicalNatCardAmount())?"0.00":data.getMedicalNatCardAmount());
            map.put("medicalCoorAmount",StrUtil.isEmpty(data.getMedicalCoorAmount())?"0.00":data.getMedicalCoorAmount());
            map.put("medicalNatCoorAmount",StrUtil.isEmpty(data.getMedicalNatCoorAmount())?"0.00":data.getMedicalNatCoorAmount());
            map.put("medicalIncomeAmount",StrUtil.isEmpty(data.getMedicalIncomeAmount())?"0.00":data.getMedicalIncomeAmount());
            map.put("bedFeeAmount",StrUtil.isEmpty(data.getBedFeeAmount())?"0.00":data.getBedFeeAmount());
            map.put("nurseFeeAmount",StrUtil.isEmpty(data.getNurseFeeAmount())?"0.00":data.getNurseFeeAmount());
            map.put("chemicalAmount",StrUtil.isEmpty(data.getChemicalAmount())?"0.00":data.getChemicalAmount());
            map.put("inspectAmount",StrUtil.isEmpty(data.getInspectAmount())?"0.00":data.getInspectAmount());
            map.put("operationAmount",StrUtil.isEmpty(data.getOperationAmount())?"0.00":data.getOperationAmount());
            map.put("specialMaterialsAmount",StrUtil.isEmpty(data.getSpecialMaterialsAmount())?"0.00":data.getSpecialMaterialsAmount());
            map.put("bloodFeeAmount",StrUtil.isEmpty(data.getBloodFeeAmount())?"0.00":data.getBloodFeeAmount());
            map.put("examineFeeAmount",StrUtil.isEmpty(data.getExamineFeeAmount())?"0.00":data.getExamineFeeAmount());
            map.put("treatmentFeeAmount",StrUtil.isEmpty(data.getTreatmentFeeAmount())?"0.00":data.getTreatmentFeeAmount());
            map.put("westernMedicineAmount",StrUtil.isEmpty(data.getWesternMedicineAmount())?"0.00":data.getWesternMedicineAmount());
            map.put("chinesePatentDrugAmount",StrUtil.isEmpty(data.getChinesePatentDrugAmount())?"0.00":data.getChinesePatentDrugAmount());
            map.put("chineseHerbalMedicineAmount",StrUtil.isEmpty(data.getChineseHerbalMedicineAmount())?"0.00":data.getChineseHerbalMedicineAmount());
            map.put("specialServiceMedicineAmount",StrUtil.isEmpty(data.getSpecialServiceMedicineAmount())?"0.00":data.getSpecialServiceMedicineAmount());
            map.put("other2Amount",StrUtil.isEmpty(data.getOther2Amount())?"0.00":data.getOther2Amount());
            // The two advance payment amounts are exported like the other amounts. Nothing here
            // adds them to or subtracts them from totalDebit or totalCredit.
            map.put("advanceMedicalPaymentAmount",StrUtil.isEmpty(data.getAdvanceMedicalPaymentAmount())?"0.00":data.getAdvanceMedicalPaymentAmount());
            map.put("hospitalAdvancePaymentAmount",StrUtil.isEmpty(data.getHospitalAdvancePaymentAmount())?"0.00":data.getHospitalAdvancePaymentAmount());
            map.put("totalDebit",StrUtil.isEmpty(data.getTotalDebit())?"0.00":data.getTotalDebit());
            map.put("totalCredit",StrUtil.isEmpty(data.getTotalCredit())?"0.00":data.getTotalCredit());
            Workbook workbook = ExcelExportUtil.exportExcel(params, map);
            // The download is named with its own title plus the current time text, and the
            // same-second collision noted for the outpatient export applies.
            ExcelUtils.downLoadExcel("住院日报表"+DateUtil.now(),response,workbook);
            return BaseResponse.success();
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * Fills only the date range and the current time into its template. No service call is made
     * and no amounts or rows are put in the map, so the only request fields read are startTime and
     * endTime.
     */
    @ApiOperation(value = "全国医保门诊业务汇总统计报表导出", notes = "全国医保门诊业务汇总统计报表导出")
    @PostMapping("getNatMedicalReportExport")
    public BaseResponse getNatMedicalReportExport (@RequestBody OutpatientDayReportReq req, HttpServletResponse response){
        try {
            TemplateExportParams params = null;
            params = new TemplateExportParams("doc/全国医保门诊业务汇总统计报表模板.xlsx");
            Map<String, Object> map = new HashMap<>();
            // startTime and endTime are passed to the template exactly as the request carries
            // them. A missing value is put as null, since nothing here checks or formats it.
            map.put("startTime",req.getStartTime());
            map.put("endTime",req.getEndTime());
            map.put("tabulationTime",DateUtil.now());
            Workbook workbook = ExcelExportUtil.exportExcel(params, map);
            ExcelUtils.downLoadExcel("全国医保门诊业务汇总统计报表"+DateUtil.now(),response,workbook);
            return BaseResponse.success();
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }
    }
}
