/*
 * Turns a SieveOrderPlusDO into a pre-order request through parseFromSieveOrderPlusDO, which fills
 * a new instance with a random order id, the source express type and a contact list holding sender
 * then receiver. The customer type decides whether the customer code travels as the monthly card
 * or as the sender phone.
 */
package com.tormeria.wisdommedical.sfsdk.domain;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class PreOrderDTO {
    /**
     * 客户订单号 客户系统自己的订单号，用于后续查询此订单
     */
    private String orderId;
    /**
     * 多货品名称以-分割
     */
    private String cargoName;
    /**
     * 收发件人集合
     */
    private List<ContactInfoDTO> contactInfoList;
    /**
     * 月结账号
     */
    private String monthlyCard;
    /**
     * 快件产品类别 快件产品类别，详见【快件产品类别编码】
     */
    private String expressTypeId;

    public static PreOrderDTO parseFromSieveOrderPlusDO(SieveOrderPlusDO sieveOrderPlusDO) {
        PreOrderDTO preOrderDTO = new PreOrderDTO();

        // A fresh random UUID is made on each call, so converting the same source twice gives two
        // orders with different ids that are not equal.
        preOrderDTO.setOrderId(UUID.randomUUID().toString());
        preOrderDTO.setExpressTypeId(sieveOrderPlusDO.getExpressType());

        List<ContactInfoDTO> contactInfoDTOList = new ArrayList<>();
        ContactInfoDTO sender = new ContactInfoDTO();
        ContactInfoDTO receiver = new ContactInfoDTO();
        // Both contacts go into the list before being filled, and the list holds these same
        // objects, so the setters below still reach it.
        contactInfoDTOList.add(sender);
        contactInfoDTOList.add(receiver);
        preOrderDTO.setContactInfoList(contactInfoDTOList);

        // Type 2 sets monthlyCard and leaves the sender phone unset, while any other type, such as
        // 1, does the reverse.
        if (sieveOrderPlusDO.getCustomerType() == 2) {
            // 月结卡单，monthlyCard参数和寄件人必填其中之一
            preOrderDTO.setMonthlyCard(sieveOrderPlusDO.getCustomerCode());
        } else {
            // 寄件人手机号和月结账号二者至少有一个必填； 现金客户，传手机号。
            sender.setTel(sieveOrderPlusDO.getCustomerCode());
        }
        // 设置发件人信息
        sender.setContactType(1);
        sender.setProvince(sieveOrderPlusDO.getSrcProvince());
        sender.setCity(sieveOrderPlusDO.getSrcCity());
        sender.setCounty(sieveOrderPlusDO.getSrcArea());
        sender.setAddress(sieveOrderPlusDO.getSrcAddress());
        // 设置收件人信息
        receiver.setContactType(2);
        receiver.setProvince(sieveOrderPlusDO.getDestProvince());
        receiver.setCity(sieveOrderPlusDO.getDestCity());
        receiver.setCounty(sieveOrderPlusDO.getDestArea());
        receiver.setAddress(sieveOrderPlusDO.getDestAddress());

        return preOrderDTO;
    }

}
