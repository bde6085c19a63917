package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.OutpatientFeeDetailsEntity;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientDayReportReq;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 门急诊费用明细
 */
@Mapper
public interface OutpatientFeeDetailsMapper {

    /**
     * 获取门急诊费用明细
     *
     * @param request 日报请求参数
     * @return  List<OutpatientFeeDetailsEntity>集合
     **/
    List<OutpatientFeeDetailsEntity> getoutpatientFeeDetails(OutpatientDayReportReq request);

}
