package com.garretro.api.pojo.dto;

import lombok.Data;

/**
 * 分页入参（OrganInfoListDTO 继承）
 */
@Data
public class PageDTO {
}
