/*
 * MyBatis mapper for appointment orders. It offers insert, update and delete by primary key, plus
 * counts and lookups by admission id, order id, main order id, status and patient ID card. @Param
 * names the placeholders on methods taking two arguments.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.MedicalAppointmentOrderEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MedicalAppointmentOrderMapper {
    int deleteByPrimaryKey(Long id);

    int insert(MedicalAppointmentOrderEntity record);

    int insertSelective(MedicalAppointmentOrderEntity record);

    MedicalAppointmentOrderEntity selectByPrimaryKey(Long id);

    MedicalAppointmentOrderEntity selectByAdmID(String admID);

    int selectCountById(String id);

    int selectCountByMainId(String mainId);

    int updateByPrimaryKeySelective(MedicalAppointmentOrderEntity record);

    int updateByPrimaryKey(MedicalAppointmentOrderEntity record);

    int selectCountByStare(@Param("mainOrderId") String mainOrderId,@Param("orderId") String orderId);

    /**
     * 根据订单状态和患者证件号码查询
     * @param orderStatus
     * @param patientIdCard
     * @return
     */
    List<MedicalAppointmentOrderEntity> selectByMedical(@Param("orderStatus") String orderStatus,@Param("patientIdCard") String patientIdCard);

    /**
     * 查询待检测数据
     * @param patientIdCard 患者证件号码
     * @param admDate 就诊日期
     * @return
     */
    List<MedicalAppointmentOrderEntity> queryPendingCheck(@Param("patientIdCard")String patientIdCard,@Param("admDate") String admDate);
}
