/*
 * Forwards the electronic-invoice list, invoice detail and price-disclosure requests to the HIS
 * front service. Each method serialises its request to JSON, POSTs it to the configured base URL
 * plus a fixed relative path, logs the raw reply and parses it into a typed FrontResponse. No
 * method handles errors, so HTTP or parse failures propagate to the caller.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.hkdhisfront.appoint.ReponseFeeDetailRecordVo;
import com.tormeria.hkdhisfront.appoint.ReponseInvoiceDetailVo;
import com.tormeria.hkdhisfront.appoint.ReponseInvoiceInfoVo;
import com.tormeria.hkdhisfront.appoint.RequestCardNoVo;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.pojo.vo.ReponseItemsVo;
import com.tormeria.wisdommedical.service.InvoiceService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 电子发票、物价公示：请求原样转发到HIS前置机
 */
@Service
public class InvoiceServiceImpl implements InvoiceService {

    private static final Logger log = LoggerFactory.getLogger(InvoiceServiceImpl.class);

    @Autowired
    private ProPropertiesConstant projProperties;

    @Override
    public FrontResponse<ReponseInvoiceInfoVo> invoiceList(FrontRequest<RequestCardNoVo> param) {
        // The path is appended straight to the base URL, so the configured URL must end with a
        // slash.
        String response = HttpUtil.post(projProperties.getHisFrontUrl() + "invoice/list", JSON.toJSONString(param));
        log.info("获取发票列表 his返回:{}", response);
        // The anonymous TypeReference keeps the generic argument, so the data is parsed into
        // ReponseInvoiceInfoVo instead of a plain JSONObject.
        return JSON.parseObject(response, new TypeReference<FrontResponse<ReponseInvoiceInfoVo>>() {});
    }

    @Override
    public FrontResponse<ReponseInvoiceDetailVo> invoiceDetails(FrontRequest<RequestCardNoVo> param) {
        String response = HttpUtil.post(projProperties.getHisFrontUrl() + "invoice/details", JSON.toJSONString(param));
        log.info("获取发票明细 his返回:{}", response);
        // Uses the same request type as the list call; only the path and the response type differ.
        return JSON.parseObject(response, new TypeReference<FrontResponse<ReponseInvoiceDetailVo>>() {});
    }

    @Override
    public FrontResponse<ReponseFeeDetailRecordVo> priceDisclosure(FrontRequest<ReponseItemsVo> param) {
        // The request carries ReponseItemsVo, while the reply is parsed as fee detail records.
        String response = HttpUtil.post(projProperties.getHisFrontUrl() + "price/disclosure", JSON.toJSONString(param));
        log.info("物价公示明细 his返回:{}", response);
        return JSON.parseObject(response, new TypeReference<FrontResponse<ReponseFeeDetailRecordVo>>() {});
    }
}
