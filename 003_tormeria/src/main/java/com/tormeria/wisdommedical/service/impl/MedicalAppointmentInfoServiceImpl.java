/*
 * Runs the lifecycle of medical-record copy appointments on MyBatis-Plus tables: creating orders
 * from a chosen package, reviewing them, taking payment, and marking them mailed, picked up or
 * cancelled, plus listing, detail and package maintenance. Status moves through
 * MedicalAppointmentStatusEnum values: creation sets Moderated, an approving review sets
 * WAIT_FOR_PAYMENT with a fee and pay time, payment success sets WAIT_FOR_DELIVERY or
 * WAITING_FOR_PICK_UP, and shipping or pickup sets COMPLETED. Payment builds a signed request,
 * posts it to the configured pay URL, caches the returned payment data in the Redis cluster under
 * orderNumber + "_pay" and sends a delayed RabbitMQ message. User notifications from review and
 * shipping run on the TaskExecutor, so the database update returns without waiting for the push.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateField;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdcardUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.MedicalAppointment.MedicalAppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.NumberTimeEnum;
import com.tormeria.wisdommedical.mapper.MedicalAppointmentInfoMapper;
import com.tormeria.wisdommedical.mapper.MedicalRecordPackageMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.MedicalAppointment.MedicalAppointmentInfoReq;
import com.tormeria.wisdommedical.model.MedicalAppointment.MedicalRecordReviewReq;
import com.tormeria.wisdommedical.model.MedicalAppointment.res.MedicalAppointmentInfoListRes;
import com.tormeria.wisdommedical.model.MedicalAppointment.res.MedicalAppointmentInfoRes;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;
import com.tormeria.wisdommedical.model.MedicalRecordPackageEntity;
import com.tormeria.wisdommedical.model.PayOrder;
import com.tormeria.wisdommedical.model.PolymerizationReq;
import com.tormeria.wisdommedical.model.PolymerizationRes;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.service.MedicalAppointmentInfoService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.EncryptUtils;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.MedicalRecordAppointmentMqUtil;
import com.tormeria.wisdommedical.util.OrderMqUtils;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.tormeria.wisdommedical.util.UniqueKeyUtil;
import com.tormeria.wisdommedical.util.pinyinUtil;
import com.tormeria.wisdommedical.vo.MedicalAppointmentInfoVoReq;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

/**
 * (MedicalAppointmentInfo)表服务实现类
 *
 */
@Service
@RequiredArgsConstructor
public class MedicalAppointmentInfoServiceImpl extends ServiceImpl<MedicalAppointmentInfoMapper, MedicalAppointmentInfoEntity> implements MedicalAppointmentInfoService {

    private static final Logger log = LoggerFactory.getLogger(MedicalAppointmentInfoServiceImpl.class);

    /**
     * Final fields are injected through the Lombok-generated constructor; pushService,
     * taskExecutor and serviceMerchantConfigMapper are field-injected instead, so they are not
     * constructor parameters.
     */
    private final MedicalAppointmentInfoMapper medicalAppointmentInfoMapper;
    private final MedicalRecordPackageMapper medicalRecordPackageMapper;

    private final SnowflakeIdWorker snowflakeIdWorker;
    private final ProPropertiesConstant propertiesConstant;

    private final EncryptUtils encryptUtils;

    /**
     * Holds the per-order payment cache read and written only by payMedicalAppointment, keyed by
     * order number plus "_pay".
     */
    private final JedisCluster jedisCluster;

    /**
     * Passed to the MQ helper utilities, which send delayed messages after a review approval and
     * after a successful payment order.
     */
    private final RabbitTemplate rabbitTemplate;

    @Autowired
    private PushService pushService;

    /**
     * Runs push notifications asynchronously; a failure inside a push does not roll back or fail
     * the status update that preceded it.
     */
    @Autowired
    private TaskExecutor taskExecutor;

    @Resource
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    private final MedicalRecordAppointmentMqUtil medicalRecordAppointmentMqUtil;

