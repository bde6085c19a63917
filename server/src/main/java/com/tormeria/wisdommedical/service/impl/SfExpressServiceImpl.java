/*
 * Thin client for the mrds courier service behind SfExpressService. Each public method appends a
 * fixed API path to the configured host and sends its argument through the shared MrdsClientV2. It
 * then turns the loosely typed Resp into a typed one. createOrder, queryRoute and printWaybills
 * copy success, code and message, and convert the result by serializing it to JSON and parsing it
 * into the target class, but only when the call succeeded with a non-null result. cancelOrder
 * passes the reply through unchanged, and preCreateOrder converts only a String result.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.service.SfExpressService;
import com.tormeria.wisdommedical.sfsdk.client.MrdsClientV2;
import com.tormeria.wisdommedical.sfsdk.domain.CancelOrderDTO;
import com.tormeria.wisdommedical.sfsdk.domain.CreateOrderResult;
import com.tormeria.wisdommedical.sfsdk.domain.PreOrderDTO;
import com.tormeria.wisdommedical.sfsdk.domain.PreOrderTimeWindow;
import com.tormeria.wisdommedical.sfsdk.domain.PrintWaybillResult;
import com.tormeria.wisdommedical.sfsdk.domain.Resp;
import com.tormeria.wisdommedical.sfsdk.domain.RouteInfoDTO;
import com.tormeria.wisdommedical.sfsdk.domain.RouteQueryDTO;
import com.tormeria.wisdommedical.sfsdk.domain.v2.CreateOrderDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 顺丰
 */
@Service
public class SfExpressServiceImpl implements SfExpressService {

    private static final Logger log = LoggerFactory.getLogger(SfExpressServiceImpl.class);

    /**
     * Created once in the constructor from host, hospital code and secret key, then used for every
     * request.
     */
    private final MrdsClientV2 mrdsClientV2;

    // 顺丰mrds服务器地址
    @Value("${sf.mrds-host}")
    private String mrdsHost;


    public SfExpressServiceImpl(ProPropertiesConstant propertiesConstant,
                                @Value("${sf.hospital-code}")String hospitalCode,
                                @Value("${sf.secret-key}")String secretKey,
                                @Value("${sf.mrds-host}")String mrdsHost) {
        // 顺丰服务域名
        this.mrdsClientV2 = new MrdsClientV2(mrdsHost, hospitalCode,
                secretKey);
        // The field also carries @Value for the same property, so field injection later sets the
        // same host; assigning it here makes it usable straight after construction.
        this.mrdsHost = mrdsHost;
        // Only host and hospital code are logged; the secret key stays out of the log.
        log.info("SfExpressServiceImpl init, host:{}, hospitalCode:{}",  mrdsHost, hospitalCode);
    }

    /**
     * 预约下单时间段
     * @param preOrder
     * @return
     */
    @Override
    public Resp<List<PreOrderTimeWindow>> preCreateOrder(PreOrderDTO preOrder) {
        //预下单地址
        String url = mrdsHost + "/api/open/api/v2/preOrder";
        // The pre-order reply is expected to carry its result as a JSON array string, which is
        // parsed into time windows.
        Resp<?> resp = mrdsClientV2.requestMrdsServer(url, preOrder);
        if (resp != null && resp.isSuccess() && resp.getResult() instanceof String) {
            String json = (String) resp.getResult();
            List<PreOrderTimeWindow> list = JSON.parseArray(json, PreOrderTimeWindow.class);
            Resp<List<PreOrderTimeWindow>> cast = new Resp<List<PreOrderTimeWindow>>();
            cast.setSuccess(true);
            cast.setCode(resp.getCode());
            cast.setMessage(resp.getMessage());
            cast.setResult(list);
            return cast;
        }
        // A null reply, a failure or a non-String result is returned through an unchecked cast, so
        // null reaches the caller as null and a non-String result keeps its original type.
        return (Resp<List<PreOrderTimeWindow>>) resp;
    }

    /**
     * 创建顺丰下单
     * @param createOrderDTO
     * @return
     */
    @Override
    public Resp<CreateOrderResult> createOrder(CreateOrderDTO createOrderDTO) {
        //创建订单地址
        String url = mrdsHost + "/api/open/api/v2/createOrder";
        Resp<?> raw = mrdsClientV2.requestMrdsServer(url, createOrderDTO);
        // A null reply from the client is passed on as null, not wrapped in a failed Resp.
        if ( raw == null) {
            return null;
        }
        Resp<CreateOrderResult> cast = new Resp<CreateOrderResult>();
        cast.setSuccess(raw.isSuccess());
        cast.setCode(raw.getCode());
        cast.setMessage(raw.getMessage());
        // The JSON round trip turns whatever structure the client produced, such as a map, into
        // CreateOrderResult; on failure the result stays null while code and message still carry
        // the error.
        if (raw.isSuccess() && raw.getResult() != null) {
            cast.setResult(JSON.parseObject(JSON.toJSONString(raw.getResult()),CreateOrderResult.class));
        }
        return cast;
    }

    /**
     * 查询顺丰订单信息
     * @param routeQueryDTO
     * @return
     */
    @Override
    public Resp<List<RouteInfoDTO>> queryRoute(RouteQueryDTO routeQueryDTO) {
        //查询订单地址
        String url = mrdsHost + "/api/open/api/v2/queryRoutes";
        Resp<?> raw = mrdsClientV2.requestMrdsServer(url, routeQueryDTO);
        if (raw == null) {
            return null;
        }
        Resp<List<RouteInfoDTO>> cast = new Resp<List<RouteInfoDTO>>();
        cast.setSuccess(raw.isSuccess());
        cast.setCode(raw.getCode());
        cast.setMessage(raw.getMessage());
        // The same round trip, parsed as an array, yields the route entries.
        if (raw.isSuccess() && raw.getResult() != null) {
            cast.setResult(JSON.parseArray(JSON.toJSONString(raw.getResult()),RouteInfoDTO.class));
        }
        return cast;
    }

    /**
     * 取消顺丰订单
     * @param cancelOrderDTO
     * @return
     */
    @Override
    public Resp<String> cancelOrder(CancelOrderDTO cancelOrderDTO) {
        String url = mrdsHost + "/api/open/api/v2/cancelOrder";
        // No conversion happens here: the client's reply, null included, goes straight to the
        // caller.
        Resp<String> resp = mrdsClientV2.requestMrdsServer(url, cancelOrderDTO);
        return resp;
    }

    /**
     * 打印顺丰面单
     * @param orderViewId
     * @return
     */
    @Override
    public Resp<PrintWaybillResult> printWaybills(String orderViewId) {
        String url = mrdsHost + "/api/open/api/v2/printWaybills";
        Map<String, Object> params = new HashMap<>(1);
        // Only the merchant order number changes per call; the template code is a fixed value sent
        // as is.
        params.put("merchantOrderNo", orderViewId);
        params.put("templateCode", "fm_76130_standard_inc-mrds-core");
        Resp<?> raw = mrdsClientV2.requestMrdsServer(url, params);
        if (raw == null) {
            return null;
        }
        Resp<PrintWaybillResult> cast = new Resp<PrintWaybillResult>();
        cast.setSuccess(raw.isSuccess());
        cast.setCode(raw.getCode());
        cast.setMessage(raw.getMessage());
        // A failed call returns a Resp with success false and no result, so callers must check
        // isSuccess before reading the waybill.
        if (raw.isSuccess() && raw.getResult() != null) {
            cast.setResult(JSON.parseObject(JSON.toJSONString(raw.getResult()),PrintWaybillResult.class));
        }
        return cast;

    }
}
