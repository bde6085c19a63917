/*
 * Declares a single insert operation that persists an Examine record.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.Examine;

public interface ExamineMapper {
    void insert(Examine examine);
}
