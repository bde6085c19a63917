/*
 * MyBatis mapper whose queries return report rows as loose JSONObject maps, found by outpatient
 * id, report number or inspection id, or by outpatient id within a begin and end date.
 */
package com.tormeria.wisdommedical.mapper;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ElectronicReportMapper {

    List<JSONObject>selectByOutPatientId(String outPatientId);

    List<JSONObject> selectByReportNo(String reportNo);

    List<JSONObject>selectSampleByOutPatientId(String outPatientId,String begDate, String endDate);

    List<JSONObject> testselectSampleByOutPatientId();
    List<JSONObject>countselectSampleByOutPatientId();
    List<JSONObject>orderByselectSampleByOutPatientId();

    JSONObject selectPdfByInspectionId(String inspection_id);

}
