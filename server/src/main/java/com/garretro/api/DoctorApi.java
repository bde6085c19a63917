package com.garretro.api;

/**
 * 医生信息源接口（IDoctorApiClient 继承，调用方未使用其中方法）
 **/
public interface DoctorApi {
}
