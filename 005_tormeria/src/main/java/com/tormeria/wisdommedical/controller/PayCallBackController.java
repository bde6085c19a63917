/*
 * Receives payment notifications for same-day registration, advance appointment registration,
 * outpatient payment and inpatient deposit, each posted as a JSON ResponseNotifyRestVo under
 * /api/v1/payCallBack. Each notification handler logs the payload and hands it to
 * PayCallBackService. It then answers success with the text "success", even when the service
 * throws the one domain exception the handler catches; in that case it prints the stack trace
 * instead. Other exceptions are not caught and leave the method. A separate reconciliation
 * endpoint takes a position id and a transaction date as request parameters and returns the
 * matching records.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.service.PayCallBackService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 支付回调
 */

@RestController
@Api(tags = "支付回调api")
@RequestMapping("/api/v1/payCallBack")
public class PayCallBackController {

	private static final Logger log = LoggerFactory.getLogger(PayCallBackController.class);
	
	/**
	 * Body of every reply from the four notification handlers, whether processing completed or hit
	 * the caught exception.
	 */
	public static final String SUCCESS = "success";
	@Autowired
	private PayCallBackService payCallBackService;

	//====当日挂号支付回调==============================================================================================/
    @ApiOperation(value = "当日挂号支付回调", notes = "当日挂号支付回调",hidden =true)
    @PostMapping("dayAppointmentCallBack")
	@DisableAuthConfig
	public BaseResponse dayAppointmentCallBack(@RequestBody ResponseNotifyRestVo responseNotifyRestVo) {
		// toString() is called eagerly, so the string is built even when info logging is disabled.
		log.info("当日挂号挂号支付回调入ResponseNotifyRestVo{}",responseNotifyRestVo.toString());
		try {
			payCallBackService.dayAppointmentCallBack(responseNotifyRestVo);
		} catch (AppointmentException e) {
			e.printStackTrace();
			return BaseResponse.success(SUCCESS);
		}
		return BaseResponse.success(SUCCESS);
	}
	//====预约挂号支付回调==============================================================================================/

	/**
	 * 预约挂号支付回调
	 *
	 * @param responseNotifyRestVo 返回结果json数据
	 * @return
	 */
	@ApiOperation(value = "预约挂号支付回调", notes = "预约挂号支付回调")
	@PostMapping("appointmentCallBack")
	@DisableAuthConfig
	public BaseResponse appointmentCallBack(@RequestBody ResponseNotifyRestVo responseNotifyRestVo) {
		try {
			// Here the log call sits inside the try, unlike in the same-day handler, but only
			// AppointmentException is caught either way.
			log.info("预约挂号支付回调 入参：  ResponseNotifyRestVo{}",responseNotifyRestVo.toString());
			payCallBackService.appointmentCallBack(responseNotifyRestVo);
		} catch (AppointmentException e) {
			e.printStackTrace();
			return BaseResponse.success(SUCCESS);
		}
		return BaseResponse.success(SUCCESS);
	}

	@ApiOperation(value = "支付对账平台专用", notes = "支付对账平台专用",hidden =true)
	@PostMapping(value = "payPlatformCallBack")
	public BaseResponse<List<PayPlatformCallBackVoRes>> payPlatformCallBack(@RequestParam("posId") String posId, @RequestParam("tranDate")String tranDate) {
		// posId and tranDate are required request parameters and reach the service as raw strings
		// without any check here.
		log.info("入参：{},{}",posId,tranDate);
		List<PayPlatformCallBackVoRes> orderRecordList = null;
		try {
			orderRecordList = payCallBackService.payPlatformCallBack(posId,tranDate);
			log.info("出参：{}",orderRecordList);
		}catch (Exception e){
			e.printStackTrace();
			// Any failure is wrapped in a RuntimeException and rethrown, so this endpoint never
			// returns a BaseResponse error; the caller gets whatever the framework produces for an
			// unhandled exception.
			throw new RuntimeException(e);
		}
		return BaseResponse.success(orderRecordList);
	}

	/**
	 * 门诊缴费支付回调
	 *
	 * @param responseNotifyRestVo 返回结果json数据
	 * @return
	 */
	@ApiOperation(value = "门诊缴费支付回调", notes = "门诊缴费支付回调",hidden =true)
	@PostMapping("outpatientPaymentCallBack")
	@DisableAuthConfig
	public BaseResponse outpatientPaymentCallBack(@RequestBody ResponseNotifyRestVo responseNotifyRestVo) {
		log.info("PayCallBackController.outpatientPaymentCallBack->门诊缴费支付回调入参ResponseNotifyRestVo{}",responseNotifyRestVo.toString());
		try {
			payCallBackService.outpatientPaymentCallBack(responseNotifyRestVo);
		} catch (OutpatientPaymentException e) {
			// The catch only prints the stack trace and then falls through to the shared success
			// return below.
			e.printStackTrace();

		}
		return BaseResponse.success(SUCCESS);
	}
	/**
	 * 住院预交金支付回调
	 *
	 * @param responseNotifyRestVo 返回结果json数据
	 * @return
	 */
	@ApiOperation(value = "住院预交金支付回调", notes = "住院预交金支付回调",hidden =true)
	@PostMapping("inHospDepositPayCallBack")
	@DisableAuthConfig
	public BaseResponse inHospDepositPayCallBack(@RequestBody ResponseNotifyRestVo responseNotifyRestVo) {
		log.info("住院预交金支付回调入参 responseNotifyRestVo:{}",responseNotifyRestVo.toString());
		try {
			payCallBackService.inHospDepositPayCallBack(responseNotifyRestVo);
		} catch (InHospitalException e) {
			// InHospitalException is handled the same way: the stack trace is printed and the
			// reply is success regardless.
			e.printStackTrace();
		}
		return BaseResponse.success(SUCCESS);
	}

}
