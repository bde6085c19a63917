/*
 * Answers the data queries an external health platform makes for hospital areas, departments,
 * doctors, schedules with remaining slots, and patient arrivals, reading only local tables through
 * the mappers. Every public method except doctorSchedule first resolves the request's hospital ID
 * to an area record through getHospitalArea, which throws BdHealthException when none matches.
 * Schedule reads all go through deptSchedules, which loads a doctor's schedules sorted by start
 * time and filters them by department in memory. Each result is wrapped by success with status 0,
 * so failures reach the caller only as exceptions.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.date.DateUtil;

import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AdmTimeRangeEnum;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.exception.BdHealthException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.DeptCategoryMapper;
import com.tormeria.wisdommedical.mapper.DeptRecordMapper;
import com.tormeria.wisdommedical.mapper.DoctorRecordMapper;
import com.tormeria.wisdommedical.mapper.HospitalAreaRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.model.DeptCategoryEntity;
import com.tormeria.wisdommedical.model.DeptRecordEntity;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.model.HospitalAreaRecordEntity;
import com.tormeria.wisdommedical.model.ScheduleDetailRecordEntity;
import com.tormeria.wisdommedical.model.ScheduleRecordEntity;
import com.tormeria.wisdommedical.pojo.bdqueryvo.BdDoctorScheduleReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.BdDoctorScheduleResVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.BdDoctorScheduleReslist;
import com.tormeria.wisdommedical.pojo.bdqueryvo.DoctorNumberSourceReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.DoctorResVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.DoctorScheduleResVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.GetArrivalDataReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalBasicInforReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalBasicInforResVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalDeptResVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalDoctorReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalScheduleReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalScheduleResVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.Schedule;
import com.tormeria.wisdommedical.pojo.bdqueryvo.ScheduleResItems;
import com.tormeria.wisdommedical.pojo.bdqueryvo.SourceInformation;
import com.tormeria.wisdommedical.pojo.bdvo.BaiduCommonResVo;
import com.tormeria.wisdommedical.pojo.dto.ScheduleDoctorDTO;
import com.tormeria.wisdommedical.service.BaiduDataQueryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 给百度提供医院数据: 院区、科室、医生、排班号源、到院数据, 均取本地同步的 HIS 数据
 */
@Service
public class BaiduDataQueryServiceImpl implements BaiduDataQueryService {

    /**
     * Used only by getArrivalData, to log each arrival check with its sn and result map.
     */
    private static final Logger log = LoggerFactory.getLogger(BaiduDataQueryServiceImpl.class);

    /**
     * 百度返回 status 0 成功
     */
    private static final Integer SUCCESS_STATUS = 0;

    /**
     * 科室等级 0 一级科室, 1 二级科室
     */
    private static final String FIRST_DEPT_LEVEL = "0";
    /**
     * Sent as departmentLevel: categories are reported as level "0" and department records under
     * them as level "1".
     */
    private static final String SECOND_DEPT_LEVEL = "1";

    /**
     * 是否有号 0 有, 1 没有
     */
    private static final int HAS_SOURCE = 0;
    /**
     * These codes run opposite to a boolean: HAS_SOURCE is 0, so a doctor with open slots is
     * reported as 0 and a fully booked doctor as 1.
     */
    private static final int NO_SOURCE = 1;

    /**
     * 排班按开始时间升序
     */
    private static final String ORDER_BY_START_TIME = "Y";

    /**
     * Supplies the organ code that doctorSchedule uses as its hospital code in place of an area
     * lookup.
     */
    @Autowired
    private ProPropertiesConstant constant;

    @Autowired
    private HospitalAreaRecordMapper hospitalAreaRecordMapper;

    @Autowired
    private DeptCategoryMapper deptCategoryMapper;

    @Autowired
    private DeptRecordMapper deptRecordMapper;

