/*
 * Runs the medical-record copy order workflow on MyBatis-Plus mappers, together with the copy
 * package catalogue, payment, refund, user notification and reporting. An order moves through
 * statuses set here. createMedicalAppointment stores it as Moderated, and medicalRecordReview
 * moves it to WAIT_FOR_PAYMENT or AUDIT_FAILED. Payment proceeds only from WAIT_FOR_PAYMENT, the
 * payment callback moves the order to WAIT_FOR_DELIVERY or WAITING_FOR_PICK_UP, and
 * medicalRecordsSent or confirmPickup set COMPLETED. Orders are found by orderNumber, a snowflake
 * id, and most status writes are partial updates built on a fresh entity that carries only the
 * changed fields. Redis keeps one prepay response per order for 30 minutes, RabbitMQ receives a
 * 30-minute delayed message after approval, and the list, summary and Excel export apply nearly
 * the same filters.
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
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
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
import com.tormeria.wisdommedical.pojo.vo.PushConfigurationDetailVO;
import com.tormeria.wisdommedical.pojo.vo.PushSubscribeMessageReqVO;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.ExportMedicalAppointmentListRespVo;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.ExportMedicalAppointmentSummaryRespVo;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.MedicalAppointmentInfoReq;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.MedicalRecordReviewReq;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.TransferHospitalReq;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.res.MedicalAppointmentInfoListRes;
import com.tormeria.wisdommedical.pojo.vo.medicalappoint.res.MedicalAppointmentInfoRes;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;
import com.tormeria.wisdommedical.service.MedicalAppointmentInfoService;
import com.tormeria.wisdommedical.util.ExcelUtils;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.PushInfoManagerUtils;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.params.SetParams;

/**
 * @ Description: 复印 预约查询
 */
