/*
 * Test endpoint under /testzk/ that loads an appointment record by its system appointment id and
 * queues an inspection-notice push for it on the TaskExecutor. The record is returned at once
 * without waiting for the push. A private helper builds the ordered template data for a
 * cancelled-appointment push from the same record type.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.PushInfoManagerUtils;

import io.swagger.annotations.Api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 测试接口
 */
@RestController
@Api(tags = "测试controller")
@RequestMapping("/testzk/")
public class testZkController {

    private static final Logger log = LoggerFactory.getLogger(testZkController.class);

    @Autowired
    AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private PushInfoManagerUtils pushInfoManagerUtils;

    /**
     * Key under which each template field's text is stored; every field is a one-entry map holding
     * only this key.
     */
    private static final String VALUE = "value";

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private TaskExecutor taskExecutor;

    @Autowired
    private PushService pushService;

    /**
     * 消息推送
     */
    @GetMapping("test")
    public BaseResponse<?> test(String id){
        // The looked-up record goes unchanged both to the queued push and into the response body.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(id);
        // Running the push on the TaskExecutor means its failures don't reach this response, and
        // the reply can return before the push finishes.
        taskExecutor.execute(() -> pushService.inspectionNoticeMsgPush(appointmentRecordEntity));
        return BaseResponse.success(appointmentRecordEntity);
    }

    /**
     * 获取模板的参数
     *
     * @param appointmentRecordEntity 预约挂号的信息
     * @return 模板格式的Map
     */
    private Map<String, Map<String, Object>> getCancelAppointmentPushTemplateData(AppointmentRecordEntity appointmentRecordEntity) {
        // LinkedHashMap keeps the fields in insertion order: patient, department, doctor, visit
        // time and remark. The inner maps are plain HashMaps because each holds a single entry.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();
        Map<String, Object> patientName = new HashMap<>();
        patientName.put(VALUE, appointmentRecordEntity.getPatientName());
        pushTemplateDataMap.put("就诊人", patientName);
        Map<String, Object> deptName = new HashMap<>();
        deptName.put(VALUE, appointmentRecordEntity.getDeptName());
        pushTemplateDataMap.put("就诊科室", deptName);
        Map<String, Object> doctorName = new HashMap<>();
        // The doctor's name is suffixed with the fixed "医生" text before being stored.
        doctorName.put(VALUE, appointmentRecordEntity.getDocName() + "医生");
        pushTemplateDataMap.put("预约医生", doctorName);
        Map<String, Object> admTime = new HashMap<>();
        // admDate is parsed and reformatted by DateUtils, then a space, the first five characters
        // of admTimeRange and ":00" are appended. For example, a range of "08:30-09:00"
        // contributes "08:30:00". A range shorter than five characters would throw
        // StringIndexOutOfBoundsException.
        admTime.put(VALUE, DateUtils.dateToYMDString(DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate())) + " " + appointmentRecordEntity.getAdmTimeRange().substring(0, 5) + ":00");
        pushTemplateDataMap.put("就诊时间", admTime);
        Map<String, Object> remark = new HashMap<>();
        // Fixed reminder text added as the last template field regardless of the record's
        // contents.
        remark.put(VALUE, "您已成功挂号,请按时间就诊");
        pushTemplateDataMap.put("提示说明", remark);
        return pushTemplateDataMap;
    }





}
