package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.ReportRecordEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * (ReportRecordEntity)表数据库访问层
 */
@Mapper
public interface ReportRecordEntityMapper{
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
    int insert(ReportRecordEntity record);

    /**
   * 新增数据
   *
   * @param record 实例对象
   * @return 影响行数
   */
    int insertSelective(ReportRecordEntity record);

    /**
   * 通过主键查询单条数据
   *
   * @param id 主键
   * @return 实例对象
   */
    ReportRecordEntity selectByPrimaryKey(Long id);

    /**
   * 修改数据
   *
   * @param record 实例对象
   * @return 影响行数
   */
    int updateByPrimaryKeySelective(ReportRecordEntity record);

    /**
   * 修改数据
   *
   * @param record 实例对象
   * @return 影响行数
   */
    int updateByPrimaryKey(ReportRecordEntity record);


}
