/*
 * Wraps a list of bill query results; Lombok supplies accessors, a builder, toString and both
 * constructors.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import com.tormeria.his.pojo.vo.payOrder.QueryBillResVo;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.ArrayList;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class BillItms {
    private ArrayList<QueryBillResVo> datas;
}
