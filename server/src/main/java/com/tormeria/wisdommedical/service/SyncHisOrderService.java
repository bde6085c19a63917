package com.tormeria.wisdommedical.service;

/**
 * 描述： 从his同步医院预约单
 * @ClassName SyncHisOrderService
 **/
public interface SyncHisOrderService {
    /**
     * Syncs HIS appointment orders for one organ and hospital area.
     */
    void syncHisOrder(String organCode, String hospitalAreaCode);
}
