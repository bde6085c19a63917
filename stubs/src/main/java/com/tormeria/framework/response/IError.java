// Stand-in for the maker's framework library (not served by any registry): only the members this program calls.
package com.tormeria.framework.response;

/**
 * 错误码与错误描述
 */
public interface IError {

    String getErrCode();

    String getMsg();

    /**
     * 通用错误码，与 BaseResponse 的 code 一致
     */
    enum DefaultErrorEnum implements IError {
        SUCCESS(BaseResponse.SUCCESS_CODE, "成功"),
        ERROR(BaseResponse.ERROR_CODE, "失败");

        private final String errCode;
        private final String msg;

        DefaultErrorEnum(String errCode, String msg) {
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
}
