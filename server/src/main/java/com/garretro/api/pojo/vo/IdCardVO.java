package com.garretro.api.pojo.vo;

import lombok.Data;

/**
 * 身份证和姓名校验入参
 */
@Data
public class IdCardVO {
}
