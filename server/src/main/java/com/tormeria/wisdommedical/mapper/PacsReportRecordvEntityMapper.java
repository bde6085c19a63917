package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.PacsReportRecordvEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * (PacsReportRecordvEntity)表数据库访问层
 */
@Mapper
public interface PacsReportRecordvEntityMapper{
    /**
   * 删除数据
   *
   * @param id 主键
   * @return 影响行数
   */
    int deleteByPrimaryKey(Long id);

    /**
   * 新增数据
   *
   * @param record 实例对象
   * @return 影响行数
   */
    int insert(PacsReportRecordvEntity record);

    /**
   * 新增数据
   *
   * @param record 实例对象
   * @return 影响行数
   */
    int insertSelective(PacsReportRecordvEntity record);

    /**
   * 通过主键查询单条数据
   *
   * @param id 主键
   * @return 实例对象
   */
    PacsReportRecordvEntity selectByPrimaryKey(Long id);

    /**
   * 修改数据
   *
   * @param record 实例对象
   * @return 影响行数
   */
    int updateByPrimaryKeySelective(PacsReportRecordvEntity record);

    /**
   * 修改数据
   *
   * @param record 实例对象
   * @return 影响行数
   */
    int updateByPrimaryKey(PacsReportRecordvEntity record);


}
