package com.garretro.api.pojo.vo;

import lombok.Data;

/**
 * 身份证和姓名校验结果
 */
@Data
public class CheckIdCardReqVO {
}
