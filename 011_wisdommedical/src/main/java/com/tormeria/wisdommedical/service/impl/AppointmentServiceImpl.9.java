package com.tormeria.wisdommedical.service.impl;
import cn.hutool.core.date.DateUtil;
import com.tormeria.api.BillClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.push.pojo.miniapp.AlibabaMedicalPushReqVO;
import com.tormeria.push.pojo.miniapp.RegistrationPushReqVo;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.RefundChannelCodeEnum;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.vo.LimitationRefundReqVo;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.his.pojo.vo.payOrder.QueryOrderReqVo;
import his.pojo.vo.bill.res.HisQueryOrderRes;
import com.tormeria.his.pojo.vo.payOrder.QueryOrderResVo;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

@Service
@Slf4j
public class AppointmentServiceImpl implements AppointmentService {

    @Autowired
    private JedisCluster jedisCluster;

    @Autowired
    private BillClient billApi;

    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;
    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private PushService pushService;

    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Override
    public BaseResponse<String> cancelAppointment(String sysAppointmentId, String authCode) throws Exception {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        if (null == appointmentRecordEntity) {
            return BaseResponse.error("没有当前挂号订单取消失败");
        }
        // Only records in PAY status may be cancelled here; any other status returns an error and
        // leaves the record unchanged.
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            return BaseResponse.error("当前订单状态不可取消 请联系窗口进行取消");
        }
        RegistrationPushReqVo registrationPushReqVo = new RegistrationPushReqVo();
        AlibabaMedicalPushReqVO<RegistrationPushReqVo> alibabaMedicalPushReqVO = new AlibabaMedicalPushReqVO<>();
        alibabaMedicalPushReqVO.setData(registrationPushReqVo);
        alibabaMedicalPushReqVO.setType("1");
        alibabaMedicalPushReqVO.setClientCode("ALI_JCSZXYY");


        // Status and update time are set on the loaded entity. The selective update then writes
        // only its non-null fields.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
        appointmentRecordEntity.setScheduleLevelName("8");
        appointmentRecordEntity.setUpdatetime(DateUtil.date());

        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

        // SET with NX and EX stores the auth code for 43200 seconds (12 hours) only if no key
        // exists yet for this appointment. A second cancel within that window keeps the first
        // code. This runs after the status update, so the record is already cancelled when the key
        // is written.
        jedisCluster.set(appointmentRecordEntity.getSysAppointmentId() + "_authCode", authCode, "NX", "EX", 43200L);
        // 更改推送信息
        pushService.appointmentSuccessMsgPush(appointmentRecordEntity);

