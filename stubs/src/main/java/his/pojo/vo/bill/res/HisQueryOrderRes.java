// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package his.pojo.vo.bill.res;

import lombok.Data;

@Data
public class HisQueryOrderRes {
    private String billState;
}
