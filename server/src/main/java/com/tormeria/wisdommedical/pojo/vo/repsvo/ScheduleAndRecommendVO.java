/*
 * Groups a doctor's schedule entries from the his module with recommended doctors of the same
 * department, so both can be returned in one response.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

@Data
@ApiModel(value = "医生排班和同科室医生推荐")
public class ScheduleAndRecommendVO {

    /**
     *医生排班集合
     */
    @ApiModelProperty(value = "医生排班集合")
    private List<GetScheduleResItems> doctorSchedule;

    /**
     *推荐医生集合
     */
    @ApiModelProperty(value = "推荐医生集合")
    private List<HospitalDeptVo> doctorRecommend;

}
