// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.outpatient;

import com.tormeria.his.model.outpatient.items.GetAdmissionItems;
import lombok.Data;

import java.util.ArrayList;

@Data
public class GetAdmissionRes {
    private ArrayList<GetAdmissionItems> items;
}
