/*
 * Adds the Retstr and POSTransNo strings to the inherited outpatient confirm-payment request.
 */
package com.tormeria.wisdommedical.pojo.vo;

import com.tormeria.his.model.outpatient.ComfirmPayNewReq;
import lombok.Data;

@Data
public class ComfirmPayNewReqWx extends ComfirmPayNewReq {
    private String Retstr;
    private String POSTransNo;
}
