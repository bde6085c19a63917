// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.outpatient;

import com.tormeria.his.model.outpatient.respmsg.ComfirmPayNewReqMsg;
import com.tormeria.his.pojo.vo.outpatient.items.PayItemResItems;
import lombok.Data;

import java.util.List;

@Data
public class ComfirmPayNewReq {
    private String amount;
    private String billNoType;
    private String cardNo;
    private String flowNo;
    private String hospAreaCode;
    private String hospitalCode;
    private String id;
    private String iptOtpNo;
    private String patientId;
    private String paychannel;
    private List<PayItemResItems> payItemResItemsList;
    private String postransNo;
    private String prescriptionNos;
    private String preSettlementNo;
    private List<Recipe> recipes;
    private ComfirmPayNewReqMsg respmsg;
    private String responseType;
    private String retstr;

    @Data
    public static class Recipe {
        private String billNo;
        private String billNoType;
    }
}