@Service
@Slf4j
@AllArgsConstructor
public class MedicalAppointmentInfoServiceImpl extends ServiceImpl<MedicalAppointmentInfoMapper, MedicalAppointmentInfoEntity>
        implements MedicalAppointmentInfoService {

    /**
     * Mapper for order rows; every order lookup and status change in this class goes through it.
     */
    private final MedicalAppointmentInfoMapper medicalAppointmentInfoMapper;
    private final MedicalRecordPackageMapper medicalRecordPackageMapper;
    /**
     * Source of both order numbers and package numbers, each stored as its decimal string.
     */
    private final SnowflakeIdWorker snowflakeIdWorker;
    /**
     * Holds the prepay response per order under the key orderNumber + "_pay"; only the
     * three-argument payMedicalAppointment reads and writes it.
     */
    private final JedisCluster jedisCluster;
    /**
     * Handed to RabbitMqUtils to send the delayed message after an approval.
     */
    private final RabbitTemplate rabbitTemplate;
    private final PayUtil payUtil;
    /**
     * Looked up by organId with the system code "ZHJYBF" to get the merchant code and signing key
     * for both payments and refunds.
     */
    private final ServiceMerchantConfigMapper serviceMerchantConfigMapper;
    /**
     * Supplies the payment and refund notify URLs, the refund endpoint and the app code used for
     * the push configuration.
     */
    private final ProPropertiesConstant propertiesConstant;
    private final PushInfoManagerUtils pushInfoManagerUtils;

    /**
     * @param medicalAppointmentInfoReq
     * @return MedicalAppointmentInfoRes
     * @Description 复印-客户端查询 病案订单 -复印审核中心
     */
    @Override
    public MedicalAppointmentInfoRes getOrderList(MedicalAppointmentInfoReq medicalAppointmentInfoReq) {
        // Builds one query from optional filters, each added only when its value is not blank, so
        // an empty request lists every order, newest first.
        log.info("getOrderList->{}", JSON.toJSONString(medicalAppointmentInfoReq));

        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq(StrUtil.isNotBlank(medicalAppointmentInfoReq.getHospitalName()), "hospitalName", medicalAppointmentInfoReq.getHospitalName());
        queryWrapper.eq(StrUtil.isNotBlank(medicalAppointmentInfoReq.getAppointmentMethod()), "appointmentMethod", medicalAppointmentInfoReq.getAppointmentMethod());

        // otherOrders excludes statuses with orderStatus NOT LIKE '%value%', so a value that is a
        // substring of another status code also excludes that code, such as 1 inside 11.
        queryWrapper.notLike(StrUtil.isNotBlank(medicalAppointmentInfoReq.getOtherOrders()), "orderStatus", medicalAppointmentInfoReq.getOtherOrders());
        queryWrapper.eq(StrUtil.isNotBlank(medicalAppointmentInfoReq.getOrderStatus()), "orderStatus", medicalAppointmentInfoReq.getOrderStatus());
        queryWrapper.eq(StrUtil.isNotBlank(medicalAppointmentInfoReq.getOpenId()), "openId", medicalAppointmentInfoReq.getOpenId());

        // The and(...) puts the OR'd likes in parentheses, so the search is ANDed with the other
        // filters as one group; top-level or() calls would let one match bypass them.
        queryWrapper.and(StrUtil.isNotBlank(medicalAppointmentInfoReq.getSearch()),
                wrapper -> wrapper.like("patientName", medicalAppointmentInfoReq.getSearch())
                        .or().like("orderNumber", medicalAppointmentInfoReq.getSearch())
                        .or().like("inpatientNo", medicalAppointmentInfoReq.getSearch())
                        .or().like("openId", medicalAppointmentInfoReq.getSearch())
        );

        // The date range is applied only when a start date is given. It runs from 00:00:00 of the
        // start day to the end of the end day, or to the end of today when no end date is set; an
        // end date without a start is ignored.
        if (StrUtil.isNotEmpty(medicalAppointmentInfoReq.getStartingTime())) {
            queryWrapper.between(StrUtil.isNotBlank(medicalAppointmentInfoReq.getStartingTime()),
                    "createtime", DateUtil.beginOfDay(DateUtil.parseDate(medicalAppointmentInfoReq.getStartingTime())), DateUtil.endOfDay(StrUtil.isNotBlank(medicalAppointmentInfoReq.getEndTime()) ? DateUtil.parseDate(medicalAppointmentInfoReq.getEndTime()) : new Date()));
        }

        queryWrapper.orderByDesc("createtime");
        // pageNumber and pageSize go straight into the MyBatis-Plus Page, and selectPage fills in
        // the total and page count used at the end.
        Page<MedicalAppointmentInfoEntity> medicalAppointmentInfoEntityPage = new Page<>(medicalAppointmentInfoReq.getPageNumber(), medicalAppointmentInfoReq.getPageSize());
        IPage<MedicalAppointmentInfoEntity> medicalAppointmentInfoEntityPage1 = medicalAppointmentInfoMapper.selectPage(medicalAppointmentInfoEntityPage, queryWrapper);

        // An empty page returns a bare response with no list, totals or paging fields set.
        if (medicalAppointmentInfoEntityPage1.getRecords().size() == 0) {
            return new MedicalAppointmentInfoRes();
        }

        MedicalAppointmentInfoRes medicalAppointmentInfoRes = new MedicalAppointmentInfoRes();
        List<MedicalAppointmentInfoListRes> medicalAppointmentInfoListRes = BeanUtil.copyToList(medicalAppointmentInfoEntityPage1.getRecords(), MedicalAppointmentInfoListRes.class);

        // Expiry is orderPayTime plus 30 minutes, as epoch milliseconds. A pay time of 10:00:00
        // gives the millisecond value of 10:30:00 on the same day; orders with no pay time get no
        // expiry.
        List<MedicalAppointmentInfoListRes> collect = medicalAppointmentInfoListRes.stream().map(item -> {
            if (!StrUtil.isBlank(item.getOrderPayTime())) {
                item.setOrderExpirationTime(dateToStamp(DateUtil.format(DateUtil.offset(DateUtil.parseDateTime(item.getOrderPayTime()), DateField.MINUTE, 30), "yyyy-MM-dd HH:mm:ss")));
            }
            return item;
        }).collect(Collectors.toList());

        medicalAppointmentInfoRes.setResList(collect);
        // The amount totals ignore both the filters and the page: they sum every COMPLETED order
        // in the table, and printTotal counts those same orders through a second query.
        List<MedicalAppointmentInfoEntity> list = getOrderPayPayAmountTotal();
        if (list.size() == 0) {
            medicalAppointmentInfoRes.setOrderPayAmountTotal("0");
            medicalAppointmentInfoRes.setCopyPayAmountTotal("0");
            medicalAppointmentInfoRes.setExpressPayAmountTotal("0");
            medicalAppointmentInfoRes.setPrintTotal("0");
        } else {
            // Null amounts are skipped; with none left, the sum stays BigDecimal.ZERO and prints
            // as "0".
            BigDecimal printPayPayAmountTotal = list.stream()
                    .filter(item -> null != item.getOrderPayAmount())
                    .map(MedicalAppointmentInfoEntity::getOrderPayAmount)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            medicalAppointmentInfoRes.setOrderPayAmountTotal(printPayPayAmountTotal.toString());
            medicalAppointmentInfoRes.setCopyPayAmountTotal(sumAmount(list, MedicalAppointmentInfoEntity::getCopyFee));
            medicalAppointmentInfoRes.setExpressPayAmountTotal(sumAmount(list, MedicalAppointmentInfoEntity::getExpressFee));
            medicalAppointmentInfoRes.setPrintTotal(String.valueOf(getOrderPayPayAmountTotal().size()));
        }
        // The paging metadata comes from the query result, not from the request.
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
        // Parses a yyyy-MM-dd HH:mm:ss string in the JVM default time zone and returns its epoch
        // milliseconds as text. A new SimpleDateFormat per call avoids sharing that
        // non-thread-safe class across requests. On a parse failure it returns the current time,
        // so bad input shows as an expiry of now.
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

        // Returns null when no order matches; selectOne expects at most one row per orderNumber
        // and fails if several match.
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();

        queryWrapper.eq("orderNumber", orderNumber);

        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);

        if (null == medicalAppointmentInfoEntity) {
            return null;
        }

        // Uses the same 30-minute expiry rule as getOrderList, counted from orderPayTime.
        if (!StrUtil.isBlank(medicalAppointmentInfoEntity.getOrderPayTime())) {
            medicalAppointmentInfoEntity.setOrderExpirationTime(dateToStamp(DateUtil.format(DateUtil.offset(DateUtil.parseDateTime(medicalAppointmentInfoEntity.getOrderPayTime()), DateField.MINUTE, 30), "yyyy-MM-dd HH:mm:ss")));
        }

        // Age and sex are derived from the patient ID number through Hutool's IdcardUtil and
        // replace any stored values; an exception from either call sets both to "0".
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

        // Updates by orderNumber with a new entity. Under MyBatis-Plus's default update strategy
        // only its non-null fields are written, so every column not set here keeps its stored
        // value.
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();

        queryWrapper.eq("orderNumber", medicalRecordReviewReq.getOrderNumber());

        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = new MedicalAppointmentInfoEntity();

        medicalAppointmentInfoEntity.setOrderNumber(medicalRecordReviewReq.getOrderNumber());

        // Only an audit result of exactly "1" approves; any other value takes the rejection
        // branch.
        if (medicalRecordReviewReq.getAuditResults().equals("1")) {
            medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.WAIT_FOR_PAYMENT.getValue().toString());
            // 订单金额 = 复印费用 + 快递费用
            BigDecimal expressFee = null == medicalRecordReviewReq.getExpressFee() ? BigDecimal.ZERO : medicalRecordReviewReq.getExpressFee();
            medicalAppointmentInfoEntity.setCopyPages(medicalRecordReviewReq.getCopyPages());
            medicalAppointmentInfoEntity.setCopyFee(medicalRecordReviewReq.getPrintingFee());
            medicalAppointmentInfoEntity.setExpressFee(expressFee);
            // The order amount is the printing fee plus the express fee, with a missing express
            // fee counted as zero: 12.50 and 10 give 22.50, and 12.50 with null gives 12.50.
            medicalAppointmentInfoEntity.setOrderPayAmount(medicalRecordReviewReq.getPrintingFee().add(expressFee));
            // The approval time is stored as orderPayTime, so the 30-minute expiry shown by
            // getOrderList and getOrderDetails counts from approval; the payment callback later
            // replaces it with the actual payment time.
            medicalAppointmentInfoEntity.setOrderPayTime(DateUtil.now());
            medicalAppointmentInfoEntity.setOrderRemarks("请在30:00内完成支付,超时自动取消");
            medicalAppointmentInfoEntity.setRemarks("请在30:00内完成支付,超时自动取消");

            // The row is updated before the delayed message is sent. That message carries the
            // order number and a delay of 1,800,000 ms, the same 30 minutes as the payment window
            // stated in the remarks.
            int update = medicalAppointmentInfoMapper.update(medicalAppointmentInfoEntity, queryWrapper);

            // 处理支付30分钟超时订单
            RabbitMqUtils.medicalRecordCancelDelayQuery(rabbitTemplate, medicalRecordReviewReq.getOrderNumber(), 1800000L);
            return update;
        } else {

            // Rejection keeps the failure reason in reviewRemarks, while the user-facing
            // orderRemarks and remarks end up holding the fixed apology text, because the later
            // setter replaces the reason.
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

        // Stores the courier and tracking number and moves the order to COMPLETED, keyed only by
        // orderNumber; the returned row count is 0 when no order has this number.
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

        // Makes the same partial update by orderNumber as medicalRecordsSent, without express
        // data, and returns the affected row count.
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
        // Lists only rows with deletePackage 1. Every package written here carries that value, and
        // deletion removes the row outright.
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
        // Applies the same filter as getAllMedicalRecordPackage plus a packageStatus match, then
        // builds a numbered display string in packageContent1.
        QueryWrapper<MedicalRecordPackageEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("packageStatus", packageStatus);
        queryWrapper.eq("deletePackage", 1);
        queryWrapper.orderByDesc("createtime");
        List<MedicalRecordPackageEntity> medicalRecordPackageEntities = medicalRecordPackageMapper.selectList(queryWrapper);
        List<MedicalRecordPackageEntity> collect = medicalRecordPackageEntities.stream().map(item -> {

            // Each comma-separated item gets a 1-based prefix, and every item except the last gets
            // a trailing space: "A,B,C" becomes "1.A 2.B 3.C".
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

        // Status "1" enables the package and "2" disables it, both matched by packageNo; any other
        // value, null included, takes the delete branch.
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
                    // A blank packageNo gets 888888 instead of running a delete. The same value is
                    // returned when orders under review still use the package.
                    return 888888;
                }
                // Physically deletes every row with this packageNo rather than setting a flag.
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

        // A package with the same name and content among rows with deletePackage "1" blocks the
        // insert, which then returns 888888.
        QueryWrapper<MedicalRecordPackageEntity> queryWrapper = new QueryWrapper<>();

        queryWrapper.eq("packageName", medicalRecordPackageEntity.getPackageName());

        queryWrapper.eq("packageContent", medicalRecordPackageEntity.getPackageContent());

        queryWrapper.eq("deletePackage", "1");

        List<MedicalRecordPackageEntity> list = medicalRecordPackageMapper.selectList(queryWrapper);
        if (0 != list.size()) {

            return 888888;
        }

        // New packages get a snowflake packageNo and start with packageStatus "2", the disable
        // value in medicalRecordsPackageStatus. They must be switched to "1" before
        // getAllMedicalRecordPackageStatus("1") lists them.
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

        // The order starts as Moderated with a fresh snowflake orderNumber; any status or number
        // supplied by the caller is overwritten.
        medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.Moderated.getValue().toString());
        medicalAppointmentInfoEntity.setOrderRemarks("请您耐心等待,通过后可支付复印费用");
        medicalAppointmentInfoEntity.setRemarks("请您耐心等待,通过后可支付复印费用");
        medicalAppointmentInfoEntity.setOrderNumber(String.valueOf(snowflakeIdWorker.nextId()));

        QueryWrapper<MedicalRecordPackageEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("packageNo", medicalAppointmentInfoEntity.getHandlingPackageId());

        // handlingPackageId must match an existing packageNo; otherwise "8888888" is returned and
        // nothing is inserted.
        MedicalRecordPackageEntity medicalRecordPackageEntity = medicalRecordPackageMapper.selectOne(queryWrapper);

        if (BeanUtil.isEmpty(medicalRecordPackageEntity)) {
            return "8888888";
        }

        // Copies the package into a display string, so the order keeps its text after the package
        // changes: name "X", content "A,B" and printNumber "2" give "X【A,B】/2份".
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


        // The order must exist and be in WAIT_FOR_PAYMENT before any cached prepay result or new
        // payment call is used.
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper();
        queryWrapper.eq("orderNumber", orderNumber);

        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);

        if (BeanUtil.isEmpty(medicalAppointmentInfoEntity)) {
            return BaseResponse.error("暂未查询到当前订单 重重新预约!");
        }

        if (!MedicalAppointmentStatusEnum.WAIT_FOR_PAYMENT.getValue().toString().equals(medicalAppointmentInfoEntity.getOrderStatus())) {
            return BaseResponse.error("暂未完成审核 无法支付");
        }

        // A cached prepay response for this order is returned as is. Repeat calls within its
        // 30-minute lifetime reuse one payment instead of creating another, and their channel and
        // openId are not used.
        String s = jedisCluster.get(orderNumber + "_pay");

        if (null != s) {
            //该订单已存在预支付信息
            return JSON.parseObject(s, BaseResponse.class);
        }

        // The merchant code and signing key come from the order's organId and the fixed system
        // code "ZHJYBF"; with no matching row, the payment stops here.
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
        // Product info is the patient name and a fixed label joined by "|". The total and actual
        // amounts are both the full orderPayAmount set at approval.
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
        // The signature is computed with the merchant's applyKey over the field map taken before
        // sign is set, so a field set after that map was built would not be covered.
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        payRequestVoReq.setSign(sign);
        // payUtil sends the signed request, and only a successful response is cached below.
        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
        log.info("病案复印发起支付结果-->{}",JSON.toJSONString(baseResponse));
        if (!baseResponse.isSuccess()){
            return baseResponse;
        }else {
            // Stored with NX and a 1800-second expiry: an existing entry, such as one from a
            // concurrent call, is not overwritten, and the key lapses when the 30-minute window
            // ends.
            jedisCluster.set(medicalAppointmentInfoEntity.getOrderNumber() + "_pay", JSON.toJSONString(baseResponse), SetParams.setParams().nx().ex(1800L));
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

        // Only WAIT_FOR_PAYMENT orders can be cancelled; every other status, paid ones included,
        // gets an error.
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
        // updateById writes back the entity read above, keyed by its id, with the new status and
        // remarks.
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
     * 病案复印第三方支付成功：记录交易流水与支付时间，邮寄的订单转待发货，其余转待自提
     */
    @Override
    public void alipayMedicalRecordsPaidSuccessfully(ResponseNotifyRestVo responseNotifyRestVo) {
        // Matches the notification's outTradeNo, which payMedicalAppointment sets to the
        // orderNumber; an unknown number is only logged.
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderNumber", responseNotifyRestVo.getOutTradeNo());
        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);
        if (null == medicalAppointmentInfoEntity) {
            log.error("病案复印支付查询订单空->{}", responseNotifyRestVo.getOutTradeNo());
            return;
        }
        // The third-party tradeNo is kept as transactionId, which refundMedicalAppointment later
        // sends as dealTradeNo, and orderPayTime is replaced with the callback time.
        medicalAppointmentInfoEntity.setTransactionId(responseNotifyRestVo.getTradeNo());
        medicalAppointmentInfoEntity.setOrderPayTime(DateUtil.now());
        // Only an appointmentMethod of exactly "邮寄" leads to WAIT_FOR_DELIVERY; any other value,
        // null included, leads to WAITING_FOR_PICK_UP.
        if ("邮寄".equals(medicalAppointmentInfoEntity.getAppointmentMethod())) {
            medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.WAIT_FOR_DELIVERY.getValue().toString());
            medicalAppointmentInfoEntity.setOrderRemarks("复印完成即将发货,请您注意消息通知");
        } else {
            medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.WAITING_FOR_PICK_UP.getValue().toString());
            medicalAppointmentInfoEntity.setOrderRemarks("请您尽快去医院病案室领取病案");
        }
        medicalAppointmentInfoMapper.updateById(medicalAppointmentInfoEntity);
    }

    /**
     * @return List<MedicalAppointmentInfoEntity>
     * @Description 查询所有已完成的订单
     */
    private List<MedicalAppointmentInfoEntity> getOrderPayPayAmountTotal() {

        // Loads every COMPLETED order in the table with no filter or paging; getOrderList uses the
        // result for its amount totals and count.
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderStatus", MedicalAppointmentStatusEnum.COMPLETED.getValue());

        List<MedicalAppointmentInfoEntity> medicalAppointmentInfoEntities = medicalAppointmentInfoMapper.selectList(queryWrapper);

        return medicalAppointmentInfoEntities;

    }

    /**
     * @param orderNumber
     * @return BaseResponse<String>
     * @Description 订单支付（微信支付，用户标识取订单的openId）
     */
    @Override
    public BaseResponse<String> payMedicalAppointment(String orderNumber) {
        // Loads the order only to take its openId, then delegates to the three-argument
        // payMedicalAppointment with channel "WECHAT", which reads the order again and applies all
        // of its checks.
        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = selectByOrderNumber(orderNumber);
        if (BeanUtil.isEmpty(medicalAppointmentInfoEntity)) {
            return BaseResponse.error("暂未查询到当前订单 重重新预约!");
        }
        return payMedicalAppointment(orderNumber, "WECHAT", medicalAppointmentInfoEntity.getOpenId());
    }

    /**
     * @return BaseResponse<String>
     * @Description 病案复印退费：已支付（待发货、待自提）的订单原路全额退款，退款结果由退款回调更新订单
     */
    @Override
    public BaseResponse<String> refundMedicalAppointment(String orderNumber, String refundReason) {
        // Only paid orders in WAIT_FOR_DELIVERY or WAITING_FOR_PICK_UP can be refunded; COMPLETED
        // orders cannot.
        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = selectByOrderNumber(orderNumber);
        if (BeanUtil.isEmpty(medicalAppointmentInfoEntity)) {
            return BaseResponse.error("订单查询为空,无法退费");
        }
        if (!statusIn(medicalAppointmentInfoEntity, MedicalAppointmentStatusEnum.WAIT_FOR_DELIVERY, MedicalAppointmentStatusEnum.WAITING_FOR_PICK_UP)) {
            return BaseResponse.error("订单状态不正确,无法退费");
        }
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByOrganIdAndSysSeq(medicalAppointmentInfoEntity.getOrganId(), "ZHJYBF");
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，退费失败");
        }
        // Refunds the full orderPayAmount against the transactionId stored by the payment
        // callback. Signing follows the same getKeyAndValue and createSign steps as payment, with
        // sign set last.
        RequestRefundOrderVoReq refundOrderVoReq = new RequestRefundOrderVoReq();
        refundOrderVoReq.setMchCode(serviceMerchantConfigEntity.getMerchantSeq());
        refundOrderVoReq.setOutTradeNo(orderNumber);
        refundOrderVoReq.setDealTradeNo(medicalAppointmentInfoEntity.getTransactionId());
        refundOrderVoReq.setTotalAmount(medicalAppointmentInfoEntity.getOrderPayAmount());
        refundOrderVoReq.setRefundAmount(medicalAppointmentInfoEntity.getOrderPayAmount());
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getMedicalCopyRefundNotifyUrl());
        refundOrderVoReq.setSign(SignUtil.createSign(SignUtil.getKeyAndValue(refundOrderVoReq), serviceMerchantConfigEntity.getApplyKey()));
        log.info("病案复印发起退费->{}", JSON.toJSONString(refundOrderVoReq));
        BaseResponse<String> baseResponse;
        try {
            // The refund endpoint's JSON reply is mapped onto BaseResponse. Any exception from the
            // post or the parsing returns a network error without touching the order.
            baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(refundOrderVoReq))), BaseResponse.class);
        } catch (Exception e) {
            log.error("病案复印发起退费失败", e);
            return BaseResponse.error("网络异常，发起退费失败！");
        }
        log.info("病案复印发起退费结果->{}", JSON.toJSONString(baseResponse));
        if (null == baseResponse || !baseResponse.isSuccess()) {
            return BaseResponse.error("发起退费失败");
        }
        // The order status is left unchanged here; the remarks read "退费申请已提交：" followed by the
        // given reason.
        medicalAppointmentInfoEntity.setOrderRemarks("退费申请已提交：" + refundReason);
        medicalAppointmentInfoEntity.setRemarks("退费申请已提交：" + refundReason);
        medicalAppointmentInfoMapper.updateById(medicalAppointmentInfoEntity);
        return BaseResponse.success("退费申请已提交");
    }

    /**
     * @return BaseResponse<String>
     * @Description 病案复印消息提醒：按订单状态向用户小程序推送订阅消息
     */
    @Override
    public BaseResponse<String> pustNote(String orderNumber) {
        // Requires the order, its openId and a push configuration with a clientCode; if any is
        // missing, an error is returned before anything is sent.
        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = selectByOrderNumber(orderNumber);
        if (BeanUtil.isEmpty(medicalAppointmentInfoEntity)) {
            return BaseResponse.error("订单查询为空,无法提醒");
        }
        // The push configuration is looked up with the configured app code and three fixed values.
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        if (StrUtil.isBlank(medicalAppointmentInfoEntity.getOpenId()) || null == pushConfig || StrUtil.isBlank(pushConfig.getClientCode())) {
            return BaseResponse.error("用户openId或推送配置为空,无法提醒");
        }
        // LinkedHashMap keeps the four template fields in insertion order, each value wrapped as
        // {"value": ...}; the status is sent as its enum message through statusName.
        Map<String, Map<String, Object>> data = new LinkedHashMap<>();
        data.put("就诊人", Collections.<String, Object>singletonMap("value", medicalAppointmentInfoEntity.getPatientName()));
        data.put("订单号", Collections.<String, Object>singletonMap("value", orderNumber));
        data.put("订单状态", Collections.<String, Object>singletonMap("value", statusName(medicalAppointmentInfoEntity.getOrderStatus())));
        data.put("提示说明", Collections.<String, Object>singletonMap("value", medicalAppointmentInfoEntity.getOrderRemarks()));
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
        pushSubscribeMessageReqVO.setOpenId(medicalAppointmentInfoEntity.getOpenId());
        pushSubscribeMessageReqVO.setTemplateCode("medical_copy_notice");
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());
        log.info("病案复印消息提醒->{}", JSON.toJSONString(pushSubscribeMessageReqVO));
        return pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
    }

    /**
     * @return BaseResponse<String>
     * @Description 转院：转出院区须为订单当前院区，仅修改订单院区名称
     */
    @Override
    public BaseResponse<String> transferHospital(TransferHospitalReq req) {
        // The request's fromHospitalName must equal the stored hospitalName exactly, compared with
        // Objects.equals, so null on both sides also passes.
        MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = selectByOrderNumber(req.getOrderNumber());
        if (BeanUtil.isEmpty(medicalAppointmentInfoEntity)) {
            return BaseResponse.error("订单查询为空,无法转院");
        }
        if (!Objects.equals(req.getFromHospitalName(), medicalAppointmentInfoEntity.getHospitalName())) {
            return BaseResponse.error("转出院区与订单所在院区不一致,无法转院");
        }
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderNumber", req.getOrderNumber());
        // Only hospitalName is set, so this partial update leaves every other column as stored.
        MedicalAppointmentInfoEntity updateEntity = new MedicalAppointmentInfoEntity();
        updateEntity.setHospitalName(req.getToHospitalName());
        medicalAppointmentInfoMapper.update(updateEntity, queryWrapper);
        return BaseResponse.success("转院成功");
    }

    /**
     * @Description 病案复印统计：第一行为时间段合计，其后按申请日期逐日合计
     */
    @Override
    public BaseResponse<List<ExportMedicalAppointmentSummaryRespVo>> queryMedicalAppointmentSummary(MedicalAppointmentInfoReq req) {
        // Summary rows come from listByReq, so they follow the list filters but cover every
        // matching order, not one page.
        return BaseResponse.success(buildSummary(listByReq(req)));
    }

    /**
     * Exports every order matching the filters as an Excel file titled with today's date, with
     * createTime formatted as date-time text and the status turned into its enum message.
     */
    @Override
    public void exportMedicalAppointmentList(MedicalAppointmentInfoReq req, HttpServletResponse response) {
        List<ExportMedicalAppointmentListRespVo> list = listByReq(req).stream().map(item -> {
            ExportMedicalAppointmentListRespVo respVo = BeanUtil.copyProperties(item, ExportMedicalAppointmentListRespVo.class);
            respVo.setCreateTime(DateUtil.formatDateTime(item.getCreateTime()));
            respVo.setOrderStatusName(statusName(item.getOrderStatus()));
            return respVo;
        }).collect(Collectors.toList());
        ExcelUtils.exportExcel(list, null, null, ExportMedicalAppointmentListRespVo.class, DateUtil.today() + "-病案复印订单", true, response);
    }

    @Override
    public void exportMedicalAppointmentSummary(MedicalAppointmentInfoReq req, HttpServletResponse response) {
        // Writes the same rows as queryMedicalAppointmentSummary to an Excel file titled with
        // today's date.
        ExcelUtils.exportExcel(buildSummary(listByReq(req)), null, null, ExportMedicalAppointmentSummaryRespVo.class, DateUtil.today() + "-病案复印统计", true, response);
    }

    /**
     * Returns null when no order has this number.
     */
    private MedicalAppointmentInfoEntity selectByOrderNumber(String orderNumber) {
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("orderNumber", orderNumber);
        return medicalAppointmentInfoMapper.selectOne(queryWrapper);
    }

    /**
     * 按订单列表的筛选条件（不分页）查询订单
     */
    private List<MedicalAppointmentInfoEntity> listByReq(MedicalAppointmentInfoReq req) {
        // Mirrors getOrderList's filters, except that search matches patientName, orderNumber and
        // inpatientNo but not openId.
        QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq(StrUtil.isNotBlank(req.getHospitalName()), "hospitalName", req.getHospitalName());
        queryWrapper.eq(StrUtil.isNotBlank(req.getAppointmentMethod()), "appointmentMethod", req.getAppointmentMethod());
        queryWrapper.notLike(StrUtil.isNotBlank(req.getOtherOrders()), "orderStatus", req.getOtherOrders());
        queryWrapper.eq(StrUtil.isNotBlank(req.getOrderStatus()), "orderStatus", req.getOrderStatus());
        queryWrapper.eq(StrUtil.isNotBlank(req.getOpenId()), "openId", req.getOpenId());
        queryWrapper.and(StrUtil.isNotBlank(req.getSearch()),
                wrapper -> wrapper.like("patientName", req.getSearch())
                        .or().like("orderNumber", req.getSearch())
                        .or().like("inpatientNo", req.getSearch()));
        if (StrUtil.isNotBlank(req.getStartingTime())) {
            queryWrapper.between("createtime", DateUtil.beginOfDay(DateUtil.parseDate(req.getStartingTime())), DateUtil.endOfDay(StrUtil.isNotBlank(req.getEndTime()) ? DateUtil.parseDate(req.getEndTime()) : new Date()));
        }
        queryWrapper.orderByDesc("createtime");
        return medicalAppointmentInfoMapper.selectList(queryWrapper);
    }

    /**
     * The overall row comes first, then one row per creation day. A TreeMap keyed by yyyy-MM-dd
     * text sorts the days in date order, and nullToEmpty turns a missing date into "" because
     * TreeMap rejects null keys; orders with no date share one row with an empty date, placed
     * before the others.
     */
    private List<ExportMedicalAppointmentSummaryRespVo> buildSummary(List<MedicalAppointmentInfoEntity> list) {
        List<ExportMedicalAppointmentSummaryRespVo> result = new ArrayList<>();
        result.add(summaryRow("合计", list));
        Map<String, List<MedicalAppointmentInfoEntity>> dayMap = list.stream().collect(Collectors.groupingBy(
                item -> StrUtil.nullToEmpty(DateUtil.formatDate(item.getCreateTime())), TreeMap::new, Collectors.toList()));
        dayMap.forEach((day, dayList) -> result.add(summaryRow(day, dayList)));
        return result;
    }

    /**
     * 订单数按状态统计；页数、套数与金额按已支付（待发货、待自提、已完成）订单合计
     */
    private ExportMedicalAppointmentSummaryRespVo summaryRow(String date, List<MedicalAppointmentInfoEntity> list) {
        // Example with five orders in Moderated, WAIT_FOR_PAYMENT, WAIT_FOR_DELIVERY, COMPLETED
        // and CANCELLED: 5 applications, 3 passed audit, 1 cancelled, 1 completed and 0 failed.
        // Pages, copies and amounts add up only the WAIT_FOR_DELIVERY and COMPLETED orders, and a
        // cancelled order counts only as cancelled.
        ExportMedicalAppointmentSummaryRespVo respVo = new ExportMedicalAppointmentSummaryRespVo();
        respVo.setDate(date);
        respVo.setTotalApplyCount(list.size());
        respVo.setAuditPassCount(countStatus(list, MedicalAppointmentStatusEnum.WAIT_FOR_PAYMENT, MedicalAppointmentStatusEnum.WAIT_FOR_DELIVERY,
                MedicalAppointmentStatusEnum.WAITING_FOR_PICK_UP, MedicalAppointmentStatusEnum.COMPLETED));
        respVo.setCancelCount(countStatus(list, MedicalAppointmentStatusEnum.CANCELLED));
        respVo.setCompletedCount(countStatus(list, MedicalAppointmentStatusEnum.COMPLETED));
        respVo.setAuditFailedCount(countStatus(list, MedicalAppointmentStatusEnum.AUDIT_FAILED));
        List<MedicalAppointmentInfoEntity> paidList = list.stream().filter(item -> statusIn(item, MedicalAppointmentStatusEnum.WAIT_FOR_DELIVERY,
                MedicalAppointmentStatusEnum.WAITING_FOR_PICK_UP, MedicalAppointmentStatusEnum.COMPLETED)).collect(Collectors.toList());
        // A missing copyPages counts as 0, and printNumber counts only when it is all digits,
        // otherwise 0.
        respVo.setTotalCopyPages(paidList.stream().mapToInt(item -> null == item.getCopyPages() ? 0 : item.getCopyPages()).sum());
        respVo.setTotalPrintNumber(paidList.stream().mapToInt(item -> StrUtil.isNumeric(item.getPrintNumber()) ? Integer.parseInt(item.getPrintNumber()) : 0).sum());
        respVo.setTotalCopyAmount(sumAmount(paidList, MedicalAppointmentInfoEntity::getCopyFee));
        respVo.setTotalExpressAmount(sumAmount(paidList, MedicalAppointmentInfoEntity::getExpressFee));
        respVo.setTotalOrderAmount(sumAmount(paidList, MedicalAppointmentInfoEntity::getOrderPayAmount));
        return respVo;
    }

    /**
     * Counts the orders whose status matches any of the given values, using statusIn.
     */
    private int countStatus(List<MedicalAppointmentInfoEntity> list, MedicalAppointmentStatusEnum... statuses) {
        return (int) list.stream().filter(item -> statusIn(item, statuses)).count();
    }

    /**
     * Compares each enum value's string form with the stored orderStatus; a null status matches
     * nothing.
     */
    private boolean statusIn(MedicalAppointmentInfoEntity entity, MedicalAppointmentStatusEnum... statuses) {
        return Arrays.stream(statuses).anyMatch(status -> status.getValue().toString().equals(entity.getOrderStatus()));
    }

    /**
     * A numeric status becomes the enum's message; any other text, or null, is returned unchanged.
     */
    private String statusName(String orderStatus) {
        return StrUtil.isNumeric(orderStatus) ? MedicalAppointmentStatusEnum.getMsg(Integer.valueOf(orderStatus)) : orderStatus;
    }

    /**
     * Applies the getter, drops nulls and adds with BigDecimal, so an empty list gives "0" and
     * 12.50 plus 10 gives "22.50".
     */
    private String sumAmount(List<MedicalAppointmentInfoEntity> list, Function<MedicalAppointmentInfoEntity, BigDecimal> amount) {
        return list.stream().map(amount).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add).toString();
    }
}
