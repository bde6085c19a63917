/*
 * Holds a list of TotalDailyBillDetailResVO items that is null until set.
 */
package com.tormeria.wisdommedical.pojo.vo.outreach;

import lombok.Data;
import java.util.List;

@Data
public class TotalDailyBillResVO {
    private List<TotalDailyBillDetailResVO> items;
}
