package com.garretro.api;

import com.garretro.api.pojo.base.entity.IdCardValidateResponseEntity;
import com.garretro.api.pojo.vo.BankCardVO;
import com.garretro.api.pojo.vo.CheckIdCardReqVO;
import com.garretro.api.pojo.vo.IdCardVO;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 校验信息--身份证，银行卡
 **/
@Api(value = "校验信息--身份证，银行卡")
@RequestMapping(path = "/checkInfo")
public interface CheckInfoApi {

    /**
     * 身份证和姓名校验
     * @param idcard
     * @param name
     * @return
     */
    @GetMapping(value = "/idCard/verify")
    @ApiOperation(value = "身份证和姓名校验")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "idcard", value = "idcard", required = true, dataType = "Long", paramType = "query"),
            @ApiImplicitParam(name = "name", value = "name", required = true, dataType = "string", paramType = "query")
    })
    BaseResponse<CheckIdCardReqVO> verify(@RequestParam(value = "idcard") String idcard, @RequestParam(value = "name") String name);

    /**
     * 众康系统 身份证和姓名校验
     * @param idcard
     * @param name
     * @return
     */
    @GetMapping(value = "/idCard/zk/verify")
    @ApiOperation(value = "众康身份证和姓名校验")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "idcard", value = "idcard", required = true, dataType = "Long", paramType = "query"),
            @ApiImplicitParam(name = "name", value = "name", required = true, dataType = "string", paramType = "query")
    })
    BaseResponse<CheckIdCardReqVO> zkVerify(@RequestParam(value = "idcard") String idcard, @RequestParam(value = "name") String name);

    /**
     * 身份证和姓名校验v2(post方式和参数加密)
     * @param idCardVO
     * @return
     */
    @PostMapping(value = "/idCard/v2/verify")
    @ApiOperation(value = "身份证和姓名校验v2(post方式和参数加密)")
    BaseResponse<CheckIdCardReqVO> verifyV2(@RequestBody IdCardVO idCardVO);

    /**
     * 银行卡四要素校验(定义不合规范,将要被废弃)
     * @param bankCardVO
     * @return
     */
    @PostMapping(value = "/bankCard/verify")
    @ApiOperation(value = "银行卡四要素校验(定义不合规范,将要被废弃)")
    @Deprecated
    BaseResponse<BankCardVO> verify(@RequestBody BankCardVO bankCardVO);

    /**
     * 银行卡四要素校验
     * @param bankCardVO
     * @return
     */
    @PostMapping(value = "/bankCard/v2/verify")
    @ApiOperation(value = "银行卡四要素校验")
    BaseResponse<BankCardVO> verifyV2(@RequestBody BankCardVO bankCardVO);

    /**
     * 获取银行名称及卡类型
     * @param bankCardNo
     * @return
     */
    @GetMapping(value = "/getBankName")
    @ApiOperation(value = "获取银行名称及卡类型")
    BaseResponse<Map<String,String>> getBankName(@RequestParam(value = "bankCardNo") String bankCardNo);

    /**
     * 身份证和姓名校验V2
     * @param idCard
     * @param name
     * @return com.tormeria.framework.response.BaseResponse<com.garretro.api.pojo.base.entity.IdCardValidateResponseEntity>
     */
    @GetMapping(value = "/v2/idCard/verify")
    @ApiOperation(value = "身份证和姓名校验V2")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "idCard", value = "idCard", required = true, dataType = "string", paramType = "query"),
            @ApiImplicitParam(name = "name", value = "name", required = true, dataType = "string", paramType = "query")
    })
    BaseResponse<IdCardValidateResponseEntity> checkIdCard(@RequestParam(value = "idCard") String idCard, @RequestParam(value = "name") String name);

    /**
     * 此方法只用于自用,手工添加身份证信息
     * @param idCard
     * @param name
     * @param address
     * @return
     */
    @GetMapping(value = "/idCard/insert")
    @ApiOperation(value = "自用接口,手工添加身份证信息")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "idCard", value = "idCard", required = true, dataType = "string", paramType = "query"),
            @ApiImplicitParam(name = "name", value = "name", required = true, dataType = "string", paramType = "query"),
            @ApiImplicitParam(name = "address", value = "address", required = true, dataType = "string", paramType = "query")
    })
    BaseResponse insert(@RequestParam(value = "idCard") String idCard, @RequestParam(value = "name") String name,@RequestParam(value = "address") String address);
}
