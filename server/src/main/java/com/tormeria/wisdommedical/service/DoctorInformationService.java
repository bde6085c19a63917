/*
 * Extends MyBatis-Plus IService, so generic save, query and update operations on
 * DoctorInformationEntity come alongside the custom lookups declared here.
 */
package com.tormeria.wisdommedical.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.DoctorInformationEntity;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.reqvo.DeptListVoReq;

import java.util.List;

/**
 * description: 优享就医医生信息 Service层.
 *
 */
public interface DoctorInformationService extends IService<DoctorInformationEntity> {

    /**
     * 功能描述:获取优享科室列表
     *
     *
     */
    List<DeptListVoReq> getDeptList();

    /**
     * Takes the same code and appNo pair as DoctorScheduleService.getDoctorScheduleVoRes.
     */
    List<DoctorInformationEntity> getDoctorList(String code, String appNo);

    List<GetScheduleVoRes> getDoctorByCourtyardCodeList(String courtyardCode, String courtyardType);

    /**
     * @Description:
     * 根据二级科室code查询列表，并更新下排序字段sort
     * @param hosCode docCode sort 二级科室code
     * @return
     */

    BaseResponse UpdateDoctorSortByDocCode(String docCode,Integer sort,String hosCode);
}
