// Stand-in for the maker's framework library (not served by any registry): only the members this program calls.
package com.tormeria.framework.page;

import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分页结果
 */
@Data
@NoArgsConstructor
public class PageResult<T> {

    private int pageNum;
    private int pageSize;
    private int total;
    private int totalPages;
    private List<T> content;

    public PageResult(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
