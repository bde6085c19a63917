// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.outpatient;

import lombok.Data;

@Data
public class PayItemReq {
    private String admDate;
    private String admId;
    private String bill_number;
    private String bill_serial_number;
    private String cardNo;
    private String hospAreaCode;
    private String id_number;
    private String id_type;
    private String insurance_category;
    private String patient_id;
    private String platform_serial_number;
    private String serial_number;
}
