/*
 * Reply giving a doctor-list link and a "1" or "0" string flag.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

@Data
public class DoctorListUrlResVo {

    /**
     * 同科室是否有其他医生, "1" 有 "0" 无
     */
    private String hasOther;

    /**
     * 医生列表链接
     */
    private String doctorListUrl;
}
