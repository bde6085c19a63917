// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.outpatient;

import lombok.Data;

import java.util.List;

@Data
public class HisDetailsUploadReq {
    private String appId;
    private List<HisDetailsUploadResult> hisDetailsUploadResultList;
    private List<HisDetailsUploadUpload> hisDetailsUploadUploadList;
    private String insuplcAdmdvs;
    private String insuType;
    private String iptOtpNo;
    private String mdtrtId;
    private String payOrdId;
    private String payToken;
    private String psnNo;
}
