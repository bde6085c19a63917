package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.HospitalAppointmentEntity;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AdminCancelHospitalAppointmentReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AdminGetHospitalAppointmentListReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AdminGetHospitalAppointmentListRespVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AdminNoPassHospitalAppointmentReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AdminPassHospitalAppointmentReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.HospitalAppointmentCreateOrderReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.HospitalAppointmentCreateOrderRespVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.HospitalAppointmentDetailRespVo;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * @Description:住院预约相关service
 */
public interface HospitalAppointmentService {

    /**
     * 患者住院预约申请.
     *
     * @param hospitalAppointmentCreateOrderReqVo 请求参数
     * @return
     */
    BaseResponse<HospitalAppointmentCreateOrderRespVo> patientApplyHospitalAppointment(HospitalAppointmentCreateOrderReqVo hospitalAppointmentCreateOrderReqVo);

    /**
     * 管理员住院预约通过.
     *
     * @param adminPassHospitalAppointmentReqVo 管理员
     * @return
     */
    BaseResponse<String> adminPassHospitalAppointment(AdminPassHospitalAppointmentReqVo adminPassHospitalAppointmentReqVo);

    /**
     * 管理员住院预约驳回.
     *
     * @param adminNoPassHospitalAppointmentReqVo 管理员住院预约驳回
     * @return
     */
    BaseResponse<String> adminNoPassHospitalAppointment(AdminNoPassHospitalAppointmentReqVo adminNoPassHospitalAppointmentReqVo);

    /**
     * 管理员住院预约取消
     *
     * @param adminCancelHospitalAppointmentReqVo 管理员住院预约取消
     * @return
     */
    BaseResponse<String> adminCancelHospitalAppointment(AdminCancelHospitalAppointmentReqVo adminCancelHospitalAppointmentReqVo);

    /**
     * 管理员/患者查看住院预约详情.
     *
     * @param id 住院预约id
     * @return
     */
    BaseResponse<HospitalAppointmentDetailRespVo> getHospitalAppointmentDetail(String id);

    /**
     * 患者获取住院预约列表.
     *
     * @return
     */
    BaseResponse<List<HospitalAppointmentEntity>> patientGetHospitalAppointmentList(String patientId, String status);

    /**
     * 管理员获取住院预约列表.
     *
     * @return
     */
    BaseResponse<AdminGetHospitalAppointmentListRespVo> adminGetHospitalAppointmentList(AdminGetHospitalAppointmentListReqVo adminGetHospitalAppointmentListReqVo);

    /**
     * 导出住院预约列表
     *
     * @param adminGetHospitalAppointmentListReqVo
     * @return
     */
    void adminExportHospitalAppointmentList(AdminGetHospitalAppointmentListReqVo adminGetHospitalAppointmentListReqVo, HttpServletResponse response);
}
