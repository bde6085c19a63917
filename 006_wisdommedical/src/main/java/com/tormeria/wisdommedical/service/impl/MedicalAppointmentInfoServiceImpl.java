package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateField;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdcardUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.MedicalAppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.mapper.MedicalAppointmentInfoMapper;
import com.tormeria.wisdommedical.mapper.MedicalRecordPackageMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;
import com.tormeria.wisdommedical.model.MedicalRecordPackageEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.vo.medicalAppointment.MedicalAppointmentInfoReq;
import com.tormeria.wisdommedical.pojo.vo.medicalAppointment.MedicalRecordReviewReq;
import com.tormeria.wisdommedical.pojo.vo.medicalAppointment.res.MedicalAppointmentInfoListRes;
import com.tormeria.wisdommedical.pojo.vo.medicalAppointment.res.MedicalAppointmentInfoRes;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;
import com.tormeria.wisdommedical.service.MedicalAppointmentInfoService;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

/**
 * @ Description: 复印 预约查询
 */
@Service
@Slf4j
@AllArgsConstructor
public class MedicalAppointmentInfoServiceImpl extends ServiceImpl<MedicalAppointmentInfoMapper, MedicalAppointmentInfoEntity>
        implements MedicalAppointmentInfoService {

    private final MedicalAppointmentInfoMapper medicalAppointmentInfoMapper;
    private final MedicalRecordPackageMapper medicalRecordPackageMapper;
    private final SnowflakeIdWorker snowflakeIdWorker;
    private final JedisCluster jedisCluster;
    private final RabbitTemplate rabbitTemplate;
    private final PayUtil payUtil;
    private final ServiceMerchantConfigMapper serviceMerchantConfigMapper;
    private final ProPropertiesConstant propertiesConstant;

    /**
     * @param medicalAppointmentInfoReq
     * @return MedicalAppointmentInfoRes
     * @Description 复印-客户端查询 病案订单 -复印审核中心
     */
    @Override
    public MedicalAppointmentInfoRes getOrderList(MedicalAppointmentInfoReq medicalAppointmentInfoReq) {
        log.info("getOrderList->{}", JSON.toJSONString(medicalAppointmentInfoReq));

        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.in("organId", medicalAppointmentInfoReq.getOrganIds());

        queryWrapper.notLike(StrUtil.isNotBlank(medicalAppointmentInfoReq.getOtherOrders()), "orderStatus", medicalAppointmentInfoReq.getOtherOrders());
        queryWrapper.eq(StrUtil.isNotBlank(medicalAppointmentInfoReq.getOrderStatus()), "orderStatus", medicalAppointmentInfoReq.getOrderStatus());
        queryWrapper.eq(StrUtil.isNotBlank(medicalAppointmentInfoReq.getOpenId()), "openId", medicalAppointmentInfoReq.getOpenId());

        queryWrapper.and(StrUtil.isNotBlank(medicalAppointmentInfoReq.getSearch()),
                wrapper -> wrapper.like("patientName", medicalAppointmentInfoReq.getSearch())
                        .or().like("orderNumber", medicalAppointmentInfoReq.getSearch())
                        .or().like("inpatientNo", medicalAppointmentInfoReq.getSearch())
                        .or().like("openId", medicalAppointmentInfoReq.getSearch())
        );

        if (StrUtil.isNotEmpty(medicalAppointmentInfoReq.getStartingTime())) {
            queryWrapper.between(StrUtil.isNotBlank(medicalAppointmentInfoReq.getStartingTime()),
                    "createtime", DateUtil.beginOfDay(DateUtil.parseDate(medicalAppointmentInfoReq.getStartingTime())), DateUtil.endOfDay(DateUtil.parseDate(medicalAppointmentInfoReq.getEndTime())));
        }

        queryWrapper.orderByDesc("createtime");
        Page<MedicalAppointmentInfoEntity> medicalAppointmentInfoEntityPage = new Page<>(medicalAppointmentInfoReq.getPageNumber(), medicalAppointmentInfoReq.getPageSize());
        IPage<MedicalAppointmentInfoEntity> medicalAppointmentInfoEntityPage1 = medicalAppointmentInfoMapper.selectPage(medicalAppointmentInfoEntityPage, queryWrapper);

        if (medicalAppointmentInfoEntityPage1.getRecords().size() == 0) {
            return new MedicalAppointmentInfoRes();
        }

        MedicalAppointmentInfoRes medicalAppointmentInfoRes = new MedicalAppointmentInfoRes();
        List<MedicalAppointmentInfoListRes> medicalAppointmentInfoListRes = BeanUtil.copyToList(medicalAppointmentInfoEntityPage1.getRecords(), MedicalAppointmentInfoListRes.class);

        List<MedicalAppointmentInfoListRes> collect = medicalAppointmentInfoListRes.stream().map(item -> {
            if (!StrUtil.isBlank(item.getOrderPayTime())) {
                item.setOrderExpirationTime(dateToStamp(DateUtil.format(DateUtil.offset(DateUtil.parseDateTime(item.getOrderPayTime()), DateField.MINUTE, 30), "yyyy-MM-dd HH:mm:ss")));
            }
            return item;
        }).collect(Collectors.toList());

        medicalAppointmentInfoRes.setResList(collect);
        List<MedicalAppointmentInfoEntity> list = getOrderPayPayAmountTotal();
        if (list.size() == 0) {
            medicalAppointmentInfoRes.setPrintPayPayAmountTotal("0");
            medicalAppointmentInfoRes.setPrintTotal("0");
        } else {
            BigDecimal printPayPayAmountTotal = list.stream()
                    .filter(item -> null != item.getOrderPayAmount())
                    .map(MedicalAppointmentInfoEntity::getOrderPayAmount)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            medicalAppointmentInfoRes.setPrintPayPayAmountTotal(printPayPayAmountTotal.toString());
            medicalAppointmentInfoRes.setPrintTotal(String.valueOf(getOrderPayPayAmountTotal().size()));
        }
        medicalAppointmentInfoRes.setTotal(medicalAppointmentInfoEntityPage1.getTotal());
        medicalAppointmentInfoRes.setCurrent(medicalAppointmentInfoEntityPage1.getCurrent());
        medicalAppointmentInfoRes.setSize(medicalAppointmentInfoEntityPage1.getSize());
        medicalAppointmentInfoRes.setPages(medicalAppointmentInfoEntityPage1.getPages());
        return medicalAppointmentInfoRes;
    }

    /**
     * 日期转时间戳
     */
    private String dateToStamp(String s) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = simpleDateFormat.parse(s);
            long ts = date.getTime();
            String res = String.valueOf(ts);
            return res;
        } catch (ParseException e) {
            return String.valueOf(System.currentTimeMillis());
        }
    }

    /**
     * @param orderNumber
     * @return MedicalAppointmentInfoEntity
     * @Description 订单详情
     */
    @Override
    public MedicalAppointmentInfoEntity getOrderDetails(String orderNumber) {

        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();

        queryWrapper.eq("orderNumber", orderNumber);

        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);

        if (!StrUtil.isBlank(medicalAppointmentInfoEntity.getOrderPayTime())) {
            medicalAppointmentInfoEntity.setOrderExpirationTime(dateToStamp(DateUtil.format(DateUtil.offset(DateUtil.parseDateTime(medicalAppointmentInfoEntity.getOrderPayTime()), DateField.MINUTE, 30), "yyyy-MM-dd HH:mm:ss")));
        }

        try {
            medicalAppointmentInfoEntity.setAge(String.valueOf(IdcardUtil.getAgeByIdCard(medicalAppointmentInfoEntity.getPatientIdCard())));
            medicalAppointmentInfoEntity.setSex(String.valueOf(IdcardUtil.getGenderByIdCard(medicalAppointmentInfoEntity.getPatientIdCard())));
        } catch (Exception e) {
            medicalAppointmentInfoEntity.setAge("0");
            medicalAppointmentInfoEntity.setSex("0");
        }

        return medicalAppointmentInfoEntity;
    }

    /**
     * @param medicalRecordReviewReq
     * @return int
     * @Description 病历打印审核
     */
    @Override
    public int medicalRecordReview(MedicalRecordReviewReq medicalRecordReviewReq) {

        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();

        queryWrapper.eq("orderNumber", medicalRecordReviewReq.getOrderNumber());

        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = new MedicalAppointmentInfoEntity();

        medicalAppointmentInfoEntity.setOrderNumber(medicalRecordReviewReq.getOrderNumber());

        if (medicalRecordReviewReq.getAuditResults().equals("1")) {
            medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.WAIT_FOR_PAYMENT.getValue().toString());
            medicalAppointmentInfoEntity.setOrderPayAmount(new BigDecimal(medicalRecordReviewReq.getPrintingFee()));
            medicalAppointmentInfoEntity.setOrderPayTime(DateUtil.now());
            medicalAppointmentInfoEntity.setOrderRemarks("请在30:00内完成支付,超时自动取消");
            medicalAppointmentInfoEntity.setRemarks("请在30:00内完成支付,超时自动取消");

            int update = medicalAppointmentInfoMapper.update(medicalAppointmentInfoEntity, queryWrapper);

            // 处理支付30分钟超时订单
            RabbitMqUtils.medicalRecordCancelDelayQuery(rabbitTemplate, medicalRecordReviewReq.getOrderNumber(), 1800000L);
            return update;
        } else {

            medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.AUDIT_FAILED.getValue().toString());

            medicalAppointmentInfoEntity.setReviewRemarks(medicalRecordReviewReq.getFailureReason());
            medicalAppointmentInfoEntity.setOrderRemarks(medicalRecordReviewReq.getFailureReason());
            medicalAppointmentInfoEntity.setOrderRemarks("非常抱歉,您的审核未通过");
            medicalAppointmentInfoEntity.setRemarks("非常抱歉,您的审核未通过");
            int update = medicalAppointmentInfoMapper.update(medicalAppointmentInfoEntity, queryWrapper);
            return update;

        }

    }

    /**
     * @param express
     * @return int
     * @Description 病历发货
     */
    @Override
    public int medicalRecordsSent(String express, String expressNumber, String orderNumber) {

        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();

        queryWrapper.eq("orderNumber", orderNumber);

        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = new MedicalAppointmentInfoEntity();

        medicalAppointmentInfoEntity.setOrderNumber(orderNumber);
        medicalAppointmentInfoEntity.setExpress(express);
        medicalAppointmentInfoEntity.setExpressNumber(expressNumber);
        medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.COMPLETED.getValue().toString());
        medicalAppointmentInfoEntity.setRemarks("您的病案已发货,请注意查收");
        medicalAppointmentInfoEntity.setOrderRemarks("您的病案已发货,请注意查收");

        int update = medicalAppointmentInfoMapper.update(medicalAppointmentInfoEntity, queryWrapper);
        return update;
    }

    /**
     * @param orderNumber
     * @return int
     * @Description 自提订单完成
     */
    @Override
    public int confirmPickup(String orderNumber) {

        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();

        queryWrapper.eq("orderNumber", orderNumber);

        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = new MedicalAppointmentInfoEntity();

        medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.COMPLETED.getValue().toString());
        medicalAppointmentInfoEntity.setRemarks("您的病案已完成自提,请妥善保管");
        medicalAppointmentInfoEntity.setOrderRemarks("您的病案已完成自提,请妥善保管");

        int update = medicalAppointmentInfoMapper.update(medicalAppointmentInfoEntity, queryWrapper);

        return update;
    }

    /**
     * @return List<MedicalRecordPackageEntity>
     * @Description 查询所有复印套餐
     */
    @Override
    public List<MedicalRecordPackageEntity> getAllMedicalRecordPackage() {
        QueryWrapper<MedicalRecordPackageEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("deletePackage", 1);
        queryWrapper.orderByDesc("createtime");

        List<MedicalRecordPackageEntity> medicalRecordPackageEntities = medicalRecordPackageMapper.selectList(queryWrapper);

        return medicalRecordPackageEntities;
    }

    /**
     * @return List<MedicalRecordPackageEntity>
     * @Description 查询所有复印套餐状态(启用/停用)
     */
    @Override
    public List<MedicalRecordPackageEntity> getAllMedicalRecordPackageStatus(String packageStatus) {
        QueryWrapper<MedicalRecordPackageEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("packageStatus", packageStatus);
        queryWrapper.eq("deletePackage", 1);
        queryWrapper.orderByDesc("createtime");
        List<MedicalRecordPackageEntity> medicalRecordPackageEntities = medicalRecordPackageMapper.selectList(queryWrapper);
        List<MedicalRecordPackageEntity> collect = medicalRecordPackageEntities.stream().map(item -> {

            String[] split = item.getPackageContent().split(",");
            StringBuffer stringBuffer = new StringBuffer();

            for (int i = 0; i < split.length; i++) {
                StringBuffer stringBuffer1 = new StringBuffer();
                stringBuffer1.append(split[i]);
                stringBuffer1.insert(0, (i + 1) + ".");
                if (split.length - 1 != i) {
                    stringBuffer1.insert(stringBuffer1.length(), " ");
                }
                stringBuffer.append(stringBuffer1);
            }

            item.setPackageContent1(stringBuffer.toString());
            return item;
        }).collect(Collectors.toList());

        return collect;
    }

    /**
     * @return int
     * @Description 启用/停用/删除 套餐
     */
    @Override
    public int medicalRecordsPackageStatus(String status, String packageNo) {

        QueryWrapper<MedicalRecordPackageEntity> queryWrapper = new QueryWrapper<>();

        queryWrapper.eq("packageNo", packageNo);

        MedicalRecordPackageEntity medicalRecordPackageEntity = new MedicalRecordPackageEntity();

        // 启用打印套餐  packageStatus = 1
        if ("1".equals(status)) {

            medicalRecordPackageEntity.setPackageStatus("1");
            medicalRecordPackageEntity.setDeletePackage("1");
            medicalRecordPackageEntity.setPackageNo(packageNo);
            return medicalRecordPackageMapper.update(medicalRecordPackageEntity, queryWrapper);

        } else if ("2".equals(status)) {
            // 停用打印套餐
            medicalRecordPackageEntity.setPackageStatus("2");
            medicalRecordPackageEntity.setDeletePackage("1");
            medicalRecordPackageEntity.setPackageNo(packageNo);
            return medicalRecordPackageMapper.update(medicalRecordPackageEntity, queryWrapper);

        } else {
            // 删除打印套餐
            if (checkOrderPackage(packageNo)) {
                // 执行删除
                if (StrUtil.isBlank(packageNo)) {
                    return 888888;
                }
                return medicalRecordPackageMapper.delete(queryWrapper);

            } else {
                // 不能删除
                return 888888;
            }
        }

    }

    /**
     * @return int
     * @Description 添加复印打印套餐
     */
    @Override
    public int instMedicalRecordPackage(MedicalRecordPackageEntity medicalRecordPackageEntity) {

        QueryWrapper<MedicalRecordPackageEntity> queryWrapper = new QueryWrapper<>();

        queryWrapper.eq("packageName", medicalRecordPackageEntity.getPackageName());

        queryWrapper.eq("packageContent", medicalRecordPackageEntity.getPackageContent());

        queryWrapper.eq("deletePackage", "1");

        List<MedicalRecordPackageEntity> list = medicalRecordPackageMapper.selectList(queryWrapper);
        if (0 != list.size()) {

            return 888888;
        }

        medicalRecordPackageEntity.setDeletePackage("1");
        medicalRecordPackageEntity.setPackageNo(String.valueOf(snowflakeIdWorker.nextId()));
        medicalRecordPackageEntity.setPackageStatus("2");

        int insert = medicalRecordPackageMapper.insert(medicalRecordPackageEntity);

        return insert;
    }


    /**
     * @return String
     * @Description 新增病历复印订单
     */
    @Override
    public String createMedicalAppointment(MedicalAppointmentInfoEntity medicalAppointmentInfoEntity) {

        medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.Moderated.getValue().toString());
        medicalAppointmentInfoEntity.setOrderRemarks("请您耐心等待,通过后可支付复印费用");
        medicalAppointmentInfoEntity.setRemarks("请您耐心等待,通过后可支付复印费用");
        medicalAppointmentInfoEntity.setOrderNumber(String.valueOf(snowflakeIdWorker.nextId()));

        QueryWrapper<MedicalRecordPackageEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("packageNo", medicalAppointmentInfoEntity.getHandlingPackageId());

        MedicalRecordPackageEntity medicalRecordPackageEntity = medicalRecordPackageMapper.selectOne(queryWrapper);

        if (BeanUtil.isEmpty(medicalRecordPackageEntity)) {
            return "8888888";
        }

        medicalAppointmentInfoEntity.setPackageContent(medicalRecordPackageEntity.getPackageName()
                + "【" + medicalRecordPackageEntity.getPackageContent() + "】/"
                + medicalAppointmentInfoEntity.getPrintNumber()
                + "份");

        medicalAppointmentInfoMapper.insert(medicalAppointmentInfoEntity);
        return medicalAppointmentInfoEntity.getOrderNumber();
    }

    /**
     * @param orderNumber
     * @return BaseResponse<String>
     * @Description 订单支付
     */
    @Override
    public BaseResponse<String> payMedicalAppointment(String orderNumber,String payChannel,String openId) {


        String s = jedisCluster.get(orderNumber + "_pay");

        if (null != s) {
            //该订单已存在预支付信息
            return JSON.parseObject(s, BaseResponse.class);
        }


        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper();
        queryWrapper.eq("orderNumber", orderNumber);

        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);

        if (BeanUtil.isEmpty(medicalAppointmentInfoEntity)) {
            return BaseResponse.error("暂未查询到当前订单 重重新预约!");
        }

        if (!MedicalAppointmentStatusEnum.WAIT_FOR_PAYMENT.getValue().toString().equals(medicalAppointmentInfoEntity.getOrderStatus())) {
            return BaseResponse.error("暂未完成审核 无法支付");
        }
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByOrganIdAndSysSeq(medicalAppointmentInfoEntity.getOrganId(), "ZHJYBF");
        if (null==serviceMerchantConfigEntity) {
            return BaseResponse.error(
                    "业务配置信息为空，支付失败");
        }
        PayRequestVoReq payRequestVoReq =new PayRequestVoReq();
        payRequestVoReq.setMchCode(serviceMerchantConfigEntity.getMerchantSeq());
        payRequestVoReq.setOutTradeNo(orderNumber);
        payRequestVoReq.setPayChannel(payChannel);
        payRequestVoReq.setPayType("JSAPI");
        String productInfo = medicalAppointmentInfoEntity.getPatientName() + "|" + "病案复印";
        payRequestVoReq.setProductInfo(productInfo);
        payRequestVoReq.setServiceCode(ServiceCodeEnum.MEDICAL_DUPLICATE.getValue());
        payRequestVoReq.setActuallyAmount(medicalAppointmentInfoEntity.getOrderPayAmount());
        payRequestVoReq.setTotalAmount(medicalAppointmentInfoEntity.getOrderPayAmount());
        payRequestVoReq.setUserSign(openId);
        payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
        payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        payRequestVoReq.setPayNotifyUrl(propertiesConstant.getMedicalCopyPayNotifyUrl());
        //签名验签规则
        Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        payRequestVoReq.setSign(sign);
        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
        log.info("病案复印发起支付结果-->{}",JSON.toJSONString(baseResponse));
        if (!baseResponse.isSuccess()){
            return baseResponse;
        }else {
            jedisCluster.set(medicalAppointmentInfoEntity.getOrderNumber() + "_pay", JSON.toJSONString(baseResponse), "NX", "EX", 1800L);
        }

        return baseResponse;
    }

    /**
     * @param orderNumber
     * @return BaseResponse<String>
     * @Description 订单取消
     */
    @Override
    public BaseResponse<String> cancelOrder(String orderNumber) {

        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderNumber", orderNumber);

        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);
        if (BeanUtil.isEmpty(medicalAppointmentInfoEntity)) {
            return BaseResponse.error("订单查询为空,无法取消");
        }
        if (!MedicalAppointmentStatusEnum.WAIT_FOR_PAYMENT.getValue().toString().equals(medicalAppointmentInfoEntity.getOrderStatus())) {
            return BaseResponse.error("订单状态不正确,无法取消");
        }
        medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.CANCELLED.getValue().toString());
        medicalAppointmentInfoEntity.setOrderRemarks("您已取消本次预约");
        medicalAppointmentInfoEntity.setRemarks("您已取消本次预约");
        medicalAppointmentInfoMapper.updateById(medicalAppointmentInfoEntity);
        return BaseResponse.success("订单取消成功");
    }

    /**
     * @param medicalAppointmentInfoEntity
     * @return String
     * @Description 支付信息占位,固定返回 "8888888"
     */
    private String getPaymentInfo(MedicalAppointmentInfoEntity medicalAppointmentInfoEntity) {

        return "8888888";
    }

    /**
     * @param medicalAppointmentInfoEntity
     * @return HashMap<String, Object>
     * @Description 支付参数占位,返回空的参数表
     */
    private HashMap<String, Object> buildPayParameter(MedicalAppointmentInfoEntity medicalAppointmentInfoEntity) {

        HashMap<String, Object> stringObjectHashMap = new HashMap<>();

        return stringObjectHashMap;

    }

    /**
     * @param packageNo
     * @return boolean
     * @Description 套餐没有审核中的订单时返回 true
     */
    private boolean checkOrderPackage(String packageNo) {

        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();

        queryWrapper.eq("orderStatus", MedicalAppointmentStatusEnum.Moderated.getValue());
        queryWrapper.eq("handlingPackageId", packageNo);

        List<MedicalAppointmentInfoEntity> medicalAppointmentInfoEntities = medicalAppointmentInfoMapper.selectList(queryWrapper);

        if (0 == medicalAppointmentInfoEntities.size()) {
            return true;
        }
        return false;
    }

    /**
     * @return List<MedicalAppointmentInfoEntity>
     * @Description 查询所有已完成的订单
     */
    private List<MedicalAppointmentInfoEntity> getOrderPayPayAmountTotal() {

        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderStatus", MedicalAppointmentStatusEnum.COMPLETED.getValue());

        List<MedicalAppointmentInfoEntity> medicalAppointmentInfoEntities = medicalAppointmentInfoMapper.selectList(queryWrapper);

        return medicalAppointmentInfoEntities;

    }
}
