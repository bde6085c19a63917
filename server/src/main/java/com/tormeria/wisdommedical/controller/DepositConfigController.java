/*
 * Exposes one POST endpoint, /DepositConfig/setDeposit, that takes a validated deposit-setting
 * body and hands it to DepositSetService. It returns the service's response unchanged, and no
 * logic runs in the controller itself.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.DepositSet;
import com.tormeria.wisdommedical.service.DepositSetService;
import com.tormeria.wisdommedical.vo.SetDepositVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "住院预选金api")
@RestController
@RequestMapping("/DepositConfig")
public class DepositConfigController {
    @Autowired
    DepositSetService depositSetService;

    /**
     * Bean validation checks the request body before the method runs, so an invalid body is
     * rejected without reaching the service.
     */
    @ApiOperation("修改医院住院预选金额")
    @PostMapping("setDeposit")
    public BaseResponse<DepositSet> setDeposit(@Valid @RequestBody SetDepositVo setDepositVo){
        return depositSetService.setDeposit(setDepositVo);
    }
}
