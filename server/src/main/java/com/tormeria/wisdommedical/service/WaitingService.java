package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.WaitingDepartmentManager;

import com.tormeria.his.model.base.FrontRequest;
import his.pojo.vo.wait.doctors.SupervisorPatientItem;
import his.pojo.vo.wait.doctors.doctorsInChargeResVo;
import his.pojo.vo.wait.doctorsInChargeReqVo;
import his.pojo.vo.wait.items.PatientWaitingQueueListResVO;
import his.pojo.vo.wait.supervisorPatientListReqVo;

import java.util.List;

/**
 * @Description 候诊信息相关
 */
public interface WaitingService {
    /**
     * 根据科室查询候诊信息
     * @param deptId
     * @return
     */
    List<PatientWaitingQueueListResVO> patientWaitingQueue(String deptId);

    /**
     * 查询所有科室排队情况
     * @return
     */
    List<WaitingDepartmentManager> departmentalWaitingQueue();


    /**
     * 获取当前科室已经信息就诊人数
     * @param hospitalId
     * @param deptId
     * @return
     */
    BaseResponse<String> numberDepartmentsLined(String hospitalId, String deptId);

    /**
     * 获取医生信息
     * @param request
     * @return
     */
    BaseResponse<doctorsInChargeResVo> doctorsInCharge(FrontRequest<doctorsInChargeReqVo> request);


    /**
     *  查询科室等待列表接口(供机构主管使用)
     * @param request
     * @return
     */
    BaseResponse<List<SupervisorPatientItem>> supervisorPatientList(FrontRequest<supervisorPatientListReqVo> request);
}
