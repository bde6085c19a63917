// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package his.pojo.vo.outpatient;

import lombok.Data;

import java.util.List;

@Data
public class GetPaidRecordDetailsRes {
    private List<GetPaidRecordDetailsListRes> record;
}
