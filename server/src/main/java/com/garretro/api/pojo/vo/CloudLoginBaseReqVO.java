package com.garretro.api.pojo.vo;

import lombok.Data;

/**
 * 登录请求基类（WxMiniPhoneLoginReqVO 继承）
 */
@Data
public class CloudLoginBaseReqVO {
}
