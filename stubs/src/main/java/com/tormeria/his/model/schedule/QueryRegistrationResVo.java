// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.schedule;

import java.util.List;

import lombok.Data;

@Data
public class QueryRegistrationResVo {
    private Integer total;
    private List<Category> items;

    @Data
    public static class Category {
        private String categoryCode;
        private String categoryName;
        private String regFee;
    }
}
