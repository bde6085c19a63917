/*
 * Maps deposit settings with MyBatis: primary-key CRUD plus a list read per organization. The list
 * read's argument is bound as hospitalCode, and an empty list means that organization has no
 * settings.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.DepositSetEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DepositSetEntityMapper {
    int deleteByPrimaryKey(Long id);

    int insert(DepositSetEntity record);

    int insertSelective(DepositSetEntity record);

    DepositSetEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(DepositSetEntity record);

    int updateByPrimaryKey(DepositSetEntity record);

    /**
     * 根据机构编码查询更新预存动设置
     * @param hospitalCode
     * @return List<DepositSetEntity>
     */
     List<DepositSetEntity> selectByOrganCode(@Param("hospitalCode") String hospitalCode);
}
