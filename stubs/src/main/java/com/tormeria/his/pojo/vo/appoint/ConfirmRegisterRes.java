// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.appoint;

import lombok.Data;

@Data
public class ConfirmRegisterRes {
    private String admitAddress;
    private String no;
    private String appointId;
    private String takeAddress;
    private String takeTime;
    private String admitTimeRange;
    private String bookingNo;
}
