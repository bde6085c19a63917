package com.tormeria.wisdommedical.sfsdk.domain;

import lombok.Data;

/**
 * @Desc : 抽取出来的商家信息实体
 */
@Data
public class TcShopDTO {

    // 商家名称
    private String shopName;
    // 商家联系人电话
    private String shopPhone;
    // 商家地址
    private String shopAddress;
    // 商家坐标经度
    private String shopLng;
    // 商家坐标纬度
    private String shopLat;
}
