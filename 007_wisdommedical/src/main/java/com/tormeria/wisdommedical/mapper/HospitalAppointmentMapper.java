/*
 * MyBatis mapper for HospitalAppointmentEntity: primary-key CRUD, lookups by status and
 * department, by appointment id, or by card and user, plus an admin list and an export.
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
     * Returns a PageHelper Page, which carries the total count when PageHelper.startPage is called
     * before this method on the same thread. The same request type drives
     * exportExcelHospitalAppointment, which returns a plain list.
     */
    Page<HospitalAppointmentEntity> adminSelectList(AdminGetHospitalAppointmentListReqVo reqVo);

    /**
     * 获取住院预约进线预约量
     * @param hospitalCode
     * @return
     */
    Integer selectAllCount(@Param("hospitalCode") final String hospitalCode);

    List<HospitalAppointmentEntity> exportExcelHospitalAppointment(AdminGetHospitalAppointmentListReqVo reqVo);
}
