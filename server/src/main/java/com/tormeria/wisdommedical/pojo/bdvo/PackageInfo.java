/*
 * Package entry with id, name and price, all kept as strings.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

@Data
public class PackageInfo {

    private String package_id;

    private String package_name;

    private String price;
}
