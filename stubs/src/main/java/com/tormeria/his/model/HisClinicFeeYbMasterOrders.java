// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model;

import lombok.Data;

@Data
public class HisClinicFeeYbMasterOrders {
    private String acordDeptCodg;
    private String acordDeptName;
    private String bilgDeptCodg;
    private String bilgDeptName;
    private String bilgDrCodg;
    private String bilgDrName;
    private String cnt;
    private String detItemFeeSumamt;
    private String expContent;
    private String feedetlSn;
    private String hospApprFlag;
    private String medinsListCodg;
    private String medListCodg;
    private String orderDate;
    private String orderNo;
    private String orderTypeId;
    private String orderTypeName;
    private String pric;
    private String rxCircFlag;
}
