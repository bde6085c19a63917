/*
 * Calls card-service endpoints with JSON POST bodies and unpacks their BaseResponse envelope. The
 * three methods differ in how they fail. The single-card lookup returns null when data is missing
 * or an error occurs. The patient lookup returns an empty list. The user card lookup requires code
 * "1" and non-null data, throws AppointmentException otherwise, and returns the whole envelope
 * rather than converted data.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.exception.AppointmentException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GetCardInfoUtil {

    /**
     * 初始化日志
     */
    private static final Logger log = LoggerFactory.getLogger(GetCardInfoUtil.class);
    /**
     * Provides the card endpoint URLs; field injection means the class must be obtained from
     * Spring.
     */
    @Autowired
    private ProPropertiesConstant constant;


    /**
     * Looks up one card's details; only a null data field is treated as failure, because the
     * response status is never checked.
     */
    public CardDetailsInfoRespVO getCardDetail(CardDetailsInfoReqVO cardDetailsInfoReqVO) {
        try {
            CardDetailsInfoRespVO cardDetailsInfoRespVO = null;
            String body = HttpKit.jsonPost(constant.getGetCardDetailUrl(), JSON.toJSONString(cardDetailsInfoReqVO));
            log.info("【卡类型名称查询】url -> ：" + constant.getGetCardDetailUrl());
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("【卡类型名称查询】buildPayItemDatasRespVO -> 返回baseResponse：" + baseResponse);
            if (null == baseResponse.getData()) {
                log.error("【卡类型名称查询】 buildPayItemDatasRespVO -> cardService请求数据异常");
                // The variable is still null at this point, so the caller receives null.
                return cardDetailsInfoRespVO;
            }
            // Re-serialises the untyped data and parses it as CardDetailsInfoRespVO.
            cardDetailsInfoRespVO = JSONObject.parseObject(JSONObject.toJSONString(baseResponse.getData()), CardDetailsInfoRespVO.class);
            log.info("【卡类型名称查询】buildPayItemDatasRespVO -> " + cardDetailsInfoRespVO);

            return cardDetailsInfoRespVO;
        } catch (Exception e) {
            log.error("【卡类型名称查询】buildPayItemDatasRespVO -> cardService请求出错", e);
            return null;
        }
    }

    /**
     * 通过paitentId获取卡信息
     * @param cardDetailsInfoReqVO 查询条件
     * @return 卡信息列表
     */
    public List<CardDetailsInfoRespVO> getCardDetailBypaitentId(CardDetailsInfoReqVO cardDetailsInfoReqVO) {
        try {
            List<CardDetailsInfoRespVO> cardDetailsInfoRespVOList = null;
            String body = HttpKit.jsonPost(constant.getGetCardDetailByPmiUrl(), JSON.toJSONString(cardDetailsInfoReqVO));
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("【通过paitentId获取卡信息】getCardDetailByPmi -> 返回baseResponse：" + baseResponse);
            if (null == baseResponse.getData()) {
                log.error("【通过paitentId获取卡信息】 getCardDetailByPmi -> cardService请求无响应");
                // Missing data yields an empty list, so callers can iterate without a null check.
                return new ArrayList<>();
            }
            cardDetailsInfoRespVOList = JSONObject.parseArray(JSONObject.toJSONString(baseResponse.getData()), CardDetailsInfoRespVO.class);
            // A second guard for a parse that yields null, keeping the never-null contract.
            if (null == cardDetailsInfoRespVOList) {
                log.error("【通过paitentId获取卡信息】  getCardDetailByPmi -> cardService请求数据异常");
                return new ArrayList<>();
            }
            log.info("【通过paitentId获取卡信息】  getCardDetailByPmi -> " + cardDetailsInfoRespVOList);

            return cardDetailsInfoRespVOList;
        } catch (Exception e) {
            log.error("【通过paitentId获取卡信息】调用cardService -> cardService请求出错", e);
            return new ArrayList<>();
        }
    }

    /**
     * 查询用户卡信息
     * @param ucCardListReqVO 查询条件
     * @return 用户卡列表响应
     */
    public BaseResponse getUserCardList(UcCardListReqVO ucCardListReqVO) throws AppointmentException {

        try {
            String body = HttpKit.jsonPost(constant.getGetUserCardListUrl(), JSON.toJSONString(ucCardListReqVO));
            BaseResponse response = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("【查询用户卡信息】getUserCardList -> 返回baseResponse: " + response);
            // Success here is the code string "1", not the isSuccess flag the other utilities use;
            // a null response is also rejected.
            if (response == null || !"1".equals(response.getCode())) {
                log.error("【查询用户卡信息】获取当前用户卡列表失败！");
                throw new AppointmentException("获取当前用户卡列表失败！");
            }
            // Returns the envelope itself, so the caller must convert getData to card objects.
            if (response.getData() == null) {
                log.error("【查询用户卡信息】查询用户卡信息为空！");
                throw new AppointmentException("查询用户卡信息为空！");
            }
            return response;
        } catch (Exception e) {
            log.error("【查询用户卡信息】查询出错 -> ",e);
            // This catch also takes the two AppointmentExceptions thrown above, so callers always
            // get this generic message and the specific reason survives only in the log.
            throw new AppointmentException("查询用户卡信息出错");
        }
    }
}
