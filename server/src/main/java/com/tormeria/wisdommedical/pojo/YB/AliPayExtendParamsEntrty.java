/*
 * Extension parameters for an order: string flags and card fields, plus medical_request_content as
 * a free-form fastjson JSONObject and medical_request_ext as a typed object.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;
import com.alibaba.fastjson.JSONObject;

@Data
public class AliPayExtendParamsEntrty {
    private String isInsurancePay;
    private JSONObject medical_request_content;
    private AliPayMedicalRequesExtEntrty medical_request_ext;

    private String medical_card_id;
    private String medical_card_inst_id;
    private String sys_service_provider_id;
}
