/*
 * Manages hospital admission appointments through one mapper: a patient request creates a row in
 * status DSH, and admin pass, reject and cancel calls look a row up by appointmentId, move it to
 * YYCG, YYSB or QXYY and hand the updated entity to the push service on the task executor. Read
 * paths return one appointment with an age worked out from the ID card, a patient's own list, a
 * paged admin list with status counts, or an Excel export. The admin list and the export share the
 * same unpaged filtered query.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.enums.HospAppointmentStatusEnum;
import com.tormeria.wisdommedical.mapper.HospitalAppointmentMapper;
import com.tormeria.wisdommedical.model.HospitalAppointmentEntity;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AdminCancelHospitalAppointmentReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AdminGetHospitalAppointmentListReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AdminGetHospitalAppointmentListRespVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AdminNoPassHospitalAppointmentReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AdminPassHospitalAppointmentReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.HospitalAppointmentCreateOrderReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.HospitalAppointmentCreateOrderRespVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.HospitalAppointmentDetailRespVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ExportExcelHospitalAppointmentRespVo;
import com.tormeria.wisdommedical.service.HospitalAppointmentService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.ExcelUtils;
import com.tormeria.wisdommedical.util.IdCardUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Stateless apart from its injected collaborators, so one Spring singleton serves all requests.
 */
@Service
public class HospitalAppointmentServiceImpl implements HospitalAppointmentService {

    private final static Logger log = LoggerFactory.getLogger(HospitalAppointmentServiceImpl.class);

    /**
     * Source of all appointment reads and writes; rows are found by the string appointmentId but
     * updated by primary key.
     */
    @Autowired
    private HospitalAppointmentMapper hospitalAppointmentMapper;

    /**
     * Supplies the numeric ids that become appointmentId, the key every later lookup in this class
     * uses.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private PushService pushService;

    /**
     * Runs push notifications off the request thread, so a slow or failing push neither delays nor
     * fails the admin response.
     */
    @Autowired
    private TaskExecutor taskExecutor;

    /**
     * Builds the entity from the request, fills server-side fields, inserts it, then reads the
     * stored row back so the response reflects what the database holds.
     */
    @Override
    public BaseResponse<HospitalAppointmentCreateOrderRespVo> patientApplyHospitalAppointment(HospitalAppointmentCreateOrderReqVo hospitalAppointmentCreateOrderReqVo) {
        log.info("患者申请住院预约请求参数为:{}",JSON.toJSONString(hospitalAppointmentCreateOrderReqVo));
        HospitalAppointmentEntity hospitalAppointmentEntity = new HospitalAppointmentEntity();
        BeanUtils.copyProperties(hospitalAppointmentCreateOrderReqVo,hospitalAppointmentEntity);
        // The id is kept as a string because selectByAppointmentId and the stored column take it
        // in that form.
        String appointmentId = String.valueOf(snowflakeIdWorker.nextId());
        // Set after the property copy, so the sex derived from the ID card number wins over
        // anything the copy put there.
        hospitalAppointmentEntity.setPatientSex(new Byte(IdCardUtils.judgeGender(hospitalAppointmentCreateOrderReqVo.getPatientIdCard())));
        // New appointments always start pending (DSH); only the three admin methods below change
        // the status.
        hospitalAppointmentEntity.setStatusCode(HospAppointmentStatusEnum.DSH.getValue());
        hospitalAppointmentEntity.setStatusRemark(HospAppointmentStatusEnum.DSH.getDisplay());
        hospitalAppointmentEntity.setAppointmentId(appointmentId);
        log.info("患者申请住院预约参数赋值后的实体类为:{}",JSON.toJSONString(hospitalAppointmentEntity));
        hospitalAppointmentMapper.insertSelective(hospitalAppointmentEntity);
        // The re-read supplies createTime for the response, which this method never sets on the
        // in-memory entity.
        HospitalAppointmentEntity hospitalAppointmentDb = hospitalAppointmentMapper.selectByAppointmentId(appointmentId);
        HospitalAppointmentCreateOrderRespVo hospitalAppointmentCreateOrderRespVo = new HospitalAppointmentCreateOrderRespVo();
        hospitalAppointmentCreateOrderRespVo.setPatientName(hospitalAppointmentDb.getPatientName());
        hospitalAppointmentCreateOrderRespVo.setDeptName(hospitalAppointmentDb.getDeptName());
        hospitalAppointmentCreateOrderRespVo.setDeptCode(hospitalAppointmentDb.getDeptCode());
        hospitalAppointmentCreateOrderRespVo.setPatientSex(String.valueOf(hospitalAppointmentDb.getPatientSex()));
        hospitalAppointmentCreateOrderRespVo.setHospitalCode(hospitalAppointmentDb.getHospitalCode());
        hospitalAppointmentCreateOrderRespVo.setHospitalName(hospitalAppointmentDb.getHospitalName());
        hospitalAppointmentCreateOrderRespVo.setAppointmentTime(DateUtils.dateToFullString(hospitalAppointmentDb.getCreateTime()));
        // Age is derived from the stored ID card number at response time, not stored, so it
        // changes as time passes.
        hospitalAppointmentCreateOrderRespVo.setPatientAge(String.valueOf(IdCardUtils.countAge(hospitalAppointmentDb.getPatientIdCard())));
        return BaseResponse.success(hospitalAppointmentCreateOrderRespVo);
    }

