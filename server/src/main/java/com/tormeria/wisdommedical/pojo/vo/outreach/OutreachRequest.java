/*
 * Pairs an OutReachHeadReq header with a body of generic type T.
 */
package com.tormeria.wisdommedical.pojo.vo.outreach;

import lombok.Data;

@Data
public class OutreachRequest<T> {
    private T body;
    private OutReachHeadReq head;
}
