/*
 * Looks up drug information through DrugInformationClient. The request's name is first reduced to
 * pinyin initials, then wrapped in a FrontRequest tagged with the current trace ID and sent on.
 * The client's reply is mapped to BaseResponse: an empty reply or code "0" becomes an error, and
 * any other code returns the body. toPinyinInitials is a static helper that can be called on its
 * own.
 */
package com.tormeria.wisdommedical.controller;

import cn.hutool.core.bean.BeanUtil;

import com.tormeria.api.DrugInformationClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.QueryDrugInfoReq;
import com.tormeria.his.model.QueryDrugInfoRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "药品信息查询")
@RequestMapping(value = "/api/v1/drug")
public class DrugInformationController {

    private static final Logger log = LoggerFactory.getLogger(DrugInformationController.class);

    @Autowired
    private DrugInformationClient drugInformationClient;

    /**
     * 查询药品信息
     */
    @RequestMapping(
            value = "/queryDrugInfo",
            method = RequestMethod.POST
    )
    @ApiOperation(value = "查询药品信息",
            notes = "查询药品信息")
    public BaseResponse<QueryDrugInfoRes> queryDrugInfo(@RequestBody QueryDrugInfoReq param) {

        // Overwrites the name on the caller's request object, so the client receives initials. For
        // example, "维生素C" becomes "WSSC".
        param.setName(toPinyinInitials(param.getName()));

        FrontRequest<QueryDrugInfoReq> frontRequest = new FrontRequest<>();
        // Reads trace_id from this thread's logging context; if nothing set it there, the
        // transaction ID is null.
        frontRequest.setTransactionId(MDC.get("trace_id"));
        frontRequest.setBody(param);

        FrontResponse<QueryDrugInfoRes> queryDrugInfoResFrontResponse = drugInformationClient.queryDrugInfo(frontRequest);

        // A null reply from the client is reported as the HIS being unreachable.
        if (BeanUtil.isEmpty(queryDrugInfoResFrontResponse)) {
            return BaseResponse.error("查询失败 his无法连接");
        }

        // Code "0" marks failure, so the upstream message is passed back as the error. Every other
        // code, including null, is treated as success.
        if ("0".equals(queryDrugInfoResFrontResponse.getCode())) {
            return BaseResponse.error(queryDrugInfoResFrontResponse.getMessage());
        }

        return BaseResponse.success(queryDrugInfoResFrontResponse.getBody());
    }

    // 将中文转换为拼音首字母，非中文字符原样保留
    public static String toPinyinInitials(String input) {
        // null and "" are returned as they are rather than rebuilt.
        if (input == null || input.length() == 0) return input;

        StringBuilder sb = new StringBuilder();

        for (char c : input.toCharArray()) {
            // Only the basic CJK range U+4E00 to U+9FA5 counts as Chinese; characters outside it
            // are copied unchanged.
            if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) { // 如果是中文字符
                String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c);
                // A character with several readings uses only the first one. If pinyin4j gives no
                // reading, the character is dropped, so the output can be shorter than the input.
                if (pinyinArray != null && pinyinArray.length > 0) {
                    String firstPinyin = pinyinArray[0];
                    sb.append(Character.toUpperCase(firstPinyin.charAt(0)));  // 将拼音的第一个字母转为大写
                }
            } else {
                sb.append(c);  // 如果不是中文字符，直接加入结果
            }
        }

        return sb.toString();
    }

}
