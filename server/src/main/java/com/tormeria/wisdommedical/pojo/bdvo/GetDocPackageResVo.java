/*
 * Holds a doctor package lookup result: a flag string plus a PackageInfo object.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

/**
 * @description 获取医生套餐信息Vo
 **/
@Data
public class GetDocPackageResVo {

    private String has_package;

    private PackageInfo package_info;

}
