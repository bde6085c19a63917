/*
 * Paging and filter input for a doctor list query, where page size and page number must be
 * non-null under Bean Validation, while the hospital area is documented as required but carries no
 * constraint.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotNull;

@Data
public class GetDocListReqVo {
    /**
     * 分页大小
     */
    @ApiModelProperty(value = "分页大小", required = true)
    @NotNull(message = "分页大小不能为空")
    private Integer pageSize;
    /**
     * 页码
     */
    @ApiModelProperty(value = "页码", required = true)
    @NotNull(message = "页码不能为空,并且不能大于总页数")
    private Integer pageNum;
    /**
     * 所属院区
     */
    @ApiModelProperty(value = "所属院区", required = true)
    private String hospAreaCode;

    @ApiModelProperty(value = "搜索参数")
    private String searchParam;

}