    /**
     * The current status is not checked, so a record in any status, including cancelled or
     * rejected, is moved to YYCG.
     */
    @Override
    public BaseResponse<String> adminPassHospitalAppointment(AdminPassHospitalAppointmentReqVo adminPassHospitalAppointmentReqVo) {
        log.info("管理员通过住院预约请求参数为:{}",JSON.toJSONString(adminPassHospitalAppointmentReqVo));
        HospitalAppointmentEntity hospitalAppointmentEntity = hospitalAppointmentMapper.selectByAppointmentId(adminPassHospitalAppointmentReqVo.getAppointmentId());
        if(Objects.isNull(hospitalAppointmentEntity)){
            return BaseResponse.error("要通过的住院预约不存在");
        }
        hospitalAppointmentEntity.setStatusCode(HospAppointmentStatusEnum.YYCG.getValue());
        hospitalAppointmentEntity.setStatusRemark(HospAppointmentStatusEnum.YYCG.getDisplay());
        // Admission time and remark come straight from the request; a null value leaves the stored
        // value untouched under a selective update.
        hospitalAppointmentEntity.setInHospitalTime(adminPassHospitalAppointmentReqVo.getInHospitalTime());
        hospitalAppointmentEntity.setInHospitalRemark(adminPassHospitalAppointmentReqVo.getRemark());
        // With the usual selective-update mapping, null properties are skipped, so clearing
        // updateTime keeps the value read above from being written back over the column.
        hospitalAppointmentEntity.setUpdateTime(null);
        hospitalAppointmentMapper.updateByPrimaryKeySelective(hospitalAppointmentEntity);
        // The lambda captures the already updated entity, so the push sees the new status;
        // exceptions thrown on the executor thread never reach this caller.
        taskExecutor.execute(()->pushService.hospitalAppointmentSuccess(hospitalAppointmentEntity));
        return BaseResponse.success("入院审核申请已通过");
    }

    /**
     * Same lookup, update and push sequence as the pass method, but records a failure remark and
     * status YYSB.
     */
    @Override
    public BaseResponse<String> adminNoPassHospitalAppointment(AdminNoPassHospitalAppointmentReqVo adminNoPassHospitalAppointmentReqVo) {
        log.info("管理员不通过住院预约请求参数为:{}",JSON.toJSONString(adminNoPassHospitalAppointmentReqVo));
        HospitalAppointmentEntity hospitalAppointmentEntity = hospitalAppointmentMapper.selectByAppointmentId(adminNoPassHospitalAppointmentReqVo.getAppointmentId());
        if(Objects.isNull(hospitalAppointmentEntity)){
            return BaseResponse.error("要不通过的住院预约不存在");
        }
        hospitalAppointmentEntity.setStatusCode(HospAppointmentStatusEnum.YYSB.getValue());
        hospitalAppointmentEntity.setStatusRemark(HospAppointmentStatusEnum.YYSB.getDisplay());
        // The admin remark goes to failureRemark here, while pass uses inHospitalRemark and cancel
        // uses cancelRemark, so each outcome keeps its own text.
        hospitalAppointmentEntity.setFailureRemark(adminNoPassHospitalAppointmentReqVo.getRemark());
        hospitalAppointmentEntity.setUpdateTime(null);
        hospitalAppointmentMapper.updateByPrimaryKeySelective(hospitalAppointmentEntity);
        taskExecutor.execute(()->pushService.hospitalAppointmentFailure(hospitalAppointmentEntity));
        return BaseResponse.success("入院审核申请未通过");
    }

