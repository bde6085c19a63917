package com.garretro.api.pojo.vo.pushcenter;

import lombok.Data;

/**
 * 发送短信验证码入参
 */
@Data
public class SmsSendAuthCodeReq {
}
