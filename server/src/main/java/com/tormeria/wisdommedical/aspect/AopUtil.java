/*
 * Keeps the Spring ApplicationContext in a static field so that code outside Spring injection can
 * fetch beans by type through getBean.
 */
package com.tormeria.wisdommedical.aspect;

import javax.validation.constraints.NotNull;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class AopUtil implements ApplicationContextAware {
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(@NotNull ApplicationContext applicationContext) {
        AopUtil.applicationContext = applicationContext;
    }

    /**
     * 根据bean的class来查找对象
     *
     * @param bean
     * @return
     */
    public static <T> T getBean(Class<T> bean) {
        // Works only after Spring has created this component and called setApplicationContext;
        // before that the field is null and this call throws NullPointerException.
        return applicationContext.getBean(bean);
    }
}
