// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.outpatient;

import com.tormeria.his.model.outpatient.datas.PayItemResDatas;
import lombok.Data;

import java.util.List;

@Data
public class PayItemRes {
    private List<PayItemResDatas> datas;
}
