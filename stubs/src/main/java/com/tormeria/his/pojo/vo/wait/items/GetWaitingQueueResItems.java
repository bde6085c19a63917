// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.wait.items;

import lombok.Data;

@Data
public class GetWaitingQueueResItems {
    private String admId;
    private String waitingNum;
    private String admRange;
    private String deptname;
    private String patientName;
    private String doctorName;
    private String doctorTitle;
    private String callSeqNo;
    private String waitingStatus;
}
