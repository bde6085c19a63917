package com.tormeria.wisdommedical.pojo.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 取消订单请求
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RequestCancelRegVo {
    /**
     * 门诊号
     */
    private String clinicNo;

    /**
     * 操作员信息
     */
    private String userId;

    /**
     * 流水号
     */
    private String flowNo;
}