    /**
     * Builds one page of orders matching the request filters, adds a payment deadline to each paid
     * row, and attaches print totals computed over all completed orders.
     */
    @Override
    public MedicalAppointmentInfoRes getOrderList(MedicalAppointmentInfoReq medicalAppointmentInfoReq) {
        log.info("getOrderList->{}", JSON.toJSONString(medicalAppointmentInfoReq));
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        // Each condition is applied only when its request value is not blank; the search term is
        // ORed across five columns inside and(), so the OR group cannot bypass the status and
        // openId filters, and notLike drops rows whose status contains the otherOrders text.
        queryWrapper.notLike(StrUtil.isNotBlank(medicalAppointmentInfoReq.getOtherOrders()), "orderStatus", medicalAppointmentInfoReq.getOtherOrders())
                .eq(StrUtil.isNotBlank(medicalAppointmentInfoReq.getOrderStatus()), "orderStatus", medicalAppointmentInfoReq.getOrderStatus())
                .eq(StrUtil.isNotBlank(medicalAppointmentInfoReq.getOpenId()), "openId", medicalAppointmentInfoReq.getOpenId())
                .and(StrUtil.isNotBlank(medicalAppointmentInfoReq.getSearch()), i -> i.like("patientName", medicalAppointmentInfoReq.getSearch()).or()
                        .like("orderNumber", medicalAppointmentInfoReq.getSearch()).or()
                        .like("inpatientNo", medicalAppointmentInfoReq.getSearch()).or()
                        .like("openId", medicalAppointmentInfoReq.getSearch()).or()
                        .like("hospital", medicalAppointmentInfoReq.getSearch()));

        // The range is applied only when a start date is given; a missing end date means today,
        // and beginOfDay/endOfDay make both ends whole days, e.g. start day D with no end covers D
        // 00:00:00 through today 23:59:59.999.
        if (StrUtil.isNotEmpty(medicalAppointmentInfoReq.getStartingTime())) {
            queryWrapper.between(StrUtil.isNotBlank(medicalAppointmentInfoReq.getStartingTime()), "createtime", DateUtil.beginOfDay(DateUtil.parseDate(medicalAppointmentInfoReq.getStartingTime())), DateUtil.endOfDay(StrUtil.isNotEmpty(medicalAppointmentInfoReq.getEndTime()) ? DateUtil.parseDate(medicalAppointmentInfoReq.getEndTime()) : new Date()));
        }
        queryWrapper.orderByDesc("createtime");
        // Page numbers and sizes come straight from the request; selectPage fills both the records
        // and the total count used below.
        Page<MedicalAppointmentInfoEntity> medicalAppointmentInfoEntityPage = new Page<>(medicalAppointmentInfoReq.getPageNumber(), medicalAppointmentInfoReq.getPageSize());
        Page<MedicalAppointmentInfoEntity> medicalAppointmentInfoEntityPage1 = medicalAppointmentInfoMapper.selectPage(medicalAppointmentInfoEntityPage, queryWrapper);

        // An empty page returns a bare response, so total, page and print-total fields stay unset
        // rather than being set to zero.
        if (medicalAppointmentInfoEntityPage1.getRecords().size() == 0) return new MedicalAppointmentInfoRes();

        MedicalAppointmentInfoRes medicalAppointmentInfoRes = new MedicalAppointmentInfoRes();
        List<MedicalAppointmentInfoListRes> medicalAppointmentInfoListRes = BeanUtil.copyToList(medicalAppointmentInfoEntityPage1.getRecords(), MedicalAppointmentInfoListRes.class);
        List<MedicalAppointmentInfoListRes> collect = medicalAppointmentInfoListRes.stream().map(medicalAppointmentInfoListRes1 -> {
            if (!StrUtil.isBlank(medicalAppointmentInfoListRes1.getOrderPayTime())) {
                // The deadline is the pay time plus 30 minutes, turned into epoch milliseconds,
                // e.g. a pay time of 10:00:00 gives the millisecond value of 10:30:00 on the same
                // day.
                medicalAppointmentInfoListRes1.setOrderExpirationTime(dateToStamp(DateUtil.format(DateUtil.offset(DateUtil.parseDateTime(medicalAppointmentInfoListRes1.getOrderPayTime()), DateField.MINUTE, 30), "yyyy-MM-dd HH:mm:ss")));
            }
            return medicalAppointmentInfoListRes1;
        }).collect(Collectors.toList());
        medicalAppointmentInfoRes.setResList(collect);
        // The totals ignore the page and every filter: they cover every COMPLETED order, summing
        // non-null pay amounts and counting rows, so three completed orders of 10, null and 5 give
        // "15" and "3".
        List<MedicalAppointmentInfoEntity> list = getOrderPayPayAmountTotal();
        if (list.size() == 0) {
            medicalAppointmentInfoRes.setPrintPayPayAmountTotal("0");
            medicalAppointmentInfoRes.setPrintTotal("0");
        } else {
            BigDecimal printPayPayAmountTotal = list.stream().filter(item -> null != item.getOrderPayAmount()).map(MedicalAppointmentInfoEntity::getOrderPayAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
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
     * Parses a "yyyy-MM-dd HH:mm:ss" string in the JVM default time zone into epoch milliseconds;
     * a new SimpleDateFormat is made per call, so no formatter is shared between request threads,
     * and an unparsable string yields the current time instead of an error.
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
     * Loads one order by order number, returning null when none matches, then fills in derived
     * deadline, age and sex fields that are set on the returned object only.
     */
    @Override
    public MedicalAppointmentInfoEntity getOrderDetails(String orderNumber) {
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderNumber", orderNumber);
        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);
        if (medicalAppointmentInfoEntity == null) return null;
        if (!StrUtil.isBlank(medicalAppointmentInfoEntity.getOrderPayTime())) {
            medicalAppointmentInfoEntity.setOrderExpirationTime(dateToStamp(DateUtil.format(DateUtil.offset(DateUtil.parseDateTime(medicalAppointmentInfoEntity.getOrderPayTime()), DateField.MINUTE, 30), "yyyy-MM-dd HH:mm:ss")));
        }
        try {
            // Age and gender are derived from the stored ID card number through Hutool; any
            // exception, such as a malformed or missing number, sets both to "0" instead of
            // failing the lookup.
            medicalAppointmentInfoEntity.setAge(String.valueOf(IdcardUtil.getAgeByIdCard(medicalAppointmentInfoEntity.getPatientIdCard())));
            medicalAppointmentInfoEntity.setSex(String.valueOf(IdcardUtil.getGenderByIdCard(medicalAppointmentInfoEntity.getPatientIdCard())));
        } catch (Exception e) {
            medicalAppointmentInfoEntity.setAge("0");
            medicalAppointmentInfoEntity.setSex("0");
        }
        return medicalAppointmentInfoEntity;
    }

    /**
     * Applies a review decision: auditResults "1" approves, any other value rejects; equals is
     * called on the request value, so a null auditResults throws.
     */
    @Override
    public int medicalRecordReview(MedicalRecordReviewReq medicalRecordReviewReq) {
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderNumber", medicalRecordReviewReq.getOrderNumber());
        // Only the fields set on this fresh entity are written, since MyBatis-Plus skips null
        // properties by default, so the rest of the stored order is left as it was.
        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = new MedicalAppointmentInfoEntity();
        medicalAppointmentInfoEntity.setOrderNumber(medicalRecordReviewReq.getOrderNumber());
        if (medicalRecordReviewReq.getAuditResults().equals("1")) {
            medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.WAIT_FOR_PAYMENT.getValue().toString());
            // printingFee must be a numeric string, since the BigDecimal constructor throws on
            // anything else; the pay time set here is the start of the 30-minute window shown in
            // getOrderList and getOrderDetails.
            medicalAppointmentInfoEntity.setOrderPayAmount(new BigDecimal(medicalRecordReviewReq.getPrintingFee()));
            medicalAppointmentInfoEntity.setOrderPayTime(DateUtil.now());
            medicalAppointmentInfoEntity.setOrderRemarks("请在30:00内完成支付,超时自动取消");
            medicalAppointmentInfoEntity.setRemarks("请在30:00内完成支付,超时自动取消");
            int update = medicalAppointmentInfoMapper.update(medicalAppointmentInfoEntity, queryWrapper);
            // The delayed message is sent after the update, so the order already holds
            // WAIT_FOR_PAYMENT when the message is later consumed.
            medicalRecordAppointmentMqUtil.senderDelayedOrderNumber(rabbitTemplate, medicalRecordReviewReq.getOrderNumber());

            //审核通过,推送消息
            taskExecutor.execute(() -> {
                pushService.medicalRecordPaymentPush(medicalRecordReviewReq.getOrderNumber());
            });
            return update;
        }
        // Rejection path: status becomes AUDIT_FAILED and the failure reason is kept in
        // reviewRemarks, while the user-facing remarks get a fixed apology text.
        medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.AUDIT_FAILED.getValue().toString());
        medicalAppointmentInfoEntity.setReviewRemarks(medicalRecordReviewReq.getFailureReason());
        medicalAppointmentInfoEntity.setOrderRemarks(medicalRecordReviewReq.getFailureReason());
        medicalAppointmentInfoEntity.setOrderRemarks("非常抱歉,您的审核未通过");
        medicalAppointmentInfoEntity.setRemarks("非常抱歉,您的审核未通过");
        int update = medicalAppointmentInfoMapper.update(medicalAppointmentInfoEntity, queryWrapper);

        //审核失败，推送消息
        taskExecutor.execute(() -> {
            pushService.medicalRecordFailedPush(medicalRecordReviewReq.getOrderNumber());
        });

        return update;
    }

