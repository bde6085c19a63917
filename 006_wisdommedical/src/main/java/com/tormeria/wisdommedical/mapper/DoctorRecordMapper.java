/*
 * Declares MyBatis operations on doctor records: primary-key reads and writes, lookups and updates
 * scoped by hospital code, and a batch insert-or-update from doctor info DTOs. Methods with
 * several arguments name them with @Param, so the mapped statements refer to them by those names
 * rather than by position.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.GetDoctorInfoDTO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @Description DoctorRecord mapper接口
 *
 */
@Mapper
public interface DoctorRecordMapper{
    int deleteByPrimaryKey(Long id);

    int insert(DoctorRecordEntity record);

    int insertSelective(DoctorRecordEntity record);

    DoctorRecordEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(DoctorRecordEntity record);

    int updateByPrimaryKey(DoctorRecordEntity record);

    /**
     * Hospital code comes first here but second in selectByDoctorIdAndHospitalCode, so callers
     * must watch the order when swapping one call for the other.
     */
    DoctorRecordEntity selectOneByDocCodeAndHospitalCode( @Param("hospitalCode") String hospitalCode, @Param("docCode") String docCode);

    DoctorRecordEntity selectByDoctorIdAndHospitalCode(@Param("doctorId") String doctorId,@Param("hospitalCode")  String hospitalCode);

    /**
     * doctorCodes arrives as one String, not a list, so any splitting of several codes happens in
     * the mapped statement.
     */
    List<DoctorRecordEntity> getDoctorIdList(@Param("doctorCodes") String doctorCodes,@Param("hospitalCode")  String hospitalCode);

    DoctorRecordEntity getDoctorRecordByDoctorCodeAndHosCode(@Param("doctorCode") String doctorCode,@Param("hospitalCode") String hospitalCode);

    /**
     * Returns void, so callers get no count of the rows changed.
     */
    void updateDoctorIdByDoctorCode(@Param("doctorId") String doctorId,@Param("doctorCode") String doctorCode,@Param("hospitalCode") String hospitalCode);

    List<DoctorRecordEntity> getDoctorCodeList(@Param("doctorIds") String doctorIds,@Param("hospitalCode")  String hospitalCode);

    /**
     * The DTO list is bound under the name list, which is how the mapped statement refers to it.
     */
    int insertOrUpdatePlanList(@Param(value = "list")List<GetDoctorInfoDTO> dailyDetailsRecordSaveDTOList);
}
