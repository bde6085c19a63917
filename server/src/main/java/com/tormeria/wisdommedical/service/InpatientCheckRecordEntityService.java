package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.model.InpatientCheckRecordEntity;

import java.util.List;

/**
 * 患者住院信息记录
 */
public interface InpatientCheckRecordEntityService {

    /**
     * 根据openId获取指定时间之后的住院记录
     */
    List<InpatientCheckRecordEntity> selectAllByOpenIdAfter(String openId);
}
