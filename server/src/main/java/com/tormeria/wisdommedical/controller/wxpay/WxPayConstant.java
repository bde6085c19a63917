/*
 * Declares no fields or methods, so it carries no values.
 */
package com.tormeria.wisdommedical.controller.wxpay;

public class WxPayConstant {

}
