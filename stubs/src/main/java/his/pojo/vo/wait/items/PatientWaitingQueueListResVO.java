// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package his.pojo.vo.wait.items;

import lombok.Data;

@Data
public class PatientWaitingQueueListResVO {
    private String patientNo;
    private String patientName;
    private String comeInTime;
    private String startTime;
    private String endTime;
    private String deskId;
    private String serviceId;
    private String serviceName;
    private String status;
    private String doctorId;
    private String doctorNo;
    private String doctorName;
    private String needPoint;
    private String delayNo;
    private String currentCallNumber;
    private String amPm;
    private String cardNo;
    private String brandNo;
    private String deskName;
}
