/*
 * Declares the doctor lookup and maintenance operations of the registration service. It covers
 * reads of doctor records keyed by a hospital code plus a doctor or department code, an update of
 * a record's doctor id field, a schedule query, and doctor info requests wrapped in BaseResponse.
 * It also declares two import operations.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.model.UploadDocExcelReqVo;
import com.tormeria.wisdommedical.pojo.dto.GetDocInfoRes;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorPositionInfoVo;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoReq;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoRes;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetDoctorBaseInfoVo;

import java.util.List;

/**
 * Most lookups pair a hospital code with a doctor or department code, but the argument order
 * varies: getDoctorRecordEntity takes hosCode first, while getDoctorRecordByDoctorCodeAndHosCode
 * and getDoctorDeptRecord take doctorCode first. Since all are Strings, swapped arguments still
 * compile.
 */
public interface DoctorService {

    /**
     * @Description 依据医院编号、医生ID获取医生信息
     **/
    DoctorRecordEntity getDoctorRecordEntity(String hosCode, String doctorCode);

    /**
     * @Description 依据科室编号和医院code 获取doctorId集合
     **/
    List<DoctorRecordEntity> getDoctorIdList(String hosCode, String deptCode);

    /**
     * @Description 医生信息获取
     **/
    DoctorRecordEntity getDoctorRecordByDoctorCodeAndHosCode(String doctorCode, String hosCode);

    /**
     * @Description 更新DoctorId
     **/
    void updateDoctorIdByDoctorCode(String doctorIds, String hosCode, String doctorCode);

    /**
     * @Description 通过doctorid获取医生集合
     **/
    List<Long> getDoctorCodeListBydoctorIds(String hosCode);

    /**
     * @Description 获取排班信息（挂号）
     **/
    List<ScheduleDoctorVoRes> getScheduleDoctor(ScheduleDoctorVoReq scheduleDoctorVoReq);

    /**
     * @Description
     * 医院医生基本信息(挂号多端)
     * @param hosCode
     * @param doctorCode
     **/
    BaseResponse<GetDoctorBaseInfoVo> getDoctorBasicInfo(String hosCode, String doctorCode);

    /**
     * @Description
     * 医院医生职位信息(挂号多端)
     * @param sysDoctorId
     **/
    BaseResponse<GetDoctorPositionInfoVo> getDoctorBasicInfoByDoctorId(String sysDoctorId);

    /**
     * @Description 根据科室Code获取医生信息集合
     **/
    List<DoctorRecordEntity> getDoctorDeptRecord(String doctorCode, String hosCode);


    /**
     * Keyed by hosCode plus an identify string rather than a doctor code, and returns its
     * GetDocInfoRes inside a BaseResponse, as the two basic-info queries above do.
     */
    BaseResponse<GetDocInfoRes> getDoctorBasicInfoFromHis(String hosCode, String identify);
    
    /**
     * Takes the whole list of UploadDocExcelReqVo rows in one call; the Object payload gives
     * callers no typed result to read.
     */
    BaseResponse<Object> importWestern(List<UploadDocExcelReqVo> list);

    /**
     * Takes only a hosCode, so anything it acts on must be located from the hospital code rather
     * than passed in.
     */
    BaseResponse<Object> docimportWesternFileUpload(String hosCode);
}
