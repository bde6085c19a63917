// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package his.pojo.vo.nucleicAcid;

import lombok.Data;

@Data
public class NucleicAcidReq {
    private String clinicDate;
    private String itemCode;
    private String patientId;
}
