/*
 * Wraps a list of DepartListInfo entries; the list is null until set.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

import java.util.List;

@Data
public class ZbDepartListResVo {

    /**
     * 专病科室列表
     */
    private List<DepartListInfo> list;
}
