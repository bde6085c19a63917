/*
 * Both fields carry @NotBlank, so a @Valid-triggered check rejects a null, empty or
 * whitespace-only inHospNo or userId.
 */
package com.tormeria.wisdommedical.pojo.vo.escortcert;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class ApplyEscortCertReq {
    @NotBlank(message = "住院号不能为空")
    private String inHospNo;
    @NotBlank(message = "用户id不能为空")
    private String userId;
}
