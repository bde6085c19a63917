/*
 * Serves the doctor-management endpoints under /api/v1/doc/: paged listing, batch delete, create,
 * update, detail lookup, Excel import and template download, avatar upload, file upload to object
 * storage, and reading image names from a zip. Most methods delegate to DocManageService inside a
 * try block that turns any exception into BaseResponse.error carrying the exception's text, so
 * callers get a normal response with an error message rather than an HTTP failure. The Excel
 * import, template download and zip reading call ExcelUtil and UnZipUtils directly and declare
 * their exceptions instead of catching them.
 */
package com.tormeria.wisdommedical.controller.doc;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.model.DoctorInformationEntity;
import com.tormeria.wisdommedical.pojo.vo.DelectDocReqVo;
import com.tormeria.wisdommedical.pojo.vo.DoctorUrlReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetDocListReqVo;
import com.tormeria.wisdommedical.pojo.vo.GetDocListResVo;
import com.tormeria.wisdommedical.pojo.vo.UploadDocExcelReqVo;
import com.tormeria.wisdommedical.pojo.vo.UploadDocReqVo;
import com.tormeria.wisdommedical.service.DocManageService;
import com.tormeria.wisdommedical.util.ExcelUtil;
import com.tormeria.wisdommedical.util.UnZipUtils;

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
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@Api(tags = "医生管理api")
@RequestMapping("/api/v1/doc/")
public class DoctorManageController {
    private static final Logger log = LoggerFactory.getLogger(DoctorManageController.class);

    @Autowired
    private DocManageService docManageService;

    @ApiOperation(value = "分页获取管理端医生列表", notes = "分页获取管理端医生列表")
    @PostMapping("/getDocList")
    @DisableAuthConfig
    public BaseResponse<GetDocListResVo> getDocList(@Valid @RequestBody GetDocListReqVo getDocListReqVo) {
        try {
            BaseResponse<GetDocListResVo> pageResult = docManageService.getDocList(getDocListReqVo);
            return pageResult;
        } catch (Exception e) {
            // e.toString gives the exception class name plus its message, and that text is what
            // the client receives as the error.
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "批量删除医生", notes = "批量删除医生")
    @PostMapping("/delectDocs")
    @DisableAuthConfig
    public BaseResponse<String> delectDocs(@Valid @RequestBody DelectDocReqVo delectDocReqVo) {
        try {
            BaseResponse<String> delectDocs = docManageService.delectDocs(delectDocReqVo);
            return delectDocs;
        } catch (Exception e) {
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "上传添加医生信息", notes = "上传添加医生信息")
    @PostMapping("/uploadDoc")
    @DisableAuthConfig
    public BaseResponse<String> uploadDoc(@Valid @RequestBody UploadDocReqVo uploadDocReqVo) {
        try {
            BaseResponse<String> uploadDocRes = docManageService.uploadDoc(uploadDocReqVo);
            return uploadDocRes;
        } catch (Exception e) {
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "更新医生信息", notes = "更新医生信息")
    @PostMapping("/updateDocInfo")
    @DisableAuthConfig
    public BaseResponse<String> updateDocInfo(@RequestBody DoctorInformationEntity uploadDocReqVo) {
        try {
            BaseResponse<String> uploadDocRes = docManageService.updateDocInfo(uploadDocReqVo);
            return uploadDocRes;
        } catch (Exception e) {
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "获取医生详情", notes = "分页获取管理端医生列表")
    @GetMapping("/selectDocInfo")
    @DisableAuthConfig
    public BaseResponse<UploadDocReqVo> selectDocInfo(@RequestParam(value = "id") Integer id) {
        try {
            BaseResponse<UploadDocReqVo> selectDocInfoRes = docManageService.selectDocInfo(id);
            return selectDocInfoRes;
        } catch (Exception e) {
            return BaseResponse.error(e.toString());
        }
    }

    @PostMapping("/importWesternFileUpload")
    @ApiOperation(value = "文件导入", notes = "文件导入")
    public BaseResponse<Object> importWesternFileUpload(@RequestParam MultipartFile file) throws IOException {
        // The whole sheet is parsed into row objects before the size check, so an oversized file
        // is still fully read.
        List<UploadDocExcelReqVo> uploadDocList = ExcelUtil.importExcel(file, UploadDocExcelReqVo.class);
        // Exactly 100 rows are accepted; 101 or more return an error and nothing is passed to
        // importWestern.
        if (uploadDocList.size() > 100) {
            return BaseResponse.error("单次导入不允许超过一百条");
        }
        return docManageService.importWestern(uploadDocList);
    }

    @GetMapping("/downloadImportDrugTemplate")
    @ApiOperation(value = "导出模板", notes = "导出模板")
    public void downloadImportDrugTemplate(HttpServletResponse response) throws IOException {
        // An empty list is exported, so the sheet written into the servlet response has no data
        // rows, only what UploadDocExcelReqVo's mapping produces as headings.
        List<UploadDocExcelReqVo> list = new ArrayList<>();
        ExcelUtil.exportExcel(list, null, "sheet1", UploadDocExcelReqVo.class, "医生导入表头", response);
    }

    @PostMapping("/Object")
    @ApiOperation(value = "批量插入头像", notes = "批量插入头像")
    public BaseResponse<Object> insertdoctorPortraiturl(@RequestParam("file") MultipartFile file) {

        try {
            // The uploaded file is passed on as is; how it is turned into portraits is decided by
            // the service.
            BaseResponse<Object> objectRes = docManageService.insertdoctorPortraiturl(file);
            return objectRes;
        } catch (Exception e) {
            return BaseResponse.error(e.toString());
        }
    }

    @PostMapping("/uploadOss")
    @ApiOperation(value = "文件上传至oss", notes = "文件上传至oss")
    public BaseResponse<String> uploadOss(@RequestParam("file") MultipartFile file, @RequestParam("path") String path) {

        try {
            // path is forwarded untouched with the file, and the service decides where the file is
            // stored.
            BaseResponse<String> objectRes = docManageService.uploadOss(file, path);
            return objectRes;
        } catch (Exception e) {
            return BaseResponse.error(e.toString());
        }
    }



    @PostMapping("/import")
    public List<String> importTest(@RequestParam("file") MultipartFile file) throws Exception {
        List<String> ss = new ArrayList<>();
        // The archive is expanded by UnZipUtils into a list of MultipartFile objects, which are
        // then filtered by name.
        List<MultipartFile> multipartFiles = UnZipUtils.unZip(file);
        String docUrl = "";
        for (MultipartFile multipartFile : multipartFiles) {
            docUrl = multipartFile.getName();
            // The test is a case-sensitive substring match anywhere in the name, so photo.jpg.txt
            // passes while PHOTO.JPG does not.
            if (docUrl.contains("jpg") ||docUrl.contains("png")||docUrl.contains("jpeg")){
                ss.add(docUrl);
                // Logging inside the loop prints the whole collected list after each match, so the
                // last line shows every matched name.
                log.info("doctorSignUrl"+ss);
            }

        }

           DoctorUrlReqVo doctorUrlReqVo = new DoctorUrlReqVo();
                doctorUrlReqVo.setUrls(ss);
            // Returns the plain name list rather than a BaseResponse, so this endpoint's reply has
            // a different shape from the others.
            return ss;
    }



}
