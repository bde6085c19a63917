/*
 * Groups an order's products, payment, appraisal and detail, with Lombok generating the accessors.
 * The JSONField names map each field to a capitalized fastjson key.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import com.alibaba.fastjson.annotation.JSONField;
import com.tormeria.wisdommedical.pojo.bdqueryvo.AppraiseDTO;
import com.tormeria.wisdommedical.pojo.bdqueryvo.OrderDetailDTO;
import com.tormeria.wisdommedical.pojo.bdqueryvo.PaymentDTO;
import lombok.Data;

import java.util.List;

@Data
public class MainOrderDTO{

    /**
     * Serialized under "Products"; a list, so one order can carry several product entries.
     */
    @JSONField(name = "Products")
    private List<ProductsDTO> products;

    @JSONField(name = "Payment")
    private PaymentDTO payment;

    @JSONField(name = "Appraise")
    private AppraiseDTO appraise;

    @JSONField(name = "OrderDetail")
    private OrderDetailDTO orderDetail;



}
