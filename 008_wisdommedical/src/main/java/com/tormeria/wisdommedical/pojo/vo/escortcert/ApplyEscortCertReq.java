package com.tormeria.wisdommedical.pojo.vo.escortcert;

import lombok.Data;

@Data
public class ApplyEscortCertReq {
}
