// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.schedule.items;

import lombok.Data;

@Data
public class TimeArrangeItems {
    private Integer startNo;
    private Integer endNo;
    private String timeArrangeId;
    private String availablNo;
    private String totalNo;
    private String bookedNos;
    private String endTime;
    private String startTime;
    private String sessionName;
    private String sessionCode;
    private String weekDay;
    private String timeRangeSeqNo;
    private String scheduleItemCode;
    private String availableTotalNum;
    private String availableLeftNum;
}