    @Autowired
    private DoctorRecordMapper doctorRecordMapper;

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    /**
     * 医生排班号源: 本院(organCode)该医生的排班, 按科室分组
     */
    @Override
    public BaiduCommonResVo<BdDoctorScheduleResVo> doctorSchedule(BdDoctorScheduleReqVo params) throws BdHealthException {
        // No area is resolved here, so both the doctor and the schedules come from the configured
        // organ code whatever hospital the request names.
        String hospitalCode = constant.getOrganCode();
        // Arguments go in as (hospitalCode, doctor code); a missing doctor stops the call before
        // any schedule is read.
        DoctorRecordEntity doctor = doctorRecordMapper.selectOneByDocCodeAndHospitalCode(hospitalCode, params.getExpert_id());
        if (null == doctor) {
            throw new BdHealthException("未查询到医生信息");
        }
        // A blank depart_id returns the doctor's schedules in every department; otherwise only
        // that department's.
        List<ScheduleRecordEntity> scheduleList = deptSchedules(hospitalCode, params.getExpert_id(), params.getDepart_id());
        // 按科室名称分组, 保持排班时间顺序
        Map<String, List<ScheduleResItems>> deptMap = new LinkedHashMap<>();
        for (ScheduleRecordEntity record : scheduleList) {
            ScheduleResItems item = new ScheduleResItems();
            item.setSchedule_id(record.getSysScheduleId());
            item.setSchedule_date(DateUtil.formatDate(record.getScheduleDate()));
            // The numeric schedule range is turned into display text through
            // AdmTimeRangeEnum.getDisplay; the intValue call needs a non-null range.
            item.setTime_range(AdmTimeRangeEnum.getDisplay(record.getScheduleRange().intValue()));
            item.setLevel(record.getScheduleLevel());
            // The fee shown is the registration fee plus the diagnosis fee, as text; fees of 10
            // and 5 give "15".
            item.setFee(record.getRegFee().add(record.getDiagFee()).toString());
            item.setTotal(record.getTotalCount());
            item.setAvailable(record.getAvailableCount());
            // The LinkedHashMap keeps departments in the order first met, and the schedules arrive
            // sorted by start time, so each group's list stays in time order. For schedules in
            // depts A, B, A, the groups are A with the first and third, then B with the second.
            deptMap.computeIfAbsent(record.getDeptName(), k -> new ArrayList<>()).add(item);
        }
        List<BdDoctorScheduleReslist> list = new ArrayList<>();
        // One BdDoctorScheduleReslist is built per department group, in the map's order.
        for (Map.Entry<String, List<ScheduleResItems>> entry : deptMap.entrySet()) {
            BdDoctorScheduleReslist reslist = new BdDoctorScheduleReslist();
            reslist.setDepart(entry.getKey());
            reslist.setSchedule(entry.getValue());
            list.add(reslist);
        }
        BdDoctorScheduleResVo resVo = new BdDoctorScheduleResVo();
        // The request's depart_id is echoed back as given, blank included.
        resVo.setDepart_id(params.getDepart_id());
        resVo.setDoc_id(doctor.getDocCode());
        resVo.setDoc_name(doctor.getDocName());
        resVo.setHos_id(hospitalCode);
        resVo.setList(list);
        return success(resVo);
    }

    /**
     * 医院基础信息: 按院区id查询院区
     */
    @Override
    public BaiduCommonResVo<HospitalBasicInforResVo> hospitalBasicInfor(HospitalBasicInforReqVo params) throws BdHealthException {
        // The area's hospitalId, area name and area code fill the reply; an unknown ID has already
        // raised BdHealthException.
        HospitalAreaRecordEntity area = getHospitalArea(params.getHospitalID());
        HospitalBasicInforResVo resVo = new HospitalBasicInforResVo();
        resVo.setHospitalID(area.getHospitalId());
        resVo.setHospitalName(area.getHospitalAreaName());
        resVo.setAreaCode(area.getHospitalAreaCode());
        return success(resVo);
    }

