/*
 * Item search criteria plus paging values; with the all-args constructor package-private and the
 * no-args one private, other packages create instances through the Lombok builder.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 项目检索入参
 */
@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ReponseItemsVo {
    private String spellCode;
    private Integer itemType;
    private String itemName;
    private Integer pageSize;

    private Integer pageNum;
}
