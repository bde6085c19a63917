package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.ScheduleDetailRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.ScheduleDetailDTO;
import com.tormeria.wisdommedical.pojo.dto.UpdateScheduleDetailDTO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * (ScheduleDetailRecordEntity)表数据库访问层
 */
@Mapper
public interface ScheduleDetailRecordMapper {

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
    int insert(ScheduleDetailRecordEntity record);

    /**
     * 新增数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int insertSelective(ScheduleDetailRecordEntity record);

    /**
     * 通过主键查询单条数据
     *
     * @param id 主键
     * @return 实例对象
     */
    ScheduleDetailRecordEntity selectByPrimaryKey(Long id);

    /**
     * 修改数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int updateByPrimaryKeySelective(ScheduleDetailRecordEntity record);

    /**
     * 修改数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int updateByPrimaryKey(ScheduleDetailRecordEntity record);

    /**
     * 将所有计划时问段状态都改为不可预约
     *
     * @param hisScheduleId
     * @param startTime
     * @param organCode
     * @return
     */
    int updateByScheduleHisIdAndTime(@Param("hisScheduleId") String hisScheduleId, @Param("startTime") String startTime, @Param("organCode")String organCode);

    /**
     * @param scheduleDetail
     * @return
     */
    ScheduleDetailRecordEntity selectByScheduleDetail(ScheduleDetailDTO scheduleDetail);

    /**
     * @param hospitalCode
     * @return
     */
    int updateAbleStatus(@Param("hospitalCode") String hospitalCode);


    /**
     * @param hisScheduleId
     * @param organCode
     * @return
     */
    List<ScheduleDetailRecordEntity> selectByHisScheduleId(@Param("hisScheduleId")String hisScheduleId,@Param("organCode") String organCode);

    /**
     * 医院获取排班返回更新时间段
     * @param hisScheduleId
     * @param organCode
     * @param startTime
     */
    void updateByScheduleHisIdAndStartTime(@Param("hisScheduleId")String hisScheduleId,@Param("organCode") String organCode,@Param("startTime")String startTime);

    /**
     * 医院获取排班返回更新plannum 和 可预约状态
     * @param updateScheduleDetailDTO
     * @return
     */
    int updateByGetScheduleResItems(UpdateScheduleDetailDTO updateScheduleDetailDTO);
}
