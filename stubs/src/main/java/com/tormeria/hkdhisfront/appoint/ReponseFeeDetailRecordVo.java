// Stand-in for the HIS front-machine model library (not served by any registry): only the members this program calls.
package com.tormeria.hkdhisfront.appoint;

import java.util.List;

import lombok.Data;

@Data
public class ReponseFeeDetailRecordVo {
    private Integer total;
    private List<Item> items;

    @Data
    public static class Item {
        private String itemName;
        private Integer itemType;
        private String spellCode;
        private String unit;
        private String price;
    }
}
