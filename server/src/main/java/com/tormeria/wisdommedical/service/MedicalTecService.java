/*
 * Declares query, date-query and update calls for medical-technology bookings, each returning an
 * untyped BaseResponse; dateQuery2 and medicalUpdate2 take lists of the same request types that
 * dateQuery and medicalUpdate take singly.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.MedicalQueryReqVo;
import com.tormeria.wisdommedical.pojo.vo.MedicalTimeQueryReqVo;
import com.tormeria.wisdommedical.pojo.vo.MedicalUpdateReqVo;

import java.util.List;

/**
 * 医技预约查询与改约
 */
public interface MedicalTecService {

    BaseResponse medicalQuery(MedicalQueryReqVo medicalQueryReqVo);

    BaseResponse dateQuery(MedicalTimeQueryReqVo medicalTimeQueryReqVo);

    BaseResponse medicalUpdate(MedicalUpdateReqVo medicalUpdateReqVo);

    BaseResponse dateQuery2(List<MedicalTimeQueryReqVo> medicalTimeQueryReqVo);

    BaseResponse medicalUpdate2(List<MedicalUpdateReqVo> medicalUpdateReqVo);
}
