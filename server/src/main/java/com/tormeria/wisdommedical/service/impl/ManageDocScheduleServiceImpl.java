/*
 * Builds doctor schedule views for a management screen from stored hospital, doctor, schedule and
 * schedule detail records. getManageDocSchedule assembles one doctor's view: it checks that the
 * hospital and doctor exist, loads their schedule records, and uses getTimeArrangeItemList to turn
 * each record into a time slot with hours and counts. getPageManageDocScheduleVo pages the
 * schedule records of an organ with PageHelper. It hands each page to getManageDocScheduleVoList,
 * which groups the records into one view per doctor and department. Missing data yields null or an
 * empty page rather than an exception.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.framework.page.PageResult;
import com.tormeria.wisdommedical.common.enums.AdmTimeRangeEnum;
import com.tormeria.wisdommedical.exception.DoctorScheduleException;
import com.tormeria.wisdommedical.mapper.DoctorRecordMapper;
import com.tormeria.wisdommedical.mapper.HospitalAreaRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.model.HospitalAreaRecordEntity;
import com.tormeria.wisdommedical.model.ScheduleDetailRecordEntity;
import com.tormeria.wisdommedical.model.ScheduleRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.GetScheduleDTO;
import com.tormeria.wisdommedical.pojo.vo.ManageDocSchedulePageVoReq;
import com.tormeria.wisdommedical.pojo.vo.ManageDocScheduleVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.ManageDocScheduleTimeArrangeItemVo;
import com.tormeria.wisdommedical.service.ManageDocScheduleService;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ManageDocScheduleServiceImpl implements ManageDocScheduleService {

    private static final Logger log = LoggerFactory.getLogger(ManageDocScheduleServiceImpl.class);
    /**
     * Page size used when the request gives none.
     */
    public static final int PAGESIZE = 20;

    @Autowired
    private DoctorRecordMapper doctorRecordMapper;
    @Autowired
    private HospitalAreaRecordMapper hospitalAreaRecordMapper;
    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;
    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;

    @Override
    public ManageDocScheduleVo getManageDocSchedule(GetScheduleDTO getScheduleDTO) throws DoctorScheduleException {

        ManageDocScheduleVo manageDocScheduleVo = new ManageDocScheduleVo();

        HospitalAreaRecordEntity hospitalAreaRecordEntity = hospitalAreaRecordMapper.selectOneByhospitalCode(getScheduleDTO.getOrganCode());
        // Each lookup below returns null early, so a missing hospital, doctor or schedule looks
        // the same to the caller; only the log message differs.
        if (null == hospitalAreaRecordEntity) {
            log.info("未查询到该医院信息：医院编码为{}", getScheduleDTO.getOrganCode());
            return null;
        }

        DoctorRecordEntity doctorRecordEntity = doctorRecordMapper.selectOneByDocCodeAndHospitalCode(getScheduleDTO.getOrganCode(), getScheduleDTO.getDoctorCode());
        if (null == doctorRecordEntity) {
            log.info("未查询到该医院该医生信息：医院编码为{},医生编码{}", getScheduleDTO.getOrganCode(), getScheduleDTO.getDoctorCode());
            return null;
        }

        List<ScheduleRecordEntity> scheduleRecordEntityList = scheduleRecordMapper.selectByGetScheduleDTO(getScheduleDTO);
        if (null == scheduleRecordEntityList || scheduleRecordEntityList.isEmpty()) {
            log.info("未查询到该医院该医生排班信息：医院编码为{},医生编码{}", getScheduleDTO.getOrganCode(), getScheduleDTO.getDoctorCode());
            return null;
        }

        manageDocScheduleVo.setDocName(doctorRecordEntity.getDocName());
        manageDocScheduleVo.setDocCode(doctorRecordEntity.getDocCode());

        // Level and department fields come from the first schedule record only, while name, code
        // and title come from the doctor record.
        manageDocScheduleVo.setScheduleLevelName(scheduleRecordEntityList.get(0).getScheduleLevel());
        manageDocScheduleVo.setLocCode(scheduleRecordEntityList.get(0).getDeptCode());
        manageDocScheduleVo.setRegTitleName(doctorRecordEntity.getRegTitelName());
        manageDocScheduleVo.setLocName(scheduleRecordEntityList.get(0).getDeptName());
        manageDocScheduleVo.setHospitalAreaName(hospitalAreaRecordEntity.getHospitalAreaName());

        manageDocScheduleVo.setTimeArrangeItemVoList(getTimeArrangeItemList(scheduleRecordEntityList, getScheduleDTO.getOrganCode()));

        return manageDocScheduleVo;
    }

    @Override
    public PageResult<ManageDocScheduleVo> getPageManageDocScheduleVo(ManageDocSchedulePageVoReq manageDocSchedulePageVoReq) throws DoctorScheduleException {
        PageResult pageResult = new PageResult();
        Integer pageSize = PAGESIZE;
        // The caller's page size replaces the default of 20 only when it is present.
        if (!"".equals(manageDocSchedulePageVoReq.getPageSize()) && null != manageDocSchedulePageVoReq.getPageSize()) {
            pageSize = manageDocSchedulePageVoReq.getPageSize();
        }
        // PageHelper applies to the next query on this thread, so startPage must stay directly
        // before selectPageByOrganCode. The mapper then returns a Page that also carries the total
        // count.
        PageHelper.startPage(manageDocSchedulePageVoReq.getPageNum(), pageSize);
        Page<ScheduleRecordEntity> page = scheduleRecordMapper.selectPageByOrganCode(manageDocSchedulePageVoReq);

        List<ScheduleRecordEntity> scheduleRecordEntityList = page.getResult();
        if (CollectionUtils.isEmpty(scheduleRecordEntityList)) {
            // An empty page returns a bare PageResult with no content, totals or page numbers set.
            return pageResult;
        }

        List<ManageDocScheduleVo> manageDocScheduleVoList = getManageDocScheduleVoList(scheduleRecordEntityList);
        pageResult.setContent(manageDocScheduleVoList);
        // Total and page count describe schedule records, while content holds grouped views. A
        // page of 20 records can therefore yield fewer than 20 items.
        Long total =  page.getTotal();
        // The page count is rounded up: 45 records at a page size of 20 gives 2.25, which becomes
        // 3 pages.
        double totalPages =  page.getTotal() / (double)page.getPageSize();
        pageResult.setPageSize(page.getPageSize());
        pageResult.setTotal(total.intValue());
        pageResult.setPageNum(page.getPageNum());
        pageResult.setTotalPages((int)Math.ceil(totalPages));
        return pageResult;
    }

    private List<ManageDocScheduleVo> getManageDocScheduleVoList(List<ScheduleRecordEntity> scheduleRecordEntityList) throws DoctorScheduleException {
        List<ManageDocScheduleVo> manageDocScheduleVoList = new ArrayList<>();
        // Returns null rather than an empty list when there is no input; the paging caller already
        // returns early on an empty page.
        if (null == scheduleRecordEntityList || scheduleRecordEntityList.isEmpty()) {
            return null;
        }
        // group schedule records by doctor code + department code
        Map<String, List<ScheduleRecordEntity>> map = new HashMap<String, List<ScheduleRecordEntity>>();
        for (ScheduleRecordEntity scheduleRecordEntity : scheduleRecordEntityList) {
            // The codes are joined without a separator, so doctor "D1" in department "05" gives
            // the key "D105".
            String key = scheduleRecordEntity.getDocCode() + scheduleRecordEntity.getDeptCode();
            if (map.containsKey(key)) {
                map.get(key).add(scheduleRecordEntity);
            } else {
                List<ScheduleRecordEntity> list = new ArrayList<>();
                list.add(scheduleRecordEntity);
                map.put(key, list);
            }
        }
        // Output order follows HashMap iteration, not the order of the records in the page.
        for (List<ScheduleRecordEntity> list : map.values()) {
            // The first record in each group supplies the doctor, title, area, department and
            // level fields.
            ScheduleRecordEntity scheduleRecordEntity = list.get(0);
            ManageDocScheduleVo manageDocScheduleVo = new ManageDocScheduleVo();
            manageDocScheduleVo.setDocName(scheduleRecordEntity.getDocName());
            manageDocScheduleVo.setDocCode(scheduleRecordEntity.getDocCode());
            manageDocScheduleVo.setRegTitleName(scheduleRecordEntity.getRegTitelName());
            manageDocScheduleVo.setHospitalAreaName(scheduleRecordEntity.getHospitalAreaName());
            manageDocScheduleVo.setLocName(scheduleRecordEntity.getDeptName());
            manageDocScheduleVo.setLocCode(scheduleRecordEntity.getDeptCode());
            manageDocScheduleVo.setScheduleLevelName(scheduleRecordEntity.getScheduleLevel());
            List<ManageDocScheduleTimeArrangeItemVo> timeArrangeItemVoList = new ArrayList<>();
            for (ScheduleRecordEntity scheduleRecord : list) {
                ManageDocScheduleTimeArrangeItemVo timeArrangeItemVo = new ManageDocScheduleTimeArrangeItemVo();
                // Each slot in a grouped view carries only the range value as text; hours and
                // counts are filled in only on the single-doctor path through
                // getTimeArrangeItemList.
                timeArrangeItemVo.setAdmTimeArrange(scheduleRecord.getScheduleRange().toString());
                timeArrangeItemVoList.add(timeArrangeItemVo);
            }
            manageDocScheduleVo.setTimeArrangeItemVoList(timeArrangeItemVoList);
            manageDocScheduleVoList.add(manageDocScheduleVo);
        }
        return manageDocScheduleVoList;
    }

    private List<ManageDocScheduleTimeArrangeItemVo> getTimeArrangeItemList(List<ScheduleRecordEntity> scheduleRecordEntityList, String organCode) throws DoctorScheduleException {
        List<ManageDocScheduleTimeArrangeItemVo> timeArrangeItemVoList = new ArrayList<>();
        scheduleRecordEntityList.stream().forEach(scheduleRecordEntity -> {
            ManageDocScheduleTimeArrangeItemVo timeArrangeItemVo = new ManageDocScheduleTimeArrangeItemVo();
            timeArrangeItemVo.setAdmTimeArrange(scheduleRecordEntity.getScheduleRange().toString());
            // Runs one detail query per schedule record, keyed by that record's HIS schedule id
            // and the organ code.
            List<ScheduleDetailRecordEntity> detailRecordEntityList = scheduleDetailRecordMapper.selectByHisScheduleId(scheduleRecordEntity.getScheduleHisId(), organCode);
            Integer totalCount = 0;
            if (null != detailRecordEntityList && !detailRecordEntityList.isEmpty()) {
                // The slot spans from the first detail's start time to the last detail's end time,
                // in the order the mapper returns them.
                String startTime = detailRecordEntityList.get(0).getStartTime();
                String endTime = detailRecordEntityList.get(detailRecordEntityList.size() - 1).getEndTime();
                timeArrangeItemVo.setStartTime(startTime);
                timeArrangeItemVo.setEndTime(endTime);
            } else {
                // no detail records: fall back to default hours for the schedule range
                if (scheduleRecordEntity.getScheduleRange().byteValue() == AdmTimeRangeEnum.MORNING.getValue().byteValue()) {
                    timeArrangeItemVo.setStartTime("08:00");
                    timeArrangeItemVo.setEndTime("12:00");
                } else if (scheduleRecordEntity.getScheduleRange().byteValue() == AdmTimeRangeEnum.AFTERNOON.getValue().byteValue()) {
                    timeArrangeItemVo.setStartTime("13:00");
                    timeArrangeItemVo.setEndTime("17:00");
                } else if (scheduleRecordEntity.getScheduleRange().byteValue() == AdmTimeRangeEnum.ALL_DAY.getValue().byteValue()) {
                    timeArrangeItemVo.setStartTime("08:00");
                    timeArrangeItemVo.setEndTime("17:00");
                } else if (scheduleRecordEntity.getScheduleRange().byteValue() == AdmTimeRangeEnum.NIGHT.getValue().byteValue()) {
                    timeArrangeItemVo.setStartTime("18:00");
                    timeArrangeItemVo.setEndTime("21:00");
                }
            }

            // Available and total counts come from the schedule record itself, not from its detail
            // records.
            timeArrangeItemVo.setRegAvailable(scheduleRecordEntity.getAvailableCount());
            timeArrangeItemVo.setTotalCount(scheduleRecordEntity.getTotalCount());
            timeArrangeItemVo.setScheduleId(scheduleRecordEntity.getScheduleHisId());
            timeArrangeItemVoList.add(timeArrangeItemVo);
        });
        return timeArrangeItemVoList;
    }

}
