/*
 * Declares one operation that takes a SetDepositVo and returns the resulting DepositSet in a
 * BaseResponse.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.DepositSet;
import com.tormeria.wisdommedical.vo.SetDepositVo;

public interface DepositSetService {

    BaseResponse<DepositSet> setDeposit(SetDepositVo setDepositVo);
}
