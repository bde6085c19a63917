/*
 * Runs the booking flow for medical-technology examinations by calling HIS gateway clients and
 * keeping a local table of appointment orders. Every outbound call wraps its payload with
 * getGateWayParam, and each response code is checked before the body is read. A typical sequence
 * is getAvailableList to find bookable items, then examinationRoomAvailable to group a room's
 * schedule into half-hour slots, then confirmAppointment to book one slot and insert the order.
 * cancelReservation, appointmentList and appointmentDetails then change or read that order. The
 * order status byte is 2 after a confirmed booking and becomes 3 or 4 when HIS reports completion
 * or cancellation, and a per-item count is checked against CANCEL in several places.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.MedicalAppointmentsClient;
import com.tormeria.api.MedicalTechnologyClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.appoint.DepartmentInfoRes;
import com.tormeria.his.model.appoint.ExaminationRoom;
import com.tormeria.his.model.appoint.ExaminationRoomItemRes;
import com.tormeria.his.model.appoint.GetDepartmentInfoReq;
import com.tormeria.his.model.appoint.MedicalAppointmentsReq;
import com.tormeria.his.model.appoint.ReervationCancelRes;
import com.tormeria.his.model.appoint.ReervationConfirmRes;
import com.tormeria.his.model.appoint.ReervationStateRes;
import com.tormeria.his.model.appoint.ReervationsRes;
import com.tormeria.his.model.appoint.ReservationCancelReservationReq;
import com.tormeria.his.model.appoint.ReservationConfirmAppointmentReq;
import com.tormeria.his.model.appoint.ReservationStateReq;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.card.QueryCardInfoReqVO;
import com.tormeria.his.pojo.vo.card.QueryCardInfoResVO;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.mapper.MedicalAppointmentOrderMapper;
import com.tormeria.wisdommedical.model.MedicalAppointmentOrderEntity;
import com.tormeria.wisdommedical.pojo.YB.ExaminationRoomResponse;
import com.tormeria.wisdommedical.pojo.YB.MedicalAppointmentOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ReservationResponse;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentReq;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentRes;
import com.tormeria.wisdommedical.pojo.vo.GetAvailableListReq;
import com.tormeria.wisdommedical.pojo.vo.MedicalAppointmentOrderReq;
import com.tormeria.wisdommedical.pojo.vo.MedicalAppointmentReq;
import com.tormeria.wisdommedical.service.MedicalAppointmentsService;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * @description: 医技预约分诊
 **/
@Service
public class MedicalAppointmentsServiceImpl implements MedicalAppointmentsService {

    /**
     * Most HIS calls log their request and response as JSON with WriteMapNullValue, so a missing
     * value shows up as null instead of being dropped.
     */
    private static final Logger log = LoggerFactory.getLogger(MedicalAppointmentsServiceImpl.class);

    /**
     * 取消次数
     */
    public static final int CANCEL = 3;

    /**
     * Client for the examination endpoints: department list, room availability, confirm, cancel,
     * state and available reservations.
     */
    @Autowired
    private MedicalTechnologyClient medicalTechnologyClient;

    /**
     * Supplies the organ code that getGateWayParam puts on every gateway request.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Used only for the patient card lookup in getAvailableList.
     */
    @Autowired
    private MedicalAppointmentsClient medicalAppointmentsClient;

    /**
     * Local store of appointment orders; its count queries drive every comparison against CANCEL.
     */
    @Autowired
    private MedicalAppointmentOrderMapper medicalAppointmentOrderMapper;

