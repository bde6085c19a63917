/*
 * Declares MyBatis operations on card payment order rows, which are found by numeric id, by string
 * system id, or by deal sequence together with status.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.CardPayOrderEntity;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CardPayOrderMapper {

    int deleteByPrimaryKey(Long id);

    int insert(CardPayOrderEntity orderEntity);

    int insertSelective(CardPayOrderEntity orderEntity);

    CardPayOrderEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(CardPayOrderEntity orderEntity);

    int updateBysysID(CardPayOrderEntity orderEntity);

    int updateByPrimaryKey(CardPayOrderEntity orderEntity);

    CardPayOrderEntity selectBySysId(String sysId);

    CardPayOrderEntity selectByDealSeqAndStatus(@Param("dealSeq") String dealSeq, @Param("status") String status);
}
