package com.tormeria.wisdommedical.sfsdk.domain;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

import java.util.Date;

/**
 * Description 路由推送实体
 * */
@Data
public class RouteInfoDTO {

    /**
     * 运单号
     * */
    private String mailno;

    /**
     * 操作地址 省市区
     * */
    private String acceptAddress;

    /**
     * 操作日期
     * */
    private String acceptDate;

    /**
     * 备注
     * */
    private String remark;

    /**
     * 操作code
     * */
    private String opcode;

    /**
     * 操作时间
     * */
    private String acceptTime;

    /**
     * 操作时间
     * */
    @JSONField(format="yyyy-MM-dd HH:mm:ss")
    private Date acceptTotaltime;
}
