/*
 * Confirmation view of an appointment: doctor, department, fees and a list of TimeArrangeItems.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.util.List;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;

@Data
public class ConfirmAppointmentVo {
    private String admDate;
    private String admTimeRange;
    private Integer appointmentType;
    private String channelName;
    /**
     * diagFee, regFee and totalFee are separate strings; totalFee is not computed from the others
     * here.
     */
    private String diagFee;
    private String docCode;
    private String docName;
    private String doctorHeadPortrait;
    private String hospitalName;
    private String isAppend;
    /**
     * isTimeArrange is an Integer while isAppend and whetherToPay are Strings, so these flags use
     * different types.
     */
    private Integer isTimeArrange;
    private String locCode;
    private String locName;
    private String regFee;
    private String regTitleCode;
    private String regTitleName;
    private String scheduleHisId;
    private String scheduleLevelName;
    private List<TimeArrangeItems> timeArrangeItems;
    private String totalFee;
    private String whetherToPay;
}
