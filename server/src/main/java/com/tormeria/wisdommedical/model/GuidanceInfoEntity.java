/*
 * Maps table guidance_info via MyBatis-Plus, exposing only the symptom column.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import com.baomidou.mybatisplus.annotation.TableName;

@TableName("guidance_info")
@Data
public class GuidanceInfoEntity {
    private String symptom;
}
