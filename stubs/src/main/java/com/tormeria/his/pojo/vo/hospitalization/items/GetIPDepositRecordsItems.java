// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.hospitalization.items;

import lombok.Data;

@Data
public class GetIPDepositRecordsItems {
    private String amout;
    private String payChannel;
    private String prePayCost;
    private String prePayDateTime;
}
