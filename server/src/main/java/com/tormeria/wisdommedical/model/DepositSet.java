/*
 * Maps the deposit_set table through MyBatis-Plus @TableName, with a Lombok builder plus no-args
 * and all-args constructors; moneys is one String.
 */
package com.tormeria.wisdommedical.model;

import lombok.AllArgsConstructor;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@TableName("deposit_set")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DepositSet {
    private String moneys;
    private String organCode;
}
