// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.appoint;

import lombok.Data;

@Data
public class QueryPayOrderResData {
    private String payState;
    private String ccxlsh;
    private String payTime;
    private String mzfje;
    private String cshid;
    private String cjrwym;
    private String cjylsh;
    private String czffid;
}