    /**
     * Produces the number that becomes admId, the key cancelReservation and appointmentDetails
     * later use to find an order.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    /**
     * 特殊时间
     */
    public static final List<String> TIME_LIST = new ArrayList<>();
    static {
        // These two times are removed from the half-hour grid in examinationRoomAvailable. No slot
        // group starts at 12:00 or 12:30, and schedule items in that hour are dropped.
        TIME_LIST.add("12:00");
        TIME_LIST.add("12:30");
    }
    /**
     * 上班开始时间
     */
    private final LocalTime START_TIME = LocalTime.parse("9:00", DateTimeFormatter.ofPattern("H:mm"));
    /**
     * 上班结束时间
     */
    private final LocalTime END_TIME = LocalTime.parse("17:00");
    /**
     * 中午时间
     */
    public static final String LAST_AFTERNOON = "12:00";
    /**
     * Collects bookable examination items for every card found under the credential number. A card
     * whose reservation query does not return code "1" is skipped without error. An item is kept
     * only while its main order id has fewer than CANCEL (3) counted records: a count of 2 keeps
     * it and a count of 3 hides it. num in the response is a separate count keyed by the
     * credential number.
     */
    @Override
    public BaseResponse<ReservationResponse> getAvailableList(GetAvailableListReq getAvailableListReq) {
        // credNo is required; patientName may be empty and is passed on unchanged.
        if(ObjectUtils.isEmpty(getAvailableListReq) || StringUtils.isEmpty(getAvailableListReq.getCredNo())){
            return BaseResponse.error("请传入查询信息");
        }
        //查询患者信息
        QueryCardInfoReqVO queryCardInfoReqVO = new QueryCardInfoReqVO();
        queryCardInfoReqVO.setCredNo(getAvailableListReq.getCredNo());
        queryCardInfoReqVO.setPatientName(getAvailableListReq.getPatientName());
        FrontRequest<QueryCardInfoReqVO> queryCardInfoReq = getGateWayParam(queryCardInfoReqVO);
        FrontResponse<List<QueryCardInfoResVO>> listFrontResponse = medicalAppointmentsClient.queryCardInfoList(queryCardInfoReq);
        // Here success is the literal code "1"; any other code, not just "0", ends the request.
        if(!"1".equals(listFrontResponse.getCode())){
            log.error("获取患者信息失败");
            return BaseResponse.error("获取待预约信息失败");
        }
        List<ReervationsRes> reervationsResList=new ArrayList<>();
        for (QueryCardInfoResVO queryCardInfoResVO : listFrontResponse.getBody()) {
            MedicalAppointmentsReq medicalAppointmentsReq=new MedicalAppointmentsReq();
            medicalAppointmentsReq.setPatientId(queryCardInfoResVO.getPatientId());
            FrontRequest<MedicalAppointmentsReq> frontRequest = getGateWayParam(medicalAppointmentsReq);
            FrontResponse<List<ReervationsRes>> frontResponse = medicalTechnologyClient.reservationsAvailable(frontRequest);
            if("1".equals(frontResponse.getCode())){
                for (ReervationsRes reervationsRes : frontResponse.getBody()) {
                    // This count is keyed only by main order id, while confirmAppointment checks
                    // its limit with selectCountByStare keyed by both main order and order id.
                    Integer count = medicalAppointmentOrderMapper.selectCountByMainId(reervationsRes.getMainOrderId());
                    if(count<CANCEL){
                        reervationsResList.add(reervationsRes);
                    }
                }
            }
        }

        // num is filled even when no card or item was found and the list is empty.
        Integer count = medicalAppointmentOrderMapper.selectCountById(getAvailableListReq.getCredNo());
        ReservationResponse reservationResponse=new ReservationResponse();
        reservationResponse.setDeptList(reervationsResList);
        reservationResponse.setNum(count);
        return BaseResponse.success(reservationResponse);
    }

    /**
     * 获取医技科室信息信息
     * @param getDepartmentInfoReq
     * @return
     */
    @Override
    public List<DepartmentInfoRes> departmentInformation(GetDepartmentInfoReq getDepartmentInfoReq) {
        log.info("请求获取医技科室信息信息入参->{}",JSON.toJSONString(getDepartmentInfoReq, SerializerFeature.WriteMapNullValue));
        FrontRequest<GetDepartmentInfoReq> gateWayParam = getGateWayParam(getDepartmentInfoReq);
        FrontResponse<List<DepartmentInfoRes>> listFrontResponse = medicalTechnologyClient.departmentInformation(gateWayParam);
        log.info("请求获取医技科室信息信息出参->{}",JSON.toJSONString(listFrontResponse, SerializerFeature.WriteMapNullValue));
        // Only code "0" is treated as failure and yields an empty list; any other code returns the
        // HIS body directly.
        if("0".equals(listFrontResponse.getCode())){
            return new ArrayList<>();
        }
        return listFrontResponse.getBody();
    }

