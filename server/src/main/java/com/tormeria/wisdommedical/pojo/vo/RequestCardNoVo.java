package com.tormeria.wisdommedical.pojo.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 卡号获取接口
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RequestCardNoVo {
    /**
     * 卡号
     */
    private String cardNo;

    /**
     * 卡类型
     */
    private String cardID;
}
