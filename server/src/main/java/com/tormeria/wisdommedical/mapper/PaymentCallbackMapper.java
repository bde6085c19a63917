/*
 * Extends MyBatis-Plus BaseMapper, inheriting its generic CRUD for PaymentCallback and declaring
 * nothing of its own.
 */
package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.PaymentCallback;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface PaymentCallbackMapper extends BaseMapper<PaymentCallback> {

}
