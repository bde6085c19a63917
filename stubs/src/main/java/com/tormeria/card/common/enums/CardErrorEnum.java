// Stand-in for the card service model library (not served by any registry): only the members this program calls.
package com.tormeria.card.common.enums;

import com.tormeria.framework.response.IError;

/**
 * 卡服务错误码（本程序未引用具体常量）
 */
public enum CardErrorEnum implements IError {
    ;

    private final String errCode;
    private final String msg;

    CardErrorEnum(String errCode, String msg) {
        this.errCode = errCode;
        this.msg = msg;
    }

    @Override
    public String getErrCode() {
        return errCode;
    }

    @Override
    public String getMsg() {
        return msg;
    }
}