    /**
     * Records the courier name and tracking number, marks the order COMPLETED and notifies the
     * user asynchronously; the returned count is 0 when no order has that number.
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

        taskExecutor.execute(() -> {
            pushService.medicalRecordDeliveryPush(orderNumber);
        });
        return update;
    }

    /**
     * Marks a self-pickup order COMPLETED with a pickup message; unlike shipping, no push
     * notification is sent.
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
     * Lists packages whose deletePackage flag is 1, newest first, which is the same flag value the
     * insert and status-change methods write.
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
     * Returns undeleted packages with the given status and adds a numbered display string built
     * from the comma-separated content.
     */
    @Override
    public List<MedicalRecordPackageEntity> getAllMedicalRecordPackageStatus(String packageStatus) {
        QueryWrapper<MedicalRecordPackageEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("packageStatus", packageStatus);
        queryWrapper.eq("deletePackage", 1);
        queryWrapper.orderByDesc("createtime");
        List<MedicalRecordPackageEntity> medicalRecordPackageEntities = medicalRecordPackageMapper.selectList(queryWrapper);
        List<MedicalRecordPackageEntity> collect = medicalRecordPackageEntities.stream().map(medicalRecordPackageEntity -> {
            // Trace for content "a,b": split gives ["a","b"], i=0 builds "1.a ", i=1 builds "2.b
            // ", so packageContent1 becomes "1.a 2.b " with a trailing space.
            String[] split = medicalRecordPackageEntity.getPackageContent().split(",");
            StringBuffer stringBuffer2 = new StringBuffer();
            for (int i = 0; i < split.length; i++) {
                StringBuffer stringBuffer1 = new StringBuffer();
                stringBuffer1.append(split[i]);
                stringBuffer1.insert(0, i + 1 + ".");
                if (split.length != i) {
                    stringBuffer1.insert(stringBuffer1.length(), " ");
                }
                stringBuffer2.append(stringBuffer1);
            }
            medicalRecordPackageEntity.setPackageContent1(stringBuffer2.toString());
            return medicalRecordPackageEntity;
        }).collect(Collectors.toList());
        return collect;
    }

