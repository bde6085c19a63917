/*
 * A list of DailyBillDetailItemsResVO lines, null rather than empty until set.
 */
package com.tormeria.wisdommedical.pojo.vo.outreach;

import lombok.Data;
import java.util.List;

@Data
public class DailyBillDetailResVO {
    private List<DailyBillDetailItemsResVO> items;
}
