package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

/**
 * @Description 发症查询
 */

@Data
public class GetFzApppintReqVO {


    /**
     * 就诊id
     */
    private String patNo;

    /**
     * 挂号序号
     */
    private String scheduleId;

}
