package com.tormeria.wisdommedical.pojo.bdqueryvo;

import lombok.Data;

/**
 * 百度查询某院区详情返回
 */
@Data
public class HospitalBasicInforResVo {
    /**
     * 院区id
     */
    private String hospitalID;
    /**
     * 院区名称
     */
    private String hospitalName;
    /**
     * 院区代码
     */
    private String areaCode;
}
