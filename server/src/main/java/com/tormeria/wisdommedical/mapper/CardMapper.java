package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.CardEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 就诊卡管理 mapper
 *
 */
@Mapper
public interface CardMapper {
    /**
     * 根据证件号获取
     * @param credNo 证件号
     */
    CardEntity selectOneByCredNo(String credNo);

    /**
     * 插入数据
     * @param entity
     */
    int insert(CardEntity entity);

    /**
     * 根据cardUserId 查询
     * @param cardUserId
     */
    CardEntity selectOneByCredId(String cardUserId);

    /**
     * Returns a list because one user can own several cards. When there are none the result is an
     * empty list, not null.
     */
    List<CardEntity> selectOneByUserId(String userid);

    CardEntity selectOneByCardNo(String cardNo);
}
