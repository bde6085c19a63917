/*
 * Wraps HTTP calls to a remote doctor service and turns its BaseResponse replies into doctor,
 * department and branch objects. GET lookups build a query map that includes the ORGAN_ID key,
 * POST lookups send a fastjson body, and every URL comes from the injected properties. Each method
 * parses the reply into a BaseResponse and logs it; all but getSynchronizeHisDeptInfo then re-bind
 * its data field to the target type. Failure handling differs by method: some only log a
 * non-success flag or missing data and keep going, some return null on missing data, and
 * exceptions give an empty list, a blank DTO or null.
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
import com.tormeria.wisdommedical.pojo.vo.GetDoctorBaseInfoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description: doctorService工具类
 */
@Service
public class GetDoctorInfoUtil {

    private static final Logger log = LoggerFactory.getLogger(GetDoctorInfoUtil.class);

    /**
     * Holds the endpoint URL for each remote lookup below.
     */
    @Autowired
    private ProPropertiesConstant constant;
    /**
     * Query parameter key for the organization, shared by the three GET lookups.
     */
    private static final String ORGAN_ID = "organId";

    /**
     * 查询医生基础信息（单独）
     *
     * @param doctorId
     * @param organId
     */
    public DoctorBaseInfoDTO getDoctorInfo(Long doctorId, String organId) {
        try {
            Map<String, String> param = new HashMap<> ();
            // A null doctorId throws here; the catch then returns a blank DoctorBaseInfoDTO rather
            // than null.
            param.put ("doctorId", doctorId.toString());
            param.put (ORGAN_ID, organId);
            // HttpKit.get receives the URL and the two query parameters as a map.
            String getDoctorInfoStr = HttpKit.get (constant.getGetDoctorInfoUrl(), param);
            JSONObject doctorInfoStrJson = JSONObject.parseObject (getDoctorInfoStr);
            BaseResponse baseResponse = JSONObject.toJavaObject (doctorInfoStrJson, BaseResponse.class);
            log.info ("【查询医生基础信息】 getDoctorInfo -> 返回baseResponse：" + baseResponse);
            // A non-success flag is only logged; execution continues and the data field is still
            // converted.
            if (!baseResponse.isSuccess()) {
                log.error ("【查询医生基础信息】 getDoctorInfo -> 查询医生基础信息 err_code:{},mag:{}", baseResponse.getErrCode (), baseResponse.getMsg ());
            }
            // Missing data is also only logged, so the conversion below still runs on it.
            if (null == baseResponse.getData ()) {
                log.error ("【查询医生基础信息】 getDoctorInfo -> 返回数据为空");
            }
            // Data is re-serialized and re-parsed so that fastjson's generic form of it binds to
            // DoctorBaseInfoDTO.
            DoctorBaseInfoDTO doctorBaseInfoDTO = JSONObject.parseObject (JSONObject.toJSONString (baseResponse.getData()), DoctorBaseInfoDTO.class);
            log.info ("【查询医生基础信息】 getDoctorInfo -> " + doctorBaseInfoDTO);
            return doctorBaseInfoDTO;
        } catch (Exception e) {
            log.error ("【查询医生基础信息】 getDoctorInfo -> doctorService请求出错", e);
            // Unlike the list methods, failure here yields a blank DTO, so an error is not
            // signalled by null.
            return new DoctorBaseInfoDTO();
        }
    }

