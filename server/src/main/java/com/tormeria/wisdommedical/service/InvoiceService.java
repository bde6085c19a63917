package com.tormeria.wisdommedical.service;

import com.tormeria.hkdhisfront.appoint.ReponseFeeDetailRecordVo;
import com.tormeria.hkdhisfront.appoint.ReponseInvoiceDetailVo;
import com.tormeria.hkdhisfront.appoint.ReponseInvoiceInfoVo;
import com.tormeria.hkdhisfront.appoint.RequestCardNoVo;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.wisdommedical.pojo.vo.ReponseItemsVo;

/**
 * 电子发票、物价公示
 */
public interface InvoiceService {

    /**
     * 获取发票列表
     */
    FrontResponse<ReponseInvoiceInfoVo> invoiceList(FrontRequest<RequestCardNoVo> param);

    /**
     * 获取发票明细
     */
    FrontResponse<ReponseInvoiceDetailVo> invoiceDetails(FrontRequest<RequestCardNoVo> param);

    /**
     * 物价公示明细
     */
    FrontResponse<ReponseFeeDetailRecordVo> priceDisclosure(FrontRequest<ReponseItemsVo> param);
}
