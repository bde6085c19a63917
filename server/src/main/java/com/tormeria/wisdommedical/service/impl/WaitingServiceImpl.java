/*
 * Serves waiting-room queries: one patient's queue entries, a department-by-desk view of waiting
 * patients, a queue count, and the doctor and patient lists for a supervising doctor. The first
 * three methods build their results locally from literal values, today's date or a random number.
 * The last two forward the request to WaitingClient and wrap its FrontResponse in a BaseResponse.
 * Both forwarding methods log the input and output as JSON, turn a response code of "0" or an
 * empty body into an error carrying the upstream message, and otherwise return the body. Calls
 * share no state apart from the injected client.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.RandomUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.WaitingClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.WaitingDepartmentManager;
import com.tormeria.wisdommedical.pojo.vo.WaitingDeskNameManager;
import com.tormeria.wisdommedical.pojo.vo.medicalconsortium.ConsultationRoomPatientList;
import com.tormeria.wisdommedical.service.WaitingService;

import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import his.pojo.vo.wait.doctors.SupervisorPatientItem;
import his.pojo.vo.wait.doctors.doctorsInChargeResVo;
import his.pojo.vo.wait.doctorsInChargeReqVo;
import his.pojo.vo.wait.items.PatientWaitingQueueListResVO;
import his.pojo.vo.wait.items.departmentalWaitingQueueListResVO;
import his.pojo.vo.wait.supervisorPatientListReqVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WaitingServiceImpl implements WaitingService {

    private static final Logger log = LoggerFactory.getLogger(WaitingServiceImpl.class);

    /**
     * Remote client used only by doctorsInCharge and supervisorPatientList; the other three
     * methods never touch it.
     */
    @Autowired
    WaitingClient waitingClient;

    @Override
    public List<PatientWaitingQueueListResVO> patientWaitingQueue(String cardNo) {
        // Builds one queue record in which every field is a literal except the arrival, start and
        // end times. Those three all take today's date string from DateUtil.today(), so they are
        // always equal.
        PatientWaitingQueueListResVO patientWaitingQueueListResVO = new PatientWaitingQueueListResVO();
        // 患者编号
        patientWaitingQueueListResVO.setPatientNo("012");
        // 患者名称
        patientWaitingQueueListResVO.setPatientName("张三");
        // 到院时间
        patientWaitingQueueListResVO.setComeInTime(DateUtil.today());
        // 就诊开始时间
        patientWaitingQueueListResVO.setStartTime(DateUtil.today());
        // 就诊结束时间
        patientWaitingQueueListResVO.setEndTime(DateUtil.today());
        // 诊室编码
        patientWaitingQueueListResVO.setDeskId("001");
        // 科室Id
        patientWaitingQueueListResVO.setServiceId("001");
        // 科室名称
        patientWaitingQueueListResVO.setServiceName("消化内科");
        // 就诊状态
        patientWaitingQueueListResVO.setStatus("1");
        // 医生ID
        patientWaitingQueueListResVO.setDoctorId("92731");
        // 医生工号
        patientWaitingQueueListResVO.setDoctorNo("2321");
        // 医生名字
        patientWaitingQueueListResVO.setDoctorName("李医生");
        // 推荐点位
        patientWaitingQueueListResVO.setNeedPoint("001");
        // 延号
        patientWaitingQueueListResVO.setDelayNo("12");
        // 当前叫号
        patientWaitingQueueListResVO.setCurrentCallNumber("11");
        // 上下午
        patientWaitingQueueListResVO.setAmPm("下午");
        // 就诊卡号
        patientWaitingQueueListResVO.setCardNo("37816287357126573");
        // 取号牌号
        patientWaitingQueueListResVO.setBrandNo("123762517");
        // 诊间
        patientWaitingQueueListResVO.setDeskName("门诊一楼西侧103室");
        // The record goes into a new mutable list that holds exactly one element.
        List<PatientWaitingQueueListResVO> list = new ArrayList<>();
        list.add(patientWaitingQueueListResVO);
        return list;

    }

    @Override
    public List<WaitingDepartmentManager> departmentalWaitingQueue() {
        // Six patient records as a JSON array literal, whose keys match the bean property names
        // that fastjson fills in below.
        String json = "[{" +
                "  \"patientNo\": \"012\"," +
                "  \"patientName\": \"张三\"," +
                "  \"comeInTime\": \"2024-10-10\"," +
                "  \"startTime\": \"2024-10-10\"," +
                "  \"endTime\": \"2024-10-10\"," +
                "  \"deskId\": \"001\"," +
                "  \"serviceId\": \"001\"," +
                "  \"serviceName\": \"内科门诊\"," +
                "  \"status\": \"1\"," +
                "  \"doctorId\": \"92731\"," +
                "  \"doctorNo\": \"2321\"," +
                "  \"doctorName\": \"李医生\"," +
                "  \"needPoint\": \"001\"," +
                "  \"delayNo\": \"12\"," +
                "  \"currentCallNumber\": \"11\"," +
                "  \"amPm\": \"下午\"," +
                "  \"cardNo\": \"37816287357126573\"," +
                "  \"brandNo\": \"123762517\"," +
                "  \"deskName\": \"门诊一楼西侧103室\"" +
                "}," +
                "{" +
                "  \"patientNo\": \"013\"," +
                "  \"patientName\": \"李四\"," +
                "  \"comeInTime\": \"2024-10-10\"," +
                "  \"startTime\": \"2024-10-10\"," +
                "  \"endTime\": \"2024-10-10\"," +
                "  \"deskId\": \"002\"," +
                "  \"serviceId\": \"002\"," +
                "  \"serviceName\": \"消化内科\"," +
                "  \"status\": \"1\"," +
                "  \"doctorId\": \"92331\"," +
                "  \"doctorNo\": \"2331\"," +
                "  \"doctorName\": \"往医生\"," +
                "  \"needPoint\": \"002\"," +
                "  \"delayNo\": \"13\"," +
                "  \"currentCallNumber\": \"11\"," +
                "  \"amPm\": \"下午\"," +
                "  \"cardNo\": \"3781617357126573\"," +
                "  \"brandNo\": \"1233332517\"," +
                "  \"deskName\": \"门诊一楼东侧109室\"" +
                "}," +
                "{" +
                "  \"patientNo\": \"014\"," +
                "  \"patientName\": \"王五一\"," +
                "  \"comeInTime\": \"2024-10-10\"," +
                "  \"startTime\": \"2024-10-10\"," +
                "  \"endTime\": \"2024-10-10\"," +
                "  \"deskId\": \"006\"," +
                "  \"serviceId\": \"006\"," +
                "  \"serviceName\": \"内分泌科\"," +
                "  \"status\": \"1\"," +
                "  \"doctorId\": \"92131\"," +
                "  \"doctorNo\": \"2221\"," +
                "  \"doctorName\": \"李医生\"," +
                "  \"needPoint\": \"003\"," +
                "  \"delayNo\": \"12\"," +
                "  \"currentCallNumber\": \"11\"," +
                "  \"amPm\": \"下午\"," +
                "  \"cardNo\": \"37811287357126573\"," +
                "  \"brandNo\": \"121162517\"," +
                "  \"deskName\": \"门诊一楼西侧104室\"" +
                "}," +
                "{" +
                "  \"patientNo\": \"015\"," +
                "  \"patientName\": \"张丢三\"," +
                "  \"comeInTime\": \"2024-10-10\"," +
                "  \"startTime\": \"2024-10-10\"," +
                "  \"endTime\": \"2024-10-10\"," +
                "  \"deskId\": \"002\"," +
                "  \"serviceId\": \"002\"," +
                "  \"serviceName\": \"外科\"," +
                "  \"status\": \"1\"," +
                "  \"doctorId\": \"731\"," +
                "  \"doctorNo\": \"231\"," +
                "  \"doctorName\": \"邹医生\"," +
                "  \"needPoint\": \"001\"," +
                "  \"delayNo\": \"12\"," +
                "  \"currentCallNumber\": \"11\"," +
                "  \"amPm\": \"下午\"," +
                "  \"cardNo\": \"37816244357126573\"," +
                "  \"brandNo\": \"123733517\"," +
                "  \"deskName\": \"门诊二楼楼西侧203室\"" +
                "}," +
                "{" +
                "  \"patientNo\": \"017\"," +
                "  \"patientName\": \"李四三\"," +
                "  \"comeInTime\": \"2024-10-10\"," +
                "  \"startTime\": \"2024-10-10\"," +
                "  \"endTime\": \"2024-10-10\"," +
                "  \"deskId\": \"005\"," +
                "  \"serviceId\": \"004\"," +
                "  \"serviceName\": \"眼科\"," +
                "  \"status\": \"1\"," +
                "  \"doctorId\": \"92731\"," +
                "  \"doctorNo\": \"2321\"," +
                "  \"doctorName\": \"李医生\"," +
                "  \"needPoint\": \"001\"," +
                "  \"delayNo\": \"12\"," +
                "  \"currentCallNumber\": \"11\"," +
                "  \"amPm\": \"下午\"," +
                "  \"cardNo\": \"37816284457126573\"," +
                "  \"brandNo\": \"123762317\"," +
                "  \"deskName\": \"门诊二楼西侧204\"" +
                "}," +
                "{" +
                "  \"patientNo\": \"018\"," +
                "  \"patientName\": \"谈风声\"," +
                "  \"comeInTime\": \"2024-10-10\"," +
                "  \"startTime\": \"2024-10-10\"," +
                "  \"endTime\": \"2024-10-10\"," +
                "  \"deskId\": \"001\"," +
                "  \"serviceId\": \"001\"," +
                "  \"serviceName\": \"消化内科\"," +
                "  \"status\": \"1\"," +
                "  \"doctorId\": \"92731\"," +
                "  \"doctorNo\": \"2321\"," +
                "  \"doctorName\": \"李医生\"," +
                "  \"needPoint\": \"001\"," +
                "  \"delayNo\": \"14\"," +
                "  \"currentCallNumber\": \"11\"," +
                "  \"amPm\": \"下午\"," +
                "  \"cardNo\": \"37816287337126573\"," +
                "  \"brandNo\": \"123733517\"," +
                "  \"deskName\": \"门诊一楼西侧103室\"" +
                "}]";
        // fastjson maps each JSON object to a departmentalWaitingQueueListResVO by property name;
        // because the literal is fixed, parsing always yields six elements.
        List<departmentalWaitingQueueListResVO> departmentalWaitingQueueList = JSON.parseArray(json, departmentalWaitingQueueListResVO.class);
        // 先按照 ServiceName 分组
        Map<String, List<departmentalWaitingQueueListResVO>> patientsByServiceName = departmentalWaitingQueueList.stream().collect(Collectors.groupingBy(departmentalWaitingQueueListResVO::getServiceName));
        // 最外层集合
        List<WaitingDepartmentManager> waitingDepartmentManagerList = new ArrayList<>();
        // groupingBy returns a HashMap, so departments (and desks below) come out in hash order,
        // not in the order of the JSON. A null serviceName or deskName would make groupingBy throw
        // NullPointerException. With the data above there are five service names, because two
        // records share one.
        for (String s : patientsByServiceName.keySet()) {
            WaitingDepartmentManager waitingDepartmentManager = new WaitingDepartmentManager();
            // Each list fetched here is non-empty, because groupingBy only creates a key once at
            // least one record maps to it.
            List<departmentalWaitingQueueListResVO> departmentalWaitingQueueListResVOS = patientsByServiceName.get(s);
            // 上边分组后根据 DeskName 分组
            Map<String, List<departmentalWaitingQueueListResVO>> patientsByDeskName = departmentalWaitingQueueListResVOS.stream().collect(Collectors.groupingBy(departmentalWaitingQueueListResVO::getDeskName));
            // 中间集合
            List<WaitingDeskNameManager> deskNameManagerList = new ArrayList<>();
            // Second-level grouping inside one department. The two records that share a service
            // name have different desk names, so that department gets two desk entries. A desk
            // name repeated across different departments stays split, one entry per department.
            for (String s1 : patientsByDeskName.keySet()) {
                // 最内层集合
                WaitingDeskNameManager waitingDeskNameManager = new WaitingDeskNameManager();
                waitingDeskNameManager.setDeskName(s1);
                // Hutool copies properties with matching names into new
                // ConsultationRoomPatientList objects, so the output holds copies rather than the
                // parsed records; source fields with no counterpart in the target type are not
                // carried over.
                List<ConsultationRoomPatientList> consultationRoomPatientLists = BeanUtil.copyToList(patientsByDeskName.get(s1), ConsultationRoomPatientList.class);
                waitingDeskNameManager.setConsultationRoomPatientLists(consultationRoomPatientLists);
                deskNameManagerList.add(waitingDeskNameManager);
            }
            // The department name comes from the outer grouping key, and its desk list is attached
            // before the department is added to the result.
            waitingDepartmentManager.setServiceName(s);
            waitingDepartmentManager.setDeskNameManagerList(deskNameManagerList);
            waitingDepartmentManagerList.add(waitingDepartmentManager);
        }
        return waitingDepartmentManagerList;
    }

    @Override
    public BaseResponse<String> numberDepartmentsLined(String serviceName, String deskName) {
        // RandomUtil.randomInt(15, 20) draws from 15 inclusive to 20 exclusive, so the string is
        // one of "15" to "19". Concatenating the empty string turns the int into text.
        return BaseResponse.success(RandomUtil.randomInt(15,20) + "");
    }

    @Override
    public BaseResponse<doctorsInChargeResVo> doctorsInCharge(FrontRequest<doctorsInChargeReqVo> param) {
        // WriteMapNullValue keeps null fields in the logged JSON, so absent request values still
        // show up in the log as explicit nulls.
        log.info("查询主管医生列表请求入参->{}", JSON.toJSONString(param, SerializerFeature.WriteMapNullValue));
        FrontResponse<doctorsInChargeResVo> doctorsInChargeResVoFrontResponse = waitingClient.doctorsInCharge(param);
        log.info("查询主管医生列表请求出参->{}", JSON.toJSONString(doctorsInChargeResVoFrontResponse, SerializerFeature.WriteMapNullValue));
        // A code of "0" is treated as failure and returned as an error with the upstream message;
        // any other code, null included, passes on to the body check.
        if ("0".equals(doctorsInChargeResVoFrontResponse.getCode())){
            return BaseResponse.error(doctorsInChargeResVoFrontResponse.getMessage());
        }
        // BeanUtil.isEmpty is true for a null body or one whose fields are all null. Such a body
        // is also turned into an error, even though the code did not signal failure.
        if (BeanUtil.isEmpty(doctorsInChargeResVoFrontResponse.getBody())){
            return BaseResponse.error(doctorsInChargeResVoFrontResponse.getMessage());
        }
        // Only reached when the code is not "0" and the body has at least one non-null field.
        return BaseResponse.success(doctorsInChargeResVoFrontResponse.getBody());
    }

    @Override
    public BaseResponse<List<SupervisorPatientItem>> supervisorPatientList(FrontRequest<supervisorPatientListReqVo> param) {
        log.info("查询主管患者列表请求入参->{}", JSON.toJSONString(param, SerializerFeature.WriteMapNullValue));
        // Same log, call and check sequence as doctorsInCharge, but against the supervisor patient
        // list endpoint of the same client.
        FrontResponse<List<SupervisorPatientItem>> listFrontResponse = waitingClient.supervisorPatientList(param);
        log.info("查询主管患者列表请求出参->{}", JSON.toJSONString(listFrontResponse, SerializerFeature.WriteMapNullValue));
        if ("0".equals(listFrontResponse.getCode())){
            return BaseResponse.error(listFrontResponse.getMessage());
        }
        // CollectionUtil.isEmpty covers both null and an empty list, so a response with no
        // patients yields an error carrying the upstream message rather than a successful empty
        // list.
        if (CollectionUtil.isEmpty(listFrontResponse.getBody())){
            return BaseResponse.error(listFrontResponse.getMessage());
        }
        // The returned list is the client's body itself, passed through without copying or
        // filtering.
        return BaseResponse.success(listFrontResponse.getBody());
    }
}
