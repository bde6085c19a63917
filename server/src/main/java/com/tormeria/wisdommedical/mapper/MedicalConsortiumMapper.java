package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.MedicalConsortiumEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 *
 * @Description 医联体查询mapper
 */
@Mapper
public interface MedicalConsortiumMapper {

    /**
     * 查询该用户是否注册
     * @param entity
     * @return
     */
    MedicalConsortiumEntity queryByUser(MedicalConsortiumEntity entity);

    /**
     * 保存医联体用户信息
     * @param entity
     * @return
     */
    int insertUserToken(MedicalConsortiumEntity entity);

}
