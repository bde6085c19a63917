package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 病历复印预约表 Mapper 接口
 */
@Mapper
public interface MedicalAppointmentInfoMapper extends BaseMapper<MedicalAppointmentInfoEntity> {

}
