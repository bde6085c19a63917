/*
 * Copies a hospital's departments, doctors and doctor schedules from the HIS gateway (scheduleApi)
 * into the local tables behind the mappers. Each public sync method first needs a configured
 * hospital row for the code. It then calls private gateway helpers, each of which builds a
 * GatewayRequest, checks the response and returns an item list that is empty on any failure. The
 * sync methods turn those items into entities through the build helpers and upsert them, matching
 * existing rows by HIS codes or ids and keeping their local ids.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.framework.utils.JsonUtil;
import com.tormeria.his.api.ScheduleApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetDeptDoctorInfoReqVO;
import com.tormeria.his.pojo.vo.schedule.GetDeptDoctorInfoResVO;
import com.tormeria.his.pojo.vo.schedule.GetDeptScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetDeptScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetDeptDoctorInfoResItems;
import com.tormeria.his.pojo.vo.schedule.items.GetDeptScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.common.enums.RegTitleTypeEnum;
import com.tormeria.wisdommedical.exception.SyncHisScheduleException;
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
import com.tormeria.wisdommedical.pojo.dto.GetDoctorInfoDTO;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
@Transactional
public class SynchroHisServiceImpl implements SynchroHisService {

    private static final Logger log = LoggerFactory.getLogger(SynchroHisServiceImpl.class);

    /**
     * Second logger on the same class. syncMissDocSchedule logs its department and doctor upserts
     * through this one, and everything else goes through log.
     */
    private static Logger logger = LoggerFactory.getLogger(SynchroHisServiceImpl.class);
    @Autowired
    private ScheduleApi scheduleApi;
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
     * Source of every generated number in this class: local keys such as sysScheduleId, autoId and
     * sysTimeArrangeId, and the transactionId attached to each gateway request.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;


    /**
     * Refreshes schedules for every locally stored department of the hospital over a window from
     * today to today plus allowDays. It throws SyncHisScheduleException when the hospital or its
     * departments are missing. When HIS yields no schedules at all it only logs and returns, and
     * stored rows are left untouched. Schedule rows are matched on hospital, department, doctor,
     * date and time range. Slot rows are matched on HIS schedule id plus time arrange id.
     */
    @Override
    public void syncDocSchedule(String hospitalCode) throws SyncHisScheduleException {
        HospitalAreaRecordEntity hospitalRecord = hospitalAreaRecordMapper.selectOneByhospitalCode(hospitalCode);
        // The toString check treats a record whose string form is empty the same as a missing one.
        if (null == hospitalRecord || (StringUtils.isEmpty(hospitalRecord.toString()))) {
            log.error("----------------医院未配置，医院编码 hospitalCode:{}" + hospitalCode);
            throw new SyncHisScheduleException("医院信息未配置，请先配置该医院信息 hospitalCode=" + hospitalCode);
        }
        //二级科室列表
        List<DeptRecordEntity> deptRecordList = deptRecordMapper.selectListByHospitalCode(hospitalCode);

        // Schedules are fetched per stored department, so the hospital cannot proceed without
        // them; syncDeptAndDoctorInfo and syncMissDocSchedule both write departments through
        // deptRecordMapper.
        if (CollectionUtils.isEmpty(deptRecordList)) {
            log.error("----------------医院科室未同步，医院编码 hospitalCode:{}" + hospitalCode);
            throw new SyncHisScheduleException("医院科室未同步，请先同步改医院科室信息 hospitalCode=" + hospitalCode);
        }
        Date nowDate = DateUtils.getCurrentDate();
        Integer allowDays = 7;
        String startDate = DateUtils.dateToSimpleString(nowDate);
        // Worked example: with allowDays 7 and today D, startDate is D and endDate is D+7.
        // getDocSchedule asks for same-day schedules on D and appointment schedules from D+1 to
        // D+7, eight days in all.
        String endDate = DateUtils.dateToSimpleString(DateUtils.addDays(nowDate, allowDays));
        List<GetScheduleResItems> docScheduleList = new ArrayList<>();
        for (DeptRecordEntity deptRecordEntity : deptRecordList) {
            //分别查询 当日排班和预约排班信息
            List<GetScheduleResItems> docSchedule = getDocSchedule(startDate, endDate, deptRecordEntity.getDeptCode(), hospitalCode);
            // A department whose HIS queries fail or return nothing contributes no items, and the
            // loop moves on to the next department.
            if (CollectionUtils.isEmpty(docSchedule)) {
                continue;
            }
            // Overwrites each item's admLocation with the department's stored address before the
            // items are merged, because buildNewScheduleRecored reads admLocation from the item.
            for (GetScheduleResItems getScheduleResItems : docSchedule) {
                getScheduleResItems.setAdmLocation(deptRecordEntity.getAddress());
            }
            docScheduleList.addAll(docSchedule);
        }

        // An empty result returns before the two updateAbleStatus calls, so a HIS outage or an
        // empty window writes nothing.
        if (CollectionUtils.isEmpty(docScheduleList)) {
            log.error("---------未查询到HIS医生排班信息，同步失败--------");
            return;
        }
        log.info("查询到可同步的排班信息：" + docScheduleList);
        // Both updateAbleStatus calls run once, after at least one schedule was found and before
        // the loop writes any row. Every row the loop then inserts or updates gets updateStatus 1
        // from its build helper.
        scheduleRecordMapper.updateAbleStatus();

        scheduleDetailRecordMapper.updateAbleStatus();

        for (GetScheduleResItems getScheduleResItems : docScheduleList) {
            ScheduleRecordEntity scheduleRecord = scheduleRecordMapper.selectByHospCodeAndDateAndDeptCodeAndDocCode(
                    hospitalCode, getScheduleResItems.getLocCode(), getScheduleResItems.getDocCode(), getScheduleResItems.getAdmDate(), getScheduleResItems.getAdmTimeRange());
            // The entity is always rebuilt from the HIS item first; the two branches below only
            // decide which ids it keeps.
            ScheduleRecordEntity newScheduleRecord = buildNewScheduleRecored(getScheduleResItems, hospitalRecord);
            if (null == scheduleRecord) {
                // New schedule: replaces the ids buildNewScheduleRecored already generated with
                // fresh ones and inserts the row. Its time slots are then all inserted without a
                // lookup.
                newScheduleRecord.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
                newScheduleRecord.setAutoId(snowflakeIdWorker.nextId());
                scheduleRecordMapper.insert(newScheduleRecord);
                if (!CollectionUtils.isEmpty(getScheduleResItems.getTimeArrangeItems())) {
                    for (TimeArrangeItems timeArrangeItem : getScheduleResItems.getTimeArrangeItems()) {
                        // Each slot row is linked to the schedule through newScheduleRecord's
                        // sysScheduleId, so the id assignment above has to come first.
                        ScheduleDetailRecordEntity newScheduleDetailRecord = buidScheduleDetailRecord(timeArrangeItem, getScheduleResItems, hospitalRecord, newScheduleRecord);
                        newScheduleDetailRecord.setCreatetime(new Date());
                        newScheduleDetailRecord.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
                        scheduleDetailRecordMapper.insert(newScheduleDetailRecord);
                    }
                }
            } else {
                // Existing schedule: the rebuilt entity takes over the stored id, sysScheduleId
                // and autoId. updateByPrimaryKey then rewrites the row in place, and slots linked
                // by sysScheduleId keep pointing at it.
                newScheduleRecord.setId(scheduleRecord.getId());
                newScheduleRecord.setSysScheduleId(scheduleRecord.getSysScheduleId());
                newScheduleRecord.setAutoId(scheduleRecord.getAutoId());
                scheduleRecordMapper.updateByPrimaryKey(newScheduleRecord);
                if (!CollectionUtils.isEmpty(getScheduleResItems.getTimeArrangeItems())) {
                    for (TimeArrangeItems timeArrangeItem : getScheduleResItems.getTimeArrangeItems()) {
                        ScheduleDetailDTO detailDTO = new ScheduleDetailDTO();
                        // The slot lookup uses the HIS schedule id stored on the existing row, not
                        // the one carried by the incoming item.
                        detailDTO.setHisScheduleId(scheduleRecord.getScheduleHisId());
                        detailDTO.setHisTimeArrangeId(timeArrangeItem.getTimeArrangeId());
                        detailDTO.setHospitalCode(hospitalCode);
                        ScheduleDetailRecordEntity scheduleDetailRecord = scheduleDetailRecordMapper.selectByScheduleDetail(detailDTO);
                        ScheduleDetailRecordEntity newScheduleDetailRecord = buidScheduleDetailRecord(timeArrangeItem, getScheduleResItems, hospitalRecord, newScheduleRecord);
                        if (null == scheduleDetailRecord) {
                            newScheduleDetailRecord.setCreatetime(new Date());
                            newScheduleDetailRecord.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
                            scheduleDetailRecordMapper.insert(newScheduleDetailRecord);
                        } else {
                            // Only the id is carried over, so an updated slot receives the
                            // sysTimeArrangeId freshly generated by buidScheduleDetailRecord.
                            newScheduleDetailRecord.setId(scheduleDetailRecord.getId());
                            scheduleDetailRecordMapper.updateByPrimaryKey(newScheduleDetailRecord);
                        }
                    }
                }
            }
        }
    }


    /**
     * Fills in one department over seven consecutive days starting today, asking HIS for a single
     * day at a time. Along the way it upserts the department, each scheduled doctor, each schedule
     * and each time slot, and it inserts title rows that are missing. Unlike syncDocSchedule it
     * never calls updateAbleStatus, and it matches schedules only by HIS schedule id.
     */
    @Override
    public void syncMissDocSchedule(String hospitalCode, String deptCode, String deptName) throws SyncHisScheduleException {
        HospitalAreaRecordEntity hospitalRecord = hospitalAreaRecordMapper.selectOneByhospitalCode(hospitalCode);
        if (null == hospitalRecord || (StringUtils.isEmpty(hospitalRecord.toString()))) {
            log.error("----------------医院未配置，医院编码 hospitalCode:{}" + hospitalCode);
            throw new SyncHisScheduleException("医院信息未配置，请先配置该医院信息 hospitalCode=" + hospitalCode);
        }
        // Worked example: with allowDays 7 and today D, the loop runs i = 0 to 6 and queries D,
        // D+1, up to D+6. admDate advances exactly once per pass, either in the empty-result
        // branch or at the end of the body.
        Integer allowDays = 7;
        String admDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        for (int i = 0; i < allowDays; i++) {
            //处理二级科室数据
            DeptRecordEntity deptRecord = deptRecordMapper.selectOneByLocCodeAndHospitalCode(hospitalCode, deptCode);
            // The department upsert runs on every pass, before the schedule query, so it happens
            // even when HIS returns nothing for every day.
            DeptRecordEntity newDeptRecord = buildNewDeptRecord(deptCode, deptName, hospitalCode);
            if (null == deptRecord) {
                newDeptRecord.setCreatetime(new Date());
                logger.info("未查询到该二级科室，新增科室信息：" + newDeptRecord.toString());
                deptRecordMapper.insert(newDeptRecord);
            } else {
                newDeptRecord.setId(deptRecord.getId());
                logger.info("查询到二级科室，更新科室信息：" + newDeptRecord.toString());
                deptRecordMapper.updateByPrimaryKey(newDeptRecord);
            }
            //查询医生排班信息
            List<GetScheduleResItems> getScheduleResItemsList = getSchedule(admDate, deptCode, hospitalCode);
            if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
                log.error("未查询到该科室医生排班,就诊日期{},科室Code{},科室名称{}", admDate, deptCode, deptName);
                // The date has to advance before continue; otherwise the next pass would query the
                // same day again.
                admDate = DateUtils.getNextDayToString(admDate);
                continue;
            }
            for (GetScheduleResItems getScheduleResItems : getScheduleResItemsList) {

                //处理医生数据
                DoctorRecordEntity doctorRecord = doctorRecordMapper.selectOneByDocCodeAndHospitalCode(hospitalCode, getScheduleResItems.getDocCode());
                // An existing doctor keeps its id and doctorId, and a new one is inserted with an
                // empty doctorId.
                DoctorRecordEntity newDoctorRecord = buildDoctorRecord(getScheduleResItems, hospitalCode);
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

                //处理科室排版数据
                ScheduleRecordEntity scheduleRecord = scheduleRecordMapper.selectByScheduleIdAndHospitalCode(hospitalCode, getScheduleResItems.getScheduleId());
                // Matched only by HIS schedule id within the hospital. On update the ids are
                // carried over the same way as in syncDocSchedule.
                ScheduleRecordEntity newScheduleRecord = buildNewScheduleRecored(getScheduleResItems, hospitalRecord);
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
                //处理医生职称
                HospitalTitleEntity hospitalTitleOne = hospitalTitleMapper.selectByScheduleLevelCode(hospitalCode, getScheduleResItems.getScheduleLevelCode(), String.valueOf(1));
                // Title rows are only inserted, never updated. Category 1 and category 0 each get
                // a row for the schedule level code when none exists. Both rows come from
                // buildHospitalTitle and differ only in category.
                HospitalTitleEntity newhospitalTitleOne = buildHospitalTitle(getScheduleResItems, hospitalCode);
                if (null == hospitalTitleOne || (StringUtils.isEmpty(hospitalTitleOne.toString()))) {
                    newhospitalTitleOne.setCategory((byte) 1);
                    log.info("未查询到医生职称，新增职称信息：" + newhospitalTitleOne.toString());
                    hospitalTitleMapper.insert(newhospitalTitleOne);
                }
                //处理号源职称
                HospitalTitleEntity hospitalTitleZero = hospitalTitleMapper.selectByScheduleLevelCode(hospitalCode, getScheduleResItems.getScheduleLevelCode(), String.valueOf(0));
                HospitalTitleEntity newhospitalTitleZero = buildHospitalTitle(getScheduleResItems, hospitalCode);
                if (null == hospitalTitleZero) {
                    newhospitalTitleZero.setCategory((byte) 0);
                    log.info("未查询到号源职称，新增职称信息：" + newhospitalTitleZero.toString());
                    hospitalTitleMapper.insert(newhospitalTitleZero);
                }

                // Slots are matched by HIS schedule id plus time arrange id within the hospital.
                // They are linked to newScheduleRecord's sysScheduleId, which holds the stored
                // value on update and the fresh value on insert.
                if (!CollectionUtils.isEmpty(getScheduleResItems.getTimeArrangeItems())) {
                    for (TimeArrangeItems timeArrangeItem : getScheduleResItems.getTimeArrangeItems()) {
                        ScheduleDetailDTO detailDTO = new ScheduleDetailDTO();
                        detailDTO.setHisScheduleId(getScheduleResItems.getScheduleId());
                        detailDTO.setHisTimeArrangeId(timeArrangeItem.getTimeArrangeId());
                        detailDTO.setHospitalCode(hospitalCode);
                        ScheduleDetailRecordEntity scheduleDetailRecord = scheduleDetailRecordMapper.selectByScheduleDetail(detailDTO);
                        ScheduleDetailRecordEntity newScheduleDetailRecord = buidScheduleDetailRecord(timeArrangeItem, getScheduleResItems, hospitalRecord, newScheduleRecord);
                        // As with the hospital check, a record whose string form is empty goes
                        // down the insert path.
                        if (null == scheduleDetailRecord || (StringUtils.isEmpty(scheduleDetailRecord.toString()))) {
                            newScheduleDetailRecord.setCreatetime(new Date());
                            newScheduleDetailRecord.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
                            scheduleDetailRecordMapper.insert(newScheduleDetailRecord);
                        } else {
                            newScheduleDetailRecord.setId(scheduleDetailRecord.getId());
                            scheduleDetailRecordMapper.updateByPrimaryKey(newScheduleDetailRecord);
                        }
                    }
                }
            }
            admDate = DateUtils.getNextDayToString(admDate);
        }
    }

    /**
     * Pulls today's department list from HIS, bulk-upserts it, then asks HIS for each department's
     * doctors and bulk-upserts those. A missing hospital or an empty department list throws
     * SyncHisScheduleException. An empty doctor list is only logged, and the method returns
     * normally with the departments already written.
     */
    @Override
    public void syncDeptAndDoctorInfo(String hospitalCode) throws SyncHisScheduleException {
        HospitalAreaRecordEntity hospitalRecord = hospitalAreaRecordMapper.selectOneByhospitalCode(hospitalCode);
        if (null == hospitalRecord || (StringUtils.isEmpty(hospitalRecord.toString()))) {
            log.error("----------------医院未配置，医院编码 hospitalCode:{}" + hospitalCode);
            throw new SyncHisScheduleException("医院信息未配置，请先配置该医院信息 hospitalCode=" + hospitalCode);
        }

        Date currentDate = DateUtils.getCurrentDate();
        // The request covers a single day, today, because both bgDate and edDate are set to the
        // same value.
        List<GetDeptScheduleResItems> hisDeptSchedule = getHisDeptSchedule(DateUtils.dateToSimpleString(currentDate), hospitalCode);
        if (CollectionUtils.isEmpty(hisDeptSchedule)) {
            log.info("------------同步科室，获取his科室失败！-------------");
            throw new SyncHisScheduleException("同步科室，获取his科室失败！ hospitalCode=" + hospitalCode);
        }

        // Every department from HIS goes into the bulk list, including one with an empty code; the
        // blank-code skip below affects only the doctor queries.
        List<GetDeptInfoDTO> deptInfoDTOList = new ArrayList<>();
        for (GetDeptScheduleResItems getDeptScheduleResItems : hisDeptSchedule) {
            GetDeptInfoDTO getDeptInfoDTO = new GetDeptInfoDTO();
            getDeptInfoDTO.setDeptCode(getDeptScheduleResItems.getDeptCode());
            getDeptInfoDTO.setDeptName(getDeptScheduleResItems.getDeptName());
            getDeptInfoDTO.setDeptAddress(getDeptScheduleResItems.getDeptAddress());
            getDeptInfoDTO.setHospitalCode(hospitalCode);
            deptInfoDTOList.add(getDeptInfoDTO);
        }
        deptRecordMapper.insertOrUpdatePlanList(deptInfoDTOList);


        List<GetDeptDoctorInfoResItems> doctorList = new ArrayList<>();
        for (GetDeptScheduleResItems dept : hisDeptSchedule) {
            // The double negation skips departments whose code is null or empty, so no doctor
            // query is sent without a code.
            if (!StringUtils.isNotEmpty(dept.getDeptCode())) {
                continue;
            }
            List<GetDeptDoctorInfoResItems> hisDoctorList = getHisDoctor(dept.getDeptCode(), hospitalCode);
            if (CollectionUtils.isEmpty(hisDoctorList)) {
                continue;
            }
            doctorList.addAll(hisDoctorList);
        }
        // The departments were already written by insertOrUpdatePlanList above, so returning here
        // keeps them.
        if (CollectionUtils.isEmpty(doctorList)) {
            log.info("----未查询到医生信息---医生未同步");
            return;
        }


        List<GetDoctorInfoDTO> getDoctorInfoDTOList = new ArrayList<>();
        for (GetDeptDoctorInfoResItems items : doctorList) {
            GetDoctorInfoDTO getDoctorInfoDTO = new GetDoctorInfoDTO();
            // The doctor id is sent as an empty string. regTitelCode is derived from the title
            // text through RegTitleTypeEnum.getDisplay, while regTitelName keeps the raw text.
            getDoctorInfoDTO.setDocId("");
            getDoctorInfoDTO.setDocCode(items.getDoctorCode());
            getDoctorInfoDTO.setDocName(items.getDoctorName());
            getDoctorInfoDTO.setHospitalCode(hospitalCode);
            getDoctorInfoDTO.setRegTitelCode(RegTitleTypeEnum.getDisplay(items.getDoctorTitle()));
            getDoctorInfoDTO.setRegTitelName(items.getDoctorTitle());
            getDoctorInfoDTOList.add(getDoctorInfoDTO);
        }
        // One bulk call covers the doctors of all departments; a doctor returned under two
        // departments appears twice in the list.
        doctorRecordMapper.insertOrUpdatePlanList(getDoctorInfoDTOList);

    }

    /**
     * Queries HIS for the departments scheduled on one date, using keyword "getHisSchedule". It
     * returns an empty list for a null response, a code other than "1", null data or no items,
     * logging each case. Callers therefore cannot tell a failure from an empty result.
     */
    private List<GetDeptScheduleResItems> getHisDeptSchedule(String admDate, String hospitalCode) {
        GatewayRequest<GetDeptScheduleReqVO> request = new GatewayRequest<>();
        GetDeptScheduleReqVO deptScheduleReqVO = new GetDeptScheduleReqVO();
        deptScheduleReqVO.setBgDate(admDate);
        deptScheduleReqVO.setEdDate(admDate);
        request.setBody(deptScheduleReqVO);
        request.setOrganCode(hospitalCode);
        request.setKeyWord("getHisSchedule");
        // Each gateway call gets a fresh transactionId from the same id worker that produces the
        // database keys.
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        GatewayResponse<GetDeptScheduleResVO> gatewayResponse = scheduleApi.getDeptSchedule(request);
        if (gatewayResponse == null) {
            log.error("挂号科室排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        // Only the code string "1" counts as success; any other code, including null, ends in an
        // empty list.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号科室排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号科室排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }

        List<GetDeptScheduleResItems> getDeptScheduleResItemsList = gatewayResponse.getData().getItems();
        if (CollectionUtils.isEmpty(getDeptScheduleResItemsList)) {
            log.error("挂号科室排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }
        return getDeptScheduleResItemsList;
    }

    /**
     * Queries HIS for one department's doctors using keyword "getHisDoctor". It has the same four
     * empty-list exits as getHisDeptSchedule.
     */
    private List<GetDeptDoctorInfoResItems> getHisDoctor(String deptCode, String hospitalCode) {
        GatewayRequest<GetDeptDoctorInfoReqVO> request = new GatewayRequest<>();
        GetDeptDoctorInfoReqVO doctorInfoReqVO = new GetDeptDoctorInfoReqVO();
        doctorInfoReqVO.setDeptCode(deptCode);
        request.setBody(doctorInfoReqVO);
        request.setOrganCode(hospitalCode);
        request.setKeyWord("getHisDoctor");
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        GatewayResponse<GetDeptDoctorInfoResVO> gatewayResponse = scheduleApi.getDeptDoctorInfo(request);

        if (gatewayResponse == null) {
            log.error("挂号医生查询 getHisDoctor -> his请求无响应");
            return new ArrayList<>();
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号医生查询 getHisDoctor -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号医生查询 getHisDoctor -> his响应实体异常");
            return new ArrayList<>();
        }

        List<GetDeptDoctorInfoResItems> items = gatewayResponse.getData().getItems();
        if (CollectionUtils.isEmpty(items)) {
            log.error("挂号科室排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }
        return items;
    }


    /**
     * Single-day doctor schedule query for one department, used by syncMissDocSchedule. It sends
     * keyword "getHisSchedule" to scheduleApi.getSchedule and logs the request and response as
     * JSON before any check.
     */
    private List<GetScheduleResItems> getSchedule(String admDate, String deptCode, String hospitalCode) throws SyncHisScheduleException {
        GatewayRequest<GetScheduleReqVO> request = new GatewayRequest<>();
        GetScheduleReqVO scheduleReqVO = new GetScheduleReqVO();
        scheduleReqVO.setBgDate(admDate);
        scheduleReqVO.setEdDate(admDate);
        scheduleReqVO.setLocCode(deptCode);
        request.setOrganCode(hospitalCode);
        request.setKeyWord("getHisSchedule");
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        request.setBody(scheduleReqVO);
        log.info("查询his医生排班请求参数:" + JsonUtil.convertObject(request));

        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(request);
        log.info("查询his医生排班返回参数:" + JsonUtil.convertObject(gatewayResponse));
        // The checks run in the order null response, code other than "1", null data, empty items.
        // Each one logs and returns a new empty list, which the callers test only for emptiness.
        if (gatewayResponse == null) {
            log.error("挂号医生排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号医生排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号医生排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }

        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getData().getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号医生排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }
        return getScheduleResItemsList;
    }

    /**
     * Concatenates the same-day list and the appointment list for one department, in that order.
     * Either list may be empty; when both are, syncDocSchedule skips the department.
     */
    private List<GetScheduleResItems> getDocSchedule(String startDate, String endDate, String deptCode, String hospitalCode) throws SyncHisScheduleException {
        List<GetScheduleResItems> getScheduleResItemsList = new ArrayList<>();
        List<GetScheduleResItems> dayScheduleList = getDaySchedule(startDate, deptCode, hospitalCode);
        if (!CollectionUtils.isEmpty(dayScheduleList)) {
            getScheduleResItemsList.addAll(dayScheduleList);
        }
        List<GetScheduleResItems> appointScheduleList = getAppointSchedule(startDate, endDate, deptCode, hospitalCode);
        if (!CollectionUtils.isEmpty(appointScheduleList)) {
            getScheduleResItemsList.addAll(appointScheduleList);
        }
        return getScheduleResItemsList;
    }


    /**
     * Maps one HIS schedule item onto a new ScheduleRecordEntity. Fee strings that are null or
     * empty become zero; other fee strings are parsed by the BigDecimal constructor, which throws
     * NumberFormatException when they are not numeric. It also generates sysScheduleId and autoId,
     * which both callers replace before writing.
     */
    private ScheduleRecordEntity buildNewScheduleRecored(GetScheduleResItems schedule, HospitalAreaRecordEntity hospitalRecord) {
        ScheduleRecordEntity scheduleRecord = new ScheduleRecordEntity();
        scheduleRecord.setAdmLocation(schedule.getAdmLocation());
        scheduleRecord.setAvailableCount(schedule.getRegAvailable());
        scheduleRecord.setDeptCategoryCode(schedule.getLocTypeCode());
        scheduleRecord.setDeptCategoryName(schedule.getLocTypeName());
        scheduleRecord.setDeptCode(schedule.getLocCode());
        scheduleRecord.setDeptName(schedule.getLocName());
        scheduleRecord.setDocCode(schedule.getDocCode());
        scheduleRecord.setDocName(schedule.getDocName());
        scheduleRecord.setHospitalArea(schedule.getHospitalAreaCode());
        scheduleRecord.setHospitalAreaName(schedule.getHospitalArea());
        scheduleRecord.setHospitalCode(hospitalRecord.getHospitalCode());
        // The hospital name column takes the hospital record's area name, while the area code and
        // area name come from the HIS item.
        scheduleRecord.setHospitalName(hospitalRecord.getHospitalAreaName());
        scheduleRecord.setIsPrecise(schedule.getIsTimeArrange().byteValue());
        scheduleRecord.setRegFee(StringUtils.isEmpty(schedule.getRegFee()) ? BigDecimal.ZERO : new BigDecimal(schedule.getRegFee()));
        scheduleRecord.setReplaceScheduleHisId(schedule.getReplaceScheduleId());
        scheduleRecord.setScheduleDate(DateUtils.stringToSimpleDate(schedule.getAdmDate()));
        scheduleRecord.setScheduleHisId(schedule.getScheduleId());
        scheduleRecord.setScheduleLevel(schedule.getScheduleLevelName());
        scheduleRecord.setScheduleLevelCode(schedule.getScheduleLevelCode());
        // Fixed values on every record built here: level order 1, service fee 0.0 and updateStatus
        // 1.
        scheduleRecord.setScheduleLevelOrder(1);
        scheduleRecord.setScheduleRange(Byte.valueOf(schedule.getAdmTimeRange()));
        scheduleRecord.setScheduleType(schedule.getScheduleType().byteValue());
        scheduleRecord.setServiceFee(new BigDecimal("0.0"));
        scheduleRecord.setStatus(Byte.valueOf(schedule.getScheduleStatus()));
        scheduleRecord.setTotalCount(schedule.getRegTotal());
        scheduleRecord.setRegTitelCode(schedule.getRegTitleCode());
        scheduleRecord.setRegTitelName(schedule.getRegTitleName());
        scheduleRecord.setUpdatetime(new Date());
        scheduleRecord.setUpdateStatus((byte) 1);
        scheduleRecord.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        scheduleRecord.setAutoId(snowflakeIdWorker.nextId());
        scheduleRecord.setDiagFee(StringUtils.isEmpty(schedule.getDiagFee()) ? BigDecimal.ZERO : new BigDecimal(schedule.getDiagFee()));
        scheduleRecord.setIsAppend(schedule.getIsAppend());
        return scheduleRecord;
    }

    /**
     * Builds a doctor row from the schedule item with status 1; the caller sets id and doctorId.
     */
    private DoctorRecordEntity buildDoctorRecord(GetScheduleResItems schedule, String hospitalCode) {
        DoctorRecordEntity doctorRecord = new DoctorRecordEntity();
        doctorRecord.setDocCode(schedule.getDocCode());
        doctorRecord.setDocName(schedule.getDocName());
        doctorRecord.setHospitalCode(hospitalCode);
        doctorRecord.setRegTitelCode(schedule.getRegTitleCode());
        doctorRecord.setRegTitelName(schedule.getRegTitleName());
        doctorRecord.setStatus((byte) 1);
        return doctorRecord;
    }

    /**
     * Builds a department row with deptType 1, status 1 and an empty address and introduction;
     * only the code, name and hospital come from the arguments.
     */
    private DeptRecordEntity buildNewDeptRecord(String deptCode, String deptName, String hospitalCode) {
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
     * Builds one time slot row from a time arrange item. When startNo equals endNo the slot is a
     * single number and gets total and available 1. Otherwise it copies the whole schedule's
     * regTotal and regAvailable. For example, startNo 5 with endNo 5 gives 1 and 1, while startNo
     * 1 with endNo 10 under a schedule with regTotal 30 and regAvailable 12 gives 30 and 12.
     */
    private ScheduleDetailRecordEntity buidScheduleDetailRecord(TimeArrangeItems timeArrangeItem, GetScheduleResItems schedule, HospitalAreaRecordEntity hospitalRecord, ScheduleRecordEntity scheduleRecord) {
        ScheduleDetailRecordEntity scheduleDetailRecord = new ScheduleDetailRecordEntity();
        scheduleDetailRecord.setAvaliable(timeArrangeItem.getStartNo().equals(timeArrangeItem.getEndNo()) ? 1 : schedule.getRegAvailable().intValue());
        scheduleDetailRecord.setBookedNos(timeArrangeItem.getBookedNos());
        scheduleDetailRecord.setEndNo(timeArrangeItem.getEndNo());
        scheduleDetailRecord.setEndTime(timeArrangeItem.getEndTime());
        scheduleDetailRecord.setHisScheduleId(schedule.getScheduleId());
        scheduleDetailRecord.setHisTimeArrangeId(timeArrangeItem.getTimeArrangeId());
        scheduleDetailRecord.setHospitalCode(hospitalRecord.getHospitalCode());
        scheduleDetailRecord.setStartTime(timeArrangeItem.getStartTime());
        scheduleDetailRecord.setStartNo(timeArrangeItem.getStartNo());
        // The link to the parent schedule is the local sysScheduleId, so the caller has to set
        // that id on scheduleRecord before calling.
        scheduleDetailRecord.setSysScheduleId(scheduleRecord.getSysScheduleId());
        scheduleDetailRecord.setTotal(timeArrangeItem.getStartNo().equals(timeArrangeItem.getEndNo()) ? 1 : schedule.getRegTotal().intValue());
        scheduleDetailRecord.setUpdatetime(new Date());
        scheduleDetailRecord.setUpdateStatus((byte) 1);
        // A fresh sysTimeArrangeId is generated on each build. Callers that insert replace it once
        // more, and the update path writes this one.
        scheduleDetailRecord.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        return scheduleDetailRecord;
    }

    /**
     * Builds a title row that the caller stamps with a category. The schedule level code becomes
     * the code and the registration title name becomes the name, with status 1 and serial number
     * 1.
     */
    private HospitalTitleEntity buildHospitalTitle(GetScheduleResItems schedule, String hospitalCode) {
        HospitalTitleEntity hospitalTitle = new HospitalTitleEntity();
        hospitalTitle.setHospitalCode(hospitalCode);
        hospitalTitle.setHospitalAreaCode(schedule.getHospitalAreaCode());
        hospitalTitle.setName(schedule.getRegTitleName());
        hospitalTitle.setCode(schedule.getScheduleLevelCode());
        hospitalTitle.setStatus((byte) 1);
        hospitalTitle.setSerialNumber(1);
        return hospitalTitle;
    }

    /**
     * Same-day schedule query. Both bounds are startDate, the keyword is "getDocSchedule", and the
     * request goes to scheduleApi.getDaySchedule rather than getSchedule. It has the same
     * empty-list exits as the other gateway helpers.
     */
    private List<GetScheduleResItems> getDaySchedule(String startDate, String deptCode, String hospitalCode) throws SyncHisScheduleException {
        GatewayRequest<GetScheduleReqVO> request = new GatewayRequest<>();
        GetScheduleReqVO scheduleReqVO = new GetScheduleReqVO();
        scheduleReqVO.setBgDate(startDate);
        scheduleReqVO.setEdDate(startDate);
        scheduleReqVO.setLocCode(deptCode);
        request.setOrganCode(hospitalCode);
        request.setKeyWord("getDocSchedule");
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        request.setBody(scheduleReqVO);
        log.info("查询当日his医生排班请求参数:" + JsonUtil.convertObject(request));

        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getDaySchedule(request);
        log.info("查询当日his医生排班返回参数:" + JsonUtil.convertObject(gatewayResponse));
        if (gatewayResponse == null) {
            log.error("挂号医生排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号医生排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号医生排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }

        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getData().getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号医生排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }
        return getScheduleResItemsList;
    }

    /**
     * Appointment schedule query from the day after startDate through endDate, sent to
     * scheduleApi.getSchedule with keyword "getDocSchedule".
     */
    private List<GetScheduleResItems> getAppointSchedule(String startDate, String endDate, String deptCode, String hospitalCode) throws SyncHisScheduleException {
        GatewayRequest<GetScheduleReqVO> request = new GatewayRequest<>();
        GetScheduleReqVO scheduleReqVO = new GetScheduleReqVO();

        // Starting one day later keeps the day already covered by getDaySchedule from being
        // fetched twice and merged twice by getDocSchedule.
        scheduleReqVO.setBgDate(DateUtils.getNextDayToString(startDate));
        scheduleReqVO.setEdDate(endDate);

        scheduleReqVO.setLocCode(deptCode);
        request.setOrganCode(hospitalCode);
        request.setKeyWord("getDocSchedule");
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        request.setBody(scheduleReqVO);
        log.info("查询his医生排班请求参数:" + JsonUtil.convertObject(request));

        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(request);
        log.info("查询his医生排班返回参数:" + JsonUtil.convertObject(gatewayResponse));
        if (gatewayResponse == null) {
            log.error("挂号医生排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号医生排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号医生排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }

        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getData().getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号医生排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }
        return getScheduleResItemsList;
    }
}
