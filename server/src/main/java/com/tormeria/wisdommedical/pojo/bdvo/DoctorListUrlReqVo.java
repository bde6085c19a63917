package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

/**
 * 请求医生咨询链接Vo
 */
@Data
public class DoctorListUrlReqVo {

    /**
     * 医生id
     */
    private String hospital_doctor_id;


    /**
     * 申请appkey
     */
    private String appkey;

}
