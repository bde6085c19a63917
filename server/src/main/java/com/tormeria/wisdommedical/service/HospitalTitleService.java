package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.model.HospitalTitleEntity;

import java.util.List;

/**
 * 医院职称Service.
 *
 */
public interface HospitalTitleService {

    /**
     * 通过类别与hoscode获取列表.
     *
     * @param :category,hospitalCode
     * @return :List<HospitalTitleEntity>
     */
    List<HospitalTitleEntity> getHospitalTitleByCategoryAndHospitalCode(String category, String hospitalCode);
}