    /**
     * 查询医生基础信息（列表）
     *
     * @param doctorIdList
     * @param organId
     */
    public List<DoctorBaseInfoDTO> getDoctorInfoList(List<Long> doctorIdList, String organId) {
        try {
            Map<String, String> param = new HashMap<> ();
            // The id list is sent as its toString text; for a standard list of 1, 2 and 3 that is
            // "[1, 2, 3]", brackets and spaces included.
            param.put ("doctorIdList", doctorIdList.toString());
            param.put (ORGAN_ID, organId);
            String getDoctorInfoStr = HttpKit.get (constant.getGetDoctorInfoListUrl(), param);
            JSONObject doctorInfoStrJson = JSONObject.parseObject (getDoctorInfoStr);
            BaseResponse baseResponse = JSONObject.toJavaObject (doctorInfoStrJson, BaseResponse.class);
            log.info ("【查询医生基础信息】getDoctorInfoList -> 返回baseResponse：" + baseResponse);
            // As in getDoctorInfo, a failed flag or missing data is only logged before parseArray
            // runs.
            if (!baseResponse.isSuccess()) {
                log.error ("【查询医生基础信息】getDoctorInfoList -> 查询医生基础信息 err_code:{},msg:{}", baseResponse.getErrCode (), baseResponse.getMsg ());
            }
            if (null == baseResponse.getData ()) {
                log.error ("【查询医生基础信息】 getDoctorInfoList -> 返回数据为空");
            }
            // parseArray needs data to be a JSON array; any other shape throws into the catch.
            List<DoctorBaseInfoDTO> doctorBaseInfoDTOList = JSONObject.parseArray(JSONObject.toJSONString (baseResponse.getData()), DoctorBaseInfoDTO.class);
            log.info ("【查询医生基础信息】 getDoctorInfoList -> " + doctorBaseInfoDTOList);
            return doctorBaseInfoDTOList;
        } catch (Exception e) {
            log.error ("【查询医生基础信息】getDoctorInfoList -> doctorService请求出错", e);
            // Exceptions, including one from a null doctorIdList, give an empty list.
            return new ArrayList<> ();
        }
    }


    /**
     * 查询云上医生服务
     *
     * @param synHisDeptReq
     */
    public BaseResponse getSynchronizeHisDeptInfo(SynHisDeptReq synHisDeptReq) {
        try {
            // Posts the department sync request as a JSON body.
            String getDoctorInfoUrlStr = HttpKit.jsonPost (constant.getGetSynchronizeHisDeptInfoUrl(), JSON.toJSONString(synHisDeptReq));
            JSONObject doctorInfoUrlJson = JSONObject.parseObject (getDoctorInfoUrlStr);
            BaseResponse baseResponse = JSONObject.toJavaObject (doctorInfoUrlJson, BaseResponse.class);
            log.info ("【查询云上医生服务】SynchronizeHisDeptInfo -> 返回baseResponse：" + baseResponse);
            // Returns the whole BaseResponse rather than its data, so callers read the success
            // flag, error code and data themselves; missing data gives null.
            if (null == baseResponse.getData ()) {
                log.error ("【查询云上医生服务】SynchronizeHisDeptInfo -> 返回数据为空");
                return null;
            }
            return baseResponse;
        } catch (Exception e) {
            log.error ("【查询云上医生服务】SynchronizeHisDeptInfo -> doctorUserService请求出错", e);
            return null;
        }
    }

    /**
     * 查询云上医生服务（分院坐诊医生信息列表）
     *
     * @param organIdReq
     */
    public List<OrganDeptInfoVO> getListOrganDept(OrganIdReq organIdReq) {
        try {
            String getListOrganDeptStr = HttpKit.jsonPost (constant.getGetListOrganDeptUrl(), JSON.toJSONString(organIdReq));

            JSONObject getListOrganDeptVo = JSONObject.parseObject (getListOrganDeptStr);
            BaseResponse baseResponse = JSONObject.toJavaObject (getListOrganDeptVo, BaseResponse.class);
            log.info ("【查询云上医生服务】getListOrganDept -> 返回baseResponse：" + baseResponse);
            // A non-success flag is logged but not acted on; only missing data stops the method.
            if (!baseResponse.isSuccess()) {
                log.error ("【查询云上医生服务】getListOrganDept -> 查询云上医生服务 err_code:{},msg:{}", baseResponse.getErrCode (), baseResponse.getMsg ());
            }
            if (null == baseResponse.getData ()) {
                log.error ("【查询云上医生服务】getListOrganDept -> 返回数据为空");
                // Missing data returns null while an exception returns an empty list, so callers
                // must handle both.
                return null;
            }
            // Binds each element of the data array to OrganDeptInfoVO.
            List<OrganDeptInfoVO> organDeptInfoVOList =  JSONObject.parseArray(JSONObject.toJSONString (baseResponse.getData()), OrganDeptInfoVO.class);
            log.info ("【查询云上医生服务】getListOrganDept -> " + organDeptInfoVOList);
            return organDeptInfoVOList;
        } catch (Exception e) {
            log.error ("【查询云上医生服务】getListOrganDept -> doctorUserService请求出错", e);
            return new ArrayList<> ();
        }
    }


