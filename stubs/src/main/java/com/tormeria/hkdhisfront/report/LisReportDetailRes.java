// Stand-in for the HIS front-machine model library (not served by any registry): only the members this program calls.
package com.tormeria.hkdhisfront.report;

import lombok.Data;

@Data
public class LisReportDetailRes {
    private String itmCode;
    private String itmEng;
    private String itmName;
    private String itmType;
    private String itmRes;
    private String itmUnit;
    private String itmRanges;
    private String decision;
}
