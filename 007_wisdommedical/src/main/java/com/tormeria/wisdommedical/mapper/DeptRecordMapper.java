/*
 * MyBatis mapper for DeptRecordEntity, registered through @Mapper, with primary-key CRUD plus
 * lookups by hospital code.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.DeptRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.GetDeptInfoDTO;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DeptRecordMapper {
    int deleteByPrimaryKey(Long id);

    int insert(DeptRecordEntity record);

    int insertSelective(DeptRecordEntity record);

    DeptRecordEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(DeptRecordEntity record);

    int updateByPrimaryKey(DeptRecordEntity record);

    /**
     * The whole batch is bound to the mapping under the name list, and the int is the affected-row
     * count.
     */
    int insertOrUpdatePlanList(@Param("list") List<GetDeptInfoDTO> getDeptInfoDTO);

    DeptRecordEntity selectOneByLocCodeAndHospitalCode(@Param("hospitalCode") String hospitalCode, @Param("deptCode") String deptCode);

    List<DeptRecordEntity> selectListByHospitalCode(@Param("hospitalCode") String hospitalCode);

    /**
     * Returns HospitalDeptVo views rather than entities.
     */
    List<HospitalDeptVo> selectByNameAndHospitalCode(@Param("hospitalCode") String hospitalCode, @Param("deptName") String deptName);
}
