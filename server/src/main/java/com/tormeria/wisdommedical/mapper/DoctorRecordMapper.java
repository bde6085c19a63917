/*
 * MyBatis mapper for DoctorRecordEntity: primary-key CRUD, lookups by doctor code or doctor id
 * together with a hospital code, a batch method taking GetDoctorInfoDTO lists, and a paged search.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.GetDoctorInfoDTO;
import com.github.pagehelper.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface DoctorRecordMapper {
    int deleteByPrimaryKey(Long id);

    int insert(DoctorRecordEntity record);

    int insertSelective(DoctorRecordEntity record);

    DoctorRecordEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(DoctorRecordEntity record);

    int updateByPrimaryKey(DoctorRecordEntity record);

    DoctorRecordEntity selectOneByDocCodeAndHospitalCode(@Param("hospitalCode") String hospitalCode, @Param("docCode") String docCode);

    DoctorRecordEntity selectByDoctorIdAndHospitalCode(@Param("doctorId") String doctorId,@Param("hospitalCode") String hospitalCode);

    /**
     * Takes a List of codes, while getDoctorCodeList takes doctorIds as one String.
     */
    List<DoctorRecordEntity> getDoctorIdList(@Param("doctorCodes") List<String> doctorCodes,@Param("hospitalCode") String hospitalCode);
    DoctorRecordEntity getDoctorRecordByDoctorCodeAndHosCode(@Param("doctorCode") String doctorCode,@Param("hospitalCode") String hospitalCode);
    void updateDoctorIdByDoctorCode(@Param("doctorId")String doctorId,@Param("doctorCode") String doctorCode,@Param("hospitalCode") String hospitalCode);
    List<DoctorRecordEntity> getDoctorCodeList(@Param("doctorIds") String doctorIds,@Param("hospitalCode") String hospitalCode);

    int insertOrUpdatePlanList(@Param("list") List<GetDoctorInfoDTO> getDoctorInfoDTO);

    /**
     * Returns a PageHelper Page, so paging applies when PageHelper.startPage precedes the call.
     */
    Page<DoctorRecordEntity> getDocInfoList(@Param("searchParam") String searchParam,@Param("hospitalAreaCode") String hospitalAreaCode);

    DoctorRecordEntity selectByDocCode(@Param("docCode") String docCode);
}
