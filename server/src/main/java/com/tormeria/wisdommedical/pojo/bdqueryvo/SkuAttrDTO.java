package com.tormeria.wisdommedical.pojo.bdqueryvo;

/**
 * sku 属性实体
 */
public class SkuAttrDTO {
}
