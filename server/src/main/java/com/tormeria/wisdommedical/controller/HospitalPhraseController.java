/*
 * Serves one read-only endpoint, GET /hospitalPhrase/selectByType, which returns the phrases of a
 * given type by passing the required type query parameter to HospitalPhraseService.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.HospitalPhraseEntity;
import com.tormeria.wisdommedical.service.HospitalPhraseService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/hospitalPhrase")
@Api(tags = "住院预约常用语API")
public class HospitalPhraseController {

    @Autowired
    private HospitalPhraseService hospitalPhraseService;

    /**
     * The type is a free-form String that the controller does not check, so the service decides
     * what an unknown type returns.
     */
    @GetMapping("/selectByType")
    @ApiOperation("根据类型查询住院预约常用语")
    public BaseResponse<List<HospitalPhraseEntity>> selectByType(@RequestParam("type") String type) {
        return hospitalPhraseService.selectByType(type);
    }
}
