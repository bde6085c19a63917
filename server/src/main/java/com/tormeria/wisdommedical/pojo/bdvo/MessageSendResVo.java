/*
 * Wraps the msg_key string of a message send result.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

@Data
public class MessageSendResVo {

    private String msg_key;

}
