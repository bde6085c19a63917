package com.tormeria.wisdommedical.pojo.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description lis检查记录列表数据
 */

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RequestLisListVo {
    /**
     * 病人ID
     */
    private String personID;

    /**
     * 证件号
     */
    private String idno;

    /**
     * 姓名
     */
    private String name;

    /**
     * 手机号
     */
    private String phone;

    /**
     * 开始时间
     */
    private String timeStart;

    /**
     * 结束时间
     */
    private String timeEnd;
}
