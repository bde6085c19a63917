/*
 * Wraps the HIS waiting-queue gateway for two operations: reading a patient's waiting-queue
 * entries by card number, and reporting arrival for an appointment. Each public method builds a
 * GatewayRequest through its own builder, which sets the channel, an operation keyword, the organ
 * code from configuration and a new snowflake transaction id. It then calls WaitingQueueApi and
 * checks the response for null, for a code other than "1" and for missing data. Failures are
 * logged, not thrown: the queue lookup falls back to an empty list and the report to null.
 * Successful queue items are copied field by field into FetchPatientAwaitingQueueRes objects.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.his.api.WaitingQueueApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.wait.GetWaitingQueueReqVO;
import com.tormeria.his.pojo.vo.wait.GetWaitingQueueResVO;
import com.tormeria.his.pojo.vo.wait.WaitingReportReqVO;
import com.tormeria.his.pojo.vo.wait.WaitingReportResVO;
import com.tormeria.his.pojo.vo.wait.items.GetWaitingQueueResItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.exception.WaitingQueueException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.pojo.vo.FetchPatientAwaitingQueueRes;
import com.tormeria.wisdommedical.service.IWaitingQueueService;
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
public class WaitingQueueServiceImpl implements IWaitingQueueService {

    private static final Logger log = LoggerFactory.getLogger(WaitingQueueServiceImpl.class);

    @Autowired
    private WaitingQueueApi waitingQueueApi;
    /**
     * Source of the per-request transaction id used by both request builders.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    /**
     * Provides the organ code placed on every outgoing request.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Returns a non-null list on every path shown. The list is empty when HIS gives no response,
     * returns a code other than "1", sends no data or lists no waiting entries.
     */
    @Override
    public List<FetchPatientAwaitingQueueRes> getAwaitingQueue(String cardNo,String organCode,String channelName) throws WaitingQueueException {
        //构建请求参数
        GatewayRequest gatewayRequest = buildGatewayRequest(cardNo,channelName,null);
        log.info("候诊查询请求his参数：" + gatewayRequest.toString());
        //调用接口
        GatewayResponse<GetWaitingQueueResVO> gatewayResponse = waitingQueueApi.getWaitingQueue(gatewayRequest);
        //非空判断
        if (gatewayResponse == null) {
            log.error("候诊查询 getAwaitingQueue -> his请求无响应");
            return new ArrayList<>();
        }
        log.info("候诊查询接收his参数：" + gatewayResponse.toString());
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("候诊查询 getAwaitingQueue -> his查询失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        if (gatewayResponse.getData() == null) {
            log.error("候诊查询 getAwaitingQueue -> his响应实体异常");
            return new ArrayList<>();
        }
        GetWaitingQueueResVO hisData = gatewayResponse.getData();
        // An absent or an empty items list both end here, so the mapper below receives at least
        // one item from this caller.
        if (hisData.getItems() == null || CollectionUtils.isEmpty(hisData.getItems())) {
            log.error("候诊查询 getAwaitingQueue -> his无候诊信息");
            return new ArrayList<>();
        }
        //封装返回参数
        List<FetchPatientAwaitingQueueRes> patientAwaitingQueueResList = getFetchPatientAwaitingQueueRes(gatewayResponse);
        return patientAwaitingQueueResList;
    }

    @Override
    public WaitingReportResVO doWaitingReport(String appointId) {
        GatewayRequest gatewayRequest = buildDoWaitingRequest(appointId);
        GatewayResponse<WaitingReportResVO> gatewayResponse = waitingQueueApi.doWaitingReport(gatewayRequest);
        //非空判断
        if (gatewayResponse == null) {
            log.error("候诊报道 getAwaitingQueue -> his请求无响应");
            return null;
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("候诊报道 getAwaitingQueue -> his查询失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMsg());
            return null;
        }
        WaitingReportResVO waitingReportResVO = gatewayResponse.getData();
        if (waitingReportResVO == null) {
            log.error("候诊报道 getAwaitingQueue -> his响应实体异常");
            return null;
        }
        return waitingReportResVO;
    }

    /**
     * 封装返回参数
     * @param gatewayResponse
     * @return
     */
    private List<FetchPatientAwaitingQueueRes> getFetchPatientAwaitingQueueRes(GatewayResponse<GetWaitingQueueResVO> gatewayResponse) {
        GetWaitingQueueResVO getWaitingQueueResVO = gatewayResponse.getData();
        List<GetWaitingQueueResItems> getWaitingQueueResItemsList = getWaitingQueueResVO.getItems();
        List<FetchPatientAwaitingQueueRes> patientAwaitingQueueResList = new ArrayList<>();
        // Returns an empty list when HIS sent no items, so an empty queue is not treated as an
        // error.
        if (CollectionUtils.isEmpty(getWaitingQueueResItemsList)) {
            return patientAwaitingQueueResList;
        }
        //获取患者候诊列表
        getWaitingQueueResItemsList.stream().forEach(waitingQueueResItem -> {
            // Each HIS item yields one result, in the same order. admDate below takes the server's
            // LocalDate.now(), so every entry carries today's date regardless of the item's data.
            FetchPatientAwaitingQueueRes fetchPatientAwaitingQueueRes = new FetchPatientAwaitingQueueRes();
            //his就诊序号
            fetchPatientAwaitingQueueRes.setAdmId(waitingQueueResItem.getAdmId());
            //当前候诊号
            fetchPatientAwaitingQueueRes.setWaitingNum(waitingQueueResItem.getWaitingNum());
            //就诊日期
            fetchPatientAwaitingQueueRes.setAdmDate(LocalDate.now().toString());
            // admRange is converted only when it is non-null and non-empty and is otherwise left
            // unset. A non-numeric value makes Integer.valueOf throw NumberFormatException, which
            // aborts the whole mapping.
            if (null != waitingQueueResItem.getAdmRange()  && !"".equals(waitingQueueResItem.getAdmRange())){
                fetchPatientAwaitingQueueRes.setAdmRange(Integer.valueOf(waitingQueueResItem.getAdmRange()));
            }
            // HIS doctorName and doctorTitle map to docName and regTitleName; callSeqNo and
            // waitingStatus pass through unchanged.
            fetchPatientAwaitingQueueRes.setDeptName(waitingQueueResItem.getDeptname());
            fetchPatientAwaitingQueueRes.setPatientName(waitingQueueResItem.getPatientName());
            fetchPatientAwaitingQueueRes.setDocName(waitingQueueResItem.getDoctorName());
            fetchPatientAwaitingQueueRes.setRegTitleName(waitingQueueResItem.getDoctorTitle());
            fetchPatientAwaitingQueueRes.setCallSeqNo(waitingQueueResItem.getCallSeqNo());
            fetchPatientAwaitingQueueRes.setWaitingStatus(waitingQueueResItem.getWaitingStatus());
            patientAwaitingQueueResList.add(fetchPatientAwaitingQueueRes);
        });
        return patientAwaitingQueueResList;
    }

    /**
     * 准备his查询候诊信息接口请求参数
     * @param cardNo
     * @param channelName
     * @param patientId
     * @return
     */
    private GatewayRequest buildGatewayRequest(String cardNo,String channelName,String patientId) {
        // Sends the caller's channelName as both channel and channelName, with keyword
        // getAwaitingQueue. Each call draws a new snowflake id for the transaction id.
        GatewayRequest gatewayRequest = new GatewayRequest();

        GetWaitingQueueReqVO getWaitingQueueReqVO = new GetWaitingQueueReqVO();
        getWaitingQueueReqVO.setCardNo(cardNo);
        getWaitingQueueReqVO.setPatientId(patientId);

        gatewayRequest.setBody(getWaitingQueueReqVO);

        gatewayRequest.setChannel(channelName);
        gatewayRequest.setChannelName(channelName);
        gatewayRequest.setKeyWord("getAwaitingQueue");
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        //生成新的流水号
        gatewayRequest.setTransactionId(String.valueOf((snowflakeIdWorker.nextId())));
        return gatewayRequest;
    }

    /**
     * The channel here is fixed to the USER_APPLETS enum entry, with its value as channel and its
     * display text as channel name, and the keyword is doAwaiting. Only the appointment id goes in
     * the body.
     */
    private GatewayRequest buildDoWaitingRequest(String appointId) {
        GatewayRequest gatewayRequest = new GatewayRequest();

        WaitingReportReqVO waitingReportReqVO = new WaitingReportReqVO();
        waitingReportReqVO.setAppointId(appointId);

        gatewayRequest.setBody(waitingReportReqVO);

        gatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getDisplay());
        gatewayRequest.setKeyWord("doAwaiting");
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        //生成新的流水号
        gatewayRequest.setTransactionId(String.valueOf((snowflakeIdWorker.nextId())));
        return gatewayRequest;
    }

}
