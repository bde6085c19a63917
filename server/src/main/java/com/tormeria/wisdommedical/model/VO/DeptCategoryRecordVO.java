/*
 * Pairs one department category with its list of department records; Lombok generates accessors
 * whose setters return this for chaining.
 */
package com.tormeria.wisdommedical.model.VO;

import com.tormeria.wisdommedical.model.TDeptCategory;
import com.tormeria.wisdommedical.model.TDeptRecord;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName DeptCategoryRecordVO
 */
@Data
@Accessors(chain=true)
public class DeptCategoryRecordVO implements Serializable {

    /**
     * Fixed so the serialized version isn't derived from the class structure.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 科室类别
     */
    private TDeptCategory tDeptCategory;

    /**
     * 科室记录
     */
    private List<TDeptRecord> tDeptRecordList;
}
