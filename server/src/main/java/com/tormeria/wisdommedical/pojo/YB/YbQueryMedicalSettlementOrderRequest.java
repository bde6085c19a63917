/*
 * Holds the inputs for querying a medical-insurance settlement order: internal and
 * designated-institution codes, the payment order number and token, and the insured person's name
 * and identity.
 */
package com.tormeria.wisdommedical.pojo.YB;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
//查询医保结算单
public class YbQueryMedicalSettlementOrderRequest {

    @ApiModelProperty("机构编码内部")
    private String organCode;

    @ApiModelProperty("支付订单号")
    private String payOrdId;

    @ApiModelProperty("定点机构编码")
    private String orgCodg;

    /**
     * Per its annotation, this must match the token sent with the earlier fee upload.
     */
    @ApiModelProperty("支付token 与费用上传时一致")
    private String payToken;

    @ApiModelProperty("证件号码")
    private String idNo;

    @ApiModelProperty("用户姓名")
    private String userName;

    @ApiModelProperty("证件类别 字典人员证件类型(psn_cert_type)")
    private String idType;

    @ApiModelProperty("扩展数据 可参考FSI的接口要求")
    private String expContent;

}
