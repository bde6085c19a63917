package com.tormeria.wisdommedical.sfsdk.domain;

import lombok.Data;

/**
 * 顺丰面单文件信息，供前端自行下载打印
 */
@Data
public class PrintWaybillResult {

    /**
     * 面单文件地址
     */
    private String url;

    /**
     * 下载面单文件的token
     */
    private String token;
}
