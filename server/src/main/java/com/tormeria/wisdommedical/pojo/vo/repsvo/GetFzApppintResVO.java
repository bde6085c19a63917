/*
 * Response view holding a single value, the first-visit flag, as a String.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

@Data
public class GetFzApppintResVO {

    /**
     * 首诊标识
     */
    private String firstAdm;
}
