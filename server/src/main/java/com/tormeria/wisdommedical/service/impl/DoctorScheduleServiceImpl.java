/*
 * Builds a doctor's schedule for the next seven days, grouped by department name.
 * getDoctorScheduleVoRes first resolves the doctor ID to a doctor code through DoctorService. It
 * then calls getGetDoctorScheduleVoResList once per day, which loads that day's schedule records
 * and turns each one into a time-frame item through getTimeFrameItemVo. That method reads the
 * record's detail slots, or falls back to fixed hours for the record's time range. The daily
 * results are then bucketed by department name, and the class keeps no state of its own between
 * calls.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.wisdommedical.common.enums.AdmTimeRangeEnum;
import com.tormeria.wisdommedical.exception.DoctorScheduleException;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.model.ScheduleDetailRecordEntity;
import com.tormeria.wisdommedical.model.ScheduleRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.DocScheduleByDeptVoRes;
import com.tormeria.wisdommedical.pojo.vo.DocScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.TimeFrameItemVo;
import com.tormeria.wisdommedical.service.DoctorScheduleService;
import com.tormeria.wisdommedical.service.DoctorService;
import com.tormeria.wisdommedical.util.DateUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DoctorScheduleServiceImpl implements DoctorScheduleService {

    private static final Logger log = LoggerFactory.getLogger(DoctorScheduleServiceImpl.class);

    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;


    @Autowired
    private DoctorService doctorService;


    @Override
    public List<DocScheduleByDeptVoRes> getDoctorScheduleVoRes(String organCode, String doctorId) throws DoctorScheduleException {

        // 根据orgcode,doctorId 获取到记录实体，其中包含doc_code
        DoctorRecordEntity doctorRecordEntity = doctorService.getDoctorRecordEntity(doctorId, organCode);
        // Returns null rather than an empty list when the doctor is unknown in this organ or has
        // no doctor code, since no schedule query can be made without the code.
        if (null == doctorRecordEntity || StringUtils.isEmpty(doctorRecordEntity.getDocCode())) {
            log.info("没有找到该医院该医生id 的医生编号: doctorId:{},organCode:{}", doctorId, organCode);
            return null;
        }

        // 查询从今天起七天内的排班
        Integer allowDays = 7;
        String scheduleDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        List<DocScheduleVoRes> getDoctorScheduleVoResList = new ArrayList<>();

        for (int i = 0; i < allowDays; i++) {

            DocScheduleVoRes doctorScheduleVoRes = getGetDoctorScheduleVoResList(organCode, doctorRecordEntity.getDocCode(), scheduleDate);

            // The date advances on both branches, so seven consecutive days are checked and days
            // without a schedule are skipped. If the doctor works only on days 0, 2 and 5, three
            // entries remain.
            if (null == doctorScheduleVoRes) {
                scheduleDate = DateUtils.getNextDayToString(scheduleDate);
            } else {
                // 下一天，
                scheduleDate = DateUtils.getNextDayToString(scheduleDate);
                getDoctorScheduleVoResList.add(doctorScheduleVoRes);
            }

        }

        // A HashMap gives no fixed department order in the result, but each department's list
        // keeps its days in date order because they are appended in loop order. A null department
        // name forms its own bucket.
        Map<String, List<DocScheduleVoRes>> map = new HashMap<>();
        // 根据每个部门进行分桶：
        for (DocScheduleVoRes docScheduleVoRes : getDoctorScheduleVoResList) {
            String dept = docScheduleVoRes.getDeptName();
            if (map.containsKey(dept)) {
                map.get(dept).add(docScheduleVoRes);
            } else {
                List<DocScheduleVoRes> list = new ArrayList<>();
                list.add(docScheduleVoRes);
                map.put(dept, list);
            }
        }
        List<DocScheduleByDeptVoRes> docScheduleByDeptVoResList = new ArrayList<>();

        for (Map.Entry<String, List<DocScheduleVoRes>> entry : map.entrySet()) {
            DocScheduleByDeptVoRes docScheduleByDeptVoRes = new DocScheduleByDeptVoRes();
            docScheduleByDeptVoRes.setDeptName(entry.getKey());
            docScheduleByDeptVoRes.setDocScheduleVoResList(entry.getValue());
            docScheduleByDeptVoResList.add(docScheduleByDeptVoRes);
        }

        return docScheduleByDeptVoResList;

    }




    /**
     * The bookable span comes from the record's detail slots when there are any; otherwise a
     * default window is chosen by the record's time range.
     */
    private TimeFrameItemVo getTimeFrameItemVo(String organCode, ScheduleRecordEntity scheduleRecordEntity) throws DoctorScheduleException {

        TimeFrameItemVo timeFrameItemVo = new TimeFrameItemVo();
        // 一些基本数据赋值
        List<ScheduleDetailRecordEntity> detailRecordEntityList = scheduleDetailRecordMapper.selectByHisScheduleId(scheduleRecordEntity.getScheduleHisId(), organCode);
        Integer total = 0;
        if (null != detailRecordEntityList && !detailRecordEntityList.isEmpty()) {
            // 可约全时段
            String startTime = detailRecordEntityList.get(0).getStartTime();
            // The span runs from the first detail's start time to the last detail's end time, so
            // it depends on the order in which the mapper returns the details.
            String endTime = detailRecordEntityList.get(detailRecordEntityList.size() - 1).getEndTime();
            timeFrameItemVo.setStartTime(startTime);
            timeFrameItemVo.setEndTime(endTime);
        } else {
            // 默认，上午 下午 全天 晚上其他的
            if (scheduleRecordEntity.getScheduleRange().byteValue() == AdmTimeRangeEnum.MORNING.getValue().byteValue()) { // 判断是上午 下午 还是全天
                timeFrameItemVo.setStartTime("08:00");
                timeFrameItemVo.setEndTime("12:00");
            } else if (scheduleRecordEntity.getScheduleRange().byteValue() == AdmTimeRangeEnum.AFTERNOON.getValue().byteValue()) {
                timeFrameItemVo.setStartTime("13:00");
                timeFrameItemVo.setEndTime("17:00");
            } else if (scheduleRecordEntity.getScheduleRange().byteValue() == AdmTimeRangeEnum.ALL_DAY.getValue().byteValue()) {
                timeFrameItemVo.setStartTime("08:00");
                timeFrameItemVo.setEndTime("17:00");
            } else if(scheduleRecordEntity.getScheduleRange().byteValue() == AdmTimeRangeEnum.NIGHT.getValue().byteValue()) {
                timeFrameItemVo.setStartTime("18:00");
                timeFrameItemVo.setEndTime("21:00");
            }

        }

        // 挂号费 + 诊疗费
        BigDecimal totalFee = scheduleRecordEntity.getRegFee().add(scheduleRecordEntity.getDiagFee());
        // Registration and diagnosis fee are shown as one string; BigDecimal keeps the larger
        // scale, so 10.00 + 5.50 gives "15.50".
        timeFrameItemVo.setRegFee(totalFee.toString());
        timeFrameItemVo.setRegAvailable(scheduleRecordEntity.getAvailableCount());
        timeFrameItemVo.setAdmTimeRange(scheduleRecordEntity.getScheduleRange().toString());
        timeFrameItemVo.setScheduleLevelName(scheduleRecordEntity.getScheduleLevel());
        return timeFrameItemVo;
    }


    // 组装医生某一天的排班信息，当天无排班时返回 null
    private DocScheduleVoRes getGetDoctorScheduleVoResList(String organCode, String docCode, String scheduleDate) throws DoctorScheduleException {


        DocScheduleVoRes doctorScheduleVoRes = new DocScheduleVoRes();
        List<TimeFrameItemVo> listTimeFrame = new ArrayList<>();
        TimeFrameItemVo timeFrameItemVo = null;
        int tatolnum = 0;

        // 先根据 orgcode doccode 和日期：找到当天所有的排班记录
        List<ScheduleRecordEntity> recordEntityList = scheduleRecordMapper.selectByDocCodeAndDate(organCode, docCode, scheduleDate);

        // A day with no records returns null so the caller skips it rather than adding an empty
        // entry.
        if (null == recordEntityList || recordEntityList.isEmpty()) {
            // 该日期无排班
            return null;
        }
        // 一天内所有排班信号，每个信号可以有更细粒度的信号详情记录 detail record
        for(ScheduleRecordEntity scheduleRecordEntity : recordEntityList) {
            // 深入到其信号的详情
            timeFrameItemVo = getTimeFrameItemVo(organCode, scheduleRecordEntity);
            listTimeFrame.add(timeFrameItemVo);
            // The day's total is the sum of the records' total counts, e.g. a morning of 20 and an
            // afternoon of 15 give 35.
            tatolnum += scheduleRecordEntity.getTotalCount(); // 总数的累加
        }


        doctorScheduleVoRes.setTimeFrameItemVos(listTimeFrame);
        // The date is sent as the epoch-millisecond value of the parsed date string, written as a
        // decimal string.
        doctorScheduleVoRes.setScheduleDate(String.valueOf(DateUtils.stringToSimpleDate(scheduleDate).getTime()));
        doctorScheduleVoRes.setTotalCount(tatolnum);
        // Department and hospital names come from the first record only, so the whole day is filed
        // under one department even if its records name several.
        doctorScheduleVoRes.setDeptName(recordEntityList.get(0).getDeptName());
        doctorScheduleVoRes.setOrganName(recordEntityList.get(0).getHospitalName());

        return doctorScheduleVoRes;

    }


}
