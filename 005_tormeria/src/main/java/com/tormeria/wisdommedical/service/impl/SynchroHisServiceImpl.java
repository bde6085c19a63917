/*
 * Copies scheduling data from a hospital information system gateway, reached through ScheduleApi,
 * into local department, doctor, schedule, title and time-slot tables through mappers.
 * syncSchedule resets a hospital's schedule rows, calls syncDept to upsert the departments found
 * in a seven-day department query, then asks for each department's schedules day by day and sends
 * every new or refreshed row to one batch insert-or-update. syncMissDocSchedule covers one
 * department: for each of seven days it upserts the department, then upserts doctor, schedule,
 * titles and time slots one row at a time for each returned schedule item. The gateway helpers
 * used by these two methods turn every failed or empty response into an empty list, so callers
 * treat a failed query like a day without schedules.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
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
import com.tormeria.his.pojo.vo.schedule.items.GetDeptScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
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

/**
 * Spring runs each public method called through the proxy in one transaction, so the mapper writes
 * of one call commit together; syncSchedule calling syncDept is a self-call that skips the proxy
 * and runs inside the caller's transaction.
 */
@Service
@Transactional
public class SynchroHisServiceImpl implements SynchroHisService {

    private static final Logger log = LoggerFactory.getLogger(SynchroHisServiceImpl.class);

    private static Logger logger = LoggerFactory.getLogger(SynchroHisServiceImpl.class);

    /**
     * Gateway client used for every outbound query: department doctors, department schedules over
     * a date range, and per-department schedules for one day.
     */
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
     * Supplies the transactionId of each gateway request as well as the sysScheduleId, autoId and
     * sysTimeArrangeId values of new local rows, so one sync run draws many ids from it.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;


    /**
     * 同步更新医生信息
     *
     * @param deptCode
     * @throws SyncHisScheduleException
     */
    @Override
    public void syncDocSchedule(String deptCode) throws SyncHisScheduleException {
        DoctorRecordEntity newDoctorRecord = new DoctorRecordEntity();
        // The request carries only the department code in its body; unlike the schedule queries it
        // sets no organ code, keyword or transaction id.
        GatewayRequest<GetDeptDoctorInfoReqVO> param = new GatewayRequest<>();
        GetDeptDoctorInfoReqVO doctorInfoReqVO = new GetDeptDoctorInfoReqVO();
        doctorInfoReqVO.setDeptCode(deptCode);
        param.setBody(doctorInfoReqVO);
        GatewayResponse<GetDeptDoctorInfoResVO> response = scheduleApi.getDeptDoctorInfo(param);

        log.info("查询医生返回参数："+ JSON.toJSONString(response));

        // Checks run in this order: no response, then no data, then a non-"1" code. A failure
        // response without data therefore reports the entity error rather than the gateway
        // message.
        if (null == response){
            log.error("医生查询 getDoctorInfo -> his请求无响应");
            throw new SyncHisScheduleException("his请求无响应");
        }
        GetDeptDoctorInfoResVO responseData = response.getData();
        if (null == responseData){
            throw new SyncHisScheduleException("查询医生实体异常");
        }
        if (!"1".equals(response.getCode())){
            throw new SyncHisScheduleException(response.getMsg());
        }
        responseData.getItems();
        doctorRecordMapper.selectOneByDocCodeAndHospitalCode("jk",deptCode);
        newDoctorRecord.setDoctorId("");
        logger.info("未查询到该排班医生，新增该医生信息："+newDoctorRecord.toString());
        doctorRecordMapper.insert(newDoctorRecord);
        doctorRecordMapper.updateByPrimaryKey(newDoctorRecord);

    }

