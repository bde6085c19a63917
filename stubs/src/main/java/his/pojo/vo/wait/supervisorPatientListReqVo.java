// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package his.pojo.vo.wait;

import lombok.Data;

@Data
public class supervisorPatientListReqVo {
    private String docCode;
}
