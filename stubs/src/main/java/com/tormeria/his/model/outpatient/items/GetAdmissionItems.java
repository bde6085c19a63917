// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.outpatient.items;

import lombok.Data;

import java.util.List;

@Data
public class GetAdmissionItems {
    private String admDate;
    private String admId;
    private List<String> admIds;
    private String admStatus;
    private String admType;
    private String deptCode;
    private String deptName;
    private String docCode;
    private String docName;
    private String name;
    private String receptId;
}
