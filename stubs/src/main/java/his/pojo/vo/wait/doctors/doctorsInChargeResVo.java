// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package his.pojo.vo.wait.doctors;

import java.util.List;
import lombok.Data;

@Data
public class doctorsInChargeResVo {
    private String deptCode;
    private String deptName;
    private List<Doctor> doctors;

    @Data
    public static class Doctor {
        private String docCode;
        private String docName;
        private String titleName;
    }
}
