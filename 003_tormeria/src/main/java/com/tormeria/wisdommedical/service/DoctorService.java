package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoReq;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoRes;

import java.util.List;

/**
 * 医生记录Service.
 *
 */
public interface DoctorService {

    /**
     * 获取医生医疗卡id.
     *
     * @param :doctorCode,hosCode
     * @return :DoctorRecordEntity
     */
    DoctorRecordEntity getDoctorRecordEntity(String doctorCode, String hosCode);

    /**
     * 获取医生ids 列表.
     *
     * @param :doctorCode,hosCode
     * @return :List<DoctorRecordEntity>
     */
    List<DoctorRecordEntity> getDoctorIdList(String doctorCode, String hosCode);

    /**
     * 根据医生code获取医生记录.
     *
     * @param :doctorCode,hosCode
     * @return :DoctorRecordEntity
     */
    DoctorRecordEntity getDoctorRecordByDoctorCodeAndHosCode(String doctorCode, String hosCode);

    /**
     * 修改医生就诊人信息.
     *
     * @param :doctorCode,doctorId,hosCode
     * @return :null
     */
    void updateDoctorIdByDoctorCode(String doctorCode, String doctorId, String hosCode);

    /**
     * 根据doctorIds获取doctorCode.
     *
     * @param :doctorIds
     * @return :List<Long>
     */

    List<Long> getDoctorCodeListBydoctorIds(String doctorIds);

    /**
     * 排班医生列表.
     *
     * @param :vo
     * @return :List<ScheduleDoctorVoRes>
     */

    List<ScheduleDoctorVoRes> getScheduleDoctor(ScheduleDoctorVoReq vo);


}