        return BaseResponse.success();
    }



    private CardDetailsInfoRespVO getCardDetail(String cardId) {
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }

    /**
     * 检查基本信息
     */
    private void checkRegistBase(String idNo, String deptCode) throws AppointmentException {
        // The age is the period between the birth date taken from the ID number and today, so that
        // date must parse as yyyyMMdd. For example, born on the 15th of January and checked on the
        // 20th of September of the same year gives 0 years, 8 months, 5 days.
        Period period = Period.between(LocalDate.parse(IdCardUtil.getBirthByIdCard(idNo),
                DateTimeFormatter.ofPattern("yyyyMMdd")), LocalDate.now());
        //新生儿门诊
        if ("10248".equals(deptCode)) {
            // Newborn clinic accepts 0 full years and at most 7 full months. The example above, at
            // 8 months, is rejected.
            if (period.getYears() != 0 || period.getMonths() > 7) { //是否是0岁
                throw new AppointmentException("您不符合新生儿门诊挂号条件(小于7个月)，请选择其他科室挂号。谢谢！");
            }
            return;
        }
        //儿科
        List<String> pediatricList = Arrays.asList("1015");
        // Only whole years are compared, so a patient at 14 years and some months still passes.
        if (pediatricList.contains(deptCode)) {
            if (period.getYears() > 14) {
                throw new AppointmentException("您不符合儿科挂号条件(小于14岁)，请选择其他科室挂号。谢谢！");
            }
            return;
        }
        //妇产科
        List<String> gynaecologyList = Arrays.asList("1044");
        // Only an explicit "M" is rejected; any other gender value passes. A department code
        // matching none of the lists returns with no checks.
        if (gynaecologyList.contains(deptCode)) {
            String gender = IdCardUtil.getGenderByIdCard(idNo);
            if ("M".equals(gender)) {
                throw new AppointmentException("您不符合妇产科挂号条件(仅限女性)，请选择其他科室改成选择其他就诊人！");
            }
            return;
        }
    }

    @Override
    public BaseResponse<String> limitationRefund(LimitationRefundReqVo limitationRefundReqVo) throws AppointmentException {
        String sysAppointmentId = limitationRefundReqVo.getSysAppointmentId();
        String orderType = limitationRefundReqVo.getOrderType();
        //支付配置信息
        ServiceMerchantConfigEntity configEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null == configEntity) {
            return BaseResponse.error("业务配置信息为空，退款失败");
        }
        AppointmentRecordEntity appointmentRecordEntity = null;
        OpBusinessOrderEntity orderEntity = null;
        String organCode = null;
        String aliOrderNo = null;
        //订单来自 1、在线预约 2、业务中台缴费
        if (Objects.equals(orderType, "1")) {
            appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
            if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
                throw new AppointmentException(("limitationRefund当前挂号记录查询为空！"));
            }
            organCode = appointmentRecordEntity.getHospitalCode();

            AppointmentPayorderEntity aliPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
            if (aliPayorderEntity == null || aliPayorderEntity.getSysAppointmentId() == null) {
                throw new AppointmentException(("limitationRefund当前挂号支付记录查询为空！"));
            }
            aliOrderNo = aliPayorderEntity.getPayBillNo();

        } else if (Objects.equals(orderType, "2")) {
            orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(sysAppointmentId);
            if (orderEntity == null || orderEntity.getOutPatientId() == null) {
                throw new AppointmentException(("limitationRefund缴费记录查询为空！"));
            }
            organCode = orderEntity.getOrganCode();
            //查询 缴费支付记录表
            OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(sysAppointmentId);
            //判断是否有缴费支付信息 如果有支付宝订单信息 去HIS查询订单 根据HIS订单判断是否进入退款流程
            if (opRechargePaymentOrderEntity == null || opRechargePaymentOrderEntity.getOutPatientId() == null) {
                throw new AppointmentException(("limitationRefund缴费支付记录查询为空！"));
            }
            aliOrderNo = opRechargePaymentOrderEntity.getPayBillNo();

        } else {
            return BaseResponse.error("orderType不存在");
        }


        //查询his订单
        QueryOrderReqVo orderReqVo = new QueryOrderReqVo();
        orderReqVo.setOrderChannel("0");
        orderReqVo.setPayTradeNo(aliOrderNo);
        orderReqVo.setOrganCode(organCode);
        QueryOrderResVo orderResVo = billApi.queryOrder(orderReqVo);
        // The refund path runs only when the HIS query succeeded. An empty data list also
        // proceeds. Only the first record's billState is checked, and "1" stops the refund.
        if (!Objects.isNull(orderResVo) && orderResVo.getSuccess()) {
            if (Objects.nonNull(orderResVo.getData()) && !CollectionUtils.isEmpty(orderResVo.getData()) &&
                    Objects.equals(((HisQueryOrderRes) orderResVo.getData().get(0)).getBillState(), "1")) {
                return BaseResponse.error("his订单为正常订单，退款失败");
            }

            //开始退款流程
            String outTradeNo = null;
            String totalAmount = null;
            String refundAmount = null;
            AppointmentPayorderEntity appointmentPayorderEntity = null;
            AppointmentPayorderEntity payorderEntity = null;
            OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = null;
            if (Objects.equals(orderType, "1")) {
                appointmentPayorderEntity = new AppointmentPayorderEntity();
                appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
                appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
                appointmentPayorderEntity.setRefundChannelCode((byte) RefundChannelCodeEnum.CURRENT_SYSTEM_REFUND.getValue().intValue());

                //先更新退款状态
                appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);

                // The row is re-read after the update so that DealSeq comes from the stored pay
                // order.
                payorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
                outTradeNo = appointmentRecordEntity.getSysAppointmentId(); //内部订单号
                // This is a full refund: the total and refund amounts are the same string. For
                // example, "25.00" becomes BigDecimal 25.00 for both. A non-numeric amount makes
                // the BigDecimal constructor throw.
                totalAmount = appointmentRecordEntity.getPayAmount(); //原交易金额
                refundAmount = appointmentRecordEntity.getPayAmount(); //退款金额
            } else if (Objects.equals(orderType, "2")) {
                opRechargePaymentOrderEntity = new OpRechargePaymentOrderEntity();
                opRechargePaymentOrderEntity.setOutPatientId(orderEntity.getOutPatientId()); //内部流水号
                opRechargePaymentOrderEntity.setRemark("综管端平账退款");//备注
                // The deal serial is the outpatient id with a "T" prefix, e.g. 12345 gives
                // "T12345".
                opRechargePaymentOrderEntity.setDealSeq("T" + orderEntity.getOutPatientId());//多渠道交易流水号
                opRechargePaymentOrderEntity.setOrderType((byte) 2);         //订单类型
                opRechargePaymentOrderEntity.setDealMoney(orderEntity.getMoney());
                opRechargePaymentOrderEntity.setBizSysSeq("ZHJY-OUTPATIENT"); //业务系统流水号
                opRechargePaymentOrderEntity.setPayStatus((byte) 0);            //缴费状态
                opRechargePaymentOrderEntity.setMerchantSeq("JCSZXYY"); //商户号
                opRechargePaymentOrderEntity.setPaymentSeq("ALIPAY");    //支付方式流水号
                opRechargePaymentOrderEntity.setUserId(orderEntity.getUserId());
                opRechargePaymentOrderEntity.setRefundType((byte) 0);         //退款情况
                // The refund payment row is inserted with payStatus 0 and set to 1 only after the
                // refund call returns.
                opRechargePaymentOrderEntityMapper.insertSelective(opRechargePaymentOrderEntity);

                outTradeNo = opRechargePaymentOrderEntity.getOutPatientId(); //内部订单号
                totalAmount = opRechargePaymentOrderEntity.getDealMoney().toString(); //原交易金额
                refundAmount = opRechargePaymentOrderEntity.getDealMoney().toString(); //退款金额

            }
            // DealSeq is sent as the deal trade number. A null or empty value throws before any
            // refund request leaves this service.
            if (payorderEntity == null || payorderEntity.getDealSeq() == null || "".equals(payorderEntity.getDealSeq())) {
                throw new AppointmentException("DealSeq为空！");
            }
            RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
            requestRefundOrderVoReq.setPayChannel("alipay");
            requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
            requestRefundOrderVoReq.setOutTradeNo(outTradeNo);
            requestRefundOrderVoReq.setDealTradeNo(payorderEntity.getDealSeq());
            requestRefundOrderVoReq.setTotalAmount(new BigDecimal(totalAmount));
            requestRefundOrderVoReq.setRefundAmount(new BigDecimal(refundAmount));
            // A fresh nonce is used for each request, so identical refunds still produce different
            // signatures.
            requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
            requestRefundOrderVoReq.setApplyCode(configEntity.getMerchantSeq());
            requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
            // The map is built before sign is set, so the signature covers every field except
            // itself. Setting sign earlier would change the signed content.
            Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            //applyKey --> 密匙
            String sign = SignUtil.createSign(map, configEntity.getApplyKey(), new String[0]);
            requestRefundOrderVoReq.setSign(sign);
            log.info("<<limitationRefund>>refund method--------> begain");
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            log.info("<<limitationRefund>>refund请求退款返回信息：baseResponse:{}", baseResponse);

            //退款后更新状态信息
            appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
            appointmentPayorderEntity.setRefundTime(new Date());
            appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);

            if (Objects.equals(orderType, "1")) {
                // The appointment moves to the refund-confirmed state, with the cancel time and a
                // "yyyy-MM-dd HH:mm:ss" return time.
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                appointmentRecordEntity.setCancleTime(new Date());
                appointmentRecordEntity.setReturnAccdate(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            } else if (Objects.equals(orderType, "2")) {
                // The type "2" payment row is matched by outpatient id rather than by its primary
                // key.
                opRechargePaymentOrderEntity.setPayStatus((byte) 1);
                opRechargePaymentOrderEntityMapper.updateByPrimaryKeySelectiveByOutPatientId(opRechargePaymentOrderEntity);
            }

            // The caller receives the refund call's own response, even though local statuses were
            // already updated.
            return baseResponse;
        } else {
            return BaseResponse.error("his订单查询失败，退款失败");
        }

    }

}
