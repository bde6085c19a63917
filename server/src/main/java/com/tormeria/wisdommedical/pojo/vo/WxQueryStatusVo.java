package com.tormeria.wisdommedical.pojo.vo;

/**
 * <p>
 *     微信端状态查询
 * </p>
 *
 */
public class WxQueryStatusVo {
}
