/*
 * Holds one schedule row with doctor, department, category and area names, regFee, diagFee and
 * serviceFee as BigDecimal, and Integer availableCount and totalCount.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import java.util.Date;
import java.math.BigDecimal;

@Data
public class ScheduleRecordEntity {
    private String admLocation;
    /**
     * autoId and id are both Long keys beside the String sysScheduleId and scheduleHisId.
     */
    private Long autoId;
    private Integer availableCount;
    private String deptCategoryCode;
    private String deptCategoryName;
    private String deptCode;
    private String deptName;
    private BigDecimal diagFee;
    private String docCode;
    private String docName;
    private String hospitalArea;
    private String hospitalAreaName;
    private String hospitalCode;
    private String hospitalName;
    private Long id;
    /**
     * isAppend is a String while isPrecise is a Byte, so they are tested differently.
     */
    private String isAppend;
    private Byte isPrecise;
    private BigDecimal regFee;
    private String regTitelCode;
    private String regTitelName;
    private String replaceScheduleHisId;
    /**
     * scheduleDate is a Date, while startNo stays a String.
     */
    private Date scheduleDate;
    private String scheduleHisId;
    private String scheduleLevel;
    private String scheduleLevelCode;
    private Integer scheduleLevelOrder;
    private Byte scheduleRange;
    private Byte scheduleType;
    private BigDecimal serviceFee;
    private String startNo;
    private Byte status;
    private String sysScheduleId;
    private Integer totalCount;
    private Byte updateStatus;
    private Date updatetime;
}
