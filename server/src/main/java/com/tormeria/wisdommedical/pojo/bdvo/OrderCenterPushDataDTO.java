/*
 * Describes one resource for the order center. Fastjson writes each field under its capitalized
 * key, and EXT nests a further object.
 */
package com.tormeria.wisdommedical.pojo.bdvo;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class OrderCenterPushDataDTO{

    @JSONField(name = "ResourceID")
    private String resourceID;

    @JSONField(name = "BizAPPID")
    private String bizAPPID;

    /**
     * Ctime and Mtime are Integer, so their values must fit in 32 bits.
     */
    @JSONField(name = "Ctime")
    private Integer ctime;

    @JSONField(name = "Mtime")
    private Integer mtime;

    /**
     * Starts at 2 unless a setter or deserialization replaces it.
     */
    @JSONField(name = "CateID")
    private Integer cateID = 2;

    @JSONField(name = "Title")
    private String title;

    @JSONField(name = "Status")
    private Integer status;

    @JSONField(name = "EXT")
    private EXTDTO eXT;


}
