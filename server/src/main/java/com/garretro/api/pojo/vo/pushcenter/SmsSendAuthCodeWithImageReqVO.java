package com.garretro.api.pojo.vo.pushcenter;

import lombok.Data;

/**
 * 验证图片验证码后发送短信验证码入参
 */
@Data
public class SmsSendAuthCodeWithImageReqVO {
}