    /**
     * Same sequence again with status QXYY and cancelRemark; it also accepts a record in any
     * status.
     */
    @Override
    public BaseResponse<String> adminCancelHospitalAppointment(AdminCancelHospitalAppointmentReqVo adminCancelHospitalAppointmentReqVo) {
        log.info("管理员取消住院预约请求参数为:{}",JSON.toJSONString(adminCancelHospitalAppointmentReqVo));
        HospitalAppointmentEntity hospitalAppointmentEntity = hospitalAppointmentMapper.selectByAppointmentId(adminCancelHospitalAppointmentReqVo.getAppointmentId());
        if(Objects.isNull(hospitalAppointmentEntity)){
            return BaseResponse.error("要取消的住院预约不存在");
        }
        hospitalAppointmentEntity.setStatusCode(HospAppointmentStatusEnum.QXYY.getValue());
        hospitalAppointmentEntity.setStatusRemark(HospAppointmentStatusEnum.QXYY.getDisplay());
        hospitalAppointmentEntity.setCancelRemark(adminCancelHospitalAppointmentReqVo.getRemark());
        hospitalAppointmentEntity.setUpdateTime(null);
        hospitalAppointmentMapper.updateByPrimaryKeySelective(hospitalAppointmentEntity);
        taskExecutor.execute(()->pushService.hospitalAppointmentCancel(hospitalAppointmentEntity));
        return BaseResponse.success("入院取消预约成功");
    }

    /**
     * Copies every matching property from the entity into the view object, then adds the
     * ID-card-derived age that the entity does not hold.
     */
    @Override
    public BaseResponse<HospitalAppointmentDetailRespVo> getHospitalAppointmentDetail(String appointmentId) {
        log.info("获取住院预约详情请求参数为:{}",JSON.toJSONString(appointmentId));
        HospitalAppointmentEntity hospitalAppointmentEntity = hospitalAppointmentMapper.selectByAppointmentId(appointmentId);
        if(Objects.isNull(hospitalAppointmentEntity)){
            return BaseResponse.error("住院预约不存在");
        }
        HospitalAppointmentDetailRespVo hospitalAppointmentDetailRespVo = new HospitalAppointmentDetailRespVo();
        BeanUtils.copyProperties(hospitalAppointmentEntity,hospitalAppointmentDetailRespVo);
        hospitalAppointmentDetailRespVo.setPatientAge(String.valueOf(IdCardUtils.countAge(hospitalAppointmentEntity.getPatientIdCard())));
        return BaseResponse.success(hospitalAppointmentDetailRespVo);
    }

    /**
     * Filters by card number and user id together and returns raw entities; no matches give a
     * successful response with an empty list, not an error.
     */
    @Override
    public BaseResponse<List<HospitalAppointmentEntity>> patientGetHospitalAppointmentList(String patientCardNo, String userId) {
        log.info("患者获取住院预约列表请求参数为:{}",JSON.toJSONString(patientCardNo));
        List<HospitalAppointmentEntity> hospitalAppointmentEntities = hospitalAppointmentMapper.selectByCardNoAndUserId(patientCardNo, userId);
        return BaseResponse.success(hospitalAppointmentEntities);
    }

