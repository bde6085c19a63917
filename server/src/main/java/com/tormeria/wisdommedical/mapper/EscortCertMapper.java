/*
 * MyBatis mapper for EscortCertEntity records. It offers selective insert and update, lookups by
 * orderId, userId or inHospNo, and a paged query. Two counts are built from the same
 * ApplyOrderPageReqVo.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.EscortCertEntity;
import com.tormeria.wisdommedical.pojo.vo.escortcert.ApplyOrderPageReqVo;
import com.github.pagehelper.Page;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EscortCertMapper {

    int insertSelective(EscortCertEntity record);

    int updateByPrimaryKeySelective(EscortCertEntity record);

    EscortCertEntity selectByOrderId(@Param("orderId") String orderId);

    /**
     * 有条件分页查询
     *
     * @param reqVo 请求参数
     * @return 响应结果
     */
    Page<EscortCertEntity> selectPageByOrderRecordReqVo(ApplyOrderPageReqVo reqVo);

    /**
     * 查询执行中订单总量
     * @param reqVo
     * @return
     */
    int selectEffectCountByOrderRecordReqVo(ApplyOrderPageReqVo reqVo);

    /**
     * 查询待审核订单总量
     * @param reqVo
     * @return
     */
    int selectToAuditCountByOrderRecordReqVo(ApplyOrderPageReqVo reqVo);

    /**
     * 根据用户Id
     *
     * @param userId
     * @return
     */
    List<EscortCertEntity> selectByUserId(@Param("userId") String userId);

    /**
     * Returns a list, so several records may share one inHospNo. selectByOrderId returns a single
     * entity, and MyBatis throws if that query finds more than one row.
     */
    List<EscortCertEntity> selectByInHospNo(@Param("inHospNo") String inHospNo);
}
