package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.GuidanceInfoEntity;
import com.tormeria.wisdommedical.pojo.vo.guidance.GuidanceInfoDeptVo;
import com.tormeria.wisdommedical.pojo.vo.guidance.GuidanceInfoRespVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 智能导诊
 */
@Mapper
public interface GuidanceMapper extends BaseMapper<GuidanceInfoEntity> {
    /**
     * 获取身体部位
     * @param guidanceInfoDeptVo
     * @return
     */
    List<String> getBodyParts(GuidanceInfoDeptVo guidanceInfoDeptVo);

    /**
     * 获取症状信息
     * @param guidanceInfoDeptVo
     * @return
     */
    List<String> getSymptoms(GuidanceInfoDeptVo guidanceInfoDeptVo);

    /**
     * 获取科室信息
     * @param guidanceInfoDeptVo
     * @return
     */
    List<GuidanceInfoRespVo> getDept(GuidanceInfoDeptVo guidanceInfoDeptVo);
}
