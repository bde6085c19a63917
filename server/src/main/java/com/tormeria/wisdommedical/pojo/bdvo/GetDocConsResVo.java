package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

/**
 * 医生咨询信息返回
 */
@Data
public class GetDocConsResVo {

    /**
     * 是否开通咨询功能
     */
    private String hasConsult;


    /**
     * 咨询链接
     */
    private String consultUrl;

    /**
     * 小程序appkey
     */
    private String xcxAppKey;

    /**
     * 小程序路径
     */
    private String xcxPath;

}
