package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.sfsdk.domain.CancelOrderDTO;
import com.tormeria.wisdommedical.sfsdk.domain.CreateOrderResult;
import com.tormeria.wisdommedical.sfsdk.domain.PreOrderDTO;
import com.tormeria.wisdommedical.sfsdk.domain.PreOrderTimeWindow;
import com.tormeria.wisdommedical.sfsdk.domain.PrintWaybillResult;
import com.tormeria.wisdommedical.sfsdk.domain.Resp;
import com.tormeria.wisdommedical.sfsdk.domain.RouteInfoDTO;
import com.tormeria.wisdommedical.sfsdk.domain.RouteQueryDTO;
import com.tormeria.wisdommedical.sfsdk.domain.v2.CreateOrderDTO;

import java.util.List;

/**
 * 顺丰
 */
public interface SfExpressService {

    /**
     * 预约下单时间段
     */
    Resp<List<PreOrderTimeWindow>> preCreateOrder(PreOrderDTO preOrder);

    /**
     * 创建顺丰下单
     */
    Resp<CreateOrderResult> createOrder(CreateOrderDTO createOrderDTO);

    /**
     * 查询顺丰订单信息
     */
    Resp<List<RouteInfoDTO>> queryRoute(RouteQueryDTO routeQueryDTO);

    /**
     * 取消顺丰订单
     */
    Resp<String> cancelOrder(CancelOrderDTO cancelOrderDTO);

    /**
     * 打印顺丰面单
     */
    Resp<PrintWaybillResult> printWaybills(String orderViewId);
}
