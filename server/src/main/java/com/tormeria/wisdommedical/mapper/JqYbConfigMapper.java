/*
 * MyBatis mapper that reads the configuration table's rows through one selectAll query.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.JqYbConfigEntity;

import java.util.List;

public interface JqYbConfigMapper {
    /**
     * 基层医保配置表
     * @return
     */
    List<JqYbConfigEntity> selectAll();
}
