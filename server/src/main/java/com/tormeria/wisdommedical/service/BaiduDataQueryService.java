package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.BdHealthException;
import com.tormeria.wisdommedical.pojo.bdqueryvo.BdDoctorScheduleReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.BdDoctorScheduleResVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.DoctorNumberSourceReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.DoctorResVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.DoctorScheduleResVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.GetArrivalDataReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalBasicInforReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalBasicInforResVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalDeptResVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalDoctorReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalScheduleReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalScheduleResVo;
import com.tormeria.wisdommedical.pojo.bdvo.BaiduCommonResVo;

import java.util.List;
import java.util.Map;

/**
 * @Description
 * 百度互联网查询服务接口
 */
public interface BaiduDataQueryService {


    /**
     * @Description 查询医生排班数据
     **/
    BaiduCommonResVo<BdDoctorScheduleResVo> doctorSchedule(BdDoctorScheduleReqVo params) throws BdHealthException;

    /**
     * @Description 查询医院基础信息
     **/
    BaiduCommonResVo<HospitalBasicInforResVo> hospitalBasicInfor(HospitalBasicInforReqVo params) throws BdHealthException;

    /**
     * @Description 查询医院科室信息
     **/
    BaiduCommonResVo<List<HospitalDeptResVo>> getHospitalDept(HospitalBasicInforReqVo hospitalBasicInforReqVo) throws BdHealthException;

    /**
     * @Description 查询医院医生信息
     **/
    BaiduCommonResVo<List<DoctorResVo>> getHospitalDoctor(HospitalDoctorReqVo hospitalDoctorReqVo) throws BdHealthException;

    /**
     * @Description 查询科室排班信息
     **/
    BaiduCommonResVo<HospitalScheduleResVo> getDeptSchedule(HospitalScheduleReqVo hospitalScheduleReqVo) throws BdHealthException;

    /**
     * @Description 个人医生就诊记录查询
     **/
    BaiduCommonResVo<DoctorScheduleResVo> getDoctorSchedule(DoctorNumberSourceReqVo doctorNumberSourceReqVo) throws BdHealthException;

    /**
     * @Description 查询到院状态信息
     **/
    BaiduCommonResVo<Map<String ,Integer>> getArrivalData(GetArrivalDataReqVo getArrivalDataReqVo)throws BdHealthException;

}
