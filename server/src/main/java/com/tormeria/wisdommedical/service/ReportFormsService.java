/*
 * Declares the daily outpatient and inpatient billing report queries. All four methods take the
 * same OutpatientDayReportReq, so one request shape drives both kinds of report.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.model.HospitalFeeDetailEntity;
import com.tormeria.wisdommedical.model.OutpatientFeeDetailsEntity;
import com.tormeria.wisdommedical.pojo.vo.repsvo.HospitalDayReportRes;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientDayReportRes;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientDayReportReq;
import com.github.pagehelper.PageInfo;

/**
 * The report methods return PageHelper PageInfo pages; the fee-detail methods return one entity.
 */
public interface ReportFormsService {
    /**
     * 门诊报表查询
     * @param outpatientReq
     * @return
     */
    PageInfo<OutpatientDayReportRes> getOutpatientDayReport(OutpatientDayReportReq outpatientReq);

    OutpatientFeeDetailsEntity getOutpatientFeeDetails(OutpatientDayReportReq outpatientReq);

    /**
     * 住院报表查询
     * @param hospitalDayReq
     * @return
     */
    PageInfo<HospitalDayReportRes> getHospitalDayReport(OutpatientDayReportReq hospitalDayReq);

    /**
     * Inpatient counterpart of getOutpatientFeeDetails, still typed on OutpatientDayReportReq.
     */
    HospitalFeeDetailEntity getHospitalFeeDetails(OutpatientDayReportReq outpatientReq);
}
