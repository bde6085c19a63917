// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.hospitalization;

import com.tormeria.his.pojo.vo.hospitalization.items.GetOrdItemsResItems;
import lombok.Data;

import java.util.List;

@Data
public class GetOrdItemsRes {
    private List<GetOrdItemsResItems> ordItem;
}