    /**
     * 查询his排班
     *
     * @param admDate
     * @param hospitalCode
     * @return
     */
    private List<GetScheduleResItems> getHisSchedule(String admDate, String hospitalCode) throws SyncHisScheduleException{
        GatewayRequest<GetScheduleReqVO> request = new GatewayRequest<>();
        GetScheduleReqVO scheduleReqVO = new GetScheduleReqVO();
        scheduleReqVO.setBgDate(admDate);
        scheduleReqVO.setEdDate(admDate);
        request.setChannel("互联网APP");
        request.setChannelName("大众端");
        request.setOrganCode(hospitalCode);
        request.setKeyWord("getHisSchedule");
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        request.setBody(scheduleReqVO);
        logger.info("查询his排班请求参数:"+ JsonUtil.convertObject(request));
        GatewayResponse<GetScheduleResVO> response = scheduleApi.getSchedule(request);
        if (response == null){
            log.error("候诊查询 getAwaitingQueue -> his请求无响应");
            throw  new SyncHisScheduleException("his请求无响应");
        }
        logger.info("查询his排班返回参数:"+ JsonUtil.convertObject(response));
        if ("1".equals(response.getCode())) {
            // 返回成功
            GetScheduleResVO data = response.getData();
            if (null != data) {
                return data.getItems();
            }
        }
        return null;
    }


