/*
 * Fetches the waiting-queue entries for a patient's visit card and returns them wrapped in a
 * BaseResponse. It first resolves the card through getCardDetail. It then gets an access token
 * from Redis, or asks the queue client for a new one when the cache has none. Finally it queries
 * the queue, sending the card number together with that token. Every failure along the way ends in
 * BaseResponse.error rather than an exception. The token sits under a single fixed Redis key, so
 * every caller that uses the same Redis shares it until it expires.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.api.WaitingQueueClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.hkdhisfront.waitingqueue.PatientQueueInfo;
import com.tormeria.hkdhisfront.waitingqueue.PatientQueueReq;
import com.tormeria.wisdommedical.service.WaitingQueueService;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class WaitingQueueServiceImpl implements WaitingQueueService {

    private static final Logger log = LoggerFactory.getLogger(WaitingQueueServiceImpl.class);

    private static final String WAITING_QUEUE_TOKEN_KEY = "his_waiting_queue_token";

    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    @Autowired
    private WaitingQueueClient waitingQueueClient;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Override
    public BaseResponse<List<PatientQueueInfo>> getPatientQueue(String cardId){

        // 获取就诊卡信息
        CardDetailsInfoRespVO cardDetail = getCardDetail(cardId);
        // Logging comes before the null check, so a card that is not found shows up in the log as
        // null.
        log.info("就诊卡信息：{}",cardDetail);
        // A missing card stops here, before any token request or queue call is made.
        if(Objects.isNull(cardDetail)){
            return BaseResponse.error("未查询到该就诊卡信息，请重新选择就诊卡！");
        }

        // 获取token
        String token = redisTemplate.opsForValue().get(WAITING_QUEUE_TOKEN_KEY);
        // StringUtils.isEmpty covers both a missing or expired key (null) and a stored empty
        // string, and either one triggers a fresh token request.
        if(StringUtils.isEmpty(token)){
            // redis没有，或者过了有效期
            FrontResponse<String> frontResponse = waitingQueueClient.getToken();
            if(Objects.isNull(frontResponse)){
                log.error("WaitingQueueServiceImpl.getPatientQueue->未获取接口请求token");
                return BaseResponse.error("未获取接口请求token");
            }

            // Only a response code of exactly "1" counts as success; a null response or any other
            // code returns the same fixed error message.
            if(!"1".equals(frontResponse.getCode())){
                log.error("WaitingQueueServiceImpl.getPatientQueue->未获取接口请求token");
                return BaseResponse.error("未获取接口请求token");
            }
            // The token from the successful response is cached for 11 hours, so later calls within
            // that window skip the token request.
            token = frontResponse.getBody();

            // 放入Redis，11小时有效期
            redisTemplate.opsForValue().set(WAITING_QUEUE_TOKEN_KEY,token, 11, TimeUnit.HOURS);
        }

        // 获取病人候诊队列信息
        FrontRequest<PatientQueueReq> param = new FrontRequest();
        PatientQueueReq patientQueueReq = new PatientQueueReq();
        // The patient id sent is the card number from the card details, not the cardId passed in.
        patientQueueReq.setPatientId(cardDetail.getCardNo());
        patientQueueReq.setToken(token);
        param.setBody(patientQueueReq);
        // A new random UUID is generated for each queue request, so no two calls share a
        // transaction id.
        param.setTransactionId(UUID.randomUUID().toString());
        FrontResponse<List<PatientQueueInfo>> queueFrontResponse = waitingQueueClient.getPatientQueueInfo(param);
        if(Objects.isNull(queueFrontResponse)){
            log.error("WaitingQueueServiceImpl.getPatientQueue->未获取候诊队列信息");
            return BaseResponse.error("未获取候诊队列信息");
        }

        if(!"1".equals(queueFrontResponse.getCode())){
            log.error("WaitingQueueServiceImpl.getPatientQueue->未获取候诊队列信息");
            // Unlike the token failure, this error passes the remote message through to the
            // caller.
            return BaseResponse.error(queueFrontResponse.getMessage());
        }


        // The response body is returned as is, so the caller receives whatever list the queue
        // service sent.
        return BaseResponse.success(queueFrontResponse.getBody());
    }


    /**
     * Builds a card lookup for channel "app" and returns the utility's result unchanged; the
     * caller handles a null result.
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId){

        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");

        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);

        return respVO;
    }
}
