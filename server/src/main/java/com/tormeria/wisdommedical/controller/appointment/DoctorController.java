/*
 * REST endpoints under /api/v1/doctor for reading, importing, editing and listing doctor records,
 * and for add-on appointment (加号) details and their QR codes. Each request goes straight to the
 * one injected DoctorService, except the template download, which goes to ExcelUtil. Most
 * endpoints wrap what the service returns in BaseResponse.success. The import, add-on info and
 * QR-code generation endpoints return the service's own BaseResponse instead. The controller keeps
 * no state of its own between requests.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.page.PageResult;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.DocAppendInfoQrcodeDTO;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoReq;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoRes;
import com.tormeria.wisdommedical.pojo.vo.repsvo.DocAppendInfoResVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetDocListReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.UploadDocExcelReqVo;
import com.tormeria.wisdommedical.service.DoctorService;
import com.tormeria.wisdommedical.util.ExcelUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @description: 医生相关
 */
@RestController
@Api(tags = {"医生api"})
@RequestMapping("/api/v1/doctor")
public class DoctorController {
    private static final Logger log = LoggerFactory.getLogger(DoctorController.class);

    // This is the only collaborator held by the controller, and it is shared by every endpoint
    // except the template download.
    @Autowired
    private DoctorService doctorService;


    // Both request params are required, so a request missing either one is rejected by Spring
    // before this runs. The result is wrapped in success unchanged, so the service decides how a
    // record that is not found is reported.
    @GetMapping(value = "/getDoctorRecordEntity")
    public BaseResponse<DoctorRecordEntity> getDoctorRecordEntity(@RequestParam("doctorId") String doctorId,@RequestParam("hospitalCode") String hospitalCode){
        DoctorRecordEntity doctorRecordEntity = doctorService.getDoctorRecordEntity(doctorId, hospitalCode);
        return BaseResponse.success(doctorRecordEntity);
    }

    // The three params go to the service unchanged. Success carries no payload and is sent only
    // when the service returns normally. Any exception the service throws propagates.
    @PostMapping("/updateDoctorIdByDoctorCode")
    public BaseResponse<String> updateDoctorIdByDoctorCode(@RequestParam("doctorId") String doctorId, @RequestParam("doctorCode") String doctorCode, @RequestParam("hospitalCode") String hospitalCode){
        doctorService.updateDoctorIdByDoctorCode(doctorId,doctorCode,hospitalCode);
        return BaseResponse.success();
    }

    // The path and service name are plural, but a single doctorId string is passed through as
    // given. The service returns a list of Long codes for it.
    @PostMapping("/getDoctorCodesByDoctorIds")
    public BaseResponse<List<Long>> getDoctorCodeByDoctorId(@RequestParam("doctorId") String doctorId){
        List<Long> doctorCodeList=doctorService.getDoctorCodeListBydoctorIds(doctorId);
        return BaseResponse.success(doctorCodeList);

    }



    // @Valid with no BindingResult means constraint failures are raised by the framework before
    // the service is called. The misspelled path and method name stay as they are and must match
    // existing callers.
    @PostMapping("/getSchduleDoctor")
    public BaseResponse<List<ScheduleDoctorVoRes>> getSchduleDoctor(@RequestBody @Valid ScheduleDoctorVoReq scheduleDoctorVoReq){
        List<ScheduleDoctorVoRes> scheduleDoctorVoRes=doctorService.getScheduleDoctor(scheduleDoctorVoReq);
        return BaseResponse.success(scheduleDoctorVoRes);

    }



    @PostMapping(value = "/importWesternFileUpload")
    @ApiOperation(value = "文件导入", notes = "文件导入")
    public BaseResponse<Object> importWesternFileUpload(@RequestParam("file") MultipartFile file) throws Exception {
        // The service builds the response itself, so its success or error is returned unchanged;
        // exceptions it throws propagate to the caller, unlike the avatar upload below.
        return doctorService.importWestern(file);
    }

    @PostMapping(value = "/importDocAvatarFileUpload")
    @ApiOperation(value = "批量上传头像", notes = "批量上传头像")
    public BaseResponse<Object> importDocAvatarFileUpload(@RequestParam("file") MultipartFile file){

        // Any exception from the service, checked or not, becomes an error response carrying the
        // exception's toString (class name plus message) rather than reaching the framework's
        // exception handling.
        try {
           BaseResponse<Object> objectRes=doctorService.insertDoctorPortraiturl(file);
            return objectRes;
        } catch (Exception e) {
           return BaseResponse.error(e.toString());
        }
    }

