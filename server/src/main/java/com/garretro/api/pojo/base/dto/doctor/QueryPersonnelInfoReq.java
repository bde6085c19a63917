package com.garretro.api.pojo.base.dto.doctor;

import lombok.Data;

/**
 * 查询医生人事信息入参
 */
@Data
public class QueryPersonnelInfoReq {
}
