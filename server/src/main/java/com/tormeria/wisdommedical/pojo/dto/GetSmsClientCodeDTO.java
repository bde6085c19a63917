/*
 * Pairs an application code string with a nested SmsSignCodeDTO holding doctor and patient codes,
 * and documents both for Swagger. Equality, hashing and toString reach into the nested object
 * through its own methods. Two instances are therefore equal only when the client codes match and
 * the nested doctor and patient codes match too.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModelProperty;

public class GetSmsClientCodeDTO {
    /**
    * 应用编码：由推送中心分配
    */
    @ApiModelProperty("应用编码由推送中心分配")
    private String clientCode;
    /**
     * 短信签名
     */
    @ApiModelProperty("短信签名")
    private SmsSignCodeDTO signCode;

    public GetSmsClientCodeDTO() {
    }


    public String getClientCode() {
        return this.clientCode;
    }

    public SmsSignCodeDTO getSignCode() {
        return this.signCode;
    }

    public void setClientCode(final String clientCode) {
        this.clientCode = clientCode;
    }

    public void setSignCode(final SmsSignCodeDTO signCode) {
        this.signCode = signCode;
    }

    /**
     * signCode is compared with SmsSignCodeDTO.equals, a field-by-field check rather than a
     * reference check, so two separately built but identical sign objects still count as equal. A
     * null signCode equals only another null.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof GetSmsClientCodeDTO)) {
            return false;
        } else {
            GetSmsClientCodeDTO other = (GetSmsClientCodeDTO)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$clientCode = this.getClientCode();
                Object other$clientCode = other.getClientCode();
                if (this$clientCode == null) {
                    if (other$clientCode != null) {
                        return false;
                    }
                } else if (!this$clientCode.equals(other$clientCode)) {
                    return false;
                }

                Object this$signCode = this.getSignCode();
                Object other$signCode = other.getSignCode();
                if (this$signCode == null) {
                    if (other$signCode != null) {
                        return false;
                    }
                } else if (!this$signCode.equals(other$signCode)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof GetSmsClientCodeDTO;
    }

    public int hashCode() {
        // Uses the same 59 and 43 scheme as SmsSignCodeDTO: with both fields null the result is
        // 1*59+43 = 102, then 102*59+43 = 6061. The setter stores the given signCode object
        // itself, so mutating that object later also changes this hash.
        int PRIME = 59;
        int result = 1;
        Object $clientCode = this.getClientCode();
        result = result * 59 + ($clientCode == null ? 43 : $clientCode.hashCode());
        Object $signCode = this.getSignCode();
        result = result * 59 + ($signCode == null ? 43 : $signCode.hashCode());
        return result;
    }

    public String toString() {
        return "GetSmsClientCodeDTO(clientCode=" + this.getClientCode() + ", signCode=" + this.getSignCode() + ")";
    }
}
