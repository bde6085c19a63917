/*
 * Response type adding no fields of its own to PageResult.
 */
package com.tormeria.wisdommedical.pojo.vo;

import com.tormeria.framework.page.PageResult;
import lombok.Data;

@Data
public class GetDocListResVo extends PageResult {

}
