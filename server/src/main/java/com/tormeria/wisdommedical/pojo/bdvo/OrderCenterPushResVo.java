/*
 * Holds the order center push result, with every field, including rows_affected, kept as a string.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

/**
 * @description 推送订单中心资源Vo
 **/
@Data
public class OrderCenterPushResVo {

    private String biz_app_id;

    private String cate_id;

    private String resource_id;

    private String rows_affected;

}