    /**
     * 设置套餐状态
     * packageNo 套餐编号
     * status 1、2: 设置为对应状态 其他: 删除套餐
     */
    @Override
    public int medicalRecordsPackageStatus(String status, String packageNo) {
        QueryWrapper<MedicalRecordPackageEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("packageNo", packageNo);
        MedicalRecordPackageEntity medicalRecordPackageEntity = new MedicalRecordPackageEntity();
        // Both status branches also write deletePackage "1", so a status change keeps the package
        // visible to the list queries.
        if ("1".equals(status)) {
            medicalRecordPackageEntity.setPackageStatus("1");
            medicalRecordPackageEntity.setDeletePackage("1");
            medicalRecordPackageEntity.setPackageNo(packageNo);
            return medicalRecordPackageMapper.update(medicalRecordPackageEntity, queryWrapper);
        } else if ("2".equals(status)) {
            medicalRecordPackageEntity.setPackageStatus("2");
            medicalRecordPackageEntity.setDeletePackage("1");
            medicalRecordPackageEntity.setPackageNo(packageNo);
            return medicalRecordPackageMapper.update(medicalRecordPackageEntity, queryWrapper);
        } else {
            // A package is physically deleted only when no order in Moderated status still
            // references it; otherwise 888888 is returned in place of a row count, which callers
            // can tell apart from 0 or 1.
            if (checkOrderPackage(packageNo)) {
                // A blank packageNo is refused with the same 888888 result before any delete runs.
                if (StrUtil.isBlank(packageNo)) return 888888;
                return medicalRecordPackageMapper.delete(queryWrapper);
            }
            return 888888;
        }
    }

