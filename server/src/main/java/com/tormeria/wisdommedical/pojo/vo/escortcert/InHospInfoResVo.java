/*
 * Wraps one GetInpAdmissionResItems admission record with an Integer message status.
 */
package com.tormeria.wisdommedical.pojo.vo.escortcert;

import lombok.Data;
import com.tormeria.hkdhisfront.inhosp.GetInpAdmissionResItems;

@Data
public class InHospInfoResVo {
    private Integer msgStatus;

    private GetInpAdmissionResItems inHospinfo;
}