    /**
     * 获取某一检查室某一天可预约的时间点
     * @param medicalAppointmentsReq
     * @return
     */
    @Override
    public List<ExaminationRoomResponse> examinationRoomAvailable(MedicalAppointmentsReq medicalAppointmentsReq) {
        //参数包装
        FrontRequest<MedicalAppointmentsReq> frontRequest = getGateWayParam(medicalAppointmentsReq);
        log.info("请求获取某一检查室某一天可预约的时间点入参->{}",JSON.toJSONString(frontRequest, SerializerFeature.WriteMapNullValue));
        //获取his返回信息
        FrontResponse<ExaminationRoom> frontResponse = medicalTechnologyClient.examinationRoomAvailable(frontRequest);
        log.info("请求获取某一检查室某一天可预约的时间点完成");
        // Code "0" yields an empty list; any other code goes on to read the body and its items.
        if("0".equals(frontResponse.getCode())){
            return new ArrayList<>();
        }
        ExaminationRoom body = frontResponse.getBody();
        //排班列表
        List<ExaminationRoomItemRes> itemList = body.getDatas().getItems();
        //新建时间分组
        Map<LocalTime, List<ExaminationRoomItemRes>> groupedItems = new HashMap<>();
        // Builds the empty buckets. Starting at 9:00 and stepping 30 minutes while before 17:00
        // gives starts from 9:00 to 16:30, sixteen in all. Removing 12:00 and 12:30 leaves
        // fourteen. Each bucket is created even if no item lands in it, so a successful call
        // returns fourteen periods, with num "0" for empty ones.
        for (LocalTime currentTime = START_TIME; currentTime.isBefore(END_TIME); currentTime = currentTime.plusMinutes(30)) {
            // The TIME_LIST strings are parsed again on each loop step; "HH:mm" fits their
            // two-digit hours.
            boolean noneMatch = TIME_LIST.stream()
                    .map(time-> LocalTime.parse(time, DateTimeFormatter.ofPattern("HH:mm"))).noneMatch(currentTime::equals);
            if(noneMatch){
                groupedItems.put(currentTime, new ArrayList<>());
            }
        }

        // Each item's planTimeName is parsed with "H:mm", so "9:15" and "09:15" both work. An item
        // goes into the bucket whose start equals its time or lies within the 30 minutes before
        // it: "9:15" lands in 9:00 and "9:30" in 9:30. Buckets don't overlap, so at most one
        // matches, and findFirst on an unordered HashMap picks the same bucket each time. Times
        // before 9:00, from 17:00 on, or within 12:00–12:59 match nothing and are left out.
        itemList.forEach(item -> {
            // 解析当前排班的预约时间
            LocalTime itemTime = LocalTime.parse(item.getPlanTimeName(),DateTimeFormatter.ofPattern("H:mm"));
            // 查找匹配的时间分组
            groupedItems.entrySet().stream()
                    .filter(entry -> {
                        LocalTime key = entry.getKey();
                        return itemTime.equals(key) || (itemTime.isAfter(key) && itemTime.isBefore(key.plusMinutes(30)));
                    })
                    .findFirst() // 获取第一个匹配项
                    .ifPresent(entry -> {
                        // 将排班添加到对应时间分组的列表中
                        entry.getValue().add(item);
                    });
        });
        // HashMap keeps no order, so entries are sorted by start time before they are mapped.
        return groupedItems.entrySet().stream()
                .sorted(Map.Entry.comparingByKey()) // 按照时间分组的key排序
                .map(entry -> {
                    List<ExaminationRoomItemRes> groupItems = entry.getValue(); // 获取时间分组下的排班列表
                    ExaminationRoomResponse response = new ExaminationRoomResponse();
                    response.setRoomId(body.getDatas().getRoomId());
                    //排班数量
                    response.setNum(String.valueOf(groupItems.size()));
                    //上下午
                    response.setLastAfternoon(LocalTime.parse(LAST_AFTERNOON).isAfter(entry.getKey())?"1":"2");
                    // LocalTime.toString pads the hour, giving e.g. "09:00~09:30" even when
                    // planTimeName is written "9:00".
                    response.setTimePeriod(entry.getKey().toString()+"~"+entry.getKey().plusMinutes(30).toString());
                    response.setTimes(groupItems);
                    return response;
                })
                .collect(Collectors.toList()); // 收集结果
    }

