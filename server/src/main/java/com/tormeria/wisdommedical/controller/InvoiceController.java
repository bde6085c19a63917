/*
 * Forwards electronic invoice list, invoice detail and price disclosure requests directly to
 * InvoiceService, each wrapped in the FrontRequest envelope, and returns the service's
 * FrontResponse unchanged. There is no validation or exception handling here, so checking requests
 * and reporting errors are left to the service.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.hkdhisfront.appoint.ReponseFeeDetailRecordVo;
import com.tormeria.hkdhisfront.appoint.ReponseInvoiceDetailVo;
import com.tormeria.hkdhisfront.appoint.ReponseInvoiceInfoVo;
import com.tormeria.hkdhisfront.appoint.RequestCardNoVo;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.wisdommedical.pojo.vo.ReponseItemsVo;
import com.tormeria.wisdommedical.service.InvoiceService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "电子发票")
@RequestMapping("/api/v1")
public class InvoiceController {

    private static final Logger log = LoggerFactory.getLogger(InvoiceController.class);

    @Autowired
    private InvoiceService invoiceService;

    /**
     * 获取发票列表
     */
    @PostMapping(value = "/invoice/list")
    @ApiOperation(value = "获取发票列表",notes = "查询获取发票列表")
    public FrontResponse<ReponseInvoiceInfoVo> invoiceList(@RequestBody FrontRequest<RequestCardNoVo> param){
        // The body's RequestCardNoVo payload goes to the service untouched; any exception the
        // service throws propagates out of this endpoint.
        return invoiceService.invoiceList(param);
    }
    /**
     * 获取发票明细
     */
    @PostMapping(value = "/invoice/details")
    @ApiOperation(value = "获取发票明细",notes = "查询获取发票明细")
    public FrontResponse<ReponseInvoiceDetailVo> invoiceDetails(@RequestBody FrontRequest<RequestCardNoVo> param){
        // Takes the same RequestCardNoVo request type as the list endpoint; only the service call
        // and the response type differ.
        return invoiceService.invoiceDetails(param);
    }

    /**
     * 物价公示明细
     */
    @PostMapping(value = "/priceDisclosure")
    @ApiOperation(value = "物价公示明细",notes = "查询物价公示明细")
    public FrontResponse<ReponseFeeDetailRecordVo> priceDisclosure(@RequestBody FrontRequest<ReponseItemsVo> param){
        // The request envelope carries a ReponseItemsVo as its payload, and the reply is typed as
        // ReponseFeeDetailRecordVo.
        return invoiceService.priceDisclosure(param);
    }






}