    /**
     * 医院科室信息: 一级科室(科室分类)和院区下的二级科室
     */
    @Override
    public BaiduCommonResVo<List<HospitalDeptResVo>> getHospitalDept(HospitalBasicInforReqVo hospitalBasicInforReqVo) throws BdHealthException {
        HospitalAreaRecordEntity area = getHospitalArea(hospitalBasicInforReqVo.getHospitalID());
        // All department categories are read, not only those of this area, so every category is
        // sent as a first-level department.
        List<DeptCategoryEntity> firstDeptList = deptCategoryMapper.selectAllDept();
        List<DeptRecordEntity> secondDeptList = deptRecordMapper.selectListByHospitalCode(area.getHospitalCode(), area.getHospitalAreaCode());
        List<HospitalDeptResVo> resList = new ArrayList<>();
        // Categories are keyed by their numeric id turned into text, so a department's firstDeptId
        // must hold that same text to find its parent.
        Map<String, DeptCategoryEntity> firstDeptMap = new HashMap<>();
        for (DeptCategoryEntity category : firstDeptList) {
            firstDeptMap.put(String.valueOf(category.getId()), category);
            HospitalDeptResVo resVo = new HospitalDeptResVo();
            resVo.setAreaCode(area.getHospitalAreaCode());
            resVo.setDepartmentCode(category.getDeptCategoryCode());
            resVo.setDepartmentName(category.getDeptCategoryName());
            resVo.setDepartmentLevel(FIRST_DEPT_LEVEL);
            resList.add(resVo);
        }
        for (DeptRecordEntity dept : secondDeptList) {
            HospitalDeptResVo resVo = new HospitalDeptResVo();
            resVo.setAreaCode(area.getHospitalAreaCode());
            resVo.setDepartmentCode(dept.getDeptCode());
            resVo.setDepartmentName(dept.getDeptName());
            resVo.setDepartmentLevel(SECOND_DEPT_LEVEL);
            resVo.setDepartmentDesc(dept.getIntroduction());
            // When no category matches, the parent code and name stay unset and the department is
            // still listed.
            DeptCategoryEntity parent = firstDeptMap.get(dept.getFirstDeptId());
            if (null != parent) {
                resVo.setParentDepartmentCode(parent.getDeptCategoryCode());
                resVo.setParentDepartmentName(parent.getDeptCategoryName());
            }
            resList.add(resVo);
        }
        return success(resList);
    }

    /**
     * 医院医生信息: 科室内有排班的医生, 附是否有号
     */
    @Override
    public BaiduCommonResVo<List<DoctorResVo>> getHospitalDoctor(HospitalDoctorReqVo hospitalDoctorReqVo) throws BdHealthException {
        HospitalAreaRecordEntity area = getHospitalArea(hospitalDoctorReqVo.getHospitalID());
        String hospitalCode = area.getHospitalCode();
        // Each row returned becomes one DoctorResVo; rows are not merged here, so a doctor
        // returned twice is listed twice.
        List<ScheduleDoctorDTO> doctorList = scheduleRecordMapper.selectByHospitalCodeAndDeptCode(hospitalCode, hospitalDoctorReqVo.getDepartmentCode());
        List<DoctorResVo> resList = new ArrayList<>();
        // Returning early means getDoctorIdList is never called with an empty code list.
        if (doctorList.isEmpty()) {
            return success(resList);
        }
        List<String> doctorCodes = doctorList.stream().map(ScheduleDoctorDTO::getDoctorCode).collect(Collectors.toList());
        Map<String, DoctorRecordEntity> doctorMap = new HashMap<>();
        // Profiles are keyed by docCode; if two share a code, the later one wins.
        for (DoctorRecordEntity doctor : doctorRecordMapper.getDoctorIdList(doctorCodes, hospitalCode)) {
            doctorMap.put(doctor.getDocCode(), doctor);
        }
        for (ScheduleDoctorDTO dto : doctorList) {
            DoctorResVo resVo = new DoctorResVo();
            resVo.setAreaCode(area.getHospitalAreaCode());
            resVo.setDepartmentCode(dto.getDeptCode());
            resVo.setDepartmentName(dto.getDeptName());
            resVo.setDoctorCode(dto.getDoctorCode());
            resVo.setDoctorName(dto.getDoctorName());
            DoctorRecordEntity doctor = doctorMap.get(dto.getDoctorCode());
            if (null != doctor) {
                resVo.setHeadImgUrl(doctor.getDocAvatar());
                resVo.setTitleTeachCode(doctor.getRegTitelCode());
                resVo.setTitleTeachName(doctor.getRegTitelName());
                resVo.setGoodat(doctor.getDocGoodAt());
                resVo.setIntro(doctor.getDocIntroduce());
            }
            // Runs one schedule query per doctor in the department. A doctor counts as having
            // slots when any schedule has an availableCount above zero; a null count counts as
            // none.
            boolean hasSource = deptSchedules(hospitalCode, dto.getDoctorCode(), dto.getDeptCode()).stream()
                    .anyMatch(record -> record.getAvailableCount() != null && record.getAvailableCount() > 0);
            resVo.setServiceApntStatus(hasSource ? HAS_SOURCE : NO_SOURCE);
            resList.add(resVo);
        }
        return success(resList);
    }

