/*
 * Serves doctor and department data: the department list, a department's doctors optionally
 * narrowed to one doctor code, a department's doctors at one campus mapped to schedule response
 * objects, and changes to a doctor's sort number. Department rows come from DeptRecordMapper and
 * doctor rows from the doctor mapper, each injected through a setter. Lists are ordered with
 * Collections.sort, so their order comes from the compareTo of the entity or response class rather
 * than from the query.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.mapper.DeptRecordMapper;
import com.tormeria.wisdommedical.mapper.DoctorInformationMapper;
import com.tormeria.wisdommedical.model.DeptRecordEntity;
import com.tormeria.wisdommedical.model.DoctorInformationEntity;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.reqvo.DeptListVoReq;
import com.tormeria.wisdommedical.service.DoctorInformationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DoctorInformationServiceImpl extends ServiceImpl<DoctorInformationMapper, DoctorInformationEntity> implements DoctorInformationService {

    private static final Logger log = LoggerFactory.getLogger(DoctorInformationServiceImpl.class);

    private DeptRecordMapper deptRecordMapper;

    @Autowired
    public void setDeptRecordMapper(DeptRecordMapper deptRecordMapper) {
        this.deptRecordMapper = deptRecordMapper;
    }

    private DoctorInformationMapper doctorInformationMapper;

    @Autowired
    public void setDoctorInformationMapper(DoctorInformationMapper doctorInformationMapper) {
        this.doctorInformationMapper = doctorInformationMapper;
    }

    /**
     * 获取科室列表
     */
    @Override
    public List<DeptListVoReq> getDeptList() {
        //查询科室记录
        List<DeptRecordEntity> deptRecordEntities = this.deptRecordMapper.selectList("651");
        //完成拷贝
        List<DeptListVoReq> deptListVoReqs = BeanUtil.copyToList(deptRecordEntities, DeptListVoReq.class);

        return deptListVoReqs;
    }

    /**
     * 获取医生信息列表
     */
    @Override
    public List<DoctorInformationEntity> getDoctorList(String deptCode, String docCode) {
        QueryWrapper<DoctorInformationEntity> queryWrapper = new QueryWrapper<>();
        // Only the department is filtered in the query; the docCode filter runs in memory below,
        // so all of the department's doctors are loaded and logged first.
        queryWrapper.eq("dept_code",deptCode);
        List<DoctorInformationEntity> doctorInformationEntities = this.doctorInformationMapper.selectList(queryWrapper);
        log.info("当前科室下的所有医生信息 - >{}，", JSON.toJSONString(doctorInformationEntities, SerializerFeature.WriteMapNullValue));
        // isBlankIfStr treats a null, empty or whitespace-only docCode as absent, and the whole
        // department is returned instead.
        if (!StrUtil.isBlankIfStr(docCode)){
            //筛选出对应的docCode 的 医生信息
            List<DoctorInformationEntity> collect = doctorInformationEntities
                    .stream()
                    .filter(d -> d.getDocCode().equals(docCode))
                    .collect(Collectors.toList());
            // This branch sorts without the sort-0 rewrite below, so zero values are compared as 0
            // here.
            Collections.sort(collect);
            log.info("筛选后的医生信息 - > {}", JSON.toJSONString(collect, SerializerFeature.WriteMapNullValue));
            return collect;
        }

        List<DoctorInformationEntity> collect = doctorInformationEntities.stream().map(item-> {
            // Doctors with sort 0 are given 100 before sorting, so compareTo sees 100 for them;
            // the change is made only on the loaded objects and is not saved.
            if(item.getSort()== 0) {
                item.setSort(100);
                return item;
            }else {
                return item;
            }
        }).collect(Collectors.toList());
        Collections.sort(collect);
       return collect;
    }

    /**
     * 获取院区医生列表
     */
    @Override
    public List<GetScheduleVoRes> getDoctorByCourtyardCodeList(String deptCode, String courtyardCode) {
        QueryWrapper<DoctorInformationEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("dept_code", deptCode);
        queryWrapper.eq("affiliated_hospital", courtyardCode);
        List<DoctorInformationEntity> doctorInformationEntities = this.doctorInformationMapper.selectList(queryWrapper);
        // An empty query result yields a new empty list, never null.
        if (CollUtil.isEmpty(doctorInformationEntities)) {
            return new ArrayList<>();
        }
        //拼接院区医生信息
        List<GetScheduleVoRes> getScheduleVoResList = new ArrayList<>();
        for (DoctorInformationEntity doctorInformationEntity : doctorInformationEntities) {
            GetScheduleVoRes getScheduleVoRes = new GetScheduleVoRes();
            // Every item gets the same fixed area name; only the area code below depends on the
            // record.
            getScheduleVoRes.setHospitalArea("示例诊疗中心(样本分部)");
            // Exactly one campus name maps to "1000"; any other value maps to "1001".
            if (doctorInformationEntity.getAffiliatedHospital().equals("莲池院区")) {
                getScheduleVoRes.setHospitalAreaCode("1000");
            } else {
                getScheduleVoRes.setHospitalAreaCode("1001");
            }
            getScheduleVoRes.setDocCode(doctorInformationEntity.getDocCode());
            getScheduleVoRes.setDocName(doctorInformationEntity.getDocName());
            getScheduleVoRes.setLocCode(doctorInformationEntity.getDeptCode());
            getScheduleVoRes.setLocName(doctorInformationEntity.getDeptName());
            getScheduleVoRes.setRegTitleCode(doctorInformationEntity.getDoctorTitleCode());
            getScheduleVoRes.setRegTitleName(doctorInformationEntity.getDoctorTitleName());
            getScheduleVoRes.setDoctorHeadPortrait(doctorInformationEntity.getDoctorPortraitAddress());
            getScheduleVoRes.setDoctorSpeciality(doctorInformationEntity.getAreasExpertise());
            getScheduleVoRes.setProfile(doctorInformationEntity.getDoctorProfile());
            getScheduleVoRes.setSort(doctorInformationEntity.getSort());
            //医生评分，缺省时使用默认值
            if (StringUtils.isNotBlank(doctorInformationEntity.getDoctorRemainScore()) &&
                    StringUtils.isNotBlank(doctorInformationEntity.getDoctorScoreStatus())){
                // The total score is "12" in both branches.
                getScheduleVoRes.setDoctorTotalScore("12");
                getScheduleVoRes.setDoctorRemainScore(doctorInformationEntity.getDoctorRemainScore());
                getScheduleVoRes.setDoctorScoreStatus(doctorInformationEntity.getDoctorScoreStatus());
            }else {
                getScheduleVoRes.setDoctorTotalScore("12");
                getScheduleVoRes.setDoctorRemainScore("12");
                getScheduleVoRes.setDoctorScoreStatus("0");
            }
            getScheduleVoResList.add(getScheduleVoRes);
        }
        // Ordered by GetScheduleVoRes's compareTo.
        Collections.sort(getScheduleVoResList);
        return getScheduleVoResList;
    }

    /**
     * 排序号修改
     */
    @Override
    public BaseResponse UpdateDoctorSortByDocCode(String id, Integer sort,String deptCode) {
        // The uniqueness check uses the deptCode argument, not the department of the row with this
        // id, and it includes that row itself, so setting a doctor to the sort number it already
        // holds is rejected as a duplicate.
        QueryWrapper<DoctorInformationEntity> qw1 = new QueryWrapper<>();
        qw1.eq("dept_code", deptCode);
        qw1.eq("sort",sort);
        List<DoctorInformationEntity> doctorInformationEntities = doctorInformationMapper.selectList(qw1);
        if (doctorInformationEntities.size() !=0){
            return BaseResponse.error("排序号重复，请勿重复排序");
        }
        // Only sort is given a value on this entity, and the row to change is chosen by id through
        // the wrapper below, not by doctor code.
        DoctorInformationEntity doctorInformationEntity = new DoctorInformationEntity();
        doctorInformationEntity.setSort(sort);

        QueryWrapper<DoctorInformationEntity> qw = new QueryWrapper<>();
        qw.eq("id",id);
        int update = doctorInformationMapper.update(doctorInformationEntity, qw);
        // Zero rows updated means no row has this id.
        if(update == 0){
            return BaseResponse.error("修改失败");
        }
        return BaseResponse.success("修改成功");
    }
}
