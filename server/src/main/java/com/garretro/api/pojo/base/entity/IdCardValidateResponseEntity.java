package com.garretro.api.pojo.base.entity;

import lombok.Data;

/**
 * 身份证和姓名校验结果
 */
@Data
public class IdCardValidateResponseEntity {
}
