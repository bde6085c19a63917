/*
 * Persists IcbcRefundRecordEntity rows using only the generic CRUD methods inherited from
 * MyBatis-Plus BaseMapper.
 */
package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.IcbcRefundRecordEntity;

public interface IcbcRefundRecordMapper extends BaseMapper<IcbcRefundRecordEntity> {


}