    /**
     * 同步排班 单挂号
     * @param hospitalCode
     * @throws SyncHisScheduleException
     */
    @Override
    public void syncMissDocSchedule(String hospitalCode, String deptCode, String deptName) throws SyncHisScheduleException {
        // 查医院信息
        HospitalAreaRecordEntity hospitalRecord = hospitalAreaRecordMapper.selectOneByhospitalCode(hospitalCode);

        // Fails before any gateway call or write when the hospital is not configured, so nothing
        // below needs to handle a missing hospital record.
        if (null == hospitalRecord || StringUtils.isEmpty(hospitalRecord.toString())) {
            log.error("----------------医院未配置，医院编码 hospitalCode:{}" + hospitalCode);
            throw new SyncHisScheduleException("医院信息未配置，请先配置该医院信息 hospitalCode=" + hospitalCode);
        }

        // 查询一周的数据
        Integer allowDays = 7;
        // Starts at today's date in yyyy-MM-dd form and is moved forward one day at the end of
        // each pass, so the seven passes cover today through today plus six days.
        String admDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        for (int i = 0; i < allowDays; i++) {
            // The department lookup and upsert sit inside the day loop. In the first pass a
            // missing department is inserted; in later passes it is found and updated with the
            // same values.
            DeptRecordEntity deptRecord = deptRecordMapper.selectOneByLocCodeAndHospitalCode(hospitalCode,deptCode);
            // 查询科室，如果数据库未配置科室信息，则新增一条
            DeptRecordEntity newDeptRecord = buildNewDeptRecord(deptCode, deptName, hospitalCode);
            if (null == deptRecord) {
                newDeptRecord.setCreatetime(new Date());
                logger.info("未查询到该二级科室，新增科室信息："+newDeptRecord.toString());
                deptRecordMapper.insert(newDeptRecord);
            } else {
                newDeptRecord.setId(deptRecord.getId());
                logger.info("查询到二级科室，更新科室信息："+newDeptRecord.toString());
                deptRecordMapper.updateByPrimaryKey(newDeptRecord);
            }

            // getSchedule never returns null and returns an empty list on any gateway failure, so
            // this check covers both failed queries and days with no schedules, and the loop moves
            // on to the next day.
            List<GetScheduleResItems> getScheduleResItemsList = getSchedule(admDate, deptCode, hospitalCode);
            if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
                // 判断当前科室排班信息是否为空
                log.error("未查询到该科室医生排班,就诊日期{},科室Code{},科室名称{}", admDate, deptCode, deptName);
            } else {
                // 处理排班信息
                for (GetScheduleResItems getScheduleResItems : getScheduleResItemsList) {
                    // 1. 处理医生
                    DoctorRecordEntity doctorRecord = doctorRecordMapper.selectOneByDocCodeAndHospitalCode(hospitalCode,getScheduleResItems.getDocCode());
                    // In the update branch the stored id and doctorId are copied in, so the local
                    // doctor id survives a refresh of name and title; in the insert branch
                    // doctorId is a blank string.
                    DoctorRecordEntity newDoctorRecord = buildDoctorRecord(getScheduleResItems, hospitalCode);
                    if (null == doctorRecord) {
                        newDoctorRecord.setDoctorId("");
                        logger.info("未查询到该排班医生，新增该医生信息："+newDoctorRecord.toString());
                        doctorRecordMapper.insert(newDoctorRecord);
                    } else {
                        newDoctorRecord.setId(doctorRecord.getId());
                        newDoctorRecord.setDoctorId(doctorRecord.getDoctorId());
                        logger.info("查询到该医生，更新医生信息："+newDoctorRecord.toString());
                        doctorRecordMapper.updateByPrimaryKey(newDoctorRecord);
                    }

                    // 2. 处理排班表
                    ScheduleRecordEntity scheduleRecord = scheduleRecordMapper.selectByScheduleIdAndHospitalCode(hospitalCode, getScheduleResItems.getScheduleId());
                    // buildNewScheduleRecored already fills sysScheduleId and autoId. The insert
                    // branch replaces them with fresh snowflake ids, and the update branch copies
                    // the stored ones back.
                    ScheduleRecordEntity newScheduleRecord = buildNewScheduleRecored(getScheduleResItems, deptCode, deptName, hospitalRecord);
                    if (null == scheduleRecord) {
                        newScheduleRecord.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
                        newScheduleRecord.setAutoId(snowflakeIdWorker.nextId());
                        // 医生排班记录未查询到
                        scheduleRecordMapper.insert(newScheduleRecord);
                    } else {
                        // Apart from the keys copied back here, every column comes from the fresh
                        // build, including updateStatus 1 and the current updatetime. Stored
                        // values of other fields are therefore replaced.
                        newScheduleRecord.setId(scheduleRecord.getId());
                        newScheduleRecord.setSysScheduleId(scheduleRecord.getSysScheduleId());
                        newScheduleRecord.setAutoId(scheduleRecord.getAutoId());
                        scheduleRecordMapper.updateByPrimaryKey(newScheduleRecord);
                    }


                    // 3. 处理职称 category 1 为医生职称, 0 为号源职称
                    // 3.1 医生职称
                    HospitalTitleEntity hospitalTitleOne = hospitalTitleMapper.selectByScheduleLevelCode(hospitalCode, getScheduleResItems.getScheduleLevelCode(), String.valueOf(1));
                    HospitalTitleEntity newhospitalTitleOne = buildHospitalTitle(getScheduleResItems, hospitalCode);
                    if (null == hospitalTitleOne || StringUtils.isEmpty(hospitalTitleOne.toString())) {
                        // 新增医生职称
                        newhospitalTitleOne.setCategory((byte) 1);
                        log.info("未查询到医生职称，新增职称信息：" + newhospitalTitleOne.toString());
                        hospitalTitleMapper.insert(newhospitalTitleOne);
                    }

                    // 3.2 号源职称
                    HospitalTitleEntity hospitalTitleZero = hospitalTitleMapper.selectByScheduleLevelCode(hospitalCode, getScheduleResItems.getScheduleLevelCode(), String.valueOf(0));
                    HospitalTitleEntity newhospitalTitleZero = buildHospitalTitle(getScheduleResItems, hospitalCode);
                    if (null == hospitalTitleZero) {
                        // 新增号源职称
                        newhospitalTitleZero.setCategory((byte) 0);
                        log.info("未查询到号源职称，新增职称信息：" + newhospitalTitleZero.toString());
                        hospitalTitleMapper.insert(newhospitalTitleZero);
                    }

                    // 4. 处理排班详情
                    if (!CollectionUtils.isEmpty(getScheduleResItems.getTimeArrangeItems())) {
                        for (TimeArrangeItems timeArrangeItem : getScheduleResItems.getTimeArrangeItems()) {
                            ScheduleDetailDTO detailDTO = new ScheduleDetailDTO();
                            detailDTO.setHisScheduleId(getScheduleResItems.getScheduleId());
                            detailDTO.setHisTimeArrangeId(timeArrangeItem.getTimeArrangeId());
                            detailDTO.setHospitalCode(hospitalCode);
                            ScheduleDetailRecordEntity scheduleDetailRecord = scheduleDetailRecordMapper.selectByScheduleDetail(detailDTO);
                            // Built after the schedule upsert so that the detail's sysScheduleId
                            // is the value the schedule row actually holds: the new snowflake id
                            // after an insert, or the stored id after an update.
                            ScheduleDetailRecordEntity newScheduleDetailRecord = buidScheduleDetailRecord(timeArrangeItem, getScheduleResItems, hospitalRecord, newScheduleRecord);
                            if (null == scheduleDetailRecord
                                    || StringUtils.isEmpty(scheduleDetailRecord.toString())) {
                                // 未查询到排班详情 新增
                                newScheduleDetailRecord.setCreatetime(new Date());
                                // Only the insert branch sets createtime. The update branch copies
                                // just the stored id and overwrites the remaining columns with the
                                // new build.
                                newScheduleDetailRecord.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
                                scheduleDetailRecordMapper.insert(newScheduleDetailRecord);
                            } else {
                                // 数据已存在 更新
                                newScheduleDetailRecord.setId(scheduleDetailRecord.getId());
                                scheduleDetailRecordMapper.updateByPrimaryKey(newScheduleDetailRecord);
                            }
                        }
                    }

                }
            }
            // 考虑到多天的情况,需要做处理
            admDate = DateUtils.getNextDayToString(admDate);
        }
    }

    /**
     * 根据医院获取医生排班
     *
     * @param hospitalCode
     */
    @Override
    public void syncSchedule(String hospitalCode) throws SyncHisScheduleException {
        // 查医院信息
        HospitalAreaRecordEntity hospitalRecord = hospitalAreaRecordMapper.selectOneByhospitalCode(hospitalCode);

        // Same guard as in the single-department sync: the method stops before the reset below if
        // the hospital is not configured.
        if (null == hospitalRecord || StringUtils.isEmpty(hospitalRecord.toString())) {
            log.error("----------------医院未配置，医院编码 hospitalCode:{}" + hospitalCode);
            throw new SyncHisScheduleException("医院信息未配置，请先配置该医院信息 hospitalCode=" + hospitalCode);
        }

        // 查询一周的数据
        Integer allowDays = 7;
        String admDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        // 先更新该医院下的所有医生排班不可用
        scheduleRecordMapper.updateAbleStatus(hospitalCode);
        // 走同步科室逻辑
        List<GetDeptScheduleResItems> getDeptScheduleResItemsList = syncDept(hospitalCode);
        // Collects rows for all days and departments before one write. With 7 days and 10
        // departments, 70 getSchedule calls finish before anything is saved.
        List<ScheduleRecordEntity> list = new ArrayList<>();
        // 遍历一周的日期
        for (int i = 0; i < allowDays; i++) {
            // 遍历科室
            for (GetDeptScheduleResItems getDeptScheduleResItems : getDeptScheduleResItemsList) {
                List<GetScheduleResItems> getScheduleResItemsList = getSchedule(admDate, getDeptScheduleResItems.getDeptCode(), hospitalCode);

                if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
                    // 判断当前科室排班信息是否为空
                    log.error("未查询到该科室医生排班,就诊日期{},科室Code{},科室名称{}", admDate, getDeptScheduleResItems.getDeptCode(), getDeptScheduleResItems.getDeptName());
                } else {
                    // 处理排班信息
                    for (GetScheduleResItems getScheduleResItems : getScheduleResItemsList) {
                        // 处理排班表
                        ScheduleRecordEntity scheduleRecord = scheduleRecordMapper.selectByScheduleIdAndHospitalCode(hospitalCode,getScheduleResItems.getScheduleId());
                        // A new schedule gets a full build with fresh snowflake ids. An existing
                        // row is reused as loaded, with only updateStatus and the two counts
                        // changed, so its other stored fields are kept, unlike the
                        // single-department sync, which overwrites them. This path writes no
                        // doctor, title or detail rows.
                        if (null == scheduleRecord) {
                            // 查询排班信息不存在则插入
                            ScheduleRecordEntity newScheduleRecord = buildNewScheduleRecored(getScheduleResItems, getDeptScheduleResItems.getDeptCode(), getDeptScheduleResItems.getDeptName(), hospitalRecord);
                            list.add(newScheduleRecord);
                        } else {
                            // 存在则更新 更改updateStatus状态为可用
                            scheduleRecord.setUpdateStatus((byte) 1);
                            scheduleRecord.setAvailableCount(getScheduleResItems.getRegAvailable());
                            scheduleRecord.setTotalCount(getScheduleResItems.getRegTotal());
                            list.add(scheduleRecord);
                        }
                    }
                }
            }
            // Departments come from the one seven-day query and are the same for every day; only
            // the date changes between passes.
            admDate = DateUtils.getNextDayToString(admDate);
        }
        // 更新/新增数据库
        scheduleRecordMapper.insertOrUpdatePlanList(list);

    }

    /**
     * 同步科室
     *
     * @param hospitalCode
     * @return
     */
    @Override
    public List<GetDeptScheduleResItems> syncDept(String hospitalCode) throws SyncHisScheduleException {
        // 设置一周的日期
        Date startDate = DateUtils.getCurrentDate();
        // Adding 6 days gives an inclusive range of seven days, from today through today plus six,
        // which matches the seven-day loops.
        Date endDate = DateUtils.addDays(startDate, 6);

        // Never null: every failure inside the helper yields an empty list, so the loop below
        // needs no null check.
        List<GetDeptScheduleResItems> deptScheduleResItems = getHisDeptSchedule(DateUtils.dateToSimpleString(startDate), DateUtils.dateToSimpleString(endDate), hospitalCode);
        List<GetDeptInfoDTO> list = new ArrayList<>();
        for (GetDeptScheduleResItems deptScheduleResItem : deptScheduleResItems) {
            GetDeptInfoDTO getDeptInfoDTO = new GetDeptInfoDTO();
            // Copies properties with matching names from the HIS item. The hospital code is set
            // afterwards so the method argument always wins over any copied value.
            BeanUtils.copyProperties(deptScheduleResItem, getDeptInfoDTO);
            getDeptInfoDTO.setHospitalCode(hospitalCode);
            list.add(getDeptInfoDTO);
        }

        // 批量新增或更新科室信息
        int i = deptRecordMapper.insertOrUpdatePlanList(list);
        log.info("同步科室 数据条数：" + i);
        // Returns the HIS items rather than the DTOs, because syncSchedule reads the department
        // code and name from them.
        return deptScheduleResItems;
    }


    /**
     * 查询his系统科室排班
     *
     * @param startDate
     * @param endDate
     * @param hospitalCode
     * @return
     */
    private List<GetDeptScheduleResItems> getHisDeptSchedule(String startDate, String endDate, String hospitalCode) {
        // Queries departments that have schedules over the whole date range in one call, using the
        // same keyword as the per-department schedule query and a fresh snowflake transaction id.
        GatewayRequest<GetDeptScheduleReqVO> request = new GatewayRequest<>();
        GetDeptScheduleReqVO deptScheduleReqVO = new GetDeptScheduleReqVO();
        deptScheduleReqVO.setBgDate(startDate);
        deptScheduleReqVO.setEdDate(endDate);
        request.setBody(deptScheduleReqVO);
        request.setOrganCode(hospitalCode);
        request.setKeyWord("getHisSchedule");
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("同步科室信息 -> his排班科室查询 请求入参：" + JSON.toJSONString(request));
        GatewayResponse<GetDeptScheduleResVO> gatewayResponse = scheduleApi.getDeptSchedule(request);
        log.info("同步科室信息 -> his排班科室查询 返回参数：" + JSON.toJSONString(gatewayResponse));
        // Each of the four failure cases (no response, non-"1" code, no data, no items) is logged
        // and returns a new empty list instead of throwing, so one bad response never aborts
        // syncSchedule.
        if (gatewayResponse == null) {
            log.error("挂号科室排班查询 getSchedule -> his请求无响应");

            return new ArrayList<>();
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            //返回失败
            log.error("挂号科室排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        if (gatewayResponse.getData() == null) {
            //返回实体为空
            log.error("挂号科室排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }
        List<GetDeptScheduleResItems> getDeptScheduleResItemsList = gatewayResponse.getData().getItems();

        if (CollectionUtils.isEmpty(getDeptScheduleResItemsList)) {
            // 无排班科室
            log.error("挂号科室排班查询 getSchedule -> his无排班信息");

            return new ArrayList<>();
        }
        return getDeptScheduleResItemsList;
    }


    /**
     * 根据医院 科室 时间 查询排班信息
     *
     * @param admDate
     * @param deptCode
     * @return
     */
    private List<GetScheduleResItems> getSchedule(String admDate, String deptCode, String hospitalCode) throws SyncHisScheduleException {
        // Asks for a single day, with begin and end both set to admDate, narrowed to one
        // department through locCode and to one hospital through the organ code.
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
        // Like the department query, each failure case logs and returns an empty list, so callers
        // only ever see a list, possibly empty.
        if (gatewayResponse == null) {
            log.error("挂号医生排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            //返回失败
            log.error("挂号医生排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        if (gatewayResponse.getData() == null) {
            //返回实体为空
            log.error("挂号医生排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }
        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getData().getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            // 无排班信息
            log.error("挂号医生排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }
        return getScheduleResItemsList;
    }

    /**
     * Maps one HIS schedule item to a full local schedule row. It fills department fields from the
     * arguments and hospital fields from the stored hospital record rather than from the item.
     */
    private ScheduleRecordEntity buildNewScheduleRecored(GetScheduleResItems schedule, String deptCode, String deptName, HospitalAreaRecordEntity hospitalRecord) {
        ScheduleRecordEntity scheduleRecord = new ScheduleRecordEntity();
        scheduleRecord.setAdmLocation(schedule.getAdmLocation());
        scheduleRecord.setAvailableCount(schedule.getRegAvailable());
        scheduleRecord.setDeptCategoryCode(schedule.getLocTypeCode());
        scheduleRecord.setDeptCategoryName(schedule.getLocTypeName());
        scheduleRecord.setDeptCode(deptCode);
        scheduleRecord.setDeptName(deptName);
        scheduleRecord.setDocCode(schedule.getDocCode());
        scheduleRecord.setDocName(schedule.getDocName());
        scheduleRecord.setHospitalArea(schedule.getHospitalAreaCode());
        scheduleRecord.setHospitalAreaName(schedule.getHospitalArea());
        scheduleRecord.setHospitalCode(hospitalRecord.getHospitalCode());
        scheduleRecord.setHospitalName(hospitalRecord.getHospitalAreaName());
        // Unboxes the time-arrange flag, so a null value from HIS throws a NullPointerException.
        scheduleRecord.setIsPrecise(schedule.getIsTimeArrange().byteValue());
        // An empty or null fee becomes zero; otherwise the string is parsed, so "12.50" gives
        // 12.50 and a non-numeric value throws NumberFormatException. The diagnosis fee follows
        // the same rule.
        scheduleRecord.setRegFee(StringUtils.isEmpty(schedule.getRegFee()) ? BigDecimal.ZERO : new BigDecimal(schedule.getRegFee()));
        scheduleRecord.setReplaceScheduleHisId(schedule.getReplaceScheduleId());
        scheduleRecord.setScheduleDate(DateUtils.stringToSimpleDate(schedule.getAdmDate()));
        scheduleRecord.setScheduleHisId(schedule.getScheduleId());
        scheduleRecord.setScheduleLevel(schedule.getScheduleLevelName());
        scheduleRecord.setScheduleLevelCode(schedule.getScheduleLevelCode());
        // 1级挂号
        scheduleRecord.setScheduleLevelOrder(1);
        // Byte.valueOf parses the string, so time range and status must be numeric text within
        // -128 to 127, or NumberFormatException is thrown.
        scheduleRecord.setScheduleRange(Byte.valueOf(schedule.getAdmTimeRange()));
        scheduleRecord.setScheduleType(schedule.getScheduleType().byteValue());
        scheduleRecord.setServiceFee(new BigDecimal("0.0"));
        scheduleRecord.setStatus(Byte.valueOf(schedule.getScheduleStatus()));
        scheduleRecord.setTotalCount(schedule.getRegTotal());
        scheduleRecord.setRegTitelCode(schedule.getRegTitleCode());
        scheduleRecord.setRegTitelName(schedule.getRegTitleName());
        scheduleRecord.setUpdatetime(new Date());
        // Marks the row as available, the same value syncSchedule sets on existing rows after its
        // reset.
        scheduleRecord.setUpdateStatus((byte) 1);
        // Fresh ids are drawn on every build, even when the caller later overwrites them with
        // stored ones.
        scheduleRecord.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        scheduleRecord.setAutoId(snowflakeIdWorker.nextId());
        scheduleRecord.setDiagFee(StringUtils.isEmpty(schedule.getDiagFee()) ? BigDecimal.ZERO : new BigDecimal(schedule.getDiagFee()));
        scheduleRecord.setIsAppend(schedule.getIsAppend());
        return scheduleRecord;
    }

    /**
     * Builds a doctor row with status 1 and without id or doctorId; the caller supplies those
     * depending on whether the doctor already exists.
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
     * Leaves createtime and id unset: the caller sets createtime only when inserting and the id
     * only when updating.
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

    private ScheduleDetailRecordEntity buidScheduleDetailRecord(TimeArrangeItems timeArrangeItem, GetScheduleResItems schedule, HospitalAreaRecordEntity hospitalRecord, ScheduleRecordEntity scheduleRecord) {
        ScheduleDetailRecordEntity scheduleDetailRecord = new ScheduleDetailRecordEntity();
        // A slot whose start number equals its end number holds one appointment number, so
        // available and total are 1. Otherwise the whole schedule's counts are used: start 5 and
        // end 5 give 1, while start 1 and end 10 on a schedule with regTotal 30 give total 30. A
        // null start number throws a NullPointerException.
        scheduleDetailRecord.setAvaliable(timeArrangeItem.getStartNo().equals(timeArrangeItem.getEndNo())?1:schedule.getRegAvailable());
        scheduleDetailRecord.setBookedNos(timeArrangeItem.getBookedNos());
        scheduleDetailRecord.setEndNo(timeArrangeItem.getEndNo());
        scheduleDetailRecord.setEndTime(timeArrangeItem.getEndTime());
        scheduleDetailRecord.setHisScheduleId(schedule.getScheduleId());
        scheduleDetailRecord.setHisTimeArrangeId(timeArrangeItem.getTimeArrangeId());
        scheduleDetailRecord.setHospitalCode(hospitalRecord.getHospitalCode());
        scheduleDetailRecord.setStartTime(timeArrangeItem.getStartTime());
        scheduleDetailRecord.setStartNo(timeArrangeItem.getStartNo());
        // Links the detail to its schedule through the sysScheduleId the caller has already
        // settled on the schedule record.
        scheduleDetailRecord.setSysScheduleId(scheduleRecord.getSysScheduleId());
        scheduleDetailRecord.setTotal(timeArrangeItem.getStartNo().equals(timeArrangeItem.getEndNo())?1:schedule.getRegTotal());
        scheduleDetailRecord.setUpdatetime(new Date());
        scheduleDetailRecord.setUpdateStatus((byte) 1);
        scheduleDetailRecord.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        return scheduleDetailRecord;
    }

    /**
     * Leaves category unset so the caller can mark the same build as a doctor title or a
     * number-source title. The name comes from the registration title name and the code from the
     * schedule level code, with serial number 1 and status 1.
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

}
