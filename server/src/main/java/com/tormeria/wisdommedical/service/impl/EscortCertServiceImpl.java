/*
 * Handles escort certificates for inpatients: it checks eligibility against the hospital inpatient
 * system, creates applications, pages them for an admin view, and moves them between states. A new
 * certificate starts as TO_AUDIT. operateOrder moves TO_AUDIT to OK or REFUSE, and OK to FAIL.
 * getEscortCert also moves an OK certificate to FAIL when the inpatient query fails or shows the
 * patient is no longer in hospital. Order ids come from the snowflake worker as decimal strings,
 * and states are stored as bytes and compared with the enum values as ints.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.InHospitalClient;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.hkdhisfront.inhosp.GetInpAdmissionReq;
import com.tormeria.hkdhisfront.inhosp.GetInpAdmissionResItems;
import com.tormeria.wisdommedical.common.enums.medical.EscortCertStateEnum;
import com.tormeria.wisdommedical.mapper.EscortCertMapper;
import com.tormeria.wisdommedical.model.EscortCertEntity;
import com.tormeria.wisdommedical.pojo.vo.escortcert.ApplyEscortCertReq;
import com.tormeria.wisdommedical.pojo.vo.escortcert.ApplyOrderPageReqVo;
import com.tormeria.wisdommedical.pojo.vo.escortcert.ApplyOrderPageResult;
import com.tormeria.wisdommedical.pojo.vo.escortcert.AuditApplyReq;
import com.tormeria.wisdommedical.pojo.vo.escortcert.InHospInfoResVo;
import com.tormeria.wisdommedical.service.EscortCertService;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class EscortCertServiceImpl implements EscortCertService {

    private static final Logger log = LoggerFactory.getLogger(EscortCertServiceImpl.class);

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private InHospitalClient inHospitalClient;

    @Autowired
    private EscortCertMapper certMapper;

    @Override
    public InHospInfoResVo getInHospInfo(String inHospNo) {
        InHospInfoResVo inHospInfoResVo = new InHospInfoResVo();
        // 查询在院患者
        FrontRequest<GetInpAdmissionReq> frontRequest = new FrontRequest<>();
        GetInpAdmissionReq getInpAdmissionReq = new GetInpAdmissionReq();
        getInpAdmissionReq.setCardNo(inHospNo);
        frontRequest.setBody(getInpAdmissionReq);
        FrontResponse<GetInpAdmissionResItems> frontResponse = inHospitalClient.queryInHospInfo(frontRequest);
        // 若未查询到正在住院的患者
        if (Objects.isNull(frontResponse) || !Objects.equals(frontResponse.getCode(), "1")) {
            log.error("InHospitalServiceImpl.getInpAdmissionItems->未查询到住院记录");
            throw new RuntimeException("未查询到患者住院信息");
        }
        GetInpAdmissionResItems inpAdmissionResItems = frontResponse.getBody();
        // 如果inpAdmissionResItems为null 证明 未查询到在院患者信息
        if (Objects.isNull(inpAdmissionResItems)){
            // msgStatus=98 表明未查询到在院患者信息
            inHospInfoResVo.setMsgStatus(98);
            return inHospInfoResVo;
        }
        // 判断是否存在同一住院流水号住院记录
        List<EscortCertEntity> entityList = certMapper.selectByInHospNo(inHospNo);
        // 只要状态有一个为“已开具”即可

        entityList = entityList.stream().filter(es -> es.getState().intValue() == EscortCertStateEnum.OK.getValue().intValue()).collect(Collectors.toList());
        // Only certificates in the OK state block a new application; records that are TO_AUDIT,
        // REFUSE or FAIL do not.
        if (!CollectionUtils.isEmpty(entityList)){
            // 代表此次住院已有一个已开具的陪护证 msgStatus=99
            inHospInfoResVo.setMsgStatus(99);
            return inHospInfoResVo;
        }
        // msgStatus=100 表明能正常申请单子
        inHospInfoResVo.setMsgStatus(100);
        inHospInfoResVo.setInHospinfo(inpAdmissionResItems);
        return inHospInfoResVo;

    }

    /**
     * Every OK certificate is checked against the inpatient system on each call, so one call makes
     * one external query per valid certificate. Certificates that fail the check are set to FAIL
     * with the remark "自动失效" and saved, and the final filter then drops them.
     */
    @Override
    public List<EscortCertEntity> getEscortCert(String userId) {
        // 查询用户下的所有陪护证（无论任何状态，后期只显示已开出的陪护证）
        List<EscortCertEntity> entityList = certMapper.selectByUserId(userId);
        log.info("用户下所有的陪护证：" + JSON.toJSONString(entityList));
        if (CollectionUtils.isEmpty(entityList)){
            return new ArrayList<>();
        }
        // 校验陪护证是否过期
        for (EscortCertEntity escortCertEntity : entityList) {
            if (EscortCertStateEnum.OK.getValue().equals((int) escortCertEntity.getState())){
                // 查询患者是否出院
                FrontRequest<GetInpAdmissionReq> frontRequest = new FrontRequest<>();
                GetInpAdmissionReq getInpAdmissionReq = new GetInpAdmissionReq();
                getInpAdmissionReq.setCardNo(escortCertEntity.getInHospNo());
                frontRequest.setBody(getInpAdmissionReq);
                FrontResponse<GetInpAdmissionResItems> frontResponse = inHospitalClient.queryInHospInfo(frontRequest);

                log.info("校验住院患者是否已出院his返回信息为 - >{}",JSON.toJSONString(frontResponse, SerializerFeature.WriteMapNullValue));
                // 若未查询到住院信息 则将陪护证置为失效
                if (Objects.isNull(frontResponse) || !Objects.equals(frontResponse.getCode(), "1")) {
                    escortCertEntity.setState(EscortCertStateEnum.FAIL.getValue().byteValue());
                    escortCertEntity.setRemark("自动失效");
                    certMapper.updateByPrimaryKeySelective(escortCertEntity);
                    // The continue skips the body check, which would otherwise read a body from a
                    // failed reply.
                    continue;
                }
                GetInpAdmissionResItems inpAdmissionResItems = frontResponse.getBody();
                // A missing body or an in-hospital state of "0" also invalidates the certificate;
                // any other state value keeps it OK.
                if (Objects.isNull(inpAdmissionResItems) || "0".equals(inpAdmissionResItems.getInHospState())) {
                    escortCertEntity.setState(EscortCertStateEnum.FAIL.getValue().byteValue());
                    escortCertEntity.setRemark("自动失效");
                    certMapper.updateByPrimaryKeySelective(escortCertEntity);
                }
            }
        }
        // 再筛选状态为“已开出的”陪护证
        entityList = entityList.stream().filter(es -> es.getState().intValue() == EscortCertStateEnum.OK.getValue().intValue()).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(entityList)){
            return new ArrayList<>();
        }
        return entityList;
    }

    /**
     * Returns every record for the user in any state, with neither the discharge check nor the
     * state filter that getEscortCert applies.
     */
    @Override
    public List<EscortCertEntity> getApplyOrderList(String userId) {
        return certMapper.selectByUserId(userId);
    }

    @Override
    public EscortCertEntity getApplyOrderDetail(String orderId) {
        return certMapper.selectByOrderId(orderId);
    }

    @Override
    public String createEscortCert(ApplyEscortCertReq req) {
        // The id is generated before the insert and returned, so the caller can later fetch the
        // record with getApplyOrderDetail.
        String orderId = String.valueOf(snowflakeIdWorker.nextId());
        EscortCertEntity escortCertEntity = new EscortCertEntity();
        // 对象属性拷贝
        BeanUtils.copyProperties(req, escortCertEntity);
        // 设置订单ID
        escortCertEntity.setOrderId(orderId);
        // The state is set after the property copy, so a new record is TO_AUDIT even if the
        // request carried some other state.
        escortCertEntity.setState(EscortCertStateEnum.TO_AUDIT.getValue().byteValue());
        // 保存陪护证到数据库
        certMapper.insertSelective(escortCertEntity);

        return orderId;
    }

    @Override
    public ApplyOrderPageResult getApplyOrderPageList(ApplyOrderPageReqVo reqVo) {
        ApplyOrderPageResult pageResult = new ApplyOrderPageResult();
        // PageHelper pages only the next query run on this thread, so it must stay directly before
        // the page query. The two count queries that follow are not paged.
        PageHelper.startPage(reqVo.getPageNum(), reqVo.getPageSize());
        Page<EscortCertEntity> page1 = certMapper.selectPageByOrderRecordReqVo(reqVo);
        Long total = page1.getTotal();
        List<EscortCertEntity> entityList = page1.getResult();
        // An empty page returns only its empty content; the counts and page fields keep their
        // defaults.
        if (CollectionUtils.isEmpty(entityList)) {
            pageResult.setContent(entityList);
            return pageResult;
        }
        // 查询生效单数量
        int effectCount = certMapper.selectEffectCountByOrderRecordReqVo(reqVo);
        // 查询待审核单数量
        int toAuditCount = certMapper.selectToAuditCountByOrderRecordReqVo(reqVo);
        pageResult.setTotalCount(total.intValue());
        pageResult.setEffectCount(effectCount);
        pageResult.setToAuditCount(toAuditCount);
        pageResult.setContent(entityList);
        // Dividing as doubles before rounding up counts a partial last page; for example, 23
        // records at 10 per page give 2.3, which becomes 3 pages.
        double totalPages = (double) page1.getTotal() / page1.getPageSize();
        pageResult.setPageSize(page1.getPageSize());
        pageResult.setTotal(total.intValue());
        pageResult.setPageNum(page1.getPageNum());
        pageResult.setTotalPages((int) Math.ceil(totalPages));
        log.info("【管理端查询申请单列表】返回参数 pageResult: " + JSON.toJSONString(pageResult));
        return pageResult;
    }

    /**
     * The audit type picks the change. "1" approves and "2" rejects, storing the remark, and both
     * require TO_AUDIT. "3" invalidates and requires OK. An unknown order, any other type, or a
     * state that does not match returns null and writes nothing.
     */
    @Override
    public EscortCertEntity operateOrder(AuditApplyReq req) {
        EscortCertEntity escortCertEntity = certMapper.selectByOrderId(req.getOrderId());
        if (Objects.isNull(escortCertEntity)){
            return null;
        }
        // 如果为审核通过 && 并且为待审核状态
        if ("1".equals(req.getAuditType()) && EscortCertStateEnum.TO_AUDIT.getValue() == (int) escortCertEntity.getState()){
            escortCertEntity.setState(EscortCertStateEnum.OK.getValue().byteValue());
            // 如果为驳回 && 并且为待审核状态
        }else if ("2".equals(req.getAuditType()) && EscortCertStateEnum.TO_AUDIT.getValue() == (int) escortCertEntity.getState()){
            escortCertEntity.setState(EscortCertStateEnum.REFUSE.getValue().byteValue());
            escortCertEntity.setRemark(req.getRemark());
        }else if ("3".equals(req.getAuditType()) && EscortCertStateEnum.OK.getValue() == (int) escortCertEntity.getState()){
            // 如果为失效 && 并且为有效状态
            escortCertEntity.setState(EscortCertStateEnum.FAIL.getValue().byteValue());
        }else {
            return null;
        }
        // The audit time is stored as a local "yyyy-MM-dd HH:mm:ss" string, and it is stamped on
        // invalidations as well as on approvals and rejections.
        escortCertEntity.setAuditTime(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now()));
        escortCertEntity.setOperator(req.getOperator());
        certMapper.updateByPrimaryKeySelective(escortCertEntity);
        return escortCertEntity;
    }

}