    /**
     * 确认预约
     * @param confirmAppointmentReq
     * @return
     */
    @Override
    public BaseResponse<ConfirmAppointmentRes> confirmAppointment(ConfirmAppointmentReq confirmAppointmentReq) {
        // Refuses to book once selectCountByStare for this main order and order id reaches CANCEL.
        // With CANCEL at 3, a third counted record blocks online booking, and the message sends
        // the patient to book offline.
        int num = medicalAppointmentOrderMapper.selectCountByStare(confirmAppointmentReq.getMainOrderId(),confirmAppointmentReq.getOrderId());
        if(num>=CANCEL){
            return BaseResponse.error("本项目已取消预约3次，请您进行线下预约！");
        }
        MedicalAppointmentOrderEntity medicalAppointmentOrderEntity = new MedicalAppointmentOrderEntity();
        //构造参数信息
        medicalAppointmentOrderEntity.setAdmId(String.valueOf(snowflakeIdWorker.nextId()));
        medicalAppointmentOrderEntity.setOrderId(confirmAppointmentReq.getOrderId());
        medicalAppointmentOrderEntity.setOrderName(confirmAppointmentReq.getOrderName());
        medicalAppointmentOrderEntity.setMainOrderId(confirmAppointmentReq.getMainOrderId());
        medicalAppointmentOrderEntity.setModality(confirmAppointmentReq.getModality());
        medicalAppointmentOrderEntity.setReqDeptCode(confirmAppointmentReq.getReqDeptCode());
        medicalAppointmentOrderEntity.setReqDeptName(confirmAppointmentReq.getReqDeptName());
        medicalAppointmentOrderEntity.setReqDocCode(confirmAppointmentReq.getReqDocCode());
        medicalAppointmentOrderEntity.setReqDocName(confirmAppointmentReq.getReqDocName());
        medicalAppointmentOrderEntity.setRoomId(confirmAppointmentReq.getRoomId());
        medicalAppointmentOrderEntity.setUserId(confirmAppointmentReq.getUserId());
        medicalAppointmentOrderEntity.setPatientCardNo(confirmAppointmentReq.getPatientCardNo());
        medicalAppointmentOrderEntity.setCardId(confirmAppointmentReq.getCardId());
        medicalAppointmentOrderEntity.setPatientName(confirmAppointmentReq.getPatientName());
        medicalAppointmentOrderEntity.setPatientSex(confirmAppointmentReq.getPatientSex());
        medicalAppointmentOrderEntity.setPatientIdCard(confirmAppointmentReq.getPatientIdCard());
        medicalAppointmentOrderEntity.setPatientPhone(confirmAppointmentReq.getPatientPhone());
        medicalAppointmentOrderEntity.setAdmTimeRange(confirmAppointmentReq.getAdmTimeRange());
        medicalAppointmentOrderEntity.setAdmDate(confirmAppointmentReq.getAdmDate());
        medicalAppointmentOrderEntity.setDeptName(confirmAppointmentReq.getDeptName());
        medicalAppointmentOrderEntity.setDeptCode(confirmAppointmentReq.getDeptCode());
        medicalAppointmentOrderEntity.setHospitalName("示例诊疗中心");
        medicalAppointmentOrderEntity.setReqDate(DateUtil.now());
        medicalAppointmentOrderEntity.setRemark("预约中");
        // Status 1 with remark "预约中" is only the starting value; it is replaced by 2 before the
        // single insert, so this method stores no row with status 1.
        medicalAppointmentOrderEntity.setOrderStatus((byte) 1);
        // One request object is reused for every loop pass; only the plan time id and name change
        // from slot to slot.
        ReservationConfirmAppointmentReq req=new ReservationConfirmAppointmentReq();
        req.setPatientid(medicalAppointmentOrderEntity.getCardId());
        req.setOrderId(medicalAppointmentOrderEntity.getOrderId());
        req.setMainOrderId(medicalAppointmentOrderEntity.getMainOrderId());
        req.setRoomId(medicalAppointmentOrderEntity.getRoomId());
        req.setSelectedDate(medicalAppointmentOrderEntity.getAdmDate());
        // Tries the supplied times in order and books the first slot HIS accepts. A gateway code
        // "0" ends the whole attempt at once, while a body resultCode other than "0" moves on to
        // the next time. If every time is refused, or the list is empty, the loop ends and the
        // generic failure below is returned.
        Iterator<ExaminationRoomItemRes> iterator = confirmAppointmentReq.getTimes().iterator();
        while (iterator.hasNext()){
            ExaminationRoomItemRes examinationRoomItemRes = iterator.next();
            req.setPlanTimeId(examinationRoomItemRes.getPlanTimeId());
            req.setPlanTimeName(examinationRoomItemRes.getPlanTimeName());
            req.setSelectedDate(medicalAppointmentOrderEntity.getAdmDate());
            FrontRequest<ReservationConfirmAppointmentReq> frontRequest = getGateWayParam(req);
            log.info("请求his确认预约入参->{}",JSON.toJSONString(frontRequest, SerializerFeature.WriteMapNullValue));
            FrontResponse<ReervationConfirmRes> frontResponse = medicalTechnologyClient.reservationConfirmAppointment(frontRequest);
            log.info("请求his确认预约出参->{}",JSON.toJSONString(frontResponse, SerializerFeature.WriteMapNullValue));
            if("0".equals(frontResponse.getCode())){
                return BaseResponse.error("请求预约通讯失败");
            }
            // On this call a resultCode of "0" means success, the reverse of the gateway-level
            // code checked just above.
            if("0".equals(frontResponse.getBody().getResultCode())){
                //代表成功，设置实际值
                medicalAppointmentOrderEntity.setAdmRange((byte) (LocalTime.parse(LAST_AFTERNOON)
                        .isAfter(LocalTime.parse(req.getPlanTimeName(),DateTimeFormatter.ofPattern("H:mm")))?1:2));
                //保存His实际信息
                medicalAppointmentOrderEntity.setHisTimeArrangeId(req.getPlanTimeId());
                medicalAppointmentOrderEntity.setAppointmentTime(req.getPlanTimeName());
                medicalAppointmentOrderEntity.setOrderStatus((byte) 2);
                medicalAppointmentOrderEntity.setRemark(frontResponse.getBody().getNotice());
                // regId from HIS is stored as appointmentId; cancelReservation and appointmentList
                // send it back to HIS to name this booking.
                medicalAppointmentOrderEntity.setAppointmentId(frontResponse.getBody().getRegId());
                medicalAppointmentOrderEntity.setRoomName(frontResponse.getBody().getRoomName());
                //保存预约订单
                medicalAppointmentOrderMapper.insert(medicalAppointmentOrderEntity);

                ConfirmAppointmentRes confirmAppointmentRes = new ConfirmAppointmentRes();
                confirmAppointmentRes.setDeptName(medicalAppointmentOrderEntity.getDeptName());
                confirmAppointmentRes.setRoomName(medicalAppointmentOrderEntity.getRoomName());
                confirmAppointmentRes.setAdmDate(medicalAppointmentOrderEntity.getAdmDate());
                confirmAppointmentRes.setAppointmentTime(medicalAppointmentOrderEntity.getAppointmentTime());
                confirmAppointmentRes.setAdmTimeRange(medicalAppointmentOrderEntity.getAdmTimeRange());
                confirmAppointmentRes.setNotice(medicalAppointmentOrderEntity.getRemark());
                confirmAppointmentRes.setAdmId(medicalAppointmentOrderEntity.getAdmId());
                return BaseResponse.success(confirmAppointmentRes);
            }

        }
        // Reached only when no supplied time was accepted by HIS.
        return BaseResponse.error("预约失败,请刷新号源");
    }

