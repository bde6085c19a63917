/*
 * Order items grouped by fee type in IhHospitalOrderFreeTypeVo entries, with a separate BigDecimal
 * totalMoney.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;
import java.util.List;
import java.math.BigDecimal;

@Data
public class GetIhHospitalOrderItemsResVo {
    private List<IhHospitalOrderFreeTypeVo> ihHospitalOrderFreeTypeVoList;
    private BigDecimal totalMoney;
}
