/*
 * Exposes the waiting-queue endpoints under /api/v1/waiting as thin wrappers over WaitingService.
 * The two GET queries receive plain lists and wrap them in a success response, so a failure there
 * can only surface as an exception. The three POST queries return the service's own BaseResponse
 * unchanged, which leaves error reporting to the service. No state is kept here apart from the
 * injected service.
 */
package com.tormeria.wisdommedical.controller.waiting;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.WaitingDepartmentManager;
import com.tormeria.wisdommedical.pojo.vo.reqvo.DepartmentsLinedReqVo;
import com.tormeria.wisdommedical.service.WaitingService;

import com.tormeria.his.model.base.FrontRequest;
import his.pojo.vo.wait.doctors.SupervisorPatientItem;
import his.pojo.vo.wait.doctors.doctorsInChargeResVo;
import his.pojo.vo.wait.doctorsInChargeReqVo;
import his.pojo.vo.wait.items.PatientWaitingQueueListResVO;
import his.pojo.vo.wait.supervisorPatientListReqVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "候诊列队")
@RequestMapping("/api/v1/waiting")
public class WaitingController {

    @Autowired
    private WaitingService waitingService ;

    @ApiOperation("查询患者候诊列队")
    @GetMapping("/list/getPatientWaitingQueue")
    public BaseResponse<List<PatientWaitingQueueListResVO>> getPatientWaitingQueue(@RequestParam("cardNo")String cardNo) {
        // cardNo is a required query parameter, so Spring rejects a request without it before this
        // method runs.
        List<PatientWaitingQueueListResVO> patientWaitingQueueListResVOS = waitingService.patientWaitingQueue(cardNo);
    return BaseResponse.success(patientWaitingQueueListResVOS);}



    @ApiOperation("查询科室候诊列队")
    @GetMapping("/list/getDepartmentalWaitingQueue")
    public BaseResponse<List<WaitingDepartmentManager>> getDepartmentalWaitingQueue() {
       // Takes no request input; the service alone decides which departments and queues are
       // listed.
       List<WaitingDepartmentManager> waitingDepartmentManagerList = waitingService.departmentalWaitingQueue();
    return BaseResponse.success(waitingDepartmentManagerList);}



    @PostMapping("/list/getNumberDepartmentsLined")
    @ApiOperation(value = "查询当前诊室下的排队总人数", notes = "查询当前诊室下的排队总人数")
    public BaseResponse<String> getNumberDepartmentsLined (@RequestBody DepartmentsLinedReqVo departmentsLinedReqVo){
        // Only serviceName and deskName are read from the body and passed as separate arguments;
        // any other fields of DepartmentsLinedReqVo are ignored.
        return  waitingService.numberDepartmentsLined(departmentsLinedReqVo.getServiceName(),departmentsLinedReqVo.getDeskName());
    }


    @PostMapping ("/list/doctorsInCharge")
    @ApiOperation(value = "查询主管医生列表", notes = "查询主管医生列表")
    BaseResponse<doctorsInChargeResVo> doctorsInCharge (@RequestBody FrontRequest<doctorsInChargeReqVo> param) {
        // The whole FrontRequest wrapper is handed over rather than only its inner
        // doctorsInChargeReqVo, so the service also sees the envelope fields.
        return waitingService.doctorsInCharge(param) ;

    }


    @PostMapping ("/list/supervisorPatientList")
    @ApiOperation(value = "查询主管患者列表", notes = "查询主管患者列表")
    BaseResponse<List<SupervisorPatientItem>> supervisorPatientList (@RequestBody FrontRequest<supervisorPatientListReqVo> param) {
        // Follows the same pattern as doctorsInCharge and returns the list of supervised patients
        // inside the service's own response.
        return waitingService.supervisorPatientList(param);
    }

}
