// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package his.pojo.vo.schedule;

import lombok.Data;

@Data
public class TimeArrangeReq {
    private String scheduleItemCode;
    private String serviceDate;
}
