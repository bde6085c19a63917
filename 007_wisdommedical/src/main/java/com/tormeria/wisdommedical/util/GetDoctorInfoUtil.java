/*
 * Calls remote doctor and department services over HTTP and turns their JSON replies into typed
 * objects. Each method reads an endpoint URL from the injected ProPropertiesConstant and sends the
 * request through HttpKit, either as a GET with query parameters or as a POST with a JSON body. It
 * parses the reply into a BaseResponse and then re-reads its data field as the target type.
 * Failures are logged rather than thrown: each method catches any exception and returns an empty
 * object, an empty list or null, so callers must check results.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretro.api.pojo.base.dto.DoctorBaseInfoDTO;
import com.garretro.api.pojo.base.dto.OrganIdReq;
import com.garretro.api.pojo.base.dto.dept.SynHisDeptReq;
import com.garretro.api.pojo.base.entity.DepartmentEntity;
import com.garretro.api.pojo.base.vo.doctor.OrganDeptInfoVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 医护相关服务接口调用
 */
@Service
public class GetDoctorInfoUtil {

    private static final Logger log = LoggerFactory.getLogger(GetDoctorInfoUtil.class);

    /**
     * Source of every endpoint URL used here; the methods read it on each call.
     */
    @Autowired
    private ProPropertiesConstant constant;

    /**
     * Query key for the organization; getDoctorInfo writes the same key as a literal.
     */
    private static final String ORGAN_ID = "organId";

