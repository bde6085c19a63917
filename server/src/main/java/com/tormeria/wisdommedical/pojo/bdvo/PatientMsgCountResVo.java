/*
 * Reply holding a single Integer message count, which may be null.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

@Data
public class PatientMsgCountResVo {

    /**
     * 个人中心消息数(小红点)
     */
    private Integer msg_count;
}
