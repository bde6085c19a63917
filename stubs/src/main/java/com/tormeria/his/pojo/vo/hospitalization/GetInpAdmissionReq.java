// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.hospitalization;

import lombok.Data;

@Data
public class GetInpAdmissionReq {
    private String cardNo;
    private String hospAreaCode;
}
