/*
 * Gives DepositSet rows the inherited MyBatis-Plus BaseMapper CRUD operations, adding nothing.
 */
package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.DepositSet;

public interface DepositSetMapper extends BaseMapper<DepositSet> {
}
