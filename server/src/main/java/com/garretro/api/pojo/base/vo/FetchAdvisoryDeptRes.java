package com.garretro.api.pojo.base.vo;

import lombok.Data;

/**
 * 在线咨询（门诊）首页科室
 */
@Data
public class FetchAdvisoryDeptRes {
}
