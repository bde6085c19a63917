package com.tormeria.wisdommedical.sfsdk.domain;

import lombok.Data;

/**
 * Description 筛单推送实体类
 * */
@Data
public class SieveOrderPlusDO {

    /**
     * 版本号
     * */
    private String version;

    /**
     * 推送消息时间 Mills
     * */
    private Long timestamp;

    /**
     * 客戶代码類型 1-丰桥客戶編碼   2-月结卡号
     * */
    private Integer customerType;

    /**
     * 客戶代码
     * */
    private String customerCode;

    /**
     * 产品限定code
     * */
    private String expressType;

    /**
     * 寄方的地址
     * */
    private String srcAddress;

    /**
     * 寄方的省份
     * */
    private String srcProvince;

    /**
     * 寄方的城市
     * */
    private String srcCity;

    /**
     * 寄方的区县
     * */
    private String srcArea;

    /**
     * 收方的地址
     * */
    private String destAddress;

    /**
     * 收方的省份
     * */
    private String destProvince;

    /**
     * 收方的城市
     * */
    private String destCity;

    /**
     * 收方的区县
     * */
    private String destArea;

    /**
     * 查询的时间
     * */
    private String consignedTm;

}
