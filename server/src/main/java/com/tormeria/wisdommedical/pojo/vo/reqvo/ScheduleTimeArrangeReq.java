package com.tormeria.wisdommedical.pojo.vo.reqvo;

import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * @Description 排班列表请求体
 */

@Data
public class ScheduleTimeArrangeReq extends GetScheduleReqVO {


    /**
     * 渠道名称
     */
    @ApiModelProperty("渠道名称")
    private String channelName;

}
