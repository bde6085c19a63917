/*
 * MyBatis-Plus entity for table t_execution_process that maps no columns, so any two instances are
 * equal.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import com.baomidou.mybatisplus.annotation.TableName;

@TableName("t_execution_process")
@Data
public class TExecutionProcess {
}
