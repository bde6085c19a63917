package com.tormeria.wisdommedical.pojo.bdqueryvo;

import lombok.Data;

/**
 * 百度查询某院区详情请求参数
 */
@Data
public class HospitalBasicInforReqVo {
    /**
     * 院区id 必填
     */
    private String hospitalID;
    /**
     * 医院名称 选填
     */
    private String hospitalName;
}