    /**
     * 查询医生基础信息
     */
    public DoctorBaseInfoDTO getDoctorInfo(Long doctorId, String organId) {
        // A null doctorId makes toString throw, which the catch below turns into an empty DTO
        // rather than an error.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("doctorId", doctorId.toString());
            params.put("organId", organId);
            String json = HttpKit.get( constant.getGetDoctorInfoUrl(), params);
            // The reply is first bound to the generic BaseResponse so its success flag, code,
            // message and untyped data can be inspected.
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(json), BaseResponse.class);
            log.info("【查询医生基础信息】 getDoctorInfo -> 返回baseResponse：" + baseResponse);
            // A failed status is only logged; execution continues and still tries to convert
            // whatever data came back.
            if (!baseResponse.isSuccess()) {
                log.error("【查询医生基础信息】 getDoctorInfo -> 查询医生基础信息 err_code:{},mag:{}", baseResponse.getErrCode(), baseResponse.getMsg());
            }
            if (null == baseResponse.getData()) {
                log.error("【查询医生基础信息】 getDoctorInfo -> 返回数据为空");
            }
            // Data arrives without a target type, so it is serialized back to JSON and parsed into
            // DoctorBaseInfoDTO; this runs even when the null check above fired.
            DoctorBaseInfoDTO result = JSONObject.parseObject(JSONObject.toJSONString(baseResponse.getData()), DoctorBaseInfoDTO.class);
            log.info("【查询医生基础信息】 getDoctorInfo -> " + result);
            return result;
        } catch (Exception e) {
            log.error("【查询医生基础信息】 getDoctorInfo -> doctorService请求出错", e);
            // Callers get an empty DTO, not null, on any exception, so a missing doctor and a
            // failed call look alike.
            return new DoctorBaseInfoDTO();
        }
    }

    /**
     * 根据医生id批量查询医生信息
     */
    public List<DoctorBaseInfoDTO> getDoctorInfoList(List<Long> doctorIdList, String organId) {
        try {
            Map<String, String> params = new HashMap<>();
            // The whole list is sent as one query value in its toString form, for example ids 3
            // and 7 become "[3, 7]".
            params.put("doctorIdList", doctorIdList.toString());
            params.put(ORGAN_ID, organId);
            String json = HttpKit.get( constant.getGetDoctorInfoListUrl(), params);
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(json), BaseResponse.class);
            log.info("【查询医生基础信息】getDoctorInfoList -> 返回baseResponse：" + baseResponse);
            if (!baseResponse.isSuccess()) {
                log.error("【查询医生基础信息】getDoctorInfoList -> 查询医生基础信息 err_code:{},msg:{}", baseResponse.getErrCode(), baseResponse.getMsg());
            }
            if (null == baseResponse.getData()) {
                log.error("【查询医生基础信息】 getDoctorInfoList -> 返回数据为空");
            }
            // Same round trip as the single lookup, but parsed as a JSON array into a list of
            // DTOs.
            List<DoctorBaseInfoDTO> result = JSONObject.parseArray(JSONObject.toJSONString(baseResponse.getData()), DoctorBaseInfoDTO.class);
            log.info("【查询医生基础信息】 getDoctorInfoList -> " + result);
            return result;
        } catch (Exception e) {
            log.error("【查询医生基础信息】getDoctorInfoList -> doctorService请求出错", e);
            return new ArrayList<>();
        }
    }

    /**
     * 同步his科室信息
     */
    public BaseResponse getSynchronizeHisDeptInfo(SynHisDeptReq synHisDeptReq) {
        try {
            // The request object is serialized as the JSON body of a POST.
            String json = HttpKit.jsonPost(constant.getGetSynchronizeHisDeptInfoUrl(), JSON.toJSONString(synHisDeptReq));
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(json), BaseResponse.class);
            log.info("【查询云上医生服务】SynchronizeHisDeptInfo -> 返回baseResponse：" + baseResponse);
            // Only the presence of data is checked, not the success flag, and the whole response
            // is handed back so callers can read its code and message.
            if (null != baseResponse.getData()) {
                return baseResponse;
            }
            log.error("【查询云上医生服务】SynchronizeHisDeptInfo -> 返回数据为空");
            return null;
        } catch (Exception e) {
            log.error("【查询云上医生服务】SynchronizeHisDeptInfo -> doctorUserService请求出错", e);
            // Both an empty reply and an exception give null, so callers cannot tell them apart
            // from the return value.
            return null;
        }
    }

    /**
     * 根据医院主键id获取该医院所有科室
     */
    public List<OrganDeptInfoVO> getListOrganDept(OrganIdReq organIdReq) {
        try {
            String json = HttpKit.jsonPost(constant.getGetListOrganDeptUrl(), JSON.toJSONString(organIdReq));
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(json), BaseResponse.class);
            log.info("【查询云上医生服务】getListOrganDept -> 返回baseResponse：" + baseResponse);
            if (!baseResponse.isSuccess()) {
                log.error("【查询云上医生服务】getListOrganDept -> 查询云上医生服务 err_code:{},msg:{}", baseResponse.getErrCode(), baseResponse.getMsg());
            }
            // Unlike the catch block, missing data returns null, so callers must handle null as
            // well as an empty list.
            if (null == baseResponse.getData()) {
                log.error("【查询云上医生服务】getListOrganDept -> 返回数据为空");
                return null;
            }
            List<OrganDeptInfoVO> result = JSONObject.parseArray(JSONObject.toJSONString(baseResponse.getData()), OrganDeptInfoVO.class);
            log.info("【查询云上医生服务】getListOrganDept -> " + result);
            return result;
        } catch (Exception e) {
            log.error("【查询云上医生服务】getListOrganDept -> doctorUserService请求出错", e);
            return new ArrayList<>();
        }
    }

    /**
     * 热门科室查询
     */
    public List<DepartmentEntity> getHotDepartmentList(String organId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ORGAN_ID, organId);
            String json = HttpKit.get( constant.getGetHotDepartmentListUrl(), params);
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(json), BaseResponse.class);
            log.info("【查询云上医生服务】getHotDepartmentList -> 返回baseResponse：" + baseResponse);
            // As elsewhere, a failed status is logged but does not stop processing.
            if (!baseResponse.isSuccess()) {
                log.error("【查询云上医生服务】getHotDepartmentList -> 查询云上医生服务 err_code:{},msg:{}", baseResponse.getErrCode(), baseResponse.getMsg());
            }
            if (null == baseResponse.getData()) {
                log.error("【查询云上医生服务】getHotDepartmentList -> 返回数据为空");
                return null;
            }
            List<DepartmentEntity> result = JSONObject.parseArray(JSONObject.toJSONString(baseResponse.getData()), DepartmentEntity.class);
            log.info("【查询云上医生服务】getHotDepartmentList -> " + result);
            return result;
        } catch (Exception e) {
            log.error("【查询云上医生服务】getHotDepartmentList -> doctorUserService请求出错", e);
            return new ArrayList<>();
        }
    }
}
