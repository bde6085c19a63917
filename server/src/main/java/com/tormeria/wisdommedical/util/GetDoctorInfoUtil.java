/*
 * Wraps remote doctor and department queries. Each method builds either a parameter map for
 * HttpKit.get or a JSON body for HttpKit.jsonPost, and sends it to a URL read from the injected
 * ProPropertiesConstant. The reply is read into a BaseResponse envelope, and its data field is
 * converted to the target type by re-serializing it with fastjson. The methods share no state
 * beyond that configuration bean, so they can be called in any order. They differ in what they
 * return when things go wrong: null, an empty object or an empty list. Where a method checks the
 * envelope's failure flag, it only logs it and never throws.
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
import com.tormeria.wisdommedical.pojo.dto.DoctorBaseInfoListDTO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.DoctorVoReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GetDoctorInfoUtil {


    private static final Logger log = LoggerFactory.getLogger(GetDoctorInfoUtil.class);

    @Autowired
    private ProPropertiesConstant constant;

    /**
     * 查询医生基础信息
     * @param doctorId 医生ID
     * @param organId 机构ID
     * @return DoctorBaseInfoDTO
     */
    public DoctorBaseInfoDTO getDoctorInfo(Long doctorId, String organId) {
        try {
            Map<String, String> params = new HashMap<>();
            // doctorId is turned into text for the parameter map; a null doctorId throws here, and
            // the catch turns that into the empty-DTO result.
            params.put("doctorId", doctorId.toString());
            params.put("organId", organId);
            String json = HttpKit.get(constant.getGetDoctorInfoUrl(), params);
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(json), BaseResponse.class);
            log.info("【查询医生基础信息】 getDoctorInfo -> 返回baseResponse："+baseResponse);
            // A failed envelope or missing data is only logged; control still goes on to the parse
            // below, and only an exception leads to the fallback.
            if (!baseResponse.isSuccess()) {
                log.error("【查询医生基础信息】 getDoctorInfo -> 查询医生基础信息 err_code:{},mag:{}", baseResponse.getErrCode(),
                        baseResponse.getMsg());
            }
            if (null == baseResponse.getData()) {
                log.error("【查询医生基础信息】 getDoctorInfo -> 返回数据为空");
            }
            // Data is written back to JSON text and parsed into DoctorBaseInfoDTO, which binds its
            // fields to the typed class.
            DoctorBaseInfoDTO doctorBaseInfoDTO = JSONObject.parseObject(JSONObject.toJSONString(baseResponse.getData()), DoctorBaseInfoDTO.class);
            log.info("【查询医生基础信息】 getDoctorInfo -> "+doctorBaseInfoDTO);
            return doctorBaseInfoDTO;
        } catch (Exception e) {
            log.error("【查询医生基础信息】 getDoctorInfo -> doctorService请求出错", e);
        }
        // On any exception the caller gets a new, empty DoctorBaseInfoDTO rather than null, so a
        // failed call can't be told apart from a result by null-checking alone.
        return new  DoctorBaseInfoDTO();
    }


    /**
     * 查询医生基础信息
     * @param doctorIdList 医生IdList
     * @param organId 机构ID
     * @return DoctorBaseInfoDTO列表
     */
    public List<DoctorBaseInfoDTO> getDoctorInfoList(List<Long> doctorIdList, String organId) {
        try {
            Map<String, String> params = new HashMap<>();
            // The whole list is sent as one parameter in List.toString form: ids 12 and 34 become
            // the value "[12, 34]", with brackets and a comma plus space between elements.
            params.put("doctorIdList", doctorIdList.toString());
            params.put("organId", organId);
            String json = HttpKit.get(constant.getGetDoctorInfoListUrl(), params);
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(json), BaseResponse.class);
            log.info("【查询医生基础信息】getDoctorInfoList -> 返回baseResponse："+baseResponse);
            if (!baseResponse.isSuccess()) {
                log.error("【查询医生基础信息】getDoctorInfoList -> 查询医生基础信息 err_code:{},msg:{}", baseResponse.getErrCode(),
                        baseResponse.getMsg());
            }
            if (null == baseResponse.getData()) {
                log.error("【查询医生基础信息】 getDoctorInfoList -> 返回数据为空");
            }
            // parseArray expects data to serialize to a JSON array; each element is bound to
            // DoctorBaseInfoDTO.
            List<DoctorBaseInfoDTO> list = JSONObject.parseArray(JSONObject.toJSONString(baseResponse.getData()), DoctorBaseInfoDTO.class);
            log.info("【查询医生基础信息】 getDoctorInfoList -> "+list);
            return list;
        } catch (Exception e) {
            log.error("【查询医生基础信息】getDoctorInfoList -> doctorService请求出错", e);
        }
        // Exceptions yield an empty list rather than null.
        return new  ArrayList<DoctorBaseInfoDTO>();
    }

    /**
     * 查询云上医生服务-同步HIS科室信息
     * @param synHisDeptReq SynHisDeptReq
     * @return BaseResponse
     */
    public BaseResponse getSynchronizeHisDeptInfo(SynHisDeptReq synHisDeptReq) {
        try {
            // The request is posted as JSON, and the whole BaseResponse envelope is handed back
            // instead of a typed payload, so the caller reads the success flag, code and data
            // itself.
            String json = HttpKit.jsonPost(constant.getGetSynchronizeHisDeptInfoUrl(), JSON.toJSONString(synHisDeptReq));
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(json), BaseResponse.class);
            log.info("【查询云上医生服务】SynchronizeHisDeptInfo -> 返回baseResponse："+baseResponse);
            // No success check is made; the only outcomes are the envelope when data is present,
            // or null when data is missing or an exception is thrown.
            if (null == baseResponse.getData()) {
                log.error("【查询云上医生服务】SynchronizeHisDeptInfo -> 返回数据为空");
                return null;
            }
            return baseResponse;
        } catch (Exception e) {
            log.error("【查询云上医生服务】SynchronizeHisDeptInfo -> doctorUserService请求出错", e);
        }
        return null;
    }

    /**
     * 查询云上医生服务-查询机构科室列表
     * @param organIdReq organIdReq
     * @return OrganDeptInfoVO列表
     */
    public List<OrganDeptInfoVO> getListOrganDept(OrganIdReq organIdReq) {
        try {
            String json = HttpKit.jsonPost(constant.getGetListOrganDeptUrl(), JSON.toJSONString(organIdReq));
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(json), BaseResponse.class);
            log.info("【查询云上医生服务】getListOrganDept -> 返回baseResponse："+baseResponse);
            if (!baseResponse.isSuccess()) {
                log.error("【查询云上医生服务】getListOrganDept -> 查询云上医生服务 err_code:{},msg:{}", baseResponse.getErrCode(),
                        baseResponse.getMsg());
            }
            // Missing data returns null here, while an exception falls through to an empty list
            // below, so callers must handle both.
            if (null == baseResponse.getData()) {
                log.error("【查询云上医生服务】getListOrganDept -> 返回数据为空");
                return null;
            }
            List<OrganDeptInfoVO> list = JSONObject.parseArray(JSONObject.toJSONString(baseResponse.getData()), OrganDeptInfoVO.class);
            log.info("【查询云上医生服务】getListOrganDept -> "+list);
            return list;
        } catch (Exception e) {
            log.error("【查询云上医生服务】getListOrganDept -> doctorUserService请求出错", e);
        }
        return new  ArrayList<OrganDeptInfoVO>();
    }

    /**
     * 查询云上医生服务-查询热门科室信息
     * @param organId 机构Id
     * @return DepartmentEntity列表
     */
    public List<DepartmentEntity> getHotDepartmentList(String organId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("organId", organId);
            String json = HttpKit.get(constant.getGetHotDepartmentListUrl(), params);
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(json), BaseResponse.class);
            log.info("【查询云上医生服务】getHotDepartmentList -> 返回baseResponse："+baseResponse);
            if (!baseResponse.isSuccess()) {
                log.error("【查询云上医生服务】getHotDepartmentList -> 查询云上医生服务 err_code:{},msg:{}", baseResponse.getErrCode(),
                        baseResponse.getMsg());
            }
            // As in getListOrganDept, missing data gives null and an exception gives an empty
            // list; a failure flag with data present still returns the parsed list.
            if (null == baseResponse.getData()) {
                log.error("【查询云上医生服务】getHotDepartmentList -> 返回数据为空");
                return null;
            }
            List<DepartmentEntity> list = JSONObject.parseArray(JSONObject.toJSONString(baseResponse.getData()), DepartmentEntity.class);
            log.info("【查询云上医生服务】getHotDepartmentList -> "+list);
            return list;
        } catch (Exception e) {
            log.error("【查询云上医生服务】getHotDepartmentList -> doctorUserService请求出错", e);
        }
        return new ArrayList<DepartmentEntity>();
    }

    /**
     * 查询医生基础信息
     * @param doctor 查询条件
     * @return DoctorBaseInfoListDTO列表
     */
    public List<DoctorBaseInfoListDTO> getDoctorList(DoctorVoReq doctor) {
        try {
            // Filter conditions travel as a JSON body built from DoctorVoReq, unlike
            // getDoctorInfoList, which passes ids through the parameter map for HttpKit.get.
            String json = HttpKit.jsonPost(constant.getGetDoctorListUrl(), JSON.toJSONString(doctor));
            // The raw body is logged before parsing so that a malformed reply can be seen next to
            // the exception recorded by the catch below.
            log.info("【查询医生基础信息】getDoctorInfoList -> http返回："+json);
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(json), BaseResponse.class);
            log.info("【查询医生基础信息】getDoctorInfoList -> 返回baseResponse："+baseResponse);
            if (!baseResponse.isSuccess()) {
                log.error("【查询医生基础信息】getDoctorInfoList -> 查询医生基础信息 err_code:{},msg:{}", baseResponse.getErrCode(),
                        baseResponse.getMsg());
            }
            // Missing data is only logged, and the parse below still runs; only an exception
            // produces the empty-list fallback.
            if (null == baseResponse.getData()) {
                log.error("【查询医生基础信息】 getDoctorInfoList -> 返回数据为空");
            }
            // Each array element is bound to DoctorBaseInfoListDTO rather than the
            // DoctorBaseInfoDTO used by the other doctor queries.
            List<DoctorBaseInfoListDTO> list = JSONObject.parseArray(JSONObject.toJSONString(baseResponse.getData()), DoctorBaseInfoListDTO.class);
            log.info("【查询医生基础信息】 getDoctorInfoList -> "+list);
            return list;
        } catch (Exception e) {
            log.error("【查询医生基础信息】getDoctorInfoList -> doctorService请求出错", e);
        }
        return new  ArrayList<DoctorBaseInfoListDTO>();
    }

}
