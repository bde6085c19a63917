/*
 * Fetches doctor records from remote services over HTTP and turns the common response envelope
 * into typed objects. Each method builds a request (query parameters for the GET calls, a JSON
 * body for the POST call), takes its endpoint URL from the injected ProPropertiesConstant, and
 * parses the reply into BaseResponse. It logs a failed status or missing data, then serialises the
 * data field back to JSON and parses it into the target type. A failed status does not stop that
 * conversion. An exception inside the try is logged and replaced by a fallback: an empty DTO, an
 * empty list, or null for the position lookup.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretro.api.pojo.base.dto.DoctorBaseInfoDTO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorPositionInfoVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetDoctorBaseInfoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GetDoctorInfoUtil {

    /**
     * 初始化日志
     */
    private static final Logger log = LoggerFactory.getLogger(GetDoctorInfoUtil.class);
    /**
     * Supplies every endpoint URL used here; it is field-injected, so an instance created with new
     * instead of taken from Spring has it null and every call falls into the catch.
     */
    @Autowired
    private ProPropertiesConstant constant;

    /**
     * 通过doctorId 查询医生基础信息
     *
     * @param doctorId 医生id
     * @param organId  机构id
     * @return 医生基础信息
     */
    public DoctorBaseInfoDTO getDoctorInfo(Long doctorId, String organId) {
        try {
            Map<String, String> params = new HashMap<>();
            // A null doctorId throws NullPointerException here, which the catch below turns into
            // the empty DTO.
            params.put("doctorId", doctorId.toString());
            params.put("organId", organId);
            String body = HttpKit.get(constant.getGetDoctorInfoUrl(),params);
            BaseResponse response = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("【查询医生基础信息】 getDoctorInfo -> 返回baseResponse：" + response);
            // Only logs; execution continues to the data conversion even when the remote side
            // reports failure.
            if (!response.isSuccess()) {
                log.error("【查询医生基础信息】 getDoctorInfo -> " + "查询医生基础信息 err_code:{},mag:{}", response.getErrCode(), response.getMsg());
            }
            if (null == response.getData()) {
                log.error("【查询医生基础信息】 getDoctorInfo -> 返回数据为空");
            }
            // The envelope holds data untyped, so it is written back to JSON text and read again
            // as DoctorBaseInfoDTO to get a concrete object.
            DoctorBaseInfoDTO doctorBaseInfoDTO = JSONObject.parseObject(JSONObject.toJSONString(response.getData()), DoctorBaseInfoDTO.class);
            log.info("【查询医生基础信息】 getDoctorInfo -> " + doctorBaseInfoDTO);

            return doctorBaseInfoDTO;
        } catch (Exception e) {
            log.error("【查询医生基础信息】 getDoctorInfo -> doctorService请求出错", e);
        }
        // Reached only after an exception; callers get an empty DTO rather than null, so a null
        // check cannot tell a failed call from a doctor with no fields.
        return new DoctorBaseInfoDTO();
    }

    /**
     * 批量查询医生基础信息
     *
     * @param doctorIdList 医生id列表
     * @param organId      机构id
     * @return 医生基础信息列表
     */
    public List<DoctorBaseInfoDTO> getDoctorInfoList(List<Long> doctorIdList, String organId) {
        try {
            Map<String, String> params = new HashMap<>();
            // Sends the ids as one comma-separated value, e.g. [101, 102, 103] becomes
            // "101,102,103"; a null list throws here and ends in the empty-list fallback.
            params.put("doctorIdList", StringUtils.join(doctorIdList.toArray(), ","));
            params.put("organId", organId);
            String body = HttpKit.get(constant.getGetDoctorInfoListUrl(),params);
            BaseResponse response = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("【查询医生基础信息】getDoctorInfoList -> 返回baseResponse：" + response);
            if (!response.isSuccess()) {
                log.error("【查询医生基础信息】getDoctorInfoList -> " + "查询医生基础信息 err_code:{},msg:{}", response.getErrCode(), response.getMsg());
            }
            if (null == response.getData()) {
                log.error("【查询医生基础信息】 getDoctorInfoList -> 返回数据为空");
            }
            // Same JSON round trip as the single lookup, but parsed as an array of
            // DoctorBaseInfoDTO.
            List<DoctorBaseInfoDTO> list = JSONObject.parseArray(JSONObject.toJSONString(response.getData()), DoctorBaseInfoDTO.class);
            log.info("【查询医生基础信息】 getDoctorInfoList -> " + list);
            return list;
        } catch (Exception e) {
            log.error("【查询医生基础信息】getDoctorInfoList -> doctorService请求出错", e);
        }
        return new ArrayList<>();
    }

    /**
     * 根据参数查询医生职位信息
     *
     * @param params 查询参数
     * @return 医生职位信息
     */
    public GetDoctorPositionInfoVo getDoctorInfo(Map<String, String> params) {
        try {
            // The caller's map is passed through unchanged as the query string, so the parameter
            // names must match what the position endpoint expects.
            String body = HttpKit.get(constant.getGetDoctorPositionInfo(), params);
            BaseResponse response = JSONObject.toJavaObject(JSON.parseObject(body), BaseResponse.class);
            log.info("【查询医生基础信息】 getDoctorInfo -> 返回baseResponse：" + response);
            if (!response.isSuccess()) {
                log.error("【查询医生基础信息】 getDoctorInfo -> " + "查询医生基础信息 err_code:{},mag:{}", response.getErrCode(), response.getMsg());
            }
            if (null == response.getData()) {
                log.error("【查询医生基础信息】 getDoctorInfo -> 返回数据为空");
            }
            GetDoctorPositionInfoVo doctorPositionInfoVo = JSONObject.parseObject(JSONObject.toJSONString(response.getData()), GetDoctorPositionInfoVo.class);
            log.info("【查询医生基础信息】 getDoctorInfo -> " + doctorPositionInfoVo);

            return doctorPositionInfoVo;
        } catch (Exception e) {
            // The stack trace goes only to standard error; the log line below carries no exception
            // object.
            e.printStackTrace();
            log.error("【查询医生基础信息】 getDoctorInfo -> doctorService请求出错");
        }
        // Unlike the other three methods this fallback is null, so callers must null-check the
        // result.
        return null;
    }

    /**
     * 查询医生信息
     *
     * @param params 查询参数
     * @return 医生信息列表
     */
    public List<GetDoctorBaseInfoVo> getDoctorInfoList(Map<String, Object> params) {
        try {
            log.info("【查询医生基础信息】getDoctorInfoList ： " + constant.getFindDoctorInfoByEmplCode() + " -> 入参params：" + JSONObject.toJSONString(params));
            // Uses POST with the whole map serialised as the JSON body, so values may be nested
            // objects, not only strings.
            String body = HttpKit.jsonPost(constant.getFindDoctorInfoByEmplCode(), JSONObject.toJSONString(params));
            BaseResponse response = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("【查询医生基础信息】getDoctorInfoList -> 返回baseResponse：" + response);
            if (!response.isSuccess()) {
                log.error("【查询医生基础信息】getDoctorInfoList -> " + "查询医生基础信息 err_code:{},msg:{}", response.getErrCode(), response.getMsg());
            }
            if (null == response.getData()) {
                log.error("【查询医生基础信息】 getDoctorInfoList -> 返回数据为空");
            }
            List<GetDoctorBaseInfoVo> list = JSONObject.parseArray(JSONObject.toJSONString(response.getData()), GetDoctorBaseInfoVo.class);
            log.info("【查询医生基础信息】 getDoctorInfoList -> " + list);
            return list;
        } catch (Exception e) {
            log.error("【查询医生基础信息】getDoctorInfoList -> doctorService请求出错", e);
        }
        // The same empty-list fallback as the id-list overload.
        return new ArrayList<>();
    }
}
