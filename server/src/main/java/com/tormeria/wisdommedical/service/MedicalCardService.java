package com.tormeria.wisdommedical.service;

import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ActiveQrCodeResVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.ActiveQrCodeReqVO;

/**
 *  一码通及卡接口
 *
 */
public interface MedicalCardService {



    /**
     * 微信一码通卡绑定及申请接口
     */
    FrontResponse<ActiveQrCodeResVO> getActiveQrCode(ActiveQrCodeReqVO activeQrCodeReqVO);

}
