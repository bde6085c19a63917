/*
 * Push configuration for a client and a device type. userType is a boxed Short, so an unset value
 * reads as null.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class PushConfigurationDetailVO {
    private String clientCode;
    private String deviceType;
    private String signCode;
    private Short userType;

    private String doctorCode;
    private String patientCode;
}
