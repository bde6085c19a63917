package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

/**
 * 获取医生咨询信息请求
 */
@Data
public class GetDocConsReqVo {
    /**
     * 医生id
     */
    private String hospital_doctor_id;


    /**
     * 申请appkey
     */
    private String appkey;

}
