/*
 * Adds a paged doctor-list query, filtered by a request object, to the MyBatis-Plus CRUD
 * operations for doctor information.
 */
package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.DoctorInformationEntity;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetDocListReqVo;
import com.github.pagehelper.Page;

public interface DoctorInformationMapper extends BaseMapper<DoctorInformationEntity> {
    /**
     * The PageHelper Page result is a list that also carries paging totals.
     */
    Page<DoctorInformationEntity> selectDocPageByReqVo(GetDocListReqVo getDocListReqVo);
}
