// Stand-in for the HIS front-machine model library (not served by any registry): only the members this program calls.
package com.tormeria.hkdhisfront.appoint;

import java.util.List;
import lombok.Data;

@Data
public class GetScheduleResVO {
    private List<GetScheduleResItems> items;

    @Data
    public static class GetScheduleResItems {
        private String docCode;
        private String docName;
        private String hospitalArea;
        private String hospitalAreaCode;
        private String locCode;
        private String locName;
        private String regTitleCode;
        private String regTitleName;
        private String admLocation;
        private String scheduleId;
        private Integer scheduleType;
        private String admDate;
        private String admTimeRange;
        private String regFee;
        private String diagFee;
        private String isAppend;
        private String scheduleLevelCode;
        private String scheduleLevelName;
        private String locTypeCode;
        private String locTypeName;
        private Integer regAvailable;
        private Integer regTotal;
        private Integer reged;
        private String scheduleStatus;
        private String replaceScheduleId;
        private Integer isTimeArrange;
        private List<TimeArrangeItems> timeArrangeItems;
        private String validFlag;
    }

    /**
     * 分时段信息，原样返回给前端
     */
    @Data
    public static class TimeArrangeItems {
        private String timeArrangeId;
        private String startTime;
        private String endTime;
    }
}
