/*
 * An Integer code beside a nested IdCardData. newAddress is an array, so @Data's equals compares
 * it by content through Arrays.equals.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

@Data
public class IdCardResVo {
    private Integer code;
    private IdCardData data;

    @Data
    public static class IdCardData {
        /**
         * 发证地（身份证号前六位对应的地址，以空格分隔省市区）
         */
        private String address;
        /**
         * 行政区划调整后的新地址，可为空数组
         */
        private String[] newAddress;
    }
}
