/*
 * Exposes a GET query, icbcOrderQry, that looks up an order through IcbcPaySerivce using
 * outTradeNo and orderId. It loads every pay-config row, stops with an error if there are none,
 * passes the first row to the service with both ids, and wraps the result in a success response.
 */
package com.tormeria.wisdommedical.controller;

import cn.hutool.core.collection.CollUtil;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.mapper.IcbcPayConfigMapper;
import com.tormeria.wisdommedical.model.IcbcPayConfigEntity;
import com.tormeria.wisdommedical.service.IcbcPaySerivce;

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

@RestController
@Api(tags = "工行业务")
@RequestMapping(value = "/api/v1/icbc")
public class IcbcController {

    private static final Logger log = LoggerFactory.getLogger(IcbcController.class);

    @Autowired
    private IcbcPaySerivce icbcPaySerivce;
    @Autowired
    private IcbcPayConfigMapper icbcPayConfigMapper;

    @ApiOperation(value = "工行业务", notes = "查询")
    @GetMapping("/icbcOrderQry")
    @DisableAuthConfig
    public BaseResponse icbcOrderQry(@RequestParam("outTradeNo") String outTradeNo, @RequestParam("orderId") String orderId) {
        // Every config row is loaded, although only the first one is used.
        List<IcbcPayConfigEntity> icbcPayConfigEntities = icbcPayConfigMapper.selectAll();
        // An empty or null list returns an error before the service is called.
        if(CollUtil.isEmpty(icbcPayConfigEntities)){
            return BaseResponse.error("工行支付配置为空");
        }
        // When several configs exist, the first one returned by selectAll wins, so the order of
        // that query decides which config is used.
        IcbcPayConfigEntity icbcPayConfigEntity = icbcPayConfigEntities.get(0);
        // The service result is wrapped as success as it stands; this method does no checking of
        // its content.
        return BaseResponse.success(icbcPaySerivce.icbcOrderQry(icbcPayConfigEntity, outTradeNo, orderId));
    }
}
