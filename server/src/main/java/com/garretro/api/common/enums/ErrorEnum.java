/*
 * Defines the error codes and user-facing messages reported through the IError interface. Each
 * constant pairs a numeric-string code with a Chinese message. getEnum maps a code string back to
 * a constant by a linear scan and falls back to SYSTEM_ERROR when nothing matches.
 */
package com.garretro.api.common.enums;

import com.tormeria.framework.response.IError;

public enum ErrorEnum implements IError {


    ABLED_ACCOUNT("11300020","非下线状态账户"),
    ACCOUNTNO_PW_ERROR("1130018","账号或密码错误，请重新输入"),
    ACCOUNT_CANCELED_NO_EXISTS("1130015","账号已注销或不存在"),
    ACCOUNT_LOCKING("1130019","密码登录连续错误多次,请30分钟后重试或切换至其他方式登录"),
    ACCOUNT_NO_MATCH("1110008", "您不是本医院医生，无法登陆"),
    CANCELED_ACCOUNT("1130014", "账号已注销"),
    CANCELED_USER("1130007", "用户已注销"),
    DATA_DUPLICATE("1140001", "数据重复"),
    DISABLED_ACCOUNT("1130003", "账号已下线(禁用)"),
    DISABLED_USER("1130006", "用户已下线(禁用)"),
    DOCTOR_BASEDATE_CANCELED_ACCOUNT_ERROR("1120007","医生基础服务注销账号操作失败"),
    DOCTOR_BASEDATE_FEIGN_ERROR("1120006","医生基础服务feign调用失败"),
    /**
     * Shares code 1130015 with ACCOUNT_CANCELED_NO_EXISTS, so getEnum("1130015") returns that
     * earlier constant and never this one.
     */
    ERROR_ACCOUNT("1130015", "账号异常"),
    ERROR_PASS("1130017","资质审核失败"),
    ERR_AUTHCODE("1130008", "获取用户授权信息错误"),
    FEGIN_ERROR("1130005", "fegin失败"),
    FEIGN_ERROE_CODE("11100000","第三方服务返回错误码"),
    ILLEGAL_PASSWORD_1("1130010", "密码6-20位数字字母组合"),
    ILLEGAL_REQUEST("1110005", "非法请求"),
    IM_FEIGN_ERROR("1120005","IM调用失败"),
    INVALID_DOCTOR_CLIENT_TYPE("1110009", "无效的客户端类型"),
    INVALID_PARAMETER("1110002", "无效的参数"),
    INVALID_PASSWORD("1130004", "账号或密码错误，请重新输入"),
    LOGIN_PLEASE("1110010", "请先登录"),
    MISSING_PARAMETER("1110004", "参数缺失"),
    NO_ACCOUNT("1130002","未获取到账户信息"),
    NO_ACCOUNTNO("1130021","账号或密码错误，请重新输入"),
    NO_AUTHCODE("1130009", "未获取用户授权信息"),
    NO_FORBID_ACCOUNT("1130016", "账号非下线状态，不可进行上线操作"),
    NO_PERMISSION("1110001", "您的登录信息已过期，请重新登录"),
    PASSWORD_LENGTH_MAX_20("1130012", "密码最多不高于20位"),
    PASSWORD_LENGTH_MIN_6("1130011", "密码最少不低于6位"),
    PHONE_EXISTS("1110011", "该手机号已存在"),
    PUSH_FEIGN_ERROR("1120002","推送服务Feign调用失败"),
    SYSTEM_ERROR("1120001", "系统错误"),
    TOKEN_DELETE_FAIL("1140004", "Token删除失败"),
    TOKEN_PARSE_FAIL("1140002", "TOKEN解析异常"),
    TOKEN_SECRYKEY_NOT_EXIST("1140005", "Token密钥获取失败"),
    UNSUPPORTED_LANGUAGE_TYPE("1110007", "不支持的语言类型"),
    USER_NOT_EXIT("1130001", "该用户不存在"),

    VERCODE_ERROR("1130023","图文验证码错误，请重新输入"),
    VERCODE_NEED_IP("1130024","同一个IP短时间内登录次数过多，可能需输入图文验证码"),
    VERCODE_NEED_PHONENUM("1130025","同一个手机号短时间内登录次数过多，可能需输入图文验证码"),
    VERCODE_NEED_YES("1130026","该账号可能存在风险，需输入图文验证码"),
    WEIXIN_OAUTH2_ERROR("1130027","获取微信授权信息失败,请稍后重试"),
    NO_RECORD("1130028","未查询到记录"),
    WX_SYSTEM_BUSY("1160001","系统繁忙"),
    WX_SUCCESS("1160002","请求成功"),
    /**
     * These two entries use five-digit codes instead of the seven- or eight-digit form used
     * elsewhere; getEnum still matches them by the whole string.
     */
    WX_CODE_INVALID("40029","code无效"),
    WX_FREQUENCY_LIMIT("45011","频率限制，每个用户每分钟100次"),
    WX_AUTHORIZATION_FAILED("1160003","微信授权失败"),
    WX_GET_PHONE_FAILED("1160004","获取微信手机号失败"),
    WX_MSG_EMPTY("1160005","微信绑定信息不存在"),
    WX_INVALID_PARAMETER("1160006","无效的微信授权"),
    WX_UNRELATED_ACCOUNT("1160007","该微信未关联任何账户");


    /**
     * Lookup key for getEnum. Lengths differ between constants (for example "11300020" against
     * "1130018"), so only an exact string match selects a constant.
     */
    private String errCode;

    private String msg;


    ErrorEnum(String errCode, String msg) {
        this.errCode = errCode;
        this.msg = msg;
    }

    /**
     * 根据编号获取，找不到时返回 SYSTEM_ERROR
     */
    public static ErrorEnum getEnum(String code) {
        // Scans values() in declaration order and returns the first match, so a duplicated code
        // always resolves to the earliest constant. The comparison ignores case, and a null code
        // equals nothing, so it falls through to the default.
        for (ErrorEnum item : ErrorEnum.values()) {
            if (item.errCode.equalsIgnoreCase(code)) {
                return item;
            }
        }
        // Any unmatched or null code yields SYSTEM_ERROR rather than null, so callers can read
        // getErrCode and getMsg on the result directly.
        return SYSTEM_ERROR;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }
}
