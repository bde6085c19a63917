// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.bill;

import lombok.Data;

import java.util.List;

@Data
public class GetRealTimeHisBillInfoRes {
    private List<GetRealTimeHisBillInfoResItem> items;
}
