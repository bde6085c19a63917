// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.card;

import java.util.List;
import lombok.Data;

@Data
public class RechargeRecordResVo {
    private List<RechargeRecordItemResVo> rechargeRecordItemResVoList;
}
