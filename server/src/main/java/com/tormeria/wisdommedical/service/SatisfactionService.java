/*
 * Declares the satisfaction survey operations: saving an entry, listing entries and loading one by
 * integer id.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.SatisFactEntity;
import com.tormeria.wisdommedical.pojo.vo.SatisfactionListVoRes;
import com.tormeria.wisdommedical.pojo.vo.reqvo.SatisfactionListVoReq;

public interface SatisfactionService {


    /**
     * Reports the save outcome through BaseResponse and declares no checked exception.
     */
    BaseResponse<String> insertSatisfaction(SatisFactEntity satisFactEntity);

    SatisfactionListVoRes satisfactionList(SatisfactionListVoReq satisfactionListVoReq);

    SatisFactEntity satisfactionDetial(Integer id);
}
