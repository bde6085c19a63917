// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model;

import lombok.Data;

import java.util.List;

@Data
public class HisClinicFeeYbMasterLedgers {
    private String atddrNo;
    private String caty;
    private String deptCode;
    private String deptName;
    private List<HisClinicFeeYbMasterDiags> diagsList;
    private String diseDodg;
    private String diseName;
    private String drName;
    private String ledgerFee;
    private String mainCondDscr;
    private List<HisClinicFeeYbMasterOrders> orders;
    private String ordNoStr;
    private String yylsh;
}
