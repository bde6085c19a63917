/*
 * Builds schedule views of doctors for management screens. One method returns a single doctor's
 * header at a hospital, with that doctor's schedule rows. The other returns one page of schedule
 * rows matching the request. Hospital, doctor and schedule records come from three injected
 * mappers. Both public paths send schedule entities through one private converter, which produces
 * the view objects.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.framework.page.PageResult;
import com.tormeria.wisdommedical.exception.DoctorScheduleException;
import com.tormeria.wisdommedical.mapper.DoctorRecordMapper;
import com.tormeria.wisdommedical.mapper.HospitalAreaRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.model.HospitalAreaRecordEntity;
import com.tormeria.wisdommedical.model.ScheduleRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.ManageDocSchedulePageVoReq;
import com.tormeria.wisdommedical.pojo.vo.ManageDocScheduleVo;
import com.tormeria.wisdommedical.pojo.vo.ManageDocScheduleVoRes;
import com.tormeria.wisdommedical.service.ManageDocScheduleService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @Classname ManageDocScheduleServiceImpl
 */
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

    @Override
    public ManageDocScheduleVoRes getManageDocSchedule(String organCode, String docCode, String orderByFlag) throws
                                                                                                             DoctorScheduleException {

        ManageDocScheduleVoRes manageDocScheduleVoRes = new ManageDocScheduleVoRes();
        //查询医院名称
        HospitalAreaRecordEntity hospitalAreaRecordEntity = hospitalAreaRecordMapper.selectOneByhospitalCode(organCode);
        if (null == hospitalAreaRecordEntity) {
            log.info("未查询到该医院信息：医院编码为{}", organCode);
            return null;
        }
        //查询医生信息
        DoctorRecordEntity doctorRecordEntity = doctorRecordMapper
                .selectOneByDocCodeAndHospitalCode(organCode, docCode);
        if (null == doctorRecordEntity) {
            log.info("未查询到该医院该医生信息：医院编码为{},医生编码{}", organCode, docCode);
            return null;
        }
        //查询医生科室等信息
        List<ScheduleRecordEntity> manageDocScheduleVoList = scheduleRecordMapper
                .selectByDocCode(organCode, docCode, orderByFlag);
        if (null == manageDocScheduleVoList || manageDocScheduleVoList.isEmpty()) {
            log.info("未查询到该医院该医生排班信息：医院编码为{},医生编码{}", organCode, docCode);
            return null;
        }
        manageDocScheduleVoRes.setDocName(doctorRecordEntity.getDocName());
        manageDocScheduleVoRes.setRegTitelName(doctorRecordEntity.getRegTitelName());
        // The department shown in the header comes from the first schedule row only, so the
        // ordering chosen by orderByFlag decides which department appears when rows span several.
        manageDocScheduleVoRes.setDeptName(manageDocScheduleVoList.get(0).getDeptName());
        manageDocScheduleVoRes.setOrganName(hospitalAreaRecordEntity.getHospitalAreaName());
        //查询医生和值班表信息
        manageDocScheduleVoRes.setManageDocScheduleVoList(getManageDocScheduleVoList(manageDocScheduleVoList));
        return manageDocScheduleVoRes;
    }

    @Override
    public PageResult<ManageDocScheduleVo> getPageManageDocScheduleVo(
            ManageDocSchedulePageVoReq manageDocSchedulePageVoReq) throws DoctorScheduleException {
        PageResult pageResult = new PageResult();
        // A null page size in the request falls back to the default of 20.
        Integer pageSize = PAGESIZE;
        if (null != manageDocSchedulePageVoReq.getPageSize() && !manageDocSchedulePageVoReq.getPageSize()
                .equals("")) {
            pageSize = manageDocSchedulePageVoReq.getPageSize();
        }
        // PageHelper attaches paging to the next query run on this thread, so startPage must come
        // immediately before selectPageByOrganCode. The returned Page then carries the total row
        // count as well as the current slice.
        PageHelper.startPage(manageDocSchedulePageVoReq.getPageNum(), pageSize);
        Page<ScheduleRecordEntity> page1 = scheduleRecordMapper.selectPageByOrganCode(manageDocSchedulePageVoReq);
        List<ScheduleRecordEntity> scheduleRecordEntity = page1.getResult();
        if (CollectionUtils.isEmpty(scheduleRecordEntity)) {
            return pageResult;
        }
        List<ManageDocScheduleVo> manageDocScheduleVoList = getManageDocScheduleVoList(scheduleRecordEntity);
        pageResult.setContent(manageDocScheduleVoList);
        Long total = page1.getTotal();
        // Division is done in double so the ceiling below rounds partial pages up. For example, 45
        // rows at 20 per page gives 2.25, which becomes 3 pages, while 40 rows gives exactly 2.
        double totalPages = page1.getTotal() / (double) page1.getPageSize();
        pageResult.setPageSize(page1.getPageSize());
        // The long total is narrowed to int for the result.
        pageResult.setTotal(total.intValue());
        pageResult.setPageNum(page1.getPageNum());
        pageResult.setTotalPages((int) Math.ceil(totalPages));
        return pageResult;
    }

    /**
     * 获取医院医生排班列表
     */
    private List<ManageDocScheduleVo> getManageDocScheduleVoList(List<ScheduleRecordEntity> scheduleRecordEntityList)
            throws
            DoctorScheduleException {
        List<ManageDocScheduleVo> manageDocScheduleVoList = new ArrayList<>();
        if (null != scheduleRecordEntityList && !scheduleRecordEntityList.isEmpty()) {
            for (ScheduleRecordEntity scheduleRecordEntity : scheduleRecordEntityList) {
                ManageDocScheduleVo manageDocScheduleVo = new ManageDocScheduleVo();
                manageDocScheduleVo.setScheduleId(scheduleRecordEntity.getScheduleHisId());
                manageDocScheduleVo.setDocName(scheduleRecordEntity.getDocName());
                manageDocScheduleVo.setDocCode(scheduleRecordEntity.getDocCode());
                manageDocScheduleVo.setRegTitleName(scheduleRecordEntity.getRegTitelName());
                // Schedule type, time range, fees and status are dereferenced directly, so a row
                // with any of them null raises NullPointerException and aborts the whole
                // conversion.
                manageDocScheduleVo.setScheduleType(scheduleRecordEntity.getScheduleType().intValue());
                manageDocScheduleVo.setHospitalAreaName(scheduleRecordEntity.getHospitalAreaName());
                manageDocScheduleVo.setLocName(scheduleRecordEntity.getDeptName());
                manageDocScheduleVo.setLocCode(scheduleRecordEntity.getDeptCode());
                manageDocScheduleVo.setScheduleLevelName(scheduleRecordEntity.getScheduleLevel());
                manageDocScheduleVo.setAdmDate(DateUtils.dateToSimpleString(scheduleRecordEntity.getScheduleDate()));
                manageDocScheduleVo.setAdmTimeRange(scheduleRecordEntity.getScheduleRange().toString());
                // The fee shown is the registration fee plus the diagnosis fee, as a BigDecimal
                // string. For example, 10.00 plus 5.50 gives "15.50".
                BigDecimal totalFee = scheduleRecordEntity.getRegFee().add(scheduleRecordEntity.getDiagFee());
                manageDocScheduleVo.setRegFee(totalFee.toString());
                manageDocScheduleVo.setRegTotal(scheduleRecordEntity.getTotalCount());
                manageDocScheduleVo.setRegRemainder(scheduleRecordEntity.getAvailableCount());
                manageDocScheduleVo.setScheduleStatus(scheduleRecordEntity.getStatus().toString());
                // Carries the replacement schedule id through unchanged, whatever its value.
                manageDocScheduleVo.setReplaceScheduleId(scheduleRecordEntity.getReplaceScheduleHisId());
                manageDocScheduleVoList.add(manageDocScheduleVo);
            }
            return manageDocScheduleVoList;
        } else {
            return null;
        }
    }
}
