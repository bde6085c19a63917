/*
 * Declares the appointment questionnaire operations: submitting one entity, listing entries from a
 * request object, and loading a single entry by integer id.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.InvestigationEntity;
import com.tormeria.wisdommedical.pojo.vo.InvestigationListVoReq;
import com.tormeria.wisdommedical.pojo.vo.InvestigationListVoRes;

public interface AppointmentInvestigationService {
    /**
     * 预约调查问卷提交
     *
     * @param entity
     * @return
     */
    BaseResponse<String> appointmentInvestigation(InvestigationEntity entity);

    /**
     * 获取调查列表
     * @param investigationListVoReq
     * @return
     */
    InvestigationListVoRes investigationList(InvestigationListVoReq investigationListVoReq);

    /**
     * Returns the stored questionnaire as the raw entity, while the list method returns a view
     * object.
     */
    InvestigationEntity investigationDetial(Integer id);
}
