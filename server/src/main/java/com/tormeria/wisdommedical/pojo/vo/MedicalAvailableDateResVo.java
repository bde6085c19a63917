/*
 * Describes one bookable date, with its weekday and the time slots offered on it.
 */
package com.tormeria.wisdommedical.pojo.vo;

import java.util.List;
import lombok.Data;

@Data
public class MedicalAvailableDateResVo {

    /**预约详情*/
    private List<AppointTimes> appointTimes;
    /**预约日期*/
    private String appointDate;
    /**预约日期星期*/
    private String weekDay;

    /**
     * Each slot is wrapped as an object holding only its time string.
     */
    @Data
    public static class AppointTimes {

        private String appointTime;

    }

}
