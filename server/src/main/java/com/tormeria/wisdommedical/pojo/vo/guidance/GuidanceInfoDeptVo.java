/*
 * Pairs a list of guidance entities with an organ ID, sex and body-part value, all package-private
 * fields exposed through Lombok accessors.
 */
package com.tormeria.wisdommedical.pojo.vo.guidance;

import com.tormeria.wisdommedical.model.GuidanceInfoEntity;
import lombok.Data;

import java.util.List;

@Data
public class GuidanceInfoDeptVo {
    String organId;
    Integer sex;
    String bodyParts;
    List<GuidanceInfoEntity> guidances;
}