    /**
     * 科室排班: 科室内各医生有号源的排班
     */
    @Override
    public BaiduCommonResVo<HospitalScheduleResVo> getDeptSchedule(HospitalScheduleReqVo hospitalScheduleReqVo) throws BdHealthException {
        HospitalAreaRecordEntity area = getHospitalArea(hospitalScheduleReqVo.getHospitalID());
        String hospitalCode = area.getHospitalCode();
        String deptCode = hospitalScheduleReqVo.getDepartmentCode();
        HospitalScheduleResVo resVo = new HospitalScheduleResVo();
        resVo.setAreaCode(area.getHospitalAreaCode());
        resVo.setDepartmentCode(deptCode);
        List<Schedule> scheduleList = new ArrayList<>();
        for (ScheduleDoctorDTO dto : scheduleRecordMapper.selectByHospitalCodeAndDeptCode(hospitalCode, deptCode)) {
            // Set on every pass, so the name comes from the last row; with no rows it stays unset.
            resVo.setDepartmentName(dto.getDeptName());
            for (ScheduleRecordEntity record : deptSchedules(hospitalCode, dto.getDoctorCode(), deptCode)) {
                // Schedules with no remaining slots or an unknown count are left out, so this list
                // holds only bookable schedules.
                if (record.getAvailableCount() == null || record.getAvailableCount() <= 0) {
                    continue;
                }
                Schedule schedule = new Schedule();
                schedule.setDoctorCode(dto.getDoctorCode());
                schedule.setDoctorName(dto.getDoctorName());
                schedule.setScheduleDate(DateUtil.formatDate(record.getScheduleDate()));
                schedule.setTimeRange(AdmTimeRangeEnum.getDisplay(record.getScheduleRange().intValue()));
                // Same fee rule as doctorSchedule: registration plus diagnosis fee, sent as text.
                schedule.setRegFee(record.getRegFee().add(record.getDiagFee()).toString());
                schedule.setAvailableCount(record.getAvailableCount());
                scheduleList.add(schedule);
            }
        }
        resVo.setSchedule(scheduleList);
        return success(resVo);
    }

    /**
     * 医生号源: 医生在科室的每个排班, 有分时段明细时按时段给出
     */
    @Override
    public BaiduCommonResVo<DoctorScheduleResVo> getDoctorSchedule(DoctorNumberSourceReqVo doctorNumberSourceReqVo) throws BdHealthException {
        HospitalAreaRecordEntity area = getHospitalArea(doctorNumberSourceReqVo.getHospitalID());
        String hospitalCode = area.getHospitalCode();
        DoctorRecordEntity doctor = doctorRecordMapper.selectOneByDocCodeAndHospitalCode(hospitalCode, doctorNumberSourceReqVo.getDoctorCode());
        if (null == doctor) {
            throw new BdHealthException("未查询到医生信息");
        }
        List<SourceInformation> sourceList = new ArrayList<>();
        // Unlike doctorSchedule, the doctor is looked up under the area's hospital code, and the
        // department filter uses the request's departmentCode.
        for (ScheduleRecordEntity record : deptSchedules(hospitalCode, doctor.getDocCode(), doctorNumberSourceReqVo.getDepartmentCode())) {
            String scheduleDate = DateUtil.formatDate(record.getScheduleDate());
            String timeRange = AdmTimeRangeEnum.getDisplay(record.getScheduleRange().intValue());
            String regFee = record.getRegFee().add(record.getDiagFee()).toString();
            // Time-slot details are matched by the HIS schedule id, not the system schedule id
            // that is sent back.
            List<ScheduleDetailRecordEntity> detailList = scheduleDetailRecordMapper.selectByHisScheduleId(record.getScheduleHisId(), hospitalCode);
            // With no details, one entry stands for the whole schedule with no start or end time.
            // Its count is the schedule total as text, so a null count becomes the string "null".
            if (detailList == null || detailList.isEmpty()) {
                SourceInformation source = new SourceInformation();
                source.setScheduleId(record.getSysScheduleId());
                source.setScheduleDate(scheduleDate);
                source.setTimeRange(timeRange);
                source.setRegFee(regFee);
                source.setAvailable(String.valueOf(record.getAvailableCount()));
                sourceList.add(source);
                continue;
            }
            // With details, each time slot becomes its own entry that shares the schedule's id,
            // date, range and fee but carries the slot's times and its own available value.
            for (ScheduleDetailRecordEntity detail : detailList) {
                SourceInformation source = new SourceInformation();
                source.setScheduleId(record.getSysScheduleId());
                source.setScheduleDate(scheduleDate);
                source.setTimeRange(timeRange);
                source.setStartTime(detail.getStartTime());
                source.setEndTime(detail.getEndTime());
                source.setRegFee(regFee);
                source.setAvailable(detail.getAvaliable());
                sourceList.add(source);
            }
        }
        DoctorScheduleResVo resVo = new DoctorScheduleResVo();
        resVo.setDoctorCode(doctor.getDocCode());
        resVo.setDoctorName(doctor.getDocName());
        resVo.setSchedule(sourceList);
        return success(resVo);
    }

