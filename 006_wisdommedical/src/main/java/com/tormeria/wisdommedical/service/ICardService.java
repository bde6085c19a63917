package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.wisdommedical.card.CardDetailsInfoRespVO;
import com.tormeria.wisdommedical.card.QueryCardInfoReqVO;
import com.tormeria.wisdommedical.card.QueryCardInfoResVO;
import com.tormeria.wisdommedical.card.QueryCardListReqVo;
import com.tormeria.wisdommedical.card.QueryCardReqVo;
import com.tormeria.wisdommedical.card.RegisterCardReqVO;
import com.tormeria.wisdommedical.card.RegisteredCardReqVO;
import com.tormeria.wisdommedical.card.RegisteredCardResVO;

import java.util.List;

/**
 * 诊疗卡相关接口
 *
 * @Description :
 */
public interface ICardService {

    /**
     * 注册用户
     *
     * @param registerCardReqVO
     * @return
     */
    public BaseResponse<CardDetailsInfoRespVO> registerOrBindCard(RegisterCardReqVO registerCardReqVO);

    /**
     * 查询用户信息
     *
     * @param queryCardReqVo
     * @return
     */
    public BaseResponse<CardDetailsInfoRespVO> queryCard(QueryCardReqVo queryCardReqVo);


    /**
     * 查询用户诊疗卡列表
     *
     * @param queryCardListReqVo
     * @return
     */
    public BaseResponse<List<CardDetailsInfoRespVO>> queryList(QueryCardListReqVo queryCardListReqVo);

    /**
     * 根据证件号和姓名查询诊疗卡信息
     *
     * @param queryCardInfoReqVO
     * @return
     */
    FrontResponse<QueryCardInfoResVO> queryCardInfo(FrontRequest<QueryCardInfoReqVO> queryCardInfoReqVO);


    /**
     * 前置机注册绑定就诊卡
     *
     * @param registeredCardReqVO
     * @return
     */
    FrontResponse<RegisteredCardResVO> registerCard(FrontRequest<RegisteredCardReqVO> registeredCardReqVO);

}
