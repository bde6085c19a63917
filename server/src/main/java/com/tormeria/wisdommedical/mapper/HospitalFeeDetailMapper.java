package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.HospitalFeeDetailEntity;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientDayReportReq;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 住院费用明细
 */
@Mapper
public interface HospitalFeeDetailMapper {

    /**
     * 获取住院费用明细
     *
     * @param request 日报请求参数
     * @return List<HospitalFeeDetailEntity>
     **/
    List<HospitalFeeDetailEntity> getHospitalFeeDetails(OutpatientDayReportReq request);

}
