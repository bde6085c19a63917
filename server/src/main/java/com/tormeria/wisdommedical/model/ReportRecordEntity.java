/*
 * No fields here; Lombok generates only equals, hashCode and toString.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class ReportRecordEntity {
}
