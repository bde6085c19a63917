// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.chargeitem;

import java.util.List;

import lombok.Data;

@Data
public class GetProjectPriceRes {
    private String hospAreaCode;
    private List<Item> items;

    @Data
    public static class Item {
        private String itemName;
        private String unit;
        private String price;
    }
}
