// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package his.pojo.vo.wait.doctors;

import lombok.Data;

@Data
public class SupervisorPatientItem {
    private String patientId;
    private String patientName;
    private String inHospNo;
    private String bedNo;
}
