package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.MedicalRecordPackageEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 病历复印套餐表 Mapper 接口
 */
@Mapper
public interface MedicalRecordPackageMapper extends BaseMapper<MedicalRecordPackageEntity> {

}
