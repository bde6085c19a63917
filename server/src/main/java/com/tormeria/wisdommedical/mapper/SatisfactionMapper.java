/*
 * MyBatis mapper for satisfaction questionnaires: insert, a total count, a paged list by request
 * object, and a lookup by integer id.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.SatisFactEntity;
import com.tormeria.wisdommedical.pojo.vo.reqvo.SatisfactionListVoReq;
import com.github.pagehelper.Page;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SatisfactionMapper {
    /*
    * 插入满意度调查问卷
    * */
    void insertsatisFaction(SatisFactEntity entity);

    /**
     * Takes no parameters, so it counts every row the SQL selects.
     */
    int getOrderRecordTotalCount();

    /*
    * 分页展示调查问卷列表
    * */
    Page<SatisFactEntity> selectPageBySatisfact(SatisfactionListVoReq reqVo);

    //根据id查询调查问卷详情
    SatisFactEntity selectById(Integer id);
}
