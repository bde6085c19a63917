/*
 * MyBatis-Plus entity for table wechat_merchant_config, holding an applyId and its mchid.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import com.baomidou.mybatisplus.annotation.TableName;

@TableName("wechat_merchant_config")
@Data
public class WechatMerchantConfig {
    private String applyId;
    private String mchid;
}
