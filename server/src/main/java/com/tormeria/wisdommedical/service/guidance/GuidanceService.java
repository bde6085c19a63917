/*
 * Declares three lookups that each take the same GuidanceInfoDeptVo filter: body part names,
 * symptom names and matching departments.
 */
package com.tormeria.wisdommedical.service.guidance;

import com.tormeria.wisdommedical.pojo.vo.guidance.GuidanceInfoDeptVo;
import com.tormeria.wisdommedical.pojo.vo.guidance.GuidanceInfoRespVo;

import java.util.List;

public interface GuidanceService {

    List<String> getBodyParts(GuidanceInfoDeptVo guidanceInfoDeptVo);

    List<String> getSymptoms(GuidanceInfoDeptVo guidanceInfoDeptVo);

    List<GuidanceInfoRespVo> getDept(GuidanceInfoDeptVo guidanceInfoDeptVo);
}
