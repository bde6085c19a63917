/*
 * Declares one call that turns a PatientViewReqVO into a string result wrapped in BaseResponse.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PatientViewReqVO;

/**
 * 360患者视图
 */
public interface PatientViewService {

    BaseResponse<String> getPatientViewUrl(PatientViewReqVO patientViewReqVO);
}
