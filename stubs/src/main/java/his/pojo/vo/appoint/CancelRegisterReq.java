// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package his.pojo.vo.appoint;

import lombok.Data;

@Data
public class CancelRegisterReq {
    private String cardNo;
    private String appointId;
    private String lockQueueNo;
    private String patientId;
    private String scheduleId;
}
