/*
 * Holds one product line's name, id, count, price, unit, remark and item detail as a Lombok @Data
 * bean with generated accessors.
 */
package com.tormeria.wisdommedical.sfsdk.domain;

import lombok.Data;

/**
 * @Desc : 商品详情列表
 */
@Data
public class TcProductDetailDTO {

    private String productName;
    private Integer productId;
    private Integer productNum;
    private Integer productPrice;
    private String productUnit;
    private String productRemark;
    private String itemDetail;
}
