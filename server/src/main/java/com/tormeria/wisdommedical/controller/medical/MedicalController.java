/*
 * Handles medical-insurance endpoints under /api/v1/medical/: two expense-detail uploads and a
 * pre-settlement order, each delegating to MedicalService and returning its response unchanged,
 * plus a payment callback. Both upload endpoints log the incoming request as JSON before
 * delegating. The callback, annotated with @DisableAuthConfig, gathers URL or form parameters and
 * any JSON body into one string map through convertRequestParamsToMap, logs it and replies with
 * the plain text "success".
 */
package com.tormeria.wisdommedical.controller.medical;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ExpenseDetailsRequest;
import com.tormeria.wisdommedical.pojo.YB.MoveUploadInfoResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.service.MedicalService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "医保接口")
@RequestMapping("/api/v1/medical/")
public class MedicalController {
    private static final Logger log = LoggerFactory.getLogger(MedicalController.class);

    @Autowired
    MedicalService medicalService;

    @ApiOperation(value = "医保费用明细上传", notes = "医保费用明细上传6201")
    @PostMapping("uploadExpenseDetails")
    ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>> uploadExpenseDetails(@RequestBody ExpenseDetailsRequest expenseDetailsRequest) throws Exception {
        // WriteMapNullValue makes fastjson write null fields as key:null instead of dropping them,
        // so the log shows which request fields were empty.
        log.info("费用明细入参->{}", JSON.toJSONString(expenseDetailsRequest, SerializerFeature.WriteMapNullValue));
        return medicalService.uploadExpenseDetails(expenseDetailsRequest);
    }

    @ApiOperation(value = "医保下单接口6202", notes = "医保下单接口6202")
    @PostMapping("medicalInsurancePreSettlement")
    ResultResponse<BaseMoveResponse<CreatePayMedicalOrderResponse>> medicalInsurancePreSettlement(@RequestBody CreatePayMedicalOrderRequest createPayMedicalOrderRequest) {
        return medicalService.medicalInsurancePreSettlement(createPayMedicalOrderRequest);
    }

    /**
     * 医保支付回调
     *
     * @param request
     * @return
     * @throws IOException
     */
    @DisableAuthConfig
    @ApiOperation(value = "医保支付回调", notes = "医保支付回调")
    @RequestMapping(value = "/medicalPayCallback", produces = "text/html;charset=UTF-8;", method = {
            RequestMethod.POST, RequestMethod.GET})
    public String aliPayMedicareRefund(HttpServletRequest request) throws IOException {
        // The map is only logged and never passed to MedicalService; the reply is "success"
        // whatever it contains.
        Map<String, String> stringStringMap = convertRequestParamsToMap(request);
        log.info("医保支付回调map返回为->{}", JSON.toJSONString(stringStringMap));
        return "success";
    }

    @ApiOperation(value = "挂号医保费用明细上传", notes = "挂号医保费用明细上传6201")
    @PostMapping("uploadRegisterExpenseDetails")
    ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>> uploadRegisterExpenseDetails(@RequestBody ExpenseDetailsRequest expenseDetailsRequest) throws Exception {
        log.info("挂号医保费用明细入参->{}", JSON.toJSONString(expenseDetailsRequest, SerializerFeature.WriteMapNullValue));
        return medicalService.uploadRegisterExpenseDetails(expenseDetailsRequest);
    }

    /**
     * Builds one flat map holding the HTTP method, every request parameter and the fields of a
     * JSON body. Later puts overwrite earlier ones, so a JSON field with the same name as a URL
     * parameter or as requestMethod replaces that entry.
     */
    private Map<String, String> convertRequestParamsToMap(HttpServletRequest request)
            throws IOException {

        Map<String, String> retMap = new HashMap<>();
        // 获取请求方法
        retMap.put("requestMethod", request.getMethod());

        // 检查URL拼接的场合
        Map<String, String[]> urlParams = request.getParameterMap();
        for (String name : urlParams.keySet()) {
            // Rewritten once per parameter but left as a single entry; it is absent when the
            // request has no parameters.
            retMap.put("participatingMethodURL", "URL拼接请求");
            String[] values = urlParams.get(name);
            // e.g. ?id=1&id=2 gives the entry id -> "1,2".
            String valueStr = String.join(",", values);// 同名参数按照逗号分隔
            retMap.put(name, valueStr);
        }

        // 检查JSON拼接的场合

        BufferedReader reader = request.getReader();
        StringBuilder jsonBuilder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            jsonBuilder.append(line);
        }

        String json = jsonBuilder.toString();
        if (!json.isEmpty()) {
            retMap.put("participatingMethodJSON", "JSON请求");
            // A body that is not a JSON object fails this parse, and the exception propagates out
            // of the callback.
            Map<String, String> jsonParams = JSON.parseObject(json, new TypeReference<Map<String, String>>() {
            });
            retMap.putAll(jsonParams);
        }
        return retMap;
    }

}
