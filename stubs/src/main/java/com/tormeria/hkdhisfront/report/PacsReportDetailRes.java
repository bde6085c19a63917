// Stand-in for the HIS front-machine model library (not served by any registry): only the members this program calls.
package com.tormeria.hkdhisfront.report;

import lombok.Data;

@Data
public class PacsReportDetailRes {
    private String type;
    private String reportResult;
    private String reportDescription;
    private String exeDate;
    private String reportDate;
    private String reportDocName;
    private String applyDocName;
}
