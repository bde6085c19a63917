/*
 * Declares doctor schedule lookup. One call turns a GetScheduleDTO query into a single
 * ManageDocScheduleVo, and the other wraps the same view type in a PageResult for paged requests.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.page.PageResult;
import com.tormeria.wisdommedical.exception.DoctorScheduleException;
import com.tormeria.wisdommedical.pojo.dto.GetScheduleDTO;
import com.tormeria.wisdommedical.pojo.vo.ManageDocSchedulePageVoReq;
import com.tormeria.wisdommedical.pojo.vo.ManageDocScheduleVo;

/**
 * Both methods declare the checked DoctorScheduleException, so callers must handle it or rethrow
 * it.
 */
public interface ManageDocScheduleService {
    /**
     * 排班列表
     * @param getScheduleDTO
     * @return
     * @throws DoctorScheduleException
     */
    ManageDocScheduleVo getManageDocSchedule(GetScheduleDTO getScheduleDTO)throws DoctorScheduleException;

    /**
     * 排班列表分页
     * @param manageDocSchedulePageVoReq
     * @return
     * @throws DoctorScheduleException
     */
    PageResult<ManageDocScheduleVo> getPageManageDocScheduleVo(ManageDocSchedulePageVoReq manageDocSchedulePageVoReq) throws DoctorScheduleException;
}
