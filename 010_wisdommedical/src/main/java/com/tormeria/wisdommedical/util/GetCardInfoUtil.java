/*
 * Fetches card details from a remote card service. Each method serializes its request VO, POSTs it
 * as JSON to a URL taken from the injected properties, parses the reply into a BaseResponse, then
 * re-binds its data field to CardDetailsInfoRespVO. Errors are logged and swallowed: the single
 * lookup returns null, while the list lookup returns an empty list on every failure path.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description: 获取就诊人信息
 */
@Service
public class GetCardInfoUtil {

    private static final Logger log = LoggerFactory.getLogger(GetCardInfoUtil.class);

    /**
     * Supplies both card service endpoint URLs.
     */
    @Autowired
    private ProPropertiesConstant constant;

    /**
     * 查询卡信息详情
     * @param cardDetailsInfoReqVO cardDetailsInfoReqVO
     *
     */
    public CardDetailsInfoRespVO getCardDetail(CardDetailsInfoReqVO cardDetailsInfoReqVO) {
        try {
            log.info("查询卡信息详情url：" +  constant.getGetCardDetailUrl());
            // The request VO is serialized with fastjson and POSTed as a JSON body, and the raw
            // reply text is parsed on the next line.
            String cardDetailStr = HttpKit.jsonPost (constant.getGetCardDetailUrl(), JSON.toJSONString(cardDetailsInfoReqVO));
            JSONObject cardDetailStrJson = JSONObject.parseObject (cardDetailStr);
            BaseResponse baseResponse = JSONObject.toJavaObject (cardDetailStrJson, BaseResponse.class);
            log.info ("【卡类型名称查询】buildPayItemDatasRespVO -> 返回baseResponse：" + baseResponse);
            // Only the data field is checked, not a success flag, so an error reply without data
            // and a success reply with no card both give null.
            if (null == baseResponse.getData ()) {
                log.error ("【卡类型名称查询】 buildPayItemDatasRespVO -> cardService请求数据异常");
                return null;
            }
            // Data is written back to JSON and read again so that fastjson's generic form of it is
            // bound to the card VO type.
            CardDetailsInfoRespVO cardDetailsInfoRespVO = JSONObject.parseObject (JSONObject.toJSONString (baseResponse.getData()), CardDetailsInfoRespVO.class);
            log.info ("【卡类型名称查询】buildPayItemDatasRespVO -> " + cardDetailsInfoRespVO);
            return cardDetailsInfoRespVO;
        } catch (Exception e) {
            log.error ("【卡类型名称查询】buildPayItemDatasRespVO -> cardService请求出错", e);
            return null;
        }
    }

    /**
     * 通过paitentId获取卡信息
     * @param cardDetailsInfoReqVO
     */
    public List<CardDetailsInfoRespVO> getCardDetailBypaitentId(CardDetailsInfoReqVO cardDetailsInfoReqVO) {
        try {
            String cardDetailsStr = HttpKit.jsonPost (constant.getGetCardDetailByPmiUrl(), JSON.toJSONString(cardDetailsInfoReqVO));
            JSONObject cardDetailStrJson = JSONObject.parseObject (cardDetailsStr);
            BaseResponse baseResponse = JSONObject.toJavaObject (cardDetailStrJson, BaseResponse.class);
            log.info ("【通过paitentId获取卡信息】getCardDetailByPmi -> 返回baseResponse：" + baseResponse);
            if (null == baseResponse.getData ()) {
                log.error ("【通过paitentId获取卡信息】 getCardDetailByPmi -> cardService请求无响应");
                return  new ArrayList<> ();
            }
            // parseArray expects data to be a JSON array; an object there throws and falls to the
            // catch, which gives an empty list.
            List<CardDetailsInfoRespVO> cardDetailsInfoRespVOList =  JSONObject.parseArray(JSONObject.toJSONString (baseResponse.getData()), CardDetailsInfoRespVO.class);
            if (null == cardDetailsInfoRespVOList) {
                log.error ("【通过paitentId获取卡信息】  getCardDetailByPmi -> cardService请求数据异常");
                return  new ArrayList<> ();
            }
            log.info ("【通过paitentId获取卡信息】  getCardDetailByPmi -> " + cardDetailsInfoRespVOList);
            return cardDetailsInfoRespVOList;
        } catch (Exception e) {
            log.error ("【通过paitentId获取卡信息】调用cardService -> cardService请求出错" , e);
            return  new ArrayList<> ();
        }
    }


}
