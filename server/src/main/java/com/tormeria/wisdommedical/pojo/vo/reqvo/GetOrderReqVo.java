package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

/**
 * @Description 检查检验单
 */

@Data
public class GetOrderReqVo {

}