    /**
     * 取消预约
     * @param medicalAppointmentReq
     * @return
     */
    @Override
    public BaseResponse<String> cancelReservation(MedicalAppointmentReq medicalAppointmentReq) {
        // Cancels a booked order by its local admId. HIS is asked first, and the local row changes
        // only when that call does not return code "0", so a failed gateway call leaves the order
        // as it was.
        MedicalAppointmentOrderEntity medicalAppointmentOrderEntity = medicalAppointmentOrderMapper.selectByAdmID(medicalAppointmentReq.getAdmId());
        if(ObjectUtils.isEmpty(medicalAppointmentOrderEntity)){
            return BaseResponse.error("找不到预约订单");
        }
        ReservationCancelReservationReq req=new ReservationCancelReservationReq();
        req.setReqId(medicalAppointmentOrderEntity.getAppointmentId());
        req.setPatientId(medicalAppointmentOrderEntity.getCardId());
        FrontRequest<ReservationCancelReservationReq> frontRequest = getGateWayParam(req);
        log.info("请求取消预约信息入参->{}",JSON.toJSONString(frontRequest, SerializerFeature.WriteMapNullValue));
        FrontResponse<ReervationCancelRes> frontResponse = medicalTechnologyClient.reservationCancelReservation(frontRequest);
        log.info("请求取消预约信息出参->{}",JSON.toJSONString(frontResponse, SerializerFeature.WriteMapNullValue));
        if("0".equals(frontResponse.getCode())){
            return BaseResponse.error("取消预约失败");
        }
        // The count is read before this row becomes status 4, and cancleReason stores that count
        // plus one; with two earlier counted records the row gets "3". appointmentList and
        // appointmentDetails parse this text back into an integer.
        int num = medicalAppointmentOrderMapper.selectCountByStare(medicalAppointmentOrderEntity.getMainOrderId(),medicalAppointmentOrderEntity.getOrderId());
        medicalAppointmentOrderEntity.setCancleTime(DateUtil.now());
        medicalAppointmentOrderEntity.setCancleReason(String.valueOf(num+=1));
        medicalAppointmentOrderEntity.setOrderStatus((byte) 4);
        medicalAppointmentOrderMapper.updateByPrimaryKeySelective(medicalAppointmentOrderEntity);
        // The message returned to the caller is the one HIS sent.
        return BaseResponse.success(frontResponse.getBody().getMessage());
    }

