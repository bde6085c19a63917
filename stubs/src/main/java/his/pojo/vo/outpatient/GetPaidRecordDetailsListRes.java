// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package his.pojo.vo.outpatient;

import lombok.Data;

import java.util.List;

@Data
public class GetPaidRecordDetailsListRes {
    private String admDate;
    private String admDept;
    private String admDoctor;
    private String admTime;
    private String invDate;
    private String invoiceNo;
    private String invTime;
    private ItemList itemList;
    private String patShareAmt;
    private String totalAmt;

    @Data
    public static class ItemList {
        private List<Item> item;
    }

    @Data
    public static class Item {
        private String itemCode;
        private String itemName;
        private String itemUom;
        private String itemPrice;
        private String itemQty;
        private String itemSum;
        private String itemCategory;
    }
}
