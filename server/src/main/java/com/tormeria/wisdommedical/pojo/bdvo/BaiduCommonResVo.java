/*
 * Generic response envelope with an Integer status, msg and typed data.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

/**
 * 百度健康通用返回: status 0 成功, 1 失败
 */
@Data
public class BaiduCommonResVo<T> {
    private Integer status;
    private String msg;
    private T data;

    /**
     * Returns status 1 with msg set and data left null, matching the documented failure code.
     */
    public static <T> BaiduCommonResVo<T> error(String msg) {
        BaiduCommonResVo<T> res = new BaiduCommonResVo<>();
        res.setStatus(1);
        res.setMsg(msg);
        return res;
    }
}
