// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package his.pojo.vo.dto;

import lombok.Data;

@Data
public class NucleicAcidResDTO {
    private ResultData data;

    @Data
    public static class ResultData {
        private String labOrderNo;
        private String prescNo;
        private String orderAmount;
    }
}
