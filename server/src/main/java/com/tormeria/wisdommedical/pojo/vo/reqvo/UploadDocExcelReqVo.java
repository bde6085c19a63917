package com.tormeria.wisdommedical.pojo.vo.reqvo;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * @description: 医生导入
 */
@Data
public class UploadDocExcelReqVo {

    /**
     * 医生编号
     */
    @Excel(name = "医生工号(必填)",width = 20,orderNum = "0")
    private String docCode;

    /**
     * 医生姓名
     */
    @Excel(name = "医生名称(必填)", width = 40 , orderNum = "1")
    private String docName;

    /**
     * 所属医生职称字典编码
     */
    @Excel(name = "医生职称编码(必填)", width = 20 , orderNum = "2")
    private String regTitelCode;

    /**
     * 所属医生职称字典名称
     */
    @Excel(name = "医生职称名称(必填)", width = 40 , orderNum = "3")
    private String regTitelName;

    /**
     * 所属科室编码
     */
    @Excel(name = "所属二级科室编码(必填)",width = 20 , orderNum = "4")
    private String deptCode;

    /**
     * 所属科室名称
     */
    @Excel(name = "所属科室名称(必填)",width = 40 , orderNum = "5")
    private String deptName;

    /**
     * 头像地址
     */
    @Excel(name = "医生头像地址",width = 40 , orderNum = "6")
    private String docAvatar;

    /**
     * 擅长领域
     */
    @Excel(name = "医生擅长领域",width = 40 , orderNum = "7")
    private String docGoodAt;

    /**
     * 简介
     */
    @Excel(name = "医生简介",width = 40, orderNum = "8")
    private String docIntroduce;

    /**
     * 院区标识
     */
    @Excel(name = "所属院区编码(必填)", width = 20, orderNum = "9")
    private String hospitalAreaCode;

    /**
     * 院区名称
     */
    @Excel(name = "所属院区名称(必填)", width = 40, orderNum = "10")
    private String hospitalAreaName;

    /**
     * 免费号源限号
     */
    @Excel(name = "医生免费号限号(必填)", width = 10 ,  orderNum = "11")
    private String freeLimit;
}
