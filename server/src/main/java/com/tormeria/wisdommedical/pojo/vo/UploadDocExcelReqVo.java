/*
 * Maps one row of an uploaded doctor spreadsheet through EasyPOI's @Excel mapping. On import,
 * cells are matched to fields by header text. On export, orderNum sets column order (0 to 9 here)
 * and width sets column width.
 */
package com.tormeria.wisdommedical.pojo.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * 上传医生表格信息
 */
@Data
public class UploadDocExcelReqVo {

    /**
     * An import header must match this name exactly, or the column is not read into this field.
     */
    @Excel(name = "医生工号", width = 40,orderNum = "0")
    private String docCode;

    @Excel(name = "医生名称", width = 40,orderNum = "1")
    private String docName;

    @Excel(name = "医生职称编码", width = 40,orderNum = "2")
    private String doctorTitleCode;

    @Excel(name = "医生职称名称", width = 40,orderNum = "3")
    private String doctorTitleName;

    @Excel(name = "所属二级科室编码", width = 40,orderNum = "4")
    private String deptCode;

    @Excel(name = "所属科室名称", width = 40,orderNum = "5")
    private String deptName;

    /**
     * Holds the portrait's address as text, not the image itself.
     */
    @Excel(name = "医生头像地址", width = 40,orderNum = "6")
    private String doctorPortraitAddress;

    @Excel(name = "医生擅长领域", width = 40,orderNum = "7")
    private String areasExpertise;

    @Excel(name = "医生简介", width = 40,orderNum = "8")
    private String doctorProfile;

    @Excel(name = "所属院区", width = 40,orderNum = "9")
    private String affiliatedHospital;
}
