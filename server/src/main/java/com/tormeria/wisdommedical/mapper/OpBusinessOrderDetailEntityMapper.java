/*
 * Declares MyBatis operations on outpatient business order detail rows: primary-key reads and
 * writes, re-pointing rows from one outpatient serial number to another, and listing every row for
 * a serial. In updateOutPatientId the admId argument is bound under the name outPatientId and
 * names the current serial, while newOutPatientId holds the replacement.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.OpBusinessOrderDetailEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @Description OpBusinessOrderDetail mapper接口
 *
 */
@Mapper
public interface OpBusinessOrderDetailEntityMapper {
    /**
     * The int is the affected-row count MyBatis reports, so 0 means no row had this id.
     */
    int deleteByPrimaryKey(Long id);

    int insert(OpBusinessOrderDetailEntity record);

    int insertSelective(OpBusinessOrderDetailEntity record);

    OpBusinessOrderDetailEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(OpBusinessOrderDetailEntity record);

    int updateByPrimaryKey(OpBusinessOrderDetailEntity record);

    /**
     * 更新 门诊流水 字段
     * @param newOutPatientId
     * @param admId
     * @return
     */
    int updateOutPatientId(@Param("newOutPatientId") String newOutPatientId, @Param("outPatientId") String admId);

    /**
     * @description: 根据门诊流水号获取门诊业务详细信息
     *
     * @param outPatientId
     * @return: java.util.List<com.tormeria.wisdommedical.model.OpBusinessOrderDetailEntity>
     */
    List<OpBusinessOrderDetailEntity> selectByOutPatientId(String outPatientId);
}
