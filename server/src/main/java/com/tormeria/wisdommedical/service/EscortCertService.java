package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.model.EscortCertEntity;
import com.tormeria.wisdommedical.pojo.vo.escortcert.ApplyEscortCertReq;
import com.tormeria.wisdommedical.pojo.vo.escortcert.ApplyOrderPageReqVo;
import com.tormeria.wisdommedical.pojo.vo.escortcert.ApplyOrderPageResult;
import com.tormeria.wisdommedical.pojo.vo.escortcert.AuditApplyReq;
import com.tormeria.wisdommedical.pojo.vo.escortcert.InHospInfoResVo;

import java.util.List;

/**
 * Escort certificate applications. On the patient side, records are read by inpatient number, id
 * card and outpatient number. createEscortCert returns a String, and detail lookups take
 * escortCertId as a String. operateOrder serves both audit and other admin actions and returns the
 * resulting entity.
 */
public interface EscortCertService {

    /**
     * 获取住院信息
     * @param inHospNo
     * @return
     */
    InHospInfoResVo getInHospInfo(String inHospNo);

    /**
     * 判断陪护证件
     * @param idCard
     * @return
     */
    List<EscortCertEntity> getEscortCert(String idCard);

    /**
     * 获取我的陪护申请记录
     * @param outpatientNo
     * @return
     */
    List<EscortCertEntity> getApplyOrderList(String outpatientNo);

    /**
     * 陪护申请记录详情
     * @param escortCertId
     * @return
     */
    EscortCertEntity getApplyOrderDetail(String escortCertId);

    /**
     * 创建订单
     * @param req
     * @return
     */
    String createEscortCert(ApplyEscortCertReq req);

    /**
     * 分页展示申请单
     * @param reqVo
     * @return
     */
    ApplyOrderPageResult getApplyOrderPageList(ApplyOrderPageReqVo reqVo);

    /**
     * 后台审核、操作订单
     * @return
     */
    EscortCertEntity operateOrder(AuditApplyReq auditReq);
}
