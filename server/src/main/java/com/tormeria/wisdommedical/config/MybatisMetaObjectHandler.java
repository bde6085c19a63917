/*
 * Fills audit timestamps as MyBatis-Plus inserts or updates entities: inserts get createTime and
 * updateTime, and updates get updateTime.
 */
package com.tormeria.wisdommedical.config;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;

import java.util.Date;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.stereotype.Component;

/**
 * @Description  自定义填充公共字段 ，即没有传的字段自动填充
 **/
@Component
public class  MybatisMetaObjectHandler implements MetaObjectHandler {

    @Override
    public void insertFill(MetaObject metaObject) {
        // Strict fill sets a field only when the entity has it with type Date and its value is
        // still null. The two calls read the clock separately, so the two times may differ
        // slightly.
        this.strictInsertFill(metaObject, "createTime", Date.class, DateUtil.date());
        this.strictInsertFill(metaObject, "updateTime", Date.class, DateUtil.date());
    }
    @Override
    public void updateFill(MetaObject metaObject) {
        this.strictUpdateFill(metaObject, "updateTime", Date.class, DateUtil.date());
    }
}
