/*
 * Turns a front-end request for an active health QR code into a call to MedicalCardClient and maps
 * the reply back. Matching properties are copied into the client's request type and wrapped in a
 * FrontRequest envelope. The reply body is copied into the outbound type only when the client
 * reports code "1".
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.api.MedicalCardClient;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.card.QueryActiveQrCodeReqVO;
import com.tormeria.his.model.card.QueryActiveQrCodeResVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ActiveQrCodeResVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.ActiveQrCodeReqVO;
import com.tormeria.wisdommedical.service.MedicalCardService;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class MedicalCardServiceImpl implements MedicalCardService {

    @Autowired
    private MedicalCardClient medicalCardClient;

    @Override
    public FrontResponse<ActiveQrCodeResVO> getActiveQrCode(ActiveQrCodeReqVO activeQrCodeReqVO) {
        log.info("电子健康码查询--入参:{}", activeQrCodeReqVO);
        QueryActiveQrCodeReqVO queryActiveQrCodeReqVO = new QueryActiveQrCodeReqVO();
        // BeanUtils copies only the properties whose names and types match in both classes; the
        // rest stay unset.
        BeanUtils.copyProperties(activeQrCodeReqVO, queryActiveQrCodeReqVO);
        // Set after the copy, so any credType taken from the input is always replaced by "01".
        queryActiveQrCodeReqVO.setCredType("01");
        FrontRequest<QueryActiveQrCodeReqVO> frontRequest = new FrontRequest<>();
        frontRequest.setBody(queryActiveQrCodeReqVO);
        log.info("请求his电子健康码--入参:{}", frontRequest);
        FrontResponse<QueryActiveQrCodeResVO> activeQrCode = medicalCardClient.getActiveQrCode(frontRequest);
        log.info("请求his电子健康码--出参:{}", activeQrCode);
        // Any code other than "1", null included, gives an error response with code "0" and the
        // client's message appended, and the body is never read.
        if (!Objects.equals(activeQrCode.getCode(), "1")) {
            return FrontResponse.error("", "0", "获取电子健康码失败: "+ activeQrCode.getMessage());
        }
        QueryActiveQrCodeResVO body = activeQrCode.getBody();
        ActiveQrCodeResVO activeQrCodeResVO = new ActiveQrCodeResVO();
        BeanUtils.copyProperties(body, activeQrCodeResVO);
        FrontResponse<ActiveQrCodeResVO> frontResponse = FrontResponse.success("",activeQrCodeResVO);
        log.info("电子健康码查询--出参:{}", frontResponse);
        return frontResponse;
    }

}
