/*
 * Copies one hospital's scheduling data from the HIS into local tables, covering today and the
 * next six days. Each HIS query is built as a GatewayRequest and sent through
 * GateWayCommonUtil.requestHis on a route from RouteEnum. Private builders map the responses into
 * department, doctor, schedule, title and time-slot entities, which the mappers then insert or
 * update. syncDocSchedule and syncMissDocSchedule upsert row by row, while syncSchedule first
 * calls syncDept and then writes schedule rows in one batch. The shared snowflakeIdWorker supplies
 * the transaction ids for requests and the system ids stored on new rows.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.framework.utils.JsonUtil;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetDeptScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetDeptScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.exception.SyncHisScheduleException;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.mapper.DeptRecordMapper;
import com.tormeria.wisdommedical.mapper.DoctorRecordMapper;
import com.tormeria.wisdommedical.mapper.HospitalAreaRecordMapper;
import com.tormeria.wisdommedical.mapper.HospitalTitleMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.model.DeptRecordEntity;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.model.HospitalAreaRecordEntity;
import com.tormeria.wisdommedical.model.HospitalTitleEntity;
import com.tormeria.wisdommedical.model.ScheduleDetailRecordEntity;
import com.tormeria.wisdommedical.model.ScheduleRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.GetDeptInfoDTO;
import com.tormeria.wisdommedical.pojo.dto.ScheduleDetailDTO;
import com.tormeria.wisdommedical.service.SynchroHisService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
@Transactional
public class SynchroHisServiceImpl implements SynchroHisService {


    /**
     * log and logger are both bound to this class's name, so messages from either go to the same
     * logger.
     */
    private static final Logger log = LoggerFactory.getLogger(SynchroHisServiceImpl.class);


    private static Logger logger = LoggerFactory.getLogger(SynchroHisServiceImpl.class);

    /**
     * Spring injects each mapper by field and no constructor sets them, so the class only works as
     * a container-managed bean.
     */
    @Autowired
    private HospitalAreaRecordMapper hospitalAreaRecordMapper;

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    @Autowired
    private DoctorRecordMapper doctorRecordMapper;

    @Autowired
    private DeptRecordMapper deptRecordMapper;


    @Autowired
    private HospitalTitleMapper hospitalTitleMapper;


    /**
     * Source of every id drawn in this class: one for each request's transactionId, one for each
     * requestHis call, and the sysScheduleId, autoId and sysTimeArrangeId values on new rows.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;


    private static final String HOSPITAL_NOT_CONFIG = "";
    /**
     * Used as the SyncHisScheduleException message, with the hospital code appended by string
     * concatenation.
     */
    private static final String HOSPITAL_INFO_NOT_CONFIG = "医院信息未配置，请先配置该医院信息 hospitalCode=";
    private static final String HOSPITAL_CODE_NOT_CONFIG = "----------------医院未配置，医院编码 hospitalCode:{}";

    /**
     * Logged by getSchedule when the gateway returns no response object.
     */
    private static final String HIS_ERROR = "挂号医生排班查询 getSchedule -> his请求无响应";
    /**
     * Its two placeholders take the gateway's errCode and msg, in that order.
     */
    private static final String HIS_SCHEDULE_QUERY_ERROR = "挂号医生排班查询 getSchedule -> his查询失败 err_code:{},mag:{}";
    /**
     * Logged by getSchedule when the response succeeded but has no data object.
     */
    private static final String HIS_DOC_SCHEDULE_QUERY_ERROR = "挂号医生排班查询 getSchedule -> his响应实体异常";
    /**
     * Logged by getSchedule when the data object holds no schedule items.
     */
    private static final String HIS_NO_SCHEDULE_QUERY_ERROR = "挂号医生排班查询 getSchedule -> his无排班信息";

    /**
     * Keyword sent by getHisDeptSchedule and getSchedule. getHisSchedule sets the same text as a
     * literal.
     */
    private static final String GET_HISSCHEDULE = "getHisSchedule";

    /**
     * Its three placeholders take the visit date, the department code and the department name, in
     * that order.
     */
    private static final String NOT_FOUND_SCHEDULE = "未查询到该科室医生排班,就诊日期{},科室Code{},科室名称{}";

    /**
     * Walks seven consecutive days starting today. For each day it asks the HIS which departments
     * have schedules and upserts each department. For each department it fetches the doctor
     * schedules and upserts the doctor, the schedule, the two title categories and one detail row
     * per time slot. It throws SyncHisScheduleException before any write when the hospital is not
     * configured.
     */
    @Override
    public void  syncDocSchedule( String hospitalCode) throws SyncHisScheduleException {
        // The hospital row found here is passed to the builders, which take hospitalCode and
        // hospitalAreaName for schedule and detail rows from this row rather than from the
        // parameter.
        HospitalAreaRecordEntity hospitalRecord = hospitalAreaRecordMapper.selectOneByhospitalCode(hospitalCode);
        // A record whose toString is empty is treated the same as a missing one.
        if (null == hospitalRecord || StringUtils.isEmpty(hospitalRecord.toString())) {
            log.error(HOSPITAL_CODE_NOT_CONFIG + hospitalCode);
            throw new SyncHisScheduleException(HOSPITAL_INFO_NOT_CONFIG + hospitalCode);
        }
        //7天内的排班
        Integer allowDays = 7;
        // Holds the current day as a yyyy-MM-dd string and is passed as both start and end date,
        // so each HIS call covers one day. On the third iteration (i = 2) it has been advanced
        // twice and names the day after tomorrow.
        String admDate = DateUtils.getCurrentDate("yyyy-MM-dd");

        //统一将该医院的排班数据状态改为不可预约
        scheduleRecordMapper.updateAbleStatus(hospitalCode);
        // Both resets run once, before the day loop and before any upsert. Rows written later in
        // this call carry updateStatus 1 from the builders.
        scheduleDetailRecordMapper.updateAbleStatus(hospitalCode);
        // i only counts the seven days. The date itself is carried in admDate.
        for (int i = 0; i < allowDays; i++) {
            //调用his查询科室
            List<GetDeptScheduleResItems> deptScheduleResItemsList = getHisDeptSchedule(admDate, admDate, hospitalCode);
            //数据为空打印日志
            if (CollectionUtils.isEmpty(deptScheduleResItemsList)) {
                // getHisDeptSchedule returns an empty list rather than null when the HIS fails or
                // lists no departments, so this branch covers both cases.
                log.error("未查询到HIS排班科室,就诊日期：" + admDate);
                // The advance at the bottom of the loop is skipped by continue, so the date must
                // move here too. Without it the next iteration would query the same day again.
                admDate = DateUtils.getNextDayToString(admDate);
                continue;
            }
            // Each department in the day's list is handled completely (department row, schedules,
            // doctors, titles, slots) before the next one starts.
            for (GetDeptScheduleResItems getDeptScheduleResItems : deptScheduleResItemsList) {
                // The hospital code is the first argument and the department code the second.
                DeptRecordEntity deptRecord = deptRecordMapper.selectOneByLocCodeAndHospitalCode(hospitalCode, getDeptScheduleResItems.getDeptCode());
                // Built before the insert-or-update choice so that both branches share the same
                // entity.
                DeptRecordEntity newDeptRecord = this.buildNewDeptRecord(getDeptScheduleResItems.getDeptCode(), getDeptScheduleResItems.getDeptName(), hospitalCode);
                if (null == deptRecord) {
                    newDeptRecord.setCreatetime(new Date());
                    logger.info("未查询到该二级科室，新增科室信息：" + newDeptRecord.toString());
                    deptRecordMapper.insert(newDeptRecord);
                } else {
                    // Only the id is copied over, so every field set by buildNewDeptRecord
                    // replaces the stored value. createtime is set only on insert.
                    newDeptRecord.setId(deptRecord.getId());
                    logger.info("查询到二级科室，更新科室信息：" + newDeptRecord.toString());
                    deptRecordMapper.updateByPrimaryKey(newDeptRecord);
                }

                //封装实体
                //插入数据库
                List<GetScheduleResItems> getScheduleResItemsList = this.getSchedule(admDate, getDeptScheduleResItems.getDeptCode(), hospitalCode);
                //根据科室编码查询不到医生数据直接跳过本次循环
                if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
                    // getSchedule returns an empty list on every failure path, so a gateway error
                    // and a day without schedules both reach this log. This continue only moves to
                    // the next department. The date advances once after the department loop, so no
                    // extra step is needed here.
                    log.error(NOT_FOUND_SCHEDULE, admDate, getDeptScheduleResItems.getDeptCode(), getDeptScheduleResItems.getDeptName());
                    continue;
                }
                //封装医生信息
                for (GetScheduleResItems getScheduleResItems : getScheduleResItemsList) {
                    // Doctors are matched by hospital code and HIS doctor code. The same doctor
                    // seen on several days or in several departments therefore updates one row
                    // each time it appears.
                    DoctorRecordEntity doctorRecord = doctorRecordMapper.selectOneByDocCodeAndHospitalCode(hospitalCode, getScheduleResItems.getDocCode());
                    DoctorRecordEntity newDoctorRecord = this.buildDoctorRecord(getScheduleResItems, hospitalCode);
                    if (null == doctorRecord) {
                        // New doctors start with an empty doctorId. Updates copy the stored
                        // doctorId back, so the mapping to the platform doctor survives each sync.
                        newDoctorRecord.setDoctorId("");
                        logger.info("未查询到该排班医生，新增该医生信息：" + newDoctorRecord.toString());
                        doctorRecordMapper.insert(newDoctorRecord);
                    } else {
                        newDoctorRecord.setId(doctorRecord.getId());
                        newDoctorRecord.setDoctorId(doctorRecord.getDoctorId());
                        logger.info("查询到该医生，更新医生信息：" + newDoctorRecord.toString());
                        doctorRecordMapper.updateByPrimaryKey(newDoctorRecord);
                    }
                    //封装排班信息
                    //根据hisScheduleId判断该排班是否存在
                    ScheduleRecordEntity scheduleRecord = scheduleRecordMapper.selectByScheduleIdAndHospitalCode(hospitalCode, getScheduleResItems.getScheduleId());
                    // The existing row is matched by HIS schedule id, so a schedule returned again
                    // in a later run updates the same row. The builder's conversions can throw,
                    // and that exception leaves syncDocSchedule uncaught.
                    ScheduleRecordEntity newScheduleRecord = this.buildNewScheduleRecored(getScheduleResItems, getDeptScheduleResItems.getDeptCode(), getDeptScheduleResItems.getDeptName(), hospitalRecord);
                    if (null == scheduleRecord) {
                        // The builder already filled SysScheduleId and AutoId; an insert replaces
                        // both with fresh snowflake ids. An update copies the row id and the
                        // stored ids back.
                        newScheduleRecord.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
                        newScheduleRecord.setAutoId(snowflakeIdWorker.nextId());
                        scheduleRecordMapper.insert(newScheduleRecord);
                    } else {
                        newScheduleRecord.setId(scheduleRecord.getId());
                        newScheduleRecord.setSysScheduleId(scheduleRecord.getSysScheduleId());
                        newScheduleRecord.setAutoId(scheduleRecord.getAutoId());
                        scheduleRecordMapper.updateByPrimaryKey(newScheduleRecord);
                    }

                    //医生职称
                    HospitalTitleEntity hospitalTitleOne = hospitalTitleMapper.selectByScheduleLevelCode(hospitalCode, getScheduleResItems.getScheduleLevelCode(), String.valueOf(1));
                    // Category 1 is looked up with the string "1" from String.valueOf(1), keyed by
                    // hospital and schedule level code. Titles are only inserted when missing and
                    // never updated, so a stored title keeps its first name even if the HIS later
                    // sends another registration title name for that level code.
                    HospitalTitleEntity newhospitalTitleOne = this.buildHospitalTitle(getScheduleResItems, hospitalCode);
                    if (null == hospitalTitleOne || StringUtils.isEmpty(hospitalTitleOne.toString())) {
                        newhospitalTitleOne.setCategory((byte) 1);
                        log.info("未查询到医生职称，新增职称信息：" + newhospitalTitleOne.toString());
                        hospitalTitleMapper.insert(newhospitalTitleOne);
                    }
                    //号源职称
                    HospitalTitleEntity hospitalTitleZero = hospitalTitleMapper.selectByScheduleLevelCode(hospitalCode, getScheduleResItems.getScheduleLevelCode(), String.valueOf(0));
                    // Category 0 is looked up the same way with "0". Its check below is only for
                    // null, so a record with an empty toString counts as existing, unlike the
                    // category 1 check.
                    HospitalTitleEntity newhospitalTitleZero = this.buildHospitalTitle(getScheduleResItems, hospitalCode);
                    if (null == hospitalTitleZero) {
                        newhospitalTitleZero.setCategory((byte) 0);
                        log.info("未查询到号源职称，新增职称信息：" + newhospitalTitleZero.toString());
                        hospitalTitleMapper.insert(newhospitalTitleZero);
                    }

                    // A schedule without time slots gets no detail rows, and continue moves on to
                    // the next schedule item.
                    if (CollectionUtils.isEmpty(getScheduleResItems.getTimeArrangeItems())) {
                        //无分时段数据，不同步排班明细表
                        continue;
                    }

                    // One detail row is handled per time slot. The check above ensures the slot
                    // list is non-empty here.
                    for (TimeArrangeItems timeArrangeItem : getScheduleResItems.getTimeArrangeItems()) {
                        // The lookup key is HIS schedule id, start time and hospital code. Two
                        // slots of one schedule with the same start time map to the same detail
                        // row, and the later slot overwrites the earlier one.
                        ScheduleDetailDTO detailDTO = new ScheduleDetailDTO();
                        detailDTO.setHisScheduleId(getScheduleResItems.getScheduleId());
                        detailDTO.setStartTime(timeArrangeItem.getStartTime());
                        detailDTO.setHospitalCode(hospitalCode);
                        ScheduleDetailRecordEntity scheduleDetailRecord = scheduleDetailRecordMapper.selectByScheduleDetail(detailDTO);
                        // Detail rows take sysScheduleId from newScheduleRecord, so the schedule
                        // upsert above must run before this loop.
                        ScheduleDetailRecordEntity newScheduleDetailRecord = buidScheduleDetailRecord(timeArrangeItem,
                                getScheduleResItems, hospitalRecord, newScheduleRecord);
                        if (null != scheduleDetailRecord && !StringUtils.isEmpty(scheduleDetailRecord.toString())) {
                            // Only the id comes from the stored row. Every other field comes from
                            // the new entity, including the sysTimeArrangeId the builder just
                            // drew.
                            newScheduleDetailRecord.setId(scheduleDetailRecord.getId());
                            scheduleDetailRecordMapper.updateByPrimaryKey(newScheduleDetailRecord);
                        } else {
                            // createtime is set only for new detail rows. The builder's
                            // sysTimeArrangeId is replaced with a fresh id.
                            newScheduleDetailRecord.setCreatetime(new Date());
                            newScheduleDetailRecord.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
                            scheduleDetailRecordMapper.insert(newScheduleDetailRecord);
                        }
                    }
                }
            }
            //一个科室同步结束后 在同步下一个同步区间
            admDate = DateUtils.getNextDayToString(admDate);
        }
    }

    /**
     * 调gateway请求his接口获取排班信息
     *
     * @param admDate      就诊日期
     * @param hospitalCode 云平台医院唯一编码
     * @return 排班信息列表
     * @throws SyncHisScheduleException his请求无响应
     */
    private List<GetScheduleResItems> getHisSchedule(String admDate, String hospitalCode) throws SyncHisScheduleException {
        // Builds a single-day request with no department code, so the HIS query covers all
        // departments on that date.
        GatewayRequest<GetScheduleReqVO> request = new GatewayRequest<>();
        GetScheduleReqVO scheduleReqVO = new GetScheduleReqVO();
        scheduleReqVO.setBgDate(admDate);
        scheduleReqVO.setEdDate(admDate);
        // Channel and channel name are set only in this request builder; the other two builders
        // leave them unset.
        request.setChannel("互联网APP");
        request.setChannelName("大众端");
        request.setOrganCode(hospitalCode);
        request.setKeyWord("getHisSchedule");
        // The request's own transactionId is one snowflake id; requestHis receives a different one
        // below.
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        request.setBody(scheduleReqVO);
        logger.info("查询his排班请求参数:" + JsonUtil.convertObject(request));
        // A second snowflake id, separate from the body's transaction id, is passed as
        // requestHis's first argument.
        GatewayResponse<GetScheduleResVO> response = new GateWayCommonUtil<GetScheduleResVO>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()), request.getOrganCode(),
                        RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(), request, GetScheduleResVO.class);
        // A null response throws here, while the same case in getSchedule returns an empty list.
        if (response == null) {
            log.error("候诊查询 getAwaitingQueue -> his请求无响应");
            throw new SyncHisScheduleException();
        }
        logger.info("查询his排班返回参数:" + JsonUtil.convertObject(response));
        // "1" is the only success code. Writing the literal first also makes a null code count as
        // failure.
        if (!"1".equals(response.getCode())) {
            // Failure returns null rather than an empty list, so a caller must check for null
            // before iterating.
            return null;
        }
        // A successful response without data also yields null.
        GetScheduleResVO data = response.getData();
        if (null != data) {
            return data.getItems();
        }
        return null;
    }


    /**
     * Performs the same per-schedule upserts as syncDocSchedule, but for one department named by
     * the caller. It does not ask the HIS for a department list and resets no status first. The
     * caller's deptCode and deptName go into the department and schedule rows in place of HIS
     * values.
     */
    @Override
    public void syncMissDocSchedule(String hospitalCode, String deptCode, String deptName) throws SyncHisScheduleException {
        HospitalAreaRecordEntity hospitalRecord = hospitalAreaRecordMapper.selectOneByhospitalCode(hospitalCode);
        if (null == hospitalRecord || StringUtils.isEmpty(hospitalRecord.toString())) {
            log.error(HOSPITAL_CODE_NOT_CONFIG + hospitalCode);
            throw new SyncHisScheduleException(HOSPITAL_INFO_NOT_CONFIG + hospitalCode);
        }
        //7天内的排班
        Integer allowDays = 7;
        // The day string starts at today and is advanced either at the bottom of the loop or in
        // the empty-result branch, giving seven single-day queries.
        String admDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        for (int i = 0; i < allowDays; i++) {
            // The department is upserted inside the day loop, so it is written once per day, seven
            // times per call. The first day may insert it, and later days update it whenever the
            // lookup finds it.
            DeptRecordEntity deptRecord = deptRecordMapper.selectOneByLocCodeAndHospitalCode(hospitalCode, deptCode);

            // deptType and status come out as 1 and address and introduction as empty strings,
            // whichever branch follows.
            DeptRecordEntity newDeptRecord = this.buildNewDeptRecord(deptCode, deptName, hospitalCode);
            if (null == deptRecord) {
                newDeptRecord.setCreatetime(new Date());
                logger.info("未查询到该二级科室，新增科室信息：" + newDeptRecord.toString());
                deptRecordMapper.insert(newDeptRecord);
            } else {
                newDeptRecord.setId(deptRecord.getId());
                logger.info("查询到二级科室，更新科室信息：" + newDeptRecord.toString());
                deptRecordMapper.updateByPrimaryKey(newDeptRecord);
            }

            //封装实体
            //插入数据库
            List<GetScheduleResItems> getScheduleResItemsList = this.getSchedule(admDate, deptCode, hospitalCode);
            //根据科室编码查询不到医生数据直接跳过本次循环
            if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
                // Logged with the caller's department code and name, which need not match any HIS
                // name.
                log.error(NOT_FOUND_SCHEDULE, admDate, deptCode, deptName);
                // The bottom-of-loop advance is skipped by continue, so the date is moved here as
                // well.
                admDate = DateUtils.getNextDayToString(admDate);
                continue;
            }
            //封装医生信息
            for (GetScheduleResItems getScheduleResItems : getScheduleResItemsList) {
                // Doctors are matched and written exactly as in syncDocSchedule, with the stored
                // doctorId carried over on update.
                DoctorRecordEntity doctorRecord = doctorRecordMapper.selectOneByDocCodeAndHospitalCode(hospitalCode, getScheduleResItems.getDocCode());
                DoctorRecordEntity newDoctorRecord = this.buildDoctorRecord(getScheduleResItems, hospitalCode);
                if (null == doctorRecord) {
                    newDoctorRecord.setDoctorId("");
                    logger.info("未查询到该排班医生，新增该医生信息：" + newDoctorRecord.toString());
                    doctorRecordMapper.insert(newDoctorRecord);
                } else {
                    newDoctorRecord.setId(doctorRecord.getId());
                    newDoctorRecord.setDoctorId(doctorRecord.getDoctorId());
                    logger.info("查询到该医生，更新医生信息：" + newDoctorRecord.toString());
                    doctorRecordMapper.updateByPrimaryKey(newDoctorRecord);
                }
                //封装排班信息
                //根据hisScheduleId判断该排班是否存在
                ScheduleRecordEntity scheduleRecord = scheduleRecordMapper.selectByScheduleIdAndHospitalCode(hospitalCode, getScheduleResItems.getScheduleId());
                // The caller's department code and name are written into the schedule row, not
                // values from the HIS item.
                ScheduleRecordEntity newScheduleRecord = this.buildNewScheduleRecored(getScheduleResItems, deptCode, deptName, hospitalRecord);
                if (null == scheduleRecord) {
                    newScheduleRecord.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
                    newScheduleRecord.setAutoId(snowflakeIdWorker.nextId());
                    scheduleRecordMapper.insert(newScheduleRecord);
                } else {
                    newScheduleRecord.setId(scheduleRecord.getId());
                    newScheduleRecord.setSysScheduleId(scheduleRecord.getSysScheduleId());
                    newScheduleRecord.setAutoId(scheduleRecord.getAutoId());
                    scheduleRecordMapper.updateByPrimaryKey(newScheduleRecord);
                }

                //医生职称
                HospitalTitleEntity hospitalTitleOne = hospitalTitleMapper.selectByScheduleLevelCode(hospitalCode, getScheduleResItems.getScheduleLevelCode(), String.valueOf(1));
                HospitalTitleEntity newhospitalTitleOne = this.buildHospitalTitle(getScheduleResItems, hospitalCode);
                if (null == hospitalTitleOne || StringUtils.isEmpty(hospitalTitleOne.toString())) {
                    newhospitalTitleOne.setCategory((byte) 1);
                    log.info("未查询到医生职称，新增职称信息：" + newhospitalTitleOne.toString());
                    hospitalTitleMapper.insert(newhospitalTitleOne);
                }
                //号源职称
                HospitalTitleEntity hospitalTitleZero = hospitalTitleMapper.selectByScheduleLevelCode(hospitalCode, getScheduleResItems.getScheduleLevelCode(), String.valueOf(0));
                // Same lookup rule as in syncDocSchedule: category 0 is checked only for null.
                HospitalTitleEntity newhospitalTitleZero = this.buildHospitalTitle(getScheduleResItems, hospitalCode);
                if (null == hospitalTitleZero) {
                    newhospitalTitleZero.setCategory((byte) 0);
                    log.info("未查询到号源职称，新增职称信息：" + newhospitalTitleZero.toString());
                    hospitalTitleMapper.insert(newhospitalTitleZero);
                }
                if (CollectionUtils.isEmpty(getScheduleResItems.getTimeArrangeItems())) {
                    //无分时段数据，不同步排班明细表
                    continue;
                }

                // Detail rows are matched by schedule id, start time and hospital code. An
                // existing row is updated with the builder's fields, and a missing one is inserted
                // with createtime and a fresh sysTimeArrangeId.
                for (TimeArrangeItems timeArrangeItem : getScheduleResItems.getTimeArrangeItems()) {
                    ScheduleDetailDTO detailDTO = new ScheduleDetailDTO();
                    detailDTO.setHisScheduleId(getScheduleResItems.getScheduleId());
                    detailDTO.setStartTime(timeArrangeItem.getStartTime());
                    detailDTO.setHospitalCode(hospitalCode);
                    ScheduleDetailRecordEntity scheduleDetailRecord = scheduleDetailRecordMapper.selectByScheduleDetail(detailDTO);
                    ScheduleDetailRecordEntity newScheduleDetailRecord = buidScheduleDetailRecord(timeArrangeItem,
                            getScheduleResItems, hospitalRecord, newScheduleRecord);
                    if (null != scheduleDetailRecord && !StringUtils.isEmpty(scheduleDetailRecord.toString())) {
                        newScheduleDetailRecord.setId(scheduleDetailRecord.getId());
                        scheduleDetailRecordMapper.updateByPrimaryKey(newScheduleDetailRecord);
                    } else {
                        newScheduleDetailRecord.setCreatetime(new Date());
                        newScheduleDetailRecord.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
                        scheduleDetailRecordMapper.insert(newScheduleDetailRecord);
                    }
                }
            }
            //一个科室同步结束后 在同步下一个同步区间
            admDate = DateUtils.getNextDayToString(admDate);
        }
    }


    /**
     * Refreshes schedule rows only. It resets the hospital's schedule status, syncs departments
     * through syncDept for the seven-day range, then for each of seven days queries every returned
     * department and collects one entity per HIS schedule. Doctors, titles and time-slot details
     * are not written here.
     */
    @Override
    public void syncSchedule(String hospitalCode) throws SyncHisScheduleException {
        HospitalAreaRecordEntity hospitalRecord = hospitalAreaRecordMapper.selectOneByhospitalCode(hospitalCode);
        if (null == hospitalRecord || StringUtils.isEmpty(hospitalRecord.toString())) {
            log.error(HOSPITAL_CODE_NOT_CONFIG + hospitalCode);
            throw new SyncHisScheduleException(HOSPITAL_INFO_NOT_CONFIG + hospitalCode);
        }
        //7天内的排班
        Integer allowDays = 7;
        String admDate = DateUtils.getCurrentDate("yyyy-MM-dd");

        //统一将该医院的排班数据状态改为不可预约
        scheduleRecordMapper.updateAbleStatus(hospitalCode);
        // Departments come from one HIS query over the whole range and are reused on each day. A
        // department without schedules on a given day gets an empty list from getSchedule and is
        // skipped. If syncDept returns an empty list, no day adds anything and the batch receives
        // an empty list.
        List<GetDeptScheduleResItems> getDeptScheduleResItemsList = this.syncDept(hospitalCode);
        // Accumulates across all seven days and is handed to insertOrUpdatePlanList in one call at
        // the end.
        List<ScheduleRecordEntity> list = new ArrayList<>();
        for (int i = 0; i < allowDays; i++) {
            for (GetDeptScheduleResItems getDeptScheduleResItems : getDeptScheduleResItemsList) {
                //封装实体
                //插入数据库
                List<GetScheduleResItems> getScheduleResItemsList = this.getSchedule(admDate, getDeptScheduleResItems.getDeptCode(), hospitalCode);
                //根据科室编码查询不到医生数据直接跳过本次循环
                if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
                    log.error(NOT_FOUND_SCHEDULE, admDate, getDeptScheduleResItems.getDeptCode(), getDeptScheduleResItems.getDeptName());
                    continue;
                }
                //封装医生信息
                for (GetScheduleResItems getScheduleResItems : getScheduleResItemsList) {
                    //封装排班信息
                    ScheduleRecordEntity scheduleRecord = scheduleRecordMapper.selectByScheduleIdAndHospitalCode(hospitalCode, getScheduleResItems.getScheduleId());
                    // Existing rows keep every stored field except updateStatus and the available
                    // and total counts. New rows carry all builder values, including fresh ids.
                    if (null == scheduleRecord) {
                        // Only new schedules go through the builder, so their sysScheduleId and
                        // autoId are the builder's own draws.
                        ScheduleRecordEntity newScheduleRecord = this.buildNewScheduleRecored(getScheduleResItems, getDeptScheduleResItems.getDeptCode(), getDeptScheduleResItems.getDeptName(), hospitalRecord);
                        list.add(newScheduleRecord);
                    } else {
                        // The stored entity is changed in place. A stored row with 5 available and
                        // 20 total, returned by the HIS as 3 and 20, enters the batch with 3 and
                        // 20 and updateStatus 1.
                        scheduleRecord.setUpdateStatus((byte) 1);
                        scheduleRecord.setAvailableCount(getScheduleResItems.getRegAvailable());
                        scheduleRecord.setTotalCount(getScheduleResItems.getRegTotal());
                        list.add(scheduleRecord);
                    }
                }
            }
            //一个科室同步结束后 在同步下一个同步区间
            admDate = DateUtils.getNextDayToString(admDate);
        }
        // Rows are written only here, after all seven days. A schedule id returned twice in one
        // run is looked up as missing both times and added to the list twice.
        scheduleRecordMapper.insertOrUpdatePlanList(list);
    }

    /**
     * Queries the HIS once for departments from today through six days ahead. It copies each item
     * into a GetDeptInfoDTO with the hospital code, writes them in one batch and returns the HIS
     * items unchanged. syncSchedule uses the returned list as its department list.
     */
    @Override
    public List<GetDeptScheduleResItems> syncDept(String hospitalCode) throws SyncHisScheduleException {
        Date startDate = DateUtils.getCurrentDate();
        //查询七天排班
        Date endDate = DateUtils.addDays(startDate, 6);
        // addDays(startDate, 6) gives an inclusive range of seven days, day 0 (today) to day 6, in
        // one request. Both dates are formatted by dateToSimpleString.
        List<GetDeptScheduleResItems> deptScheduleResItems =
                this.getHisDeptSchedule(DateUtils.dateToSimpleString(startDate),
                        DateUtils.dateToSimpleString(endDate), hospitalCode);
        // One DTO is built per HIS item. An empty HIS result leaves this list empty, and the
        // mapper still receives it.
        List<GetDeptInfoDTO> list=new ArrayList<>();
        for (GetDeptScheduleResItems deptScheduleResItem : deptScheduleResItems) {
            GetDeptInfoDTO getDeptInfoDTO = new GetDeptInfoDTO();
            // Copies only properties whose names match between the HIS item and the DTO. The
            // hospital code is set separately because the item does not carry it here.
            BeanUtils.copyProperties(deptScheduleResItem,getDeptInfoDTO);
            getDeptInfoDTO.setHospitalCode(hospitalCode);
            list.add(getDeptInfoDTO);
        }
        // The mapper's int result is only logged. The method returns the HIS items, not these
        // DTOs.
        int i=deptRecordMapper.insertOrUpdatePlanList(list);
        log.info("同步科室 数据条数："+i);
        return deptScheduleResItems;
    }

    /**
     * 向his请求科室数据
     *
     * @param startDate    开始时间
     * @param endDate      结束时间
     * @param hospitalCode 医院编码
     * @return 科室信息
     */
    private List<GetDeptScheduleResItems> getHisDeptSchedule(String startDate, String endDate, String hospitalCode) {
        // Unlike getHisSchedule, this builder sets no channel or channel name, only organ code,
        // keyword, transaction id and body.
        GatewayRequest<GetScheduleReqVO> request = new GatewayRequest<>();
        GetScheduleReqVO scheduleReqVO = new GetScheduleReqVO();
        scheduleReqVO.setBgDate(startDate);
        scheduleReqVO.setEdDate(endDate);
        request.setOrganCode(hospitalCode);
        request.setKeyWord(GET_HISSCHEDULE);
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        request.setBody(scheduleReqVO);
        log.info("查询his排班科室请求参数:" + JsonUtil.convertObject(request));
        // Route GET_DEPT_SCHEDULE selects the department query, and the response body is read as
        // GetDeptScheduleResVO.
        GatewayResponse<GetDeptScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetDeptScheduleResVO>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()), request.getOrganCode(),
                        RouteEnum.GET_DEPT_SCHEDULE.getValue(), request, GetDeptScheduleResVO.class);
        log.info("查询his排班科室返回参数:" + JsonUtil.convertObject(gatewayResponse));
        // A code other than "1", a missing data object and an empty item list all take this
        // branch. It logs errCode and msg and returns a new empty list, so callers can loop over
        // the result without a null check.
        if (!"1".equals(gatewayResponse.getCode()) || gatewayResponse.getData() == null
                || CollectionUtils.isEmpty(gatewayResponse.getData().getItems())) {
            log.error("挂号科室排班查询 -> his无排班科室 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        // Returns the gateway's own item list, not a copy made here.
        return gatewayResponse.getData().getItems();
    }


    /**
     * 调gateway请求his接口获取排班信息
     *
     * @param admDate      就诊日期
     * @param deptCode     科室编码
     * @param hospitalCode 医院编码
     * @return List<GetScheduleResItems>
     */
    private List<GetScheduleResItems> getSchedule(String admDate, String deptCode, String hospitalCode) throws SyncHisScheduleException {
        // Sends one single-day request, with the same date as start and end.
        GatewayRequest<GetScheduleReqVO> request = new GatewayRequest<>();
        GetScheduleReqVO scheduleReqVO = new GetScheduleReqVO();
        scheduleReqVO.setBgDate(admDate);
        scheduleReqVO.setEdDate(admDate);
        // locCode restricts the schedule query to the given department.
        scheduleReqVO.setLocCode(deptCode);
        request.setOrganCode(hospitalCode);
        request.setKeyWord(GET_HISSCHEDULE);
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        request.setBody(scheduleReqVO);
        log.info("查询his医生排班请求参数:" + JsonUtil.convertObject(request));
        // Uses the same route as getHisSchedule. The added locCode is the only difference in the
        // request body.
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()), request.getOrganCode(),
                        RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(), request, GetScheduleResVO.class);
        log.info("查询his医生排班返回参数:" + JsonUtil.convertObject(gatewayResponse));
        // The response is logged before this null check. Each failure from here on returns a new
        // empty list instead of throwing, so callers cannot tell a gateway error from a day
        // without schedules.
        if (gatewayResponse == null) {
            log.error(HIS_ERROR);
            return new ArrayList<>();
        }
        // "1" is the only success code. Writing the literal first also makes a null code a
        // failure.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(HIS_SCHEDULE_QUERY_ERROR, gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        if (gatewayResponse.getData() == null) {
            log.error(HIS_DOC_SCHEDULE_QUERY_ERROR);
            return new ArrayList<>();
        }
        // The HIS item list itself is returned once it is non-empty.
        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getData().getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error(HIS_NO_SCHEDULE_QUERY_ERROR);
            return new ArrayList<>();
        }
        return getScheduleResItemsList;
    }

    /**
     * Maps one HIS schedule item to a row. An empty regFee or diagFee becomes 0, and "12.50"
     * becomes BigDecimal 12.50. A non-numeric fee, or admTimeRange or scheduleStatus outside
     * -128..127, throws NumberFormatException. getIsTimeArrange and getScheduleType must be
     * non-null. Each call draws a new sysScheduleId and autoId, and serviceFee and
     * scheduleLevelOrder are fixed.
     */
    private ScheduleRecordEntity buildNewScheduleRecored(GetScheduleResItems schedule, String deptCode, String deptName, HospitalAreaRecordEntity hospitalRecord) {
        ScheduleRecordEntity scheduleRecord = new ScheduleRecordEntity();
        scheduleRecord.setAdmLocation(schedule.getAdmLocation());
        // Available and total counts come from regAvailable and regTotal. syncSchedule refreshes
        // only these two fields, plus updateStatus, on existing rows.
        scheduleRecord.setAvailableCount(schedule.getRegAvailable());
        scheduleRecord.setDeptCategoryCode(schedule.getLocTypeCode());
        scheduleRecord.setDeptCategoryName(schedule.getLocTypeName());
        scheduleRecord.setDeptCode(deptCode);
        scheduleRecord.setDeptName(deptName);
        scheduleRecord.setDocCode(schedule.getDocCode());
        scheduleRecord.setDocName(schedule.getDocName());
        scheduleRecord.setHospitalArea(schedule.getHospitalAreaCode());
        scheduleRecord.setHospitalAreaName(schedule.getHospitalArea());
        // Hospital code and name come from the hospital record, and the name field takes the
        // record's hospitalAreaName.
        scheduleRecord.setHospitalCode(hospitalRecord.getHospitalCode());
        scheduleRecord.setHospitalName(hospitalRecord.getHospitalAreaName());
        scheduleRecord.setIsPrecise(schedule.getIsTimeArrange().byteValue());
        scheduleRecord.setRegFee(StringUtils.isEmpty(schedule.getRegFee()) ? BigDecimal.ZERO : new BigDecimal(schedule.getRegFee()));
        scheduleRecord.setReplaceScheduleHisId(schedule.getReplaceScheduleId());
        scheduleRecord.setScheduleDate(DateUtils.stringToSimpleDate(schedule.getAdmDate()));
        scheduleRecord.setScheduleHisId(schedule.getScheduleId());
        scheduleRecord.setScheduleLevel(schedule.getScheduleLevelName());
        scheduleRecord.setScheduleLevelCode(schedule.getScheduleLevelCode());
        scheduleRecord.setScheduleLevelOrder(1);
        // Byte.valueOf parses a decimal string, so "2" gives 2.
        scheduleRecord.setScheduleRange(Byte.valueOf(schedule.getAdmTimeRange()));
        scheduleRecord.setScheduleType(schedule.getScheduleType().byteValue());
        scheduleRecord.setServiceFee(new BigDecimal("0.0"));
        scheduleRecord.setStatus(Byte.valueOf(schedule.getScheduleStatus()));
        scheduleRecord.setTotalCount(schedule.getRegTotal());
        scheduleRecord.setRegTitelCode(schedule.getRegTitleCode());
        scheduleRecord.setRegTitelName(schedule.getRegTitleName());
        scheduleRecord.setUpdatetime(new Date());
        // Every built schedule carries updateStatus 1, the same value syncSchedule sets on the
        // existing rows it refreshes.
        scheduleRecord.setUpdateStatus((byte) 1);
        // syncDocSchedule and syncMissDocSchedule replace these two draws on both insert and
        // update. Only syncSchedule's insert path stores them as built.
        scheduleRecord.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        scheduleRecord.setAutoId(snowflakeIdWorker.nextId());
        scheduleRecord.setDiagFee(StringUtils.isEmpty(schedule.getDiagFee()) ? BigDecimal.ZERO : new BigDecimal(schedule.getDiagFee()));
        scheduleRecord.setIsAppend(schedule.getIsAppend());
        return scheduleRecord;
    }

    /**
     * Status is always 1. doctorId is left unset for the caller to fill, either empty for a new
     * doctor or copied from the stored row.
     */
    private DoctorRecordEntity buildDoctorRecord(GetScheduleResItems schedule, String hospitalCode) {
        DoctorRecordEntity doctorRecord = new DoctorRecordEntity();
        doctorRecord.setDocCode(schedule.getDocCode());
        doctorRecord.setDocName(schedule.getDocName());
        doctorRecord.setHospitalCode(hospitalCode);
        // The registration title code and name are copied from the schedule item, so each doctor
        // upsert rewrites them with the title of the schedule being synced.
        doctorRecord.setRegTitelCode(schedule.getRegTitleCode());
        doctorRecord.setRegTitelName(schedule.getRegTitleName());
        doctorRecord.setStatus((byte) 1);
        return doctorRecord;
    }

    /**
     * Address and introduction are empty strings, and deptType and status are 1. createtime is
     * left to the caller so that updates do not overwrite it.
     */
    private DeptRecordEntity buildNewDeptRecord(String deptCode, String deptName, String hospitalCode) {
        // The same entity shape serves both insert and update. On update the caller adds only the
        // stored id.
        DeptRecordEntity deptRecord = new DeptRecordEntity();
        deptRecord.setAddress("");
        deptRecord.setDeptCode(deptCode);
        deptRecord.setDeptName(deptName);
        deptRecord.setDeptType((byte) 1);
        deptRecord.setHospitalCode(hospitalCode);
        deptRecord.setIntroduction("");
        deptRecord.setStatus((byte) 1);
        return deptRecord;
    }

    /**
     * Links the slot to its parent through the schedule record's sysScheduleId. Each call draws a
     * new sysTimeArrangeId.
     */
    private ScheduleDetailRecordEntity buidScheduleDetailRecord(TimeArrangeItems timeArrangeItem, GetScheduleResItems schedule, HospitalAreaRecordEntity hospitalRecord, ScheduleRecordEntity scheduleRecord) {
        // Each call starts from a fresh entity, so no field carries over from a stored detail row.
        ScheduleDetailRecordEntity scheduleDetailRecord = new ScheduleDetailRecordEntity();
        scheduleDetailRecord.setEndNo(timeArrangeItem.getEndNo());
        scheduleDetailRecord.setEndTime(timeArrangeItem.getEndTime());
        // hisScheduleId, hospitalCode and startTime match the three fields of the
        // ScheduleDetailDTO lookup, so the row is found again on the next sync.
        scheduleDetailRecord.setHisScheduleId(schedule.getScheduleId());
        scheduleDetailRecord.setHospitalCode(hospitalRecord.getHospitalCode());
        scheduleDetailRecord.setStartTime(timeArrangeItem.getStartTime());
        scheduleDetailRecord.setSysScheduleId(scheduleRecord.getSysScheduleId());
        // updatetime is set on every build. createtime is left for the insert path only.
        scheduleDetailRecord.setUpdatetime(new Date());
        scheduleDetailRecord.setUpdateStatus((byte) 1);
        scheduleDetailRecord.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        return scheduleDetailRecord;
    }

    /**
     * The title code is the schedule level code and the name is the registration title name. The
     * caller sets the category, and serialNumber is always 1.
     */
    private HospitalTitleEntity buildHospitalTitle(GetScheduleResItems schedule, String hospitalCode) {
        HospitalTitleEntity hospitalTitle = new HospitalTitleEntity();
        hospitalTitle.setHospitalCode(hospitalCode);
        // The area code comes from the schedule item, not from the hospital record.
        hospitalTitle.setHospitalAreaCode(schedule.getHospitalAreaCode());
        hospitalTitle.setName(schedule.getRegTitleName());
        // This code is also the key the callers pass to selectByScheduleLevelCode, so a title row
        // is looked up by hospital, level code and category.
        hospitalTitle.setCode(schedule.getScheduleLevelCode());
        hospitalTitle.setStatus((byte) 1);
        hospitalTitle.setSerialNumber(1);
        return hospitalTitle;
    }

}
