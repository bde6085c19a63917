/*
 * Pairs a list of ReervationsRes entries with an Integer num that is set apart from the list's
 * size.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;
import java.util.List;
import com.tormeria.his.model.appoint.ReervationsRes;

@Data
public class ReservationResponse {
    private List<ReervationsRes> deptList;
    private Integer num;
}
