/*
 * MyBatis mapper for department records. It offers primary-key insert, read, update and delete,
 * and a batch upsert from GetDeptInfoDTO lists. It also runs lookups by hospital code, optional
 * hospital area, department code, department name or doctor name. Each @Param value is the name
 * the mapped SQL uses for that argument. The one default method builds on the two-argument area
 * query.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.DeptRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.GetDeptInfoDTO;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface DeptRecordMapper {
    int deleteByPrimaryKey(Long id);

    int insert(DeptRecordEntity record);

    int insertSelective(DeptRecordEntity record);

    DeptRecordEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(DeptRecordEntity record);

    int updateByPrimaryKey(DeptRecordEntity record);

    /**
     * 查询科室信息是否存在,如果存在则修改,不存在则新增
     * @param list
     */
    int insertOrUpdatePlanList(@Param("list") List<GetDeptInfoDTO> list);

    /**
     * 根据locCode 查询科室信息
     * @param deptCode
     * @return
     */
    DeptRecordEntity selectOneByLocCodeAndHospitalCode(@Param("hospitalCode") String hospitalCode, @Param("deptCode") String deptCode);

    /**
     * 根据hisCode 查询科室信息
     * @param hospitalCode
     * @return
     */
    List<DeptRecordEntity> selectListByHospitalCode(@Param("hospitalCode") String hospitalCode,
                                                    @Param("hospitalAreaCode") String hospitalAreaCode);

    /**
     * 根据hisCode 查询科室信息（不限院区）
     * @param hospitalCode
     * @return
     */
    default List<DeptRecordEntity> selectListByHospitalCode(String hospitalCode) {
        // The no-area variant is expressed by passing null as hospitalAreaCode, so it relies on
        // the two-argument query treating a null area code as no area filter.
        return selectListByHospitalCode(hospitalCode, null);
    }

    /**
     * 根据科室名称和医院编号查询科室信息
     * @param hospitalCode
     * @return
     */
    List<HospitalDeptVo> selectByNameAndHospitalCode(@Param("hospitalCode") String hospitalCode, @Param("deptName") String deptName);

    /**
     * 根据科室名称/医生名称和医院编号查询科室以及包含该医生科室信息
     * @param hospitalCode
     * @return
     */
    List<HospitalDeptVo> selectByDocNameAndHospitalDocCode(@Param("hospitalCode") String hospitalCode, @Param("deptName") String deptName);

    /**
     * 查询所有科室下的所有医生
     * @param list
     * @return
     */
    List<HospitalDeptVo> selectDocByDeptCodeList(@Param("list") List<HospitalDeptVo> list);

    /**
     * 根据科室code查询简介
     * @param deptCode
     * @param hospitalCode
     * @return
     */
    String getIntroduction(String deptCode,String hospitalCode);

    /**
     * A single unannotated simple argument can be referenced under any name in the mapped SQL.
     */
    String getHospitalAreaCode(String hospitalCode);

    /**
     * The id list is bound under the name list, the same name the batch methods above use for
     * their collections.
     */
    List<DeptRecordEntity> selectSecondByFirstDeptId(@Param("list") List<Long> list);

    /**
     * 根据医院编号查询科室列表
     * @param hospitalCode
     * @return
     */
    List<DeptRecordEntity> selectList(@Param("hospitalCode") String hospitalCode);
}
