/*
 * Reconciles local appointment and payment-order statuses with the hospital HIS for one patient
 * card. syncHisOrder first checks that the hospital code has a local area record. getHisOrder then
 * fetches the card's appointment records from the HIS gateway, and groupOrder buckets them by HIS
 * appointment id. Each bucket whose id matches a local appointment record drives an update: two
 * items mark it refunded, one item marks it paid, and the linked pay order, when present, is
 * updated to match. All mapper writes of one call share a single Spring transaction.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.framework.utils.JsonUtil;
import com.tormeria.his.api.AppointApi;
import com.tormeria.his.pojo.vo.appoint.AppointRecordItem;
import com.tormeria.his.model.appoint.GetAppointRecordReq;
import com.tormeria.his.pojo.vo.appoint.GetAppointRecordRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.HospitalAreaRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.HospitalAreaRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.SyncAppointPayOrderDTO;
import com.tormeria.wisdommedical.pojo.dto.SyncAppointRecordDTO;
import com.tormeria.wisdommedical.service.SyncHisOrderService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SyncHisOrderServiceImpl implements SyncHisOrderService {
    private static Logger logger = LoggerFactory.getLogger(SyncHisOrderServiceImpl.class);
    
    /**
     * Supplies a fresh transaction id for each HIS gateway request.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
     
    @Autowired
    private AppointApi appointApi;
    
    @Autowired
    private AppointmentRecordMapper recordMapper;
    
    @Autowired
    private AppointmentPayorderMapper payorderMapper;
    
    @Autowired
    private HospitalAreaRecordMapper hospitalAreaRecordMapper;
    
    @Override
    @Transactional
    public void syncHisOrder(String hospitalCode,String cardNo) {
        
        //检查医院是否配置
        HospitalAreaRecordEntity hospitalRecord =hospitalAreaRecordMapper.selectOneByhospitalCode(hospitalCode);
        if (null==hospitalRecord) {
            logger.info("----------------医院未配置，请先手动配置医院编码"+hospitalCode);
            return;
        }
        
        List<AppointRecordItem> items =getHisOrder(hospitalCode, cardNo);
        if (null==items) {
            return;
        }
        Map<String, List<AppointRecordItem>> itemsMap =groupOrder(items);
        
        for(Map.Entry<String, List<AppointRecordItem>> entry : itemsMap.entrySet()){
            String appointmentId =entry.getKey().toString();
            List<AppointRecordItem> list=entry.getValue();
           
            //否则his的appointId是以前本平台同步过去的，要更新状态暂且只查询状态
            AppointmentRecordEntity recordEntity =recordMapper.selectByAppointId(appointmentId);
            // Only HIS appointments that already exist locally are updated; ids with no local
            // record are skipped, not inserted.
            if(null==recordEntity||StringUtils.isEmpty(recordEntity.toString())){
                //不能继续，要等待同步，这个还没同步过来
                continue;
            }
            
            // May be null when the appointment has no pay order. The appointment record is still
            // updated, and only the pay-order write is skipped.
            AppointmentPayorderEntity payorderEntity =payorderMapper.selectBySysAppointmentId(recordEntity.getSysAppointmentId());
            
            SyncAppointRecordDTO appointRecordDTO =new SyncAppointRecordDTO();
            appointRecordDTO.setAppointmentId(appointmentId);
            appointRecordDTO.setUpdatetime(new Date());
            
            SyncAppointPayOrderDTO payOrderDTO =new SyncAppointPayOrderDTO();
            payOrderDTO.setSysAppointmentId(recordEntity.getSysAppointmentId());
            payOrderDTO.setUpdatetime(new Date());
            //2说明这笔订单两条信息，这个状态就是已退款状态
            if (2==list.size()) {
                appointRecordDTO.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue().byteValue());
                appointRecordDTO.setRemark("his挂号订单为已退款状态");
                logger.info("查询到该挂号记录，更新该his挂号记录状态："+appointRecordDTO.toString());
                recordMapper.updateByAppointId(appointRecordDTO);
                //订单不为空时候处理
                if (null!=payorderEntity) {
                    payOrderDTO.setOrderStatus((byte)7);
                    payOrderDTO.setRemark("his挂号订单为已退款状态");
                    logger.info("查询到该笔订单，更新更改his已退款状态："+payOrderDTO.toString());
                    payorderMapper.updateBySysAppointmentId(payOrderDTO);
                }
            }else if (1==list.size()) {
                appointRecordDTO.setAppointStatus(AppointmentStatusEnum.PAY.getValue().byteValue());
                appointRecordDTO.setRemark("his挂号订单为已支付状态");
                logger.info("查询到挂号记录，his挂号订单为已支付状态，更新状态："+appointRecordDTO.toString());
                recordMapper.updateByAppointId(appointRecordDTO);
                //订单不为空时候处理
                if (null!=payorderEntity) {
                    payOrderDTO.setOrderStatus((byte) 6);
                    payOrderDTO.setRemark("his挂号订单为已支付状态");
                    logger.info("查询到订单状态，his挂号订单为已支付状态，更新状态："+payOrderDTO.toString());
                    payorderMapper.updateBySysAppointmentId(payOrderDTO);
                }
            }
        }
        
    }

    /**
     * Buckets items by getAppointId and keeps their input order within each list. Keys come out in
     * HashMap order, so appointments are processed in no fixed sequence. Example: ids A, B, A give
     * {A: [first, third], B: [second]}.
     */
    private Map<String, List<AppointRecordItem>> groupOrder(List<AppointRecordItem> itemList){
        Map<String, List<AppointRecordItem>> resultMap =new HashMap<>();
        for (AppointRecordItem appointRecordItem : itemList) {
            if (resultMap.containsKey(appointRecordItem.getAppointId())) {
                resultMap.get(appointRecordItem.getAppointId()).add(appointRecordItem);
            }else {
                List<AppointRecordItem> tmpList =new ArrayList<>();
                tmpList.add(appointRecordItem);
                resultMap.put(appointRecordItem.getAppointId(), tmpList);
            }
        }
        return resultMap;
    }
    
    /**
     * Queries the HIS gateway for the card's appointment records with status "1" from a fixed
     * start date, using a fixed channel and organ code and a new snowflake transaction id. It
     * returns the items only when the response code is "1" and data is present, otherwise null.
     * The items list itself may also be null, which the caller treats the same way.
     */
    private List<AppointRecordItem> getHisOrder(String hospitalCode,String cardNo){
        GatewayRequest<GetAppointRecordReq> request =new GatewayRequest<>();
        GetAppointRecordReq appointRecordReq =new GetAppointRecordReq();
        DateUtils.getCurrentDate("yyyy-MM-dd");
        appointRecordReq.setStartDate("2017-07-23");
        appointRecordReq.setCardNo(cardNo);
        appointRecordReq.setStatus("1");

        request.setChannel("互联网APP");
        request.setChannelName("大众端");
        request.setOrganCode("SRJD");
        request.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        request.setBody(appointRecordReq);
        
        logger.info("查询挂号记录请求参数:" + JsonUtil.convertObject(request));
        GatewayResponse<GetAppointRecordRes> response =appointApi.getAppointRecord(request);
        logger.info("查询挂号记录返回参数:" + JsonUtil.convertObject(response));
        
        if ("1".equals(response.getCode())) {
            GetAppointRecordRes data =response.getData();
            if (null !=data) {
                return data.getItems();
            }
        }
        return null;
    }

}
