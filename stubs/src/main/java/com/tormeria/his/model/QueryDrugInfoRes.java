// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model;

import lombok.Data;

@Data
public class QueryDrugInfoRes {
    private String drugCode;
    private String drugName;
    private String spellCode;
    private String spec;
    private String unit;
    private String price;
    private String manufacturer;
}
