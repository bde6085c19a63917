// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.outpatient;

import com.tormeria.his.model.outpatient.items.GetPayRecordsResItems;
import lombok.Data;

import java.util.List;

@Data
public class GetRecipelRes {
    private List<GetPayRecordsResItems> items;
}
