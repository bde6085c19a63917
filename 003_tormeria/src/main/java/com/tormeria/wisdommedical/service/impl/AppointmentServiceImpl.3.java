package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.common.pojo.vo.card.UserCardListRespVO;
import com.tormeria.common.pojo.vo.card.UserPatientListRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.AppointmentTypeEnums;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.HospitalConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.HospitalConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import java.math.BigDecimal;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AppointmentServiceImpl implements AppointmentService {

	private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

	@Autowired
	private SnowflakeIdWorker snowflakeIdWorker;
	@Autowired
	private AppointmentRecordMapper appointmentRecordMapper;
	@Autowired
	private HospitalConfigMapper hospitalConfigMapper;

	@Autowired
	private ProPropertiesConstant propertiesConstant;

	// 这些状态对外统一显示为待HIS确认
	public static final List<Integer> WAIT_CONFIRMED = Arrays.asList(11, 15, 16, 17, 18);

	@Autowired
	private GetCardInfoUtil getCardInfoUtil;

	@Override
	public List<AppointmentRecordVo> selectByUserIdAndStatus(Map<String, Object> queryMap,String appCode,String channelCode) throws AppointmentException {
		UcCardListReqVO reqVo = new UcCardListReqVO();
		reqVo.setUserId((String)queryMap.get("userId"));
		reqVo.setOrganCode((String)queryMap.get("hospitalCode"));
		reqVo.setAppCode(appCode);
		reqVo.setChannelCode(channelCode);
		List<String> cardIdList = getCardIdList(reqVo);
		List<AppointmentRecordEntity> appointmentRecordEntityList = null;
		if (cardIdList.size() < 1) {
			return new ArrayList<>();
		}
		queryMap.put("cardIdList",cardIdList);

		log.info("queryMap------>{}",queryMap);

		appointmentRecordEntityList = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);




		return buildAppointmentRecordVo(appointmentRecordEntityList);
	}


	private GatewayRequest<GetScheduleReqVO> buildGetScheduleGatewayReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
		GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest<>();
		GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
		getScheduleReqVO.setBgDate(dayAppointmentCreateOrderVoReq.getAdmDate());
		getScheduleReqVO.setEdDate(dayAppointmentCreateOrderVoReq.getAdmDate());
		getScheduleReqVO.setLocCode(dayAppointmentCreateOrderVoReq.getDeptCode());
		getScheduleReqVO.setDocCode(dayAppointmentCreateOrderVoReq.getDocCode());
		gatewayRequest.setBody(getScheduleReqVO);
		gatewayRequest.setChannelName(dayAppointmentCreateOrderVoReq.getChannelName());
		gatewayRequest.setChannel(dayAppointmentCreateOrderVoReq.getChannelName());
		// 设置为平台的organCode
		gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
		gatewayRequest.setKeyWord("dayAppointmentCreateOrder");
		// 获取唯一流水号
		gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
		return gatewayRequest;
	}


	@Override
	public List<AppointmentRecordVo> getAppointRecordByCardList(String userId, String hospitalCode,String appCode,String channelCode) throws AppointmentException {
		UcCardListReqVO reqVo = new UcCardListReqVO();
		reqVo.setUserId(userId);
		reqVo.setOrganCode(hospitalCode);
		reqVo.setAppCode(appCode);
		reqVo.setChannelCode(channelCode);
		List<String> cardIdList = getCardIdList(reqVo);
		if (CollectionUtils.isEmpty(cardIdList))
		{
			return new ArrayList<>();
		}

		List<AppointmentRecordEntity> appointmentRecordEntityList = null;
		// 获取预约时间
		Date startDate = DateUtils.getCurrentDate();

		Map queryMap = new HashMap();
		queryMap.put("admDateStart",DateUtils.dateToSimpleString(startDate));
		queryMap.put("admDateEnd",DateUtils.dateToSimpleString(DateUtils.getDateAfter(startDate,7)));
		queryMap.put("userId",userId);
		List<Integer> appointStatusList = new ArrayList<>();
		appointStatusList.add(AppointmentStatusEnum.PAY.getValue());
		appointStatusList.add(AppointmentStatusEnum.WAIT_PAY.getValue());
		queryMap.put("appointStatus",appointStatusList);
		queryMap.put("now",DateUtils.dateToSimpleString(startDate));
		queryMap.put("hospitalCode",hospitalCode);
		queryMap.put("cardIdList",cardIdList);
		try {
			appointmentRecordEntityList = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);
		}catch (Exception e)
		{
			e.printStackTrace();
		}

		appointmentRecordEntityList = appointmentRecordEntityList.stream().filter(appointmentRecordEntity -> (appointmentRecordEntity.getAppointmentType() != AppointmentTypeEnums.DAY_APPOINTMENT.getValue().intValue() || !appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.WAIT_PAY.getValue()))).collect(Collectors.toList());
		return buildAppointmentRecordVo(appointmentRecordEntityList);
	}

	private List<String> getCardIdList(UcCardListReqVO reqVo) throws AppointmentException {
		ArrayList<String> cardIdList = new ArrayList<>();
		log.error("getCardIdList start-------reqVo:{}",reqVo);
		BaseResponse<List<UserPatientListRespVO>> resp = getCardInfoUtil.getUserCardList(reqVo);
		List<UserPatientListRespVO> UserPatientListRespVOList = JSONObject.parseArray(JSONObject.toJSONString(resp.getData()),UserPatientListRespVO.class);
		for (UserPatientListRespVO userPatientListRespVO : UserPatientListRespVOList)
		{
			List<UserCardListRespVO> userCardListRespVOList = userPatientListRespVO.getUserCardListRespVOS();
			if (userCardListRespVOList == null || userCardListRespVOList.size() <= 0 ) {
				continue;
			}
			for (UserCardListRespVO userCardListRespVO : userCardListRespVOList ) {
				if (userCardListRespVO != null) {
					if (userCardListRespVO.getCardId() != null && !"".equals(userCardListRespVO.getCardId())) {
						cardIdList.add(userCardListRespVO.getCardId());
					}
				}
			}
		}
		return cardIdList;
	}

	@Override
	public List<AppointmentRecordVo> getMyRegistrationList(RegisterationQueryParamsDTO registerationQueryParamsDTO) throws Exception {
		log.info("我的挂号记录  入参："+ JSON.toJSONString(registerationQueryParamsDTO));
		String hospitalCode = registerationQueryParamsDTO.getHospitalCode();
		List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper.getMyRegistrationList(registerationQueryParamsDTO);

		List<AppointmentRecordVo> appointmentRecordVoList = buildAppointmentRecordVo(appointmentRecordEntityList);

		HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);

		for (int i = 0; i < appointmentRecordVoList.size(); i++) {
			AppointmentRecordVo appointmentRecordVo = appointmentRecordVoList.get(i);
			if ( hospitalConfigEntity == null || hospitalConfigEntity.getAppointAutoCancelMin() == null) {
				appointmentRecordVo.setExpiredtime(5 * 60L);
				appointmentRecordVo.setExpiredendtime(appointmentRecordVo.getCreatetime() + appointmentRecordVo.getExpiredtime() * 1000L);

			} else {
				hospitalConfigEntity.getAppointAutoCancelMin().intValue();

				appointmentRecordVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin().intValue() * 60);
				appointmentRecordVo.setExpiredendtime(appointmentRecordVo.getCreatetime() + hospitalConfigEntity.getAppointAutoCancelMin().intValue() * 60 * 1000);
			}

		}

		return appointmentRecordVoList;
	}

	/**
	 * 过滤后返回预约记录VO
	 * 过滤条件：
	 * 		1、支付金额不为空 2、预约类型不为2、3，或预约状态不是待支付
	 * @param appointmentRecordEntityList
	 * @return
	 */
	private List<AppointmentRecordVo> buildAppointmentRecordVo(List<AppointmentRecordEntity> appointmentRecordEntityList) {
		if (CollectionUtils.isEmpty(appointmentRecordEntityList)) {
			return new ArrayList<>();
		}

		List<AppointmentRecordVo> appointmentRecordVoList = new ArrayList<>();
		for (int i = 0; i < appointmentRecordEntityList.size(); i++) {
			AppointmentRecordEntity appointmentRecordEntity = appointmentRecordEntityList.get(i);

			if ( StringUtils.isEmpty(appointmentRecordEntity.getPayAmount())) {
				continue;
			}

			
			// 预约类型不为2、3，或预约状态不是待支付
			if (appointmentRecordEntity.getAppointmentType() != 2 && appointmentRecordEntity.getAppointmentType() != 3 
					|| !appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.WAIT_PAY.getValue())) {
				AppointmentRecordVo appointmentRecordVo = new AppointmentRecordVo();
				appointmentRecordVo.setAdmDate(appointmentRecordEntity.getAdmDate());
				appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange().equals("null-null") ? "" : appointmentRecordEntity.getAdmTimeRange());

				Integer appointStatus = appointmentRecordEntity.getAppointStatus();
				if (WAIT_CONFIRMED.contains(appointStatus)) {
					appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
				}

				appointmentRecordVo.setDeptCode(appointmentRecordEntity.getDeptCode());
				appointmentRecordVo.setAppointStatus(appointStatus);
				appointmentRecordVo.setDeptName(appointmentRecordEntity.getDeptName());
				appointmentRecordVo.setDocName(appointmentRecordEntity.getDocName());
				appointmentRecordVo.setPatientIdCard(appointmentRecordEntity.getCardId());
				appointmentRecordVo.setUserId(appointmentRecordEntity.getUserId());
				appointmentRecordVo.setPatientName(appointmentRecordEntity.getPatientName());
				appointmentRecordVo.setAdmRange(appointmentRecordEntity.getAdmRange());
				appointmentRecordVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
				appointmentRecordVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
				appointmentRecordVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
				appointmentRecordVo.setClinicNumber(appointmentRecordEntity.getPatientId());
				if (appointmentRecordEntity.getCreatetime() != null) {
					long createtime = appointmentRecordEntity.getCreatetime().getTime();
					appointmentRecordVo.setCreatetime(createtime);
				}

				long daysRemaining = 0L;
				try {
					daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()),appointmentRecordEntity.getAdmDate());
				} catch (Exception e) {
					log.error("-------计算距离就诊日失败-------");
				}
				appointmentRecordVo.setDaysRemaining(daysRemaining);
				boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
				appointmentRecordVo.setIsTheDay(flag ? 1L : 2L);

				


				appointmentRecordVoList.add(appointmentRecordVo);

			}

		}
		return appointmentRecordVoList;

	}


	@Override
	public AppointmentRecordDetailVo getMyRegistrationDetail(String sysAppointmentId) throws AppointmentException {

		log.info("AppointmentServiceImpl.getMyRegistrationDetail->请求参数sysAppointmentId:{}", sysAppointmentId);


		AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
		if (null == appointmentRecordEntity) {
			log.error("AppointmentServiceImpl.getMyRegistrationDetail->查询结果为空，查询请求参数sysAppointmentId为:{}", sysAppointmentId);
			throw new AppointmentException();
		}

		String hospitalCode = appointmentRecordEntity.getHospitalCode();

		// 获取人卡信息 卡信息
		CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
		cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
		cardDetailsInfoReqVO.setChannelCode("app");

		AppointmentRecordDetailVo appointmentRecordDetailVo = new AppointmentRecordDetailVo();
		CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
		if (cardDetailsInfoRespVO!=null && cardDetailsInfoRespVO.getCardTypeName() != null) {
			appointmentRecordDetailVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
			int age=0;
			try {
				age = DateUtils.getAgeByBirth(DateUtils.stringToSimpleDate(cardDetailsInfoRespVO.getBirth()));
			} catch (ParseException e) {
				throw new AppointmentException("年龄转化异常！");
			}
			appointmentRecordDetailVo.setPatientAge(age);
			appointmentRecordDetailVo.setPatientSex(cardDetailsInfoRespVO.getGender().intValue());
		}
		//设置预约院区
		appointmentRecordDetailVo.setHospitalAreaCode(appointmentRecordEntity.getHospitalAreaCode());

		buildAppointmentRecordDetailVo(appointmentRecordDetailVo, appointmentRecordEntity, hospitalCode);

	
		return appointmentRecordDetailVo;

	}

	private void buildAppointmentRecordDetailVo(AppointmentRecordDetailVo appointmentRecordDetailVo, AppointmentRecordEntity appointmentRecordEntity, String hospitalCode) {
		appointmentRecordDetailVo.setId(appointmentRecordEntity.getId());
		appointmentRecordDetailVo.setPatientName(appointmentRecordEntity.getPatientName());
		appointmentRecordDetailVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
		Date admDate = DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate());
		appointmentRecordDetailVo.setAdmDate(DateUtils.dateToYMDString(admDate));
		appointmentRecordDetailVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
		appointmentRecordDetailVo.setWeekday(DateUtils.getWeekZhou(appointmentRecordEntity.getAdmDate()));
		appointmentRecordDetailVo.setEleStr(appointmentRecordEntity.getEleStr());
		if (StringUtils.isNotBlank(appointmentRecordEntity.getAdmId())) {
			appointmentRecordDetailVo.setAdmId(appointmentRecordEntity.getAdmId());
		}
		appointmentRecordDetailVo.setDeptCode(appointmentRecordEntity.getDeptCode());
		appointmentRecordDetailVo.setDocName(appointmentRecordEntity.getDocName());

		appointmentRecordDetailVo.setDeptName(appointmentRecordEntity.getDeptName());
		appointmentRecordDetailVo.setAdmAddress(appointmentRecordEntity.getHospitalName() + " " + appointmentRecordEntity.getDeptName());
		appointmentRecordDetailVo.setPatientCardNo(appointmentRecordEntity.getPatientCardNo());
		appointmentRecordDetailVo.setCreatetime(appointmentRecordEntity.getCreatetime().getTime());

		appointmentRecordDetailVo.setPayChannel(appointmentRecordEntity.getPayChannelCode());

		HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);

		if ( hospitalConfigEntity == null || hospitalConfigEntity.getAppointAutoCancelMin() == null) {
			appointmentRecordDetailVo.setExpiredtime(30 * 60L);
			appointmentRecordDetailVo.setExpiredendtime(appointmentRecordDetailVo.getCreatetime() + 1000L * 29 * 60);

		} else {
			appointmentRecordDetailVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin().intValue() * 60);
			appointmentRecordDetailVo.setExpiredendtime(appointmentRecordDetailVo.getCreatetime() + hospitalConfigEntity.getAppointAutoCancelMin().intValue() * 60 * 1000);
		}
		appointmentRecordDetailVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
		appointmentRecordDetailVo.setAdmRange(appointmentRecordEntity.getAdmRange());
		appointmentRecordDetailVo.setRegTitleName(appointmentRecordEntity.getRegTitleName());
		appointmentRecordDetailVo.setTakeTime(appointmentRecordEntity.getTakeTime());
		appointmentRecordDetailVo.setTakeAddress(appointmentRecordEntity.getTakeAddress());

		appointmentRecordDetailVo.setScheduleLevelName(appointmentRecordEntity.getScheduleLevelName());
		appointmentRecordDetailVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
		appointmentRecordDetailVo.setAppointmentNo(appointmentRecordEntity.getAppointmentNo());
		appointmentRecordDetailVo.setPayAccdate(appointmentRecordEntity.getPayAccdate());
		Integer appointStatus = appointmentRecordEntity.getAppointStatus();
		if (WAIT_CONFIRMED.contains(appointStatus)) {
			appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
		}
		boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
		appointmentRecordDetailVo.setIsTheDay(flag ? 1L : 2L);

		try {
			long daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()),appointmentRecordEntity.getAdmDate());
			appointmentRecordDetailVo.setDaysRemaining(daysRemaining);
		} catch (Exception e) {
			log.error("======计算距诊断日还剩下天数失败=====");
		}

		appointmentRecordDetailVo.setPatientIdCard(appointmentRecordEntity.getPatientIdCard());

		appointmentRecordDetailVo.setAppointStatus(appointStatus);

		// 退号金额
		appointmentRecordDetailVo.setRefundMoney(appointmentRecordEntity.getReturnAmount());

		appointmentRecordDetailVo.setRefundTime(appointmentRecordEntity.getReturnAccdate());
		// 取消类型
		appointmentRecordDetailVo.setCancelType(appointmentRecordEntity.getCancleType());
		appointmentRecordDetailVo.setClinicNumber(appointmentRecordEntity.getPatientId());


	
	}


}