    @Override
    public int instMedicalRecordPackage(MedicalRecordPackageEntity medicalRecordPackageEntity) {
        // Rejects a new package when an undeleted one already has the same name and content,
        // returning 888888; only exact matches on both columns count as duplicates.
        QueryWrapper<MedicalRecordPackageEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("packageName", medicalRecordPackageEntity.getPackageName());
        queryWrapper.eq("packageContent", medicalRecordPackageEntity.getPackageContent());
        queryWrapper.eq("deletePackage", "1");
        List<MedicalRecordPackageEntity> list = medicalRecordPackageMapper.selectList(queryWrapper);
        if (0 != list.size()) return 888888;
        medicalRecordPackageEntity.setDeletePackage("1");
        // Package numbers come from the snowflake generator, and every new package starts with
        // status "2", the same value the "2" branch of medicalRecordsPackageStatus writes.
        medicalRecordPackageEntity.setPackageNo(String.valueOf(snowflakeIdWorker.nextId()));
        medicalRecordPackageEntity.setPackageStatus("2");

        int insert = medicalRecordPackageMapper.insert(medicalRecordPackageEntity);
        return insert;
    }

    @Override
    public String createMedicalAppointment(MedicalAppointmentInfoEntity medicalAppointmentInfoEntity) {
        // New orders start in Moderated status; the order number is assigned before the package
        // lookup, but nothing is stored if the lookup fails.
        medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.Moderated.getValue().toString());
        medicalAppointmentInfoEntity.setOrderRemarks("请您耐心等待,通过后可支付复印费用");
        medicalAppointmentInfoEntity.setRemarks("请您耐心等待,通过后可支付复印费用");
        medicalAppointmentInfoEntity.setOrderNumber(String.valueOf(snowflakeIdWorker.nextId()));
        QueryWrapper<MedicalRecordPackageEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("packageNo", medicalAppointmentInfoEntity.getHandlingPackageId());
        MedicalRecordPackageEntity medicalRecordPackageEntity = medicalRecordPackageMapper.selectOne(queryWrapper);
        // When no package matches handlingPackageId the method returns "8888888" instead of an
        // order number and inserts nothing.
        if (BeanUtil.isEmpty(medicalRecordPackageEntity)) return "8888888";
        // Snapshots the package into the order so later package edits do not change it, e.g. name
        // "A", content "x,y" and printNumber 2 give "A【x,y】/2份".
        medicalAppointmentInfoEntity.setPackageContent(medicalRecordPackageEntity.getPackageName() + "【" + medicalRecordPackageEntity.getPackageContent() + "】" + "/" + medicalAppointmentInfoEntity.getPrintNumber() + "份");
        medicalAppointmentInfoEntity.setCreateTime(new Date());
        medicalAppointmentInfoEntity.setUpdateTime(new Date());
        medicalAppointmentInfoMapper.insert(medicalAppointmentInfoEntity);
        return medicalAppointmentInfoEntity.getOrderNumber();
    }

    /**
     * 复印订单支付
     */
    @Override
    public BaseResponse<String> payMedicalAppointment(String orderNumber) {
        // The order must exist and be in WAIT_FOR_PAYMENT, which only an approving review sets,
        // before any payment work starts.
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderNumber", orderNumber);
        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);
        if (BeanUtil.isEmpty(medicalAppointmentInfoEntity)) return BaseResponse.error("暂未查询到当前订单 重重新预约!");
        if (!MedicalAppointmentStatusEnum.WAIT_FOR_PAYMENT.getValue().toString().equals(medicalAppointmentInfoEntity.getOrderStatus()))
            return BaseResponse.error("暂未完成审核 无法支付");
        //校验订单是否重复支付
        String s = jedisCluster.get(orderNumber + "_pay");
        // A cached value means payment data was already created for this order in the last 30
        // minutes, so the same data is returned and no new upstream order is placed.
        if (null != s) {
            return BaseResponse.success(s);
        }

        //微信支付
        String paymentInfo = getPaymentInfo(medicalAppointmentInfoEntity);
        // "8888888" is the failure result of getPaymentInfo, covering a missing merchant config
        // and a non-success reply from the pay service.
        if ("8888888".equals(paymentInfo)) {
            return BaseResponse.error("支付失败,请重试");
        }
        // NX writes only if the key is absent and EX 1800 expires it after 1800 seconds, i.e. the
        // same 30 minutes as the payment window set at review.
        jedisCluster.set((medicalAppointmentInfoEntity.getOrderNumber() + "_pay"), paymentInfo, "NX", "EX", 1800L);
        return BaseResponse.success(paymentInfo);
    }


    /**
     * 复印支付成功
     *
     * @param orderNumber 订单号
     */
    @Override
    public void medicalRecordsPaidSuccessfully(String orderNumber, String appointmentMethod) {
        // Sets the post-payment status by delivery method; no current-status check is made here,
        // and a null appointmentMethod throws on equals.
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderNumber", orderNumber);
        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = new MedicalAppointmentInfoEntity();
        // Only the exact text "邮寄" selects the mailing branch; any other value, including blank,
        // is treated as self-pickup and gets pickup instructions in reviewRemarks.
        if (appointmentMethod.equals("邮寄")) {
            medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.WAIT_FOR_DELIVERY.getValue().toString());
            medicalAppointmentInfoEntity.setRemarks("复印完成即将发货,请您注意消息通知");
            medicalAppointmentInfoEntity.setOrderRemarks("复印完成即将发货,请您注意消息通知");
        } else {
            medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.WAITING_FOR_PICK_UP.getValue().toString());
            medicalAppointmentInfoEntity.setRemarks("请您尽快去医院病案室领取病案");
            medicalAppointmentInfoEntity.setOrderRemarks("请您尽快去医院病案室领取病案");
            medicalAppointmentInfoEntity.setReviewRemarks("自提地点:示例路1号,西门病案室(门卫室傍边)\n自提时间:上午:8:00-12:00 下午14:00-17:00");
        }
        medicalAppointmentInfoMapper.update(medicalAppointmentInfoEntity, queryWrapper);
    }

    /**
     * 取消订单
     */
    @Override
    public BaseResponse<String> cancelOrder(String orderNumber) {
        // Only an existing order in WAIT_FOR_PAYMENT can be cancelled; each refusal returns an
        // error response without touching the database.
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderNumber", orderNumber);
        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);
        if (BeanUtil.isEmpty(medicalAppointmentInfoEntity)) return BaseResponse.error("订单查询为空,无法取消");
        if (!MedicalAppointmentStatusEnum.WAIT_FOR_PAYMENT.getValue().toString().equals(medicalAppointmentInfoEntity.getOrderStatus()))
            return BaseResponse.error("订单状态不正确,无法取消");
        medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.CANCELLED.getValue().toString());
        medicalAppointmentInfoEntity.setOrderRemarks("您已取消本次预约");
        medicalAppointmentInfoEntity.setRemarks("您已取消本次预约");
        // updateById writes the loaded entity back by its primary key, so all its non-null fields,
        // not only the changed status and remarks, are sent in the update.
        medicalAppointmentInfoMapper.updateById(medicalAppointmentInfoEntity);
        return BaseResponse.success("订单取消成功");
    }

    /**
     * 支付
     *
     * @param medicalAppointmentInfoEntity 复印计费
     * @return 返回支付拉取Id
     */
    private String getPaymentInfo(MedicalAppointmentInfoEntity medicalAppointmentInfoEntity) {
        // 商户订单号
        String outTradeNo = String.valueOf(UniqueKeyUtil.generateViewId());
        //实收金额
        MedicalAppointmentInfoVoReq medicalAppointmentInfoVoReq = new MedicalAppointmentInfoVoReq();
        // The same order amount is used for both actuallyAmount and totalAmount, so the pay
        // request never carries a discount.
        medicalAppointmentInfoVoReq.setActuallyAmount(medicalAppointmentInfoEntity.getOrderPayAmount());
        //商户号
        medicalAppointmentInfoVoReq.setMchCode(propertiesConstant.getMchCode());
        //商户订单号
        medicalAppointmentInfoVoReq.setOutTradeNo(outTradeNo);
        //支付渠道
        medicalAppointmentInfoVoReq.setPayChannel("WECHAT");
        //支付方式
        medicalAppointmentInfoVoReq.setPayType("JSAPI");
        //商品信息
        medicalAppointmentInfoVoReq.setProductInfo("病案复印");
        //服务标识码
        medicalAppointmentInfoVoReq.setServiceCode(propertiesConstant.getAppCode());
        //订单金额  与 实收金额一致
        medicalAppointmentInfoVoReq.setTotalAmount(medicalAppointmentInfoEntity.getOrderPayAmount());
        //用户标识  用户openId
        medicalAppointmentInfoVoReq.setUserSign(medicalAppointmentInfoEntity.getOpenId());
        //认证码
        medicalAppointmentInfoVoReq.setAuthCode("");
        //获取商户配置信息
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        // Without a merchant config for the configured merchant code and system sequence, no
        // request is sent and the "8888888" failure result is returned.
        if (null == serviceMerchantConfigEntity) return "8888888";
        //随机字符串
        medicalAppointmentInfoVoReq.setNonceStr(pinyinUtil.getRandomString(32));
        // The nonce, apply code and notify URL are set before signing so the signature covers
        // them; any field set after createSign would not be part of the signed map.
        medicalAppointmentInfoVoReq.setApplyCode(serviceMerchantConfigEntity.getAppCode());
        //支付回调地址
        medicalAppointmentInfoVoReq.setPayNotifyUrl(propertiesConstant.getPayNotifyUrl());
        //生成签名
        Map<String, String> map = SignUtil.getKeyAndValue(medicalAppointmentInfoVoReq);
        // The signature is computed over the request's key/value pairs using the merchant's
        // applyKey, then stored in the sign field of the same request.
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        //签名
        medicalAppointmentInfoVoReq.setSign(sign);
        // A code of "1" in the pay service reply is treated as success; any other code, including
        // the error built by payCreateOrder on an exception, gives "8888888".
        BaseResponse<String> baseResponse = payCreateOrder(medicalAppointmentInfoVoReq);
        if (baseResponse.getCode().equals("1")) {
            // A fresh outTradeNo is generated on each call and saved as transactionId only after a
            // successful reply, together with a new pay time.
            medicalAppointmentInfoEntity.setTransactionId(outTradeNo);
            medicalAppointmentInfoEntity.setOrderPayTime(DateUtil.now());
            QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("orderNumber", medicalAppointmentInfoEntity.getOrderNumber());
            medicalAppointmentInfoMapper.update(medicalAppointmentInfoEntity, queryWrapper);

            PayOrder payOrder = new PayOrder();
            payOrder.setNumber(1);
            payOrder.setType(7);
            payOrder.setId(medicalAppointmentInfoEntity.getOrderNumber());
            // The delay of this message comes from NumberTimeEnum for payOrder's number 1, and its
            // payload carries the order number as the id.
            OrderMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(payOrder), NumberTimeEnum.getDisplay(payOrder.getNumber()));
            return baseResponse.getData();
        } else {
            return "8888888";
        }
    }

    /**
     * 微信支付下单接口
     */
    private BaseResponse<String> payCreateOrder(MedicalAppointmentInfoVoReq medicalAppointmentInfoVoReq) {
        // Posts the signed request as JSON to the configured pay URL and maps the reply body onto
        // BaseResponse; any exception during the call or the parse is logged and turned into an
        // error response instead of being thrown.
        BaseResponse<String> baseResponse = null;
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getPayUrl(), JSON.toJSONString(medicalAppointmentInfoVoReq));
            baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("baseResponse: " + baseResponse);
            return baseResponse;
        } catch (Exception e) {
            log.error("发起支付失败" + e.getMessage());
            return BaseResponse.error("支付失败，请稍后重试！");
        }
    }

    /**
     * Alternative payment path that sends the built parameters through EncryptUtils with the
     * polymerization config; a result code of "0" counts as success and leads to the same order
     * update and delayed message as getPaymentInfo, returning the pay URL.
     */
    private String getPaymentInfo1(MedicalAppointmentInfoEntity medicalAppointmentInfoEntity) {
        HashMap<String, Object> map = buildPayParameter(medicalAppointmentInfoEntity);
        PolymerizationRes encrypt = encryptUtils.encrypt("001", map, propertiesConstant.getPolymerization(), PolymerizationRes.class);
        if (Objects.equals(encrypt.getResultCode(), "0")) {
            String payUrl = encrypt.getPayUrl();
            String outTradeNo = encrypt.getOutTradeNo();
            medicalAppointmentInfoEntity.setTransactionId(outTradeNo);
            medicalAppointmentInfoEntity.setOrderPayTime(DateUtil.now());
            QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("orderNumber", medicalAppointmentInfoEntity.getOrderNumber());
            medicalAppointmentInfoMapper.update(medicalAppointmentInfoEntity, queryWrapper);

            PayOrder payOrder = new PayOrder();
            payOrder.setNumber(1);
            payOrder.setType(7);
            payOrder.setId(medicalAppointmentInfoEntity.getOrderNumber());
            OrderMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(payOrder), NumberTimeEnum.getDisplay(payOrder.getNumber()));
            return payUrl;
        }
        return "8888888";
    }

    /**
     * Wraps the payment fields in a PolymerizationReq stored under the key "polymerizationReq",
     * which is the only entry of the returned map.
     */
    private HashMap<String, Object> buildPayParameter(MedicalAppointmentInfoEntity medicalAppointmentInfoEntity) {
        HashMap<String, Object> map = new HashMap<>();
        PolymerizationReq polymerizationReq = new PolymerizationReq();
        polymerizationReq.setBody(medicalAppointmentInfoEntity.getPatientName() + "HLWYY_病案复印");
        polymerizationReq.setCardNo(medicalAppointmentInfoEntity.getPatientIdCard());
        polymerizationReq.setMachineNo("wechat");
        polymerizationReq.setMethod("8");
        polymerizationReq.setType("21");
        polymerizationReq.setShowUrl("showUrl");
        polymerizationReq.setSubAppid(propertiesConstant.getSubAppid());
        BigDecimal bigDecimal = new BigDecimal("100");
        // The amount is multiplied by 100 and truncated by intValue, e.g. 12.34 gives "1234" and
        // 0.015 gives "1"; a null orderPayAmount throws here.
        String totalfee = String.valueOf(medicalAppointmentInfoEntity.getOrderPayAmount().multiply(bigDecimal).intValue());
        polymerizationReq.setTotalFee(totalfee);
        polymerizationReq.setSubject(medicalAppointmentInfoEntity.getPatientName() + "HLWYY_病案复印");
        polymerizationReq.setReturnUrl("ReturnUrl");
        polymerizationReq.setOpenid(medicalAppointmentInfoEntity.getOpenId());
        polymerizationReq.setPatientName(medicalAppointmentInfoEntity.getPatientName());
        map.put("polymerizationReq", polymerizationReq);
        return map;
    }

    /**
     * Returns true when no order in Moderated status references the package number, which is the
     * condition for deleting the package.
     */
    private boolean checkOrderPackage(String packageNo) {
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderStatus", MedicalAppointmentStatusEnum.Moderated.getValue());
        queryWrapper.eq("handlingPackageId", packageNo);
        List<MedicalAppointmentInfoEntity> medicalAppointmentInfoEntities = medicalAppointmentInfoMapper.selectList(queryWrapper);
        if (0 == medicalAppointmentInfoEntities.size()) return true;
        return false;
    }

    /**
     * Loads every COMPLETED order in full on each call; getOrderList uses the result both to sum
     * pay amounts and to count completed orders.
     */
    private List<MedicalAppointmentInfoEntity> getOrderPayPayAmountTotal() {
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderStatus", MedicalAppointmentStatusEnum.COMPLETED.getValue());
        List<MedicalAppointmentInfoEntity> medicalAppointmentInfoEntities = medicalAppointmentInfoMapper.selectList(queryWrapper);
        return medicalAppointmentInfoEntities;
    }
}
