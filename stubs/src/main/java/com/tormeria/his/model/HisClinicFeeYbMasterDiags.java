// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model;

import lombok.Data;

@Data
public class HisClinicFeeYbMasterDiags {
    private String diagCode;
    private String diagDept;
    private String diagName;
    private String diagSrtNo;
    private String diagTime;
    private String diagType;
    private String diseDorName;
    private String diseDorNo;
    private String valiFlag;
}
