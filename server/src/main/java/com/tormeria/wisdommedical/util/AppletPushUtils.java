package com.tormeria.wisdommedical.util;

import org.springframework.stereotype.Component;

/**
 * 小程序推送工具
 */
@Component
public class AppletPushUtils {
}
