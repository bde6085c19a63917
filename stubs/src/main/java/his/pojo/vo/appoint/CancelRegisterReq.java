// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package his.pojo.vo.appoint;

import lombok.Data;

@Data
public class CancelRegisterReq {
    private String cardNo;
    private String appointId;
    private String hospAreaCode;
    private String transactionId;
    private String beginTime;
    private String endTime;
    private String bookingNo;
    private String clinicDate;
    private String lockQueueNo;
    private String orderId;
    private String patientId;
    private String scheduleId;
    private String tradeId;
}