    @GetMapping(value = "/downloadImportDrugTemplate")
    @ApiOperation(value = "导出模板",notes = "导出模板")
    public void downloadImportDrugTemplate(HttpServletResponse response) throws IOException {
        // The list is empty, so no data rows are passed; the file serves as a template whose
        // columns come from UploadDocExcelReqVo.
        List<UploadDocExcelReqVo> list = new ArrayList<>();
        // ExcelUtil is given the servlet response, and this method returns void. The file
        // therefore goes out through that response rather than in a BaseResponse.
        ExcelUtil.exportExcel(list, null, "sheet1",
                UploadDocExcelReqVo.class, "医生导入表头", response);
    }

    // This looks a record up by its numeric id, while getDoctorRecordEntity above looks one up by
    // the doctorId and hospitalCode pair.
    @GetMapping("/getDoctorRecord")
    @ApiOperation(value = "查询详情", notes = "查询详情")
    public BaseResponse<DoctorRecordEntity> getDoctorRecord(@RequestParam("id") Long id){
        DoctorRecordEntity doctorRecord = doctorService.getDoctorRecord(id);
        return BaseResponse.success(doctorRecord);
    }

    // The body is validated before paging. The service's PageResult is returned inside success
    // without change.
    @ApiOperation(value = "分页查询列表", notes = "分页查询列表")
    @PostMapping("/getDocInfoList")
    public BaseResponse<PageResult<DoctorRecordEntity>> getDocInfoList(@RequestBody @Valid GetDocListReqVo getDocListReqVo){

        PageResult<DoctorRecordEntity> docInfoList = doctorService.getDocInfoList(getDocListReqVo);
        return BaseResponse.success(docInfoList);

    }


    // This is a GET that deletes by id. The Integer from the service is passed back as the
    // payload, so callers read the outcome from that value.
    @ApiOperation(value = "删除", notes = "删除")
    @GetMapping("/deleteDoctorRecord")
    public BaseResponse<Integer> deleteDoctorRecord(@RequestParam("id") Long id){
        return BaseResponse.success(doctorService.deleteDoctorRecord(id));
    }


    // The body is not annotated @Valid, so it reaches the service unchecked. The declared
    // Exception lets service failures propagate.
    @ApiOperation(value = "新增", notes = "新增")
    @PostMapping("/addDoctorRecord")
    public BaseResponse<Integer> addDoctorRecord(@RequestBody DoctorRecordEntity doctorRecordEntity) throws Exception {
        return BaseResponse.success(doctorService.addDoctorRecord(doctorRecordEntity));
    }


    // Like the add endpoint, this has no bean validation. The Integer the service returns becomes
    // the payload.
    @ApiOperation(value = "修改", notes = "修改")
    @PostMapping("/updateDoctorRecord")
    public BaseResponse<Integer> updateDoctorRecord(@RequestBody DoctorRecordEntity doctorRecordEntity){
        return BaseResponse.success(doctorService.updateDoctorRecord(doctorRecordEntity));
    }

    @ApiOperation(value = "查询加号医生详情信息", notes = "查询加号医生详情信息")
    @GetMapping("/getDocAppendInfo")
    public BaseResponse<DocAppendInfoResVO> getDocAppendInfo(@RequestParam("doctorCode") String doctorCode){
        // The service's own response is returned directly, so it decides success or error, unlike
        // the endpoints that wrap results in success.
        return doctorService.getDocAppendInfo(doctorCode);
    }

    // @Validated triggers the same constraint checks on the DTO before the service runs. The
    // service's response, which carries the generated identifier as a String, is returned as is.
    @ApiOperation(value = "生成加号二维码唯一标识", notes = "生成加号二维码唯一标识")
    @PostMapping("/generateDocAppendInfoQrcode")
    public BaseResponse<String> generateDocAppendInfoQrcode(@RequestBody @Validated DocAppendInfoQrcodeDTO req){
        return doctorService.generateDocAppendInfoQrcode(req);
    }

    @ApiOperation(value = "查询二维码信息", notes = "查询二维码信息")
    @GetMapping("/getDocAppendInfoQrcode")
    public BaseResponse<DocAppendInfoQrcodeDTO> getDocAppendInfoQrcode(@RequestParam("qrcodeId") String qrcodeId){
        // Always wrapped in success, so a failed lookup can only surface as an exception thrown by
        // the service.
        return BaseResponse.success(doctorService.getDocAppendInfoQrcode(qrcodeId));
    }

}
