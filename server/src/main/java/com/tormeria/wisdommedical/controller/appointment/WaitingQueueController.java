/*
 * Serves one GET endpoint under /api/v1/awaiting that returns a patient's waiting-queue entries.
 * It passes the card number, organ code and channel name unchanged to IWaitingQueueService. A
 * WaitingQueueException becomes an error response carrying its message. Otherwise the service's
 * list is wrapped in a success response as returned.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.exception.WaitingQueueException;
import com.tormeria.wisdommedical.pojo.vo.FetchPatientAwaitingQueueRes;
import com.tormeria.wisdommedical.service.IWaitingQueueService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * @Description 候诊
 */
@RestController
@Api(tags = "候诊api")
@ApiIgnore
@RequestMapping("/api/v1/awaiting")
public class WaitingQueueController {

    private static final Logger log =
            LoggerFactory.getLogger(WaitingQueueController.class);

    @Autowired//候诊队列接口
    private IWaitingQueueService waitingQueueService;

    @ApiOperation(value = "获取该患者候诊信息" ,notes = "获取该患者候诊信息")
    @GetMapping("/getAwaitingQueue")
    public BaseResponse<List<FetchPatientAwaitingQueueRes>> getAwaitingQueue(@RequestParam("cardNo") String cardNo,
                                                                             @RequestParam("organCode") String organCode,
                                                                             @RequestParam("channelName") String channelName){
        List<FetchPatientAwaitingQueueRes> patientAwaitingQueueResList=null;
        try {
            patientAwaitingQueueResList = waitingQueueService.getAwaitingQueue(cardNo,organCode,channelName);
        } catch (WaitingQueueException e) {
            return BaseResponse.error(e.getMessage());
        }

        // The list is not checked for null or empty, unlike the doctor-side schedule list. An
        // empty queue therefore comes back as a success with an empty or null payload.
        return BaseResponse.success(patientAwaitingQueueResList);
    }
}
