// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.appoint;

import java.util.List;
import lombok.Data;

@Data
public class DayRegisterRes {
    private String appointId;
    private String receiptId;
    private String no;
    private String admitAddress;
    private List<Object> items;
    private String admitTimeRange;
    private String takeAddress;
    private String takeTime;
    private String appointNo;
}
