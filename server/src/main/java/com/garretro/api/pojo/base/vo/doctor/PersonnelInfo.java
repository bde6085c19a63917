package com.garretro.api.pojo.base.vo.doctor;

import lombok.Data;

/**
 * 医生人事信息
 */
@Data
public class PersonnelInfo {
}
