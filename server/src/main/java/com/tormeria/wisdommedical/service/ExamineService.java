/*
 * Declares an examination check that creates a follow-up visit and returns a result map, plus two
 * appointment message pushes.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.ExamineVo;
import com.tormeria.wisdommedical.pojo.vo.FlowModulationCreateVo;

import java.util.Map;

public interface ExamineService {

    /**
     * <p>
     * 校验检验登记 创建复诊
     * </p>
     *
     * @param flowModulationCreateVo 入参
     * @return
     */
    Map<String, Object> careteExamine(FlowModulationCreateVo flowModulationCreateVo);

    void registeredAppointmentMessagePush(ExamineVo examineVo);

    /**
     * Takes the stored appointment record entity instead of a view object.
     */
    void inspectionCheckAppointmentPush(AppointmentRecordEntity appointmentRecordEntity) ;
}
