// Stand-in for the user-centre Feign client library (not served by any registry): only the members this program calls.
package com.tormeria.usercenter.client;

import org.springframework.cloud.openfeign.FeignClient;

/**
 * 用户中心账户服务（本程序只注入，未调用方法）
 */
@FeignClient(name = "usercenter", contextId = "nodeAccountClient", url = "${feign.usercenter.url}")
public interface NodeAccountClient {
}
