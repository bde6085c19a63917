/*
 * Finds a patient's place in today's queue from locally stored appointment records.
 * getAwaitingQueue loads the card holder's records for the organ code and today's date. It takes
 * the first record and asks the mapper for a waiting count among the same department and doctor,
 * keyed on that record's creation time. It then returns a one-item list whose status is chosen by
 * comparing the current time with the slot's start and end. Two private helpers build a gateway
 * request, with an id from SnowflakeIdWorker, and turn a gateway reply into result items filled in
 * from local records.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.his.api.WaitingQueueApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.wait.GetWaitingQueueReqVO;
import com.tormeria.his.pojo.vo.wait.GetWaitingQueueResVO;
import com.tormeria.his.pojo.vo.wait.items.GetWaitingQueueResItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.exception.WaitingQueueException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.FetchPatientAwaitingQueueRes;
import com.tormeria.wisdommedical.service.IWaitingQueueService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class WaitingQueueServiceImpl implements  IWaitingQueueService {

    private  static final Logger log = LoggerFactory.getLogger(WaitingQueueServiceImpl.class);

    public static final String AWAITING = "3";

    @Autowired
    private WaitingQueueApi waitingQueueApi;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private ProPropertiesConstant propertiesConstant;


    @Override
    public List<FetchPatientAwaitingQueueRes> getAwaitingQueue(String cardNo, String organCode, String channelName) throws WaitingQueueException {

        // LocalDate.now().toString() yields the ISO yyyy-MM-dd form in the system default zone,
        // and the mapper query receives that string.
        List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper.selectByCardNoAndHospitalCodeAndlocalDate(cardNo, organCode, LocalDate.now().toString());
        // With no record for today, the result is an empty list rather than null, so callers can
        // iterate without a null check.
        if(CollectionUtils.isEmpty(appointmentRecordEntityList)){
            return new ArrayList<>();
        }
        // Only whichever record the mapper returns first is reported; any other appointments for
        // the same card today are dropped.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordEntityList.get(0);
        // The creation time is passed as a "yyyy-MM-dd HH:mm:ss" string alongside today's date.
        // waitingNum.toString() below throws NullPointerException if this returns null.
        Integer waitingNum = appointmentRecordMapper.selectByDeptCodeAndDocCodeAndCreatTime(appointmentRecordEntity.getDeptCode(),
                appointmentRecordEntity.getDocCode(), DateUtils.dateToString(appointmentRecordEntity.getCreatetime(), "yyyy-MM-dd HH:mm:ss"), LocalDate.now().toString());

        List<FetchPatientAwaitingQueueRes> patientAwaitingQueueResList = new ArrayList<>();
        FetchPatientAwaitingQueueRes fetchPatientAwaitingQueueRes = new FetchPatientAwaitingQueueRes();
        fetchPatientAwaitingQueueRes.setAdmDate(appointmentRecordEntity.getAdmDate());
        fetchPatientAwaitingQueueRes.setAdmId(appointmentRecordEntity.getAdmId());
        fetchPatientAwaitingQueueRes.setAdmRange(appointmentRecordEntity.getAdmRange());
        String admTimeRange = appointmentRecordEntity.getAdmTimeRange();
        fetchPatientAwaitingQueueRes.setAdmTimeRange(admTimeRange);
        fetchPatientAwaitingQueueRes.setAppointmentNo(appointmentRecordEntity.getAppointmentNo());
        fetchPatientAwaitingQueueRes.setDeptName(appointmentRecordEntity.getDeptName());
        fetchPatientAwaitingQueueRes.setDocName(appointmentRecordEntity.getDocName());
        fetchPatientAwaitingQueueRes.setPatientName(appointmentRecordEntity.getPatientName());
        fetchPatientAwaitingQueueRes.setRegTitleName(appointmentRecordEntity.getRegTitleName());
        fetchPatientAwaitingQueueRes.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        fetchPatientAwaitingQueueRes.setWaitingNum(waitingNum.toString());
        // admTimeRange must be "HH:mm-HH:mm": for "08:00-08:30", startTime is "08:00:00" and
        // endTime is "08:30:00". A shorter string makes substring throw
        // StringIndexOutOfBoundsException.
        String startTime = admTimeRange.substring(0, 5)+":00";
        String endTime = admTimeRange.substring(6, admTimeRange.length())+":00";
        String currentTime = DateUtils.getCurrentTime();
        // Status "1" needs both judgeTime checks to pass, with start against now and now against
        // end. "3" is tried only when that fails and needs the end-against-now check to pass. Any
        // other case gives "2".
        if (DateUtils.judgeTime(startTime, currentTime) &&
                DateUtils.judgeTime(currentTime, endTime)) {
            fetchPatientAwaitingQueueRes.setWaitingStatus("1");
        }else if(DateUtils.judgeTime(endTime, currentTime)){
            fetchPatientAwaitingQueueRes.setWaitingStatus("3");
        }else{
            fetchPatientAwaitingQueueRes.setWaitingStatus("2");
        }
        patientAwaitingQueueResList.add(fetchPatientAwaitingQueueRes);
        return patientAwaitingQueueResList;
    }

    /**
     * Maps each gateway queue item to a result, taking queue fields from the item and appointment
     * details from the local record whose id matches the item's admId.
     */
    private List<FetchPatientAwaitingQueueRes> getFetchPatientAwaitingQueueRes(GatewayResponse<GetWaitingQueueResVO> gatewayResponse) {
        GetWaitingQueueResVO getWaitingQueueResVO = gatewayResponse.getData();
        List<GetWaitingQueueResItems> getWaitingQueueResItemsList = getWaitingQueueResVO.getItems();
        List<FetchPatientAwaitingQueueRes> patientAwaitingQueueResList = new ArrayList<>();
        // A null or empty item list yields an empty list. getData() itself must be non-null, or
        // getItems() throws.
        if(CollectionUtils.isEmpty(getWaitingQueueResItemsList)){
            return patientAwaitingQueueResList;
        }
        for (GetWaitingQueueResItems waitingQueueResItem : getWaitingQueueResItemsList) {
            FetchPatientAwaitingQueueRes fetchPatientAwaitingQueueRes = new FetchPatientAwaitingQueueRes();
            fetchPatientAwaitingQueueRes.setAdmId(waitingQueueResItem.getAdmId());
            fetchPatientAwaitingQueueRes.setWaitingNum(waitingQueueResItem.getWaitingNum());
            fetchPatientAwaitingQueueRes.setDeptName(waitingQueueResItem.getDeptname());
            fetchPatientAwaitingQueueRes.setCallSeqNo(waitingQueueResItem.getCallSeqNo());
            fetchPatientAwaitingQueueRes.setWaitingStatus(waitingQueueResItem.getWaitingStatus());
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectByAppointId(waitingQueueResItem.getAdmId());

            // Items with no local record are skipped, so the result can be shorter than the
            // gateway item list, and their queue fields are discarded.
            if(null == appointmentRecordEntity){
                continue;
            }

            fetchPatientAwaitingQueueRes.setAdmDate(appointmentRecordEntity.getAdmDate());
            fetchPatientAwaitingQueueRes.setAdmRange(appointmentRecordEntity.getAdmRange());
            fetchPatientAwaitingQueueRes.setAppointmentNo(appointmentRecordEntity.getAppointmentNo());
            fetchPatientAwaitingQueueRes.setPatientName(appointmentRecordEntity.getPatientName());
            fetchPatientAwaitingQueueRes.setDocName(appointmentRecordEntity.getDocName());
            fetchPatientAwaitingQueueRes.setRegTitleName(appointmentRecordEntity.getRegTitleName());
            // Keeps only the part before the first "-", so "08:00-08:30" becomes "08:00"; a null
            // time range here throws NullPointerException.
            fetchPatientAwaitingQueueRes.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange().split("-")[0]);
            fetchPatientAwaitingQueueRes.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
            patientAwaitingQueueResList.add(fetchPatientAwaitingQueueRes);
        }
        return patientAwaitingQueueResList;
    }


    /**
     * Wraps the card number in a GetWaitingQueueReqVO body tagged with the "getAwaitingQueue"
     * keyword.
     */
    private GatewayRequest buildGatewayRequest(String cardNo, String organCode, String channelName) {
        GatewayRequest gatewayRequest = new GatewayRequest();
        GetWaitingQueueReqVO getWaitingQueueReqVO = new GetWaitingQueueReqVO();
        getWaitingQueueReqVO.setCardNo(cardNo);
        gatewayRequest.setBody(getWaitingQueueReqVO);
        // channelName fills both the channel and channelName fields.
        gatewayRequest.setChannel(channelName);
        gatewayRequest.setChannelName(channelName);
        gatewayRequest.setKeyWord("getAwaitingQueue");
        // The organ code comes from the configured properties, not from the organCode argument,
        // which this builder does not read.
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        // Each call draws a fresh Snowflake id, rendered as a decimal string, for the transaction
        // id.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }
}
