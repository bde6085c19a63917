/*
 * MyBatis mapper for questionnaire records: insert, a paged list driven by a request object, a
 * total count, and a lookup by integer id.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.InvestigationEntity;
import com.tormeria.wisdommedical.pojo.vo.InvestigationListVoReq;
import com.github.pagehelper.Page;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface InvestigationMapper {
    /*
    * 插入调查问卷
    * */
    void insertInvestigation(InvestigationEntity entity);

    /*
    * 分页展示调查问卷列表
    * */
    Page<InvestigationEntity> selectPageByInvestigationRecordReqVo(InvestigationListVoReq reqVo);

    /**
     * Takes no filter, so the count covers whatever the SQL selects.
     */
    int getOrderRecordTotalCount();

    //根据id查询调查问卷详情
    InvestigationEntity selectById(Integer id);
}
