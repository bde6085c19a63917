// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.schedule.items;

import java.util.List;
import lombok.Data;

@Data
public class GetScheduleResItems {
    private String docCode;
    private String locCode;
    private String docName;
    private String hospitalArea;
    private String hospitalAreaCode;
    private String locName;
    private String regTitleCode;
    private String regTitleName;
    private String admDate;
    private String admTimeRange;
    private String diagFee;
    private String regFee;
    private String appStartNo;
    private Integer isTimeArrange;
    private String locTypeCode;
    private String locTypeName;
    private Integer regAvailable;
    private Integer regTotal;
    private String replaceScheduleId;
    private String scheduleId;
    private String scheduleLevelCode;
    private String scheduleLevelName;
    private Integer scheduleType;
    private String branchCode;
    private String isAppend;
    private List<TimeArrangeItems> timeArrangeItems;
    private String admLocation;
    private String scheduleStatus;
}
