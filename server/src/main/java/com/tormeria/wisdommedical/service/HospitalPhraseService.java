package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.HospitalPhraseEntity;

import java.util.List;

/**
 * 医院短语表 服务类
 */
public interface HospitalPhraseService {

    /**
     * 根据类型查询常用语.
     *
     * @param type 常用语类型
     * @return
     */
    public BaseResponse<List<HospitalPhraseEntity>> selectByType(String type);

}
