package com.tormeria.wisdommedical.service;

/**
 *检验单： 结果打印  查询打印 所用数据
 *
 *
 */
public interface CheckInfoService {
}
