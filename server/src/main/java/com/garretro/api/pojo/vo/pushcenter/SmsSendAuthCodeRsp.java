package com.garretro.api.pojo.vo.pushcenter;

import lombok.Data;

/**
 * 发送短信验证码返回
 */
@Data
public class SmsSendAuthCodeRsp {
}
