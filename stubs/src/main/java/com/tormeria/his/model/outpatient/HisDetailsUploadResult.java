// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.outpatient;

import lombok.Data;

@Data
public class HisDetailsUploadResult {
    private String bas_medn_flag;
    private String chrgitm_lv;
    private String cnt;
    private String det_item_fee_sumamt;
    private String drt_reim_flag;
    private String feedetl_sn;
    private String fulamt_ownpay_amt;
    private String hi_nego_drug_flag;
    private String inscp_scp_amt;
    private String lmt_used_flag;
    private String med_chrgitm_type;
    private String overlmt_amt;
    private String preselfpay_amt;
    private String pric;
    private String pric_uplmt_amt;
    private String selfpay_prop;
}