    /**
     * 已预约列表查询
     * @param medicalAppointmentOrderReq
     * @return
     */
    @Override
    public BaseResponse<List<MedicalAppointmentOrderResponse>> appointmentList(MedicalAppointmentOrderReq medicalAppointmentOrderReq) {
        // Lists orders by status and ID card, refreshing each status-2 order from HIS before
        // returning it. One failed state call aborts the whole list with an error, but rows
        // already updated earlier in the loop keep their new status.
        List<MedicalAppointmentOrderEntity> medicalAppointmentOrderEntities = medicalAppointmentOrderMapper.selectByMedical
                (medicalAppointmentOrderReq.getOrderStatus(), medicalAppointmentOrderReq.getPatientIdCard());
        List<MedicalAppointmentOrderResponse> medicalAppointmentOrderResponses = new ArrayList<>();
        for (MedicalAppointmentOrderEntity item: medicalAppointmentOrderEntities){
            if(item.getOrderStatus()==2){
                ReservationStateReq reservationStateReq=new ReservationStateReq();
                reservationStateReq.setRegistid(item.getAppointmentId());
                FrontRequest<ReservationStateReq> request = getGateWayParam(reservationStateReq);
                log.info("请求医技预约获取his端状态信息入参->{}",JSON.toJSONString(request, SerializerFeature.WriteMapNullValue));
                FrontResponse<ReervationStateRes> reservationState = medicalTechnologyClient.reservationState(request);
                log.info("请求医技预约获取his端信息出参->{}",JSON.toJSONString(reservationState, SerializerFeature.WriteMapNullValue));
                if("0".equals(reservationState.getCode())){
                    return BaseResponse.error("请求医技预约状态信息失败");
                }
                // "已预约" leaves the order unchanged. A status in complete becomes 3, one in cancel
                // becomes 4, and any other text becomes 0. The new status and the remark "同步his状态"
                // are then written back through updateByPrimaryKeySelective.
                String hisStatus = reservationState.getBody().getStatus();
                List<String> complete=new ArrayList<>();
                complete.add("已登记");
                complete.add("已叫号");
                complete.add("已检查");
                complete.add("已提交");
                complete.add("已审核");
                List<String> cancel=new ArrayList<>();
                cancel.add("已取消");
                cancel.add("已驳回");
                if(!"已预约".equals(hisStatus)){
                    byte result = 0;
                    //预约完成
                    if(complete.contains(hisStatus)){
                        result = 3;
                    }
                    //已取消
                    else if(cancel.contains(hisStatus)){
                        result = 4;
                    }
                    item.setOrderStatus(result);
                    item.setRemark("同步his状态");
                    medicalAppointmentOrderMapper.updateByPrimaryKeySelective(item);
                }
            }
            // This check runs after the sync above, so an order HIS has just reported cancelled
            // also gets its count here. isCancel is true while the count is under CANCEL: 2 gives
            // true and 3 gives false.
            if(item.getOrderStatus()==4){
                int num = medicalAppointmentOrderMapper.selectCountByStare(item.getMainOrderId(),item.getOrderId());
                item.setNum(num);
                item.setIsCancel(num < CANCEL);
            }
            MedicalAppointmentOrderResponse medicalAppointmentOrderResponse=new MedicalAppointmentOrderResponse();
            // copyProperties fills the response from matching entity properties. cancleReason is
            // then set explicitly as an integer, with empty or null text becoming 0.
            BeanUtils.copyProperties(item,medicalAppointmentOrderResponse);
            medicalAppointmentOrderResponse.setCancleReason(StringUtils.isEmpty(item.getCancleReason())?0:Integer.parseInt(item.getCancleReason()));
            medicalAppointmentOrderResponses.add(medicalAppointmentOrderResponse);
        }
        return BaseResponse.success(medicalAppointmentOrderResponses);
    }