    /**
     * Combines one paged query for the page content with one unpaged query over the same filter
     * for status totals.
     */
    @Override
    public BaseResponse<AdminGetHospitalAppointmentListRespVo> adminGetHospitalAppointmentList(AdminGetHospitalAppointmentListReqVo adminGetHospitalAppointmentListReqVo) {
        log.info("管理员获取住院预约列表请求参数为:{}",JSON.toJSONString(adminGetHospitalAppointmentListReqVo));
        AdminGetHospitalAppointmentListRespVo pageResult = new AdminGetHospitalAppointmentListRespVo();
        // PageHelper applies only to the next query run on this thread, so startPage must stay
        // directly before adminSelectList; the count and export queries below are not paged.
        PageHelper.startPage(adminGetHospitalAppointmentListReqVo.getPageNum(),adminGetHospitalAppointmentListReqVo.getPageSize());
        Page<HospitalAppointmentEntity> page = hospitalAppointmentMapper.adminSelectList(adminGetHospitalAppointmentListReqVo);
        // This count, filtered by hospital code only, survives only on the empty-page return
        // below; otherwise it is overwritten further down.
        int totalCount = hospitalAppointmentMapper.selectAllCount(adminGetHospitalAppointmentListReqVo.getHospitalCode());
        pageResult.setTotalCount(totalCount);
        List<HospitalAppointmentEntity> hospitalAppointmentEntityList = page.getResult();
        // An empty page returns early with only totalCount and empty content; the status counts
        // and paging fields stay unset.
        if(CollectionUtils.isEmpty(hospitalAppointmentEntityList)){
            pageResult.setContent(new ArrayList<>());
            return BaseResponse.success(pageResult);
        }

        //统计数字
        int isAppointCount = 0;
        int cancelCount = 0;
        int failCount = 0;
        // Counts come from the full filtered list, not the page: with 25 matching rows and
        // pageSize 10, the page holds 10 rows but the counts cover all 25.
        List<HospitalAppointmentEntity> appointmentEntityList = hospitalAppointmentMapper.exportExcelHospitalAppointment(adminGetHospitalAppointmentListReqVo);
        // A row whose status is none of the three, such as pending DSH, adds to no counter but
        // still counts toward the list size.
        for (HospitalAppointmentEntity hospitalAppointmentEntity : appointmentEntityList) {
            if(HospAppointmentStatusEnum.YYCG.getValue().equals(hospitalAppointmentEntity.getStatusCode())){
                isAppointCount++;
            }
            if(HospAppointmentStatusEnum.QXYY.getValue().equals(hospitalAppointmentEntity.getStatusCode())){
                cancelCount++;
            }
            if(HospAppointmentStatusEnum.YYSB.getValue().equals(hospitalAppointmentEntity.getStatusCode())){
                failCount++;
            }
        }
        pageResult.setContent(hospitalAppointmentEntityList);
        pageResult.setIsAppointCount(isAppointCount);
        pageResult.setCancelCount(cancelCount);
        pageResult.setFailCount(failCount);
        // Replaces the hospital-wide count with the number of rows matching the full filter.
        pageResult.setTotalCount(appointmentEntityList.size());

        Long total = page.getTotal();
        // Worked through as doubles so the division keeps its fraction: total 25 and pageSize 10
        // give 2.5, which rounds up to 3 pages.
        double totalPages = (double) page.getTotal() / (double) page.getPageSize();
        pageResult.setPageSize(page.getPageSize());
        pageResult.setTotal(total.intValue());
        pageResult.setPageNum(page.getPageNum());
        pageResult.setTotalPages((int)Math.ceil(totalPages));
        log.info("【管理员获取住院预约列表】返回参数 pageResult: " + JSON.toJSONString(pageResult));

        return BaseResponse.success(pageResult);
    }

    /**
     * Writes an Excel file of every appointment matching the admin filter, with no paging,
     * straight to the servlet response.
     */
    @Override
    public void adminExportHospitalAppointmentList(AdminGetHospitalAppointmentListReqVo adminGetHospitalAppointmentListReqVo, HttpServletResponse response) {
        log.info("导出住院预约请求参数为:{}",JSON.toJSONString(adminGetHospitalAppointmentListReqVo));
        List<HospitalAppointmentEntity> appointmentEntityList = hospitalAppointmentMapper.exportExcelHospitalAppointment(adminGetHospitalAppointmentListReqVo);
        // With no matching rows it returns before anything is written to the response.
        if(appointmentEntityList.size() == 0){
            return;
        }
        List<ExportExcelHospitalAppointmentRespVo> exportExcelHospitalAppointmentRespVoList = new ArrayList<>();
        for (HospitalAppointmentEntity appointmentEntity : appointmentEntityList) {
            ExportExcelHospitalAppointmentRespVo exportExcelHospitalAppointmentRespVo = new ExportExcelHospitalAppointmentRespVo();
            // Copies matching properties first, then overwrites the two fields below, which need a
            // different form in the sheet.
            BeanUtils.copyProperties(appointmentEntity,exportExcelHospitalAppointmentRespVo);
            exportExcelHospitalAppointmentRespVo.setCreateTime(DateUtils.dateToFullString(appointmentEntity.getCreateTime()));
            // The ID card number is passed through desensitizedIdNumber, so the exported sheet
            // does not carry the stored value as is.
            exportExcelHospitalAppointmentRespVo.setPatientIdCard(IdCardUtils.desensitizedIdNumber(appointmentEntity.getPatientIdCard()));
            exportExcelHospitalAppointmentRespVoList.add(exportExcelHospitalAppointmentRespVo);
        }
        // Name is the current date in compact form followed by fixed labels, so two exports on the
        // same day get the same name.
        String fileName = DateUtils.getCurrentDateSimpleNoSpeToString() + "-" + "住院预约订单" + "-" + "示例医疗机构";
        ExcelUtils.exportExcel(exportExcelHospitalAppointmentRespVoList,null,null, ExportExcelHospitalAppointmentRespVo.class,fileName,true,response);
    }

}