    /**
     * 到院数据对撞: 患者在 st~et(秒) 的就诊日期内有已支付挂号记为到院 1, 否则 0
     */
    @Override
    public BaiduCommonResVo<Map<String, Integer>> getArrivalData(GetArrivalDataReqVo getArrivalDataReqVo) throws BdHealthException {
        HospitalAreaRecordEntity area = getHospitalArea(getArrivalDataReqVo.getC());
        // st and et are epoch seconds; multiplying by 1000 gives the milliseconds DateUtil.date
        // expects, so an st of 60 becomes 60000. Formatting to a date drops the time of day, so
        // the check runs over whole days. A value that is not a number makes Long.parseLong throw.
        String startDate = DateUtil.formatDate(DateUtil.date(Long.parseLong(getArrivalDataReqVo.getSt()) * 1000));
        String endDate = DateUtil.formatDate(DateUtil.date(Long.parseLong(getArrivalDataReqVo.getEt()) * 1000));
        Map<String, Integer> arrivalMap = new LinkedHashMap<>();
        // Each patient ID costs one count query against paid appointments in the date range.
        for (String patientId : getArrivalDataReqVo.getI()) {
            Integer count = appointmentRecordMapper.selectPatientAdmDateCount(area.getHospitalCode(), patientId,
                    AppointmentStatusEnum.PAY.getValue(), startDate, endDate);
            // Any positive count marks the patient as arrived: a count of 3 gives 1, while 0 or
            // null gives 0. A repeated patient ID overwrites its own entry, and the LinkedHashMap
            // keeps the request's order.
            arrivalMap.put(patientId, count != null && count > 0 ? 1 : 0);
        }
        log.info("到院数据对撞 sn:{} 结果:{}", getArrivalDataReqVo.getSn(), arrivalMap);
        return success(arrivalMap);
    }

    /**
     * 百度院区id 对应的院区记录
     */
    private HospitalAreaRecordEntity getHospitalArea(String hospitalId) throws BdHealthException {
        // Shared by every public method except doctorSchedule. Callers rely on the exception,
        // never on a null, to stop when the area is unknown.
        HospitalAreaRecordEntity area = hospitalAreaRecordMapper.selectByHospitalId(hospitalId);
        if (null == area) {
            throw new BdHealthException("未查询到医院信息");
        }
        return area;
    }

    /**
     * 医生的排班(按开始时间升序), 给了科室代码时只取该科室
     */
    private List<ScheduleRecordEntity> deptSchedules(String hospitalCode, String docCode, String deptCode) {
        // Loads every schedule of the doctor sorted by start time; the department filter below
        // runs in memory on that list.
        List<ScheduleRecordEntity> list = scheduleRecordMapper.selectByDocCode(hospitalCode, docCode, ORDER_BY_START_TIME);
        // A null or blank department code means no filter, and the full list is returned.
        if (StringUtils.isBlank(deptCode)) {
            return list;
        }
        // Matching is exact and case-sensitive, and records with a null department code never
        // match. The filter keeps the sorted order.
        return list.stream().filter(record -> deptCode.equals(record.getDeptCode())).collect(Collectors.toList());
    }

    /**
     * Builds every reply in this class with status 0; no failure status is set anywhere here.
     */
    private static <T> BaiduCommonResVo<T> success(T data) {
        BaiduCommonResVo<T> resVo = new BaiduCommonResVo<>();
        resVo.setStatus(SUCCESS_STATUS);
        resVo.setData(data);
        return resVo;
    }
}
