/*
 * Deposit records as GetIPDepositRecordsItems with a total held as a string; the total is not
 * derived from the list here.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;
import java.util.List;
import com.tormeria.his.pojo.vo.hospitalization.items.GetIPDepositRecordsItems;

@Data
public class InHospitalRechargeDetailResVO {
    private List<GetIPDepositRecordsItems> detailRechargeList;
    private String detailTotalMoney;
}
