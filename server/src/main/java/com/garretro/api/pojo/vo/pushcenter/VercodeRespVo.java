package com.garretro.api.pojo.vo.pushcenter;

import lombok.Data;

/**
 * 图文验证码
 */
@Data
public class VercodeRespVo {
}
