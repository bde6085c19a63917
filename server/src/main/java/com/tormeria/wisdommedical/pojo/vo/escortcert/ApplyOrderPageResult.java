/*
 * One page of EscortCertEntity records with paging numbers and effect and to-audit counts. total,
 * totalCount and totalPages are separate fields, so whoever fills this must keep them consistent.
 */
package com.tormeria.wisdommedical.pojo.vo.escortcert;

import lombok.Data;
import java.util.List;
import com.tormeria.wisdommedical.model.EscortCertEntity;

@Data
public class ApplyOrderPageResult {
    private List<EscortCertEntity> content;
    private Integer effectCount;
    private Integer pageNum;
    private Integer pageSize;
    private Integer toAuditCount;
    private Integer total;
    private Integer totalCount;
    private Integer totalPages;
}
