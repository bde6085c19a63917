/*
 * Inherits the MyBatis-Plus IService CRUD methods for TDeptCategory and adds none.
 */
package com.tormeria.wisdommedical.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.tormeria.wisdommedical.model.TDeptCategory;

public interface TDeptCategoryService extends IService<TDeptCategory> {
}
