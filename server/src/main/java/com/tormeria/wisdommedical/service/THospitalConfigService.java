/*
 * Declares one lookup that returns a hospital's THospitalConfig inside a BaseResponse.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.THospitalConfig;
import com.tormeria.wisdommedical.vo.GetHospitalConfigVo;

public interface THospitalConfigService {
    /**
     * The parameter named organCode is a whole GetHospitalConfigVo, not a bare code.
     */
    BaseResponse<THospitalConfig> selectHospitalConfig(GetHospitalConfigVo organCode);
}
