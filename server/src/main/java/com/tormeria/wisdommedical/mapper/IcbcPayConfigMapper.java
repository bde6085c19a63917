/*
 * Loads all IcbcPayConfigEntity rows via MyBatis, registered as a mapper by @Mapper.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.IcbcPayConfigEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface IcbcPayConfigMapper {


    List<IcbcPayConfigEntity> selectAll();
}
