package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

/**
 * 跳转科室信息
 */
@Data
public class DepartListInfo {

    /**
     * 科室图标
     */
    private String icon;


    /**
     * 科室信息
     */
    private String departName;

    /**
     * 小程序路径
     */
    private String xcxPath;


    /**
     * web路径
     */
    private String path;


    /**
     * 医生列表路径
     */
    private String doctorListUrl;

}
