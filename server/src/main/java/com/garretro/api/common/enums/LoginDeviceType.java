/*
 * Enum with exactly one constant, APP; valueOf accepts only that name.
 */
package com.garretro.api.common.enums;

/**
 * 登录设备类型
 */
public enum LoginDeviceType {
    APP
}
