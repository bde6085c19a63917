/*
 * MyBatis mapper for hospital appointment entities. It covers insert, select, update and delete by
 * primary key, lookups by status and department code, by appointment id and by card number with
 * user id, and a count per hospital code. One admin request object drives both the paged list and
 * the full export.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.HospitalAppointmentEntity;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AdminGetHospitalAppointmentListReqVo;
import com.github.pagehelper.Page;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface HospitalAppointmentMapper {
    /**
     * Write methods return the affected row count that MyBatis reports.
     */
    int deleteByPrimaryKey(Long id);

    int insert(HospitalAppointmentEntity record);

    int insertSelective(HospitalAppointmentEntity record);

    HospitalAppointmentEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(HospitalAppointmentEntity record);

    int updateByPrimaryKey(HospitalAppointmentEntity record);

    List<HospitalAppointmentEntity> selectByStatusAndDeptCode(@Param("status") String status, @Param("deptCode") String deptCode);

    HospitalAppointmentEntity selectByAppointmentId(String appointmentId);

    List<HospitalAppointmentEntity> selectByCardNoAndUserId(@Param("cardNo") String cardNo, @Param("userId") String userId);

    /**
     * The Page result is paged only when PageHelper.startPage runs first on the same thread.
     */
    Page<HospitalAppointmentEntity> adminSelectList(AdminGetHospitalAppointmentListReqVo reqVo);

    Integer selectAllCount(@Param("hospitalCode") String hospitalCode);

    /**
     * Takes the same filter object as adminSelectList but returns every matching row as a plain
     * list.
     */
    List<HospitalAppointmentEntity> exportExcelHospitalAppointment(AdminGetHospitalAppointmentListReqVo reqVo);
}