    /**
     * 详情查询
     * @param medicalAppointmentReq
     * @return
     */
    @Override
    public BaseResponse<MedicalAppointmentOrderResponse> appointmentDetails(MedicalAppointmentReq medicalAppointmentReq) {
        // Same lookup as cancelReservation. No HIS call is made here, so the status is whatever
        // the local row holds.
        MedicalAppointmentOrderEntity medicalAppointmentOrderEntity = medicalAppointmentOrderMapper.selectByAdmID
                (medicalAppointmentReq.getAdmId());
        if(ObjectUtils.isEmpty(medicalAppointmentOrderEntity)){
            return BaseResponse.error("找不到预约订单");
        }
        MedicalAppointmentOrderResponse medicalAppointmentOrderResponse=new MedicalAppointmentOrderResponse();
        BeanUtils.copyProperties(medicalAppointmentOrderEntity,medicalAppointmentOrderResponse);
        medicalAppointmentOrderResponse.setCancleReason(StringUtils.isEmpty(medicalAppointmentOrderEntity.getCancleReason())?0:Integer.parseInt(medicalAppointmentOrderEntity.getCancleReason()));
        // Unlike appointmentList, num and isCancel are filled for every status, not only for 4.
        int num = medicalAppointmentOrderMapper.selectCountByStare(medicalAppointmentOrderEntity.getMainOrderId(),medicalAppointmentOrderEntity.getOrderId());
        medicalAppointmentOrderResponse.setNum(num);
        medicalAppointmentOrderResponse.setIsCancel(num<CANCEL);
        return BaseResponse.success(medicalAppointmentOrderResponse);
    }

    /**
     * Wraps any payload in the gateway envelope with the configured organ code. Each call builds a
     * new random UUID as the transaction id, so every request in confirmAppointment's loop carries
     * its own id even though the body object is shared.
     */
    private <T> FrontRequest<T> getGateWayParam(T body) {
        FrontRequest<T> gatewayRequest = new FrontRequest<>();
        String transactionId = UUID.randomUUID().toString();
        gatewayRequest.setTransactionId(transactionId);
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(body);
        gatewayRequest.setChannel("");
        gatewayRequest.setChannelName("");
        return gatewayRequest;
    }
}
