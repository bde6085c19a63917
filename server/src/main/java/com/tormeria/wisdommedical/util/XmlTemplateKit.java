/*
 * Fills fixed XML request templates, chosen by business code. init loads the templates into a
 * static map and must run before process. process finds each ${...} placeholder and replaces it
 * with the matching property read from the supplied map.
 */
package com.tormeria.wisdommedical.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ReUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 收银台请求 xml 模板：按业务编码取模板，${对象名.属性名} 由参数 map 中的对象属性填充（xml 转义，空值为空串）
 */
public class XmlTemplateKit {

    /**
     * Only init fills this map, so a code that init did not put here has no template.
     */
    private static final Map<String, String> TEMPLATES = new HashMap<>();

    /**
     * 初始化模板：001 聚合支付下单，003 支付结果查询，004 退款，005 退款结果查询
     */
    public static void init() {
        TEMPLATES.put("001", "<Request><row><Body>${polymerizationReq.body}</Body><CardNo>${polymerizationReq.cardNo}</CardNo>"
                + "<MachineNo>${polymerizationReq.machineNo}</MachineNo><Method>${polymerizationReq.method}</Method><Type>${polymerizationReq.type}</Type>"
                + "<ShowUrl>${polymerizationReq.showUrl}</ShowUrl><SubAppid>${polymerizationReq.subAppid}</SubAppid><TotalFee>${polymerizationReq.totalFee}</TotalFee>"
                + "<Subject>${polymerizationReq.subject}</Subject><ReturnUrl>${polymerizationReq.returnUrl}</ReturnUrl><Openid>${polymerizationReq.openid}</Openid>"
                + "<PatientName>${polymerizationReq.patientName}</PatientName></row></Request>");
        TEMPLATES.put("003", "<Request><row><OutTradeNo>${orderBarcodeReq.outTradeNo}</OutTradeNo></row></Request>");
        TEMPLATES.put("004", "<Request><row><OutTradeNo>${refundReq.outTradeNo}</OutTradeNo><TotalFee>${refundReq.totalFee}</TotalFee>"
                + "<CardNo>${refundReq.CardNo}</CardNo><MachineNo>${refundReq.MachineNo}</MachineNo><Trace>${refundReq.Trace}</Trace></row></Request>");
        TEMPLATES.put("005", "<Request><row><Trace>${refundReq.Trace}</Trace></row></Request>");
    }

    /**
     * 由模板生成 xml
     */
    public static String process(String code, Map map) {
        // The group captures the dotted path, so ${refundReq.Trace} looks up the key refundReq in
        // the map and then reads its Trace property.
        return ReUtil.replaceAll(TEMPLATES.get(code), "\\$\\{([\\w.]+)}", m -> {
            Object value = BeanUtil.getProperty(map, m.group(1));
            // A missing value becomes an empty string, and any other value is XML-escaped, so A&B
            // is written as A&amp;B.
            return value == null ? "" : cn.hutool.core.util.XmlUtil.escape(String.valueOf(value));
        });
    }
}
