/*
 * MyBatis mapper for inpatient day reports: report rows for an outpatient day report request, and
 * one total payment amount read without any parameters.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.HospitalDayReportEntity;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientDayReportReq;

import java.math.BigDecimal;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface HospitalDayReportMapper {

    /**
     * 获取住院日报
     *
     * @param request 日报请求参数
     * @return List<HospitalDayReportEntity>
     **/
    List<HospitalDayReportEntity> getHospitalDayReport(OutpatientDayReportReq request);


    /**
     * 查询出院日期的总金额
     *
     * @return BigDecimal
     */
    BigDecimal getTotalPaymentAmount();



}
