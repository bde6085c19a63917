// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.outpatient.datas;

import com.tormeria.his.pojo.vo.outpatient.items.PayItemResItems;
import lombok.Data;

import java.util.List;

@Data
public class PayItemResDatas {
    private String admId;
    private String amount;
    private String endDate;
    private String feeId;
    private String feeIds;
    private List<PayItemResItems> items;
    private String itemType;
    private String itemTypeName;
    private String orderNo;
    private String startDate;
}
