/*
 * Trims leading and trailing whitespace from the String properties of a bean, in place.
 */
package com.tormeria.wisdommedical.util;

import cn.hutool.core.bean.BeanUtil;

/**
 * 去除对象字符串属性值的首尾空白
 */
public class RemoveBlank {

    public static void beanAttributeValueTrim(Object bean) {
        BeanUtil.trimStrFields(bean);
    }
}
