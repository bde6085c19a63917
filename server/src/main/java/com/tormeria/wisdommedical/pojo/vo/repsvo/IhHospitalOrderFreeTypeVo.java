/*
 * One fee-type group: the freeType label and the GetOrdItemsResItems entries under it.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;
import java.util.List;
import com.tormeria.his.pojo.vo.hospitalization.items.GetOrdItemsResItems;

@Data
public class IhHospitalOrderFreeTypeVo {
    private String freeType;
    private List<GetOrdItemsResItems> getOrdItemsResItemsList;
}
