package com.garretro.api.pojo.base.dto.dept;

import lombok.Data;

/**
 * 在线咨询（门诊）首页科室列表入参
 */
@Data
public class FetchAdvisoryDeptReq {
}
