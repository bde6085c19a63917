/*
 * MyBatis mapper for InpatientCheckRecordEntity with one insert and two list queries. One query is
 * keyed by openId and the other by inHospNo, and each receives a lone unannotated String
 * parameter.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.InpatientCheckRecordEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface InpatientCheckRecordEntityMapper {
    int insert(InpatientCheckRecordEntity inpatientCheckRecord);

    /**
     * 根据openId获取指定时间之后检验单
     *
     * @param openId
     * @return 检验单列表
     */
    List<InpatientCheckRecordEntity> selectAllByOpenIdAfter(String openId);

    /**
     * 根据住院号获取所有检验单信息
     *
     * @param inHospNo
     * @return 检验单列表
     */
    List<InpatientCheckRecordEntity> selectAllByinHospNo(String inHospNo);
}