    /**
     * Queries popular departments for one organization by GET, with the same flow and failure
     * values as getListOrganDept.
     */
    public List<DepartmentEntity> getHotDepartmentList(String organId) {
        try {
            Map<String, String> param = new HashMap<> ();
            param.put (ORGAN_ID, organId);
            String getListOrganDeptStr = HttpKit.get (constant.getGetHotDepartmentListUrl(), param);
            JSONObject getListOrganDeptVo = JSONObject.parseObject(getListOrganDeptStr);
            BaseResponse baseResponse = JSONObject.toJavaObject (getListOrganDeptVo, BaseResponse.class);
            log.info ("【查询云上医生服务】getHotDepartmentList -> 返回baseResponse：" + baseResponse);
            if (!baseResponse.isSuccess()) {
                log.error ("【查询云上医生服务】getHotDepartmentList -> 查询云上医生服务 err_code:{},msg:{}", baseResponse.getErrCode (), baseResponse.getMsg ());
            }
            if (null == baseResponse.getData ()) {
                log.error ("【查询云上医生服务】getHotDepartmentList -> 返回数据为空");
                return null;
            }
            List<DepartmentEntity> hotDepartmentList =  JSONObject.parseArray(JSONObject.toJSONString (baseResponse.getData()), DepartmentEntity.class);
            log.info ("【查询云上医生服务】getHotDepartmentList -> " + hotDepartmentList);
            return hotDepartmentList;
        } catch (Exception e) {
            log.error ("【查询云上医生服务】getHotDepartmentList -> doctorUserService请求出错", e);
            return new ArrayList<> ();
        }
    }
    /**
     * 查询云上医生基本服务
     * @param params
     */
    public List<GetDoctorBaseInfoVo> getDoctorInfoList(Map<String, Object> params) {
        try {
            // The full request body is logged before sending.
            log.info ("【查询医生基础信息】getDoctorInfoList ： " + constant.getFindDoctorInfoByEmplCode() + " -> 入参params："+JSONObject.toJSONString(params));
            String findDoctorInfoByEmplCode = HttpKit.jsonPost (constant.getFindDoctorInfoByEmplCode(), JSONObject.toJSONString(params));
            JSONObject getDoctorBaseInfoVo = JSONObject.parseObject(findDoctorInfoByEmplCode);
            BaseResponse baseResponse = JSONObject.toJavaObject (getDoctorBaseInfoVo, BaseResponse.class);
            log.info ("【查询医生基础信息】getDoctorInfoList -> 返回baseResponse：" + baseResponse);
            if (!baseResponse.isSuccess()) {
                log.error ("【查询医生基础信息】getDoctorInfoList -> 查询医生基础信息 err_code:{},msg:{}", baseResponse.getErrCode (), baseResponse.getMsg ());
            }
            // Missing data is only logged, so parseArray still runs on it.
            if (null == baseResponse.getData ()) {
                log.error ("【查询医生基础信息】 getDoctorInfoList -> 返回数据为空");
            }
            List<GetDoctorBaseInfoVo> getDoctorBaseInfoVoList =  JSONObject.parseArray(JSONObject.toJSONString (baseResponse.getData()), GetDoctorBaseInfoVo.class);
            log.info ("【查询医生基础信息】 getDoctorInfoList -> " + getDoctorBaseInfoVoList);
            return getDoctorBaseInfoVoList;
        } catch (Exception e) {
            log.error ("【查询医生基础信息】getDoctorInfoList -> doctorService请求出错", e);
            return new ArrayList<> ();
        }
    }
}
