/*
 * MyBatis mapper contract for outpatient business orders. It covers CRUD by primary key and
 * lookups by outpatient id, receipt id, or card and user filters. It also has date-range and
 * daily-bill queries, paged and export listings, per-organisation counts and money totals, and an
 * update that sets the receipt id for an outpatient order.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.pojo.dto.DailyBillDetailDTO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutPatientOrderRecordResVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.DowOutPatientOrderReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutPatientOrderRecordReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderReqVO;
import com.github.pagehelper.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 门诊业务订单表(OpBusinessOrderEntity)表数据库访问层
 *
 */
public interface OpBusinessOrderEntityMapper {

    int deleteByPrimaryKey(Long id);

    int insert(OpBusinessOrderEntity record);

    int insertSelective(OpBusinessOrderEntity record);

    OpBusinessOrderEntity selectByPrimaryKey(Long id);
    
    int updateByPrimaryKeySelective(OpBusinessOrderEntity record);

    int updateByPrimaryKey(OpBusinessOrderEntity record);

    OpBusinessOrderEntity selectByOutPatientId(String outPatientId);

    /**
     * Takes a whole entity as the filter, so the SQL reads whichever of its properties it
     * references.
     */
    List<OpBusinessOrderEntity> selectByCardNoAndUserId(OpBusinessOrderEntity opBusinessOrderEntity);

    List<OpBusinessOrderEntity> selectByOutpatientPaymentOrderReqVO(OutpatientPaymentOrderReqVO opBusinessOrderEntity);

    OpBusinessOrderEntity selectByReceptId(String receptId);

    List<OpBusinessOrderEntity> selectByReceptIds(List<String> receptIds);

    /**
     * The third argument, named format in Java, reaches the SQL as endDate, so the argument order
     * differs from the start and end order of the names.
     */
    List<OpBusinessOrderEntity> getByCreateTimeAndStatus(@Param("startDate")String startDate, @Param("hospitalCode")String hospitalCode, @Param("endDate") String format);

    List<DailyBillDetailDTO> getDetailBillByCreateTime(@Param("startDate")String startDate, @Param("hospitalCode")String hospitalCode);

    /**
     * Returns a PageHelper Page, which carries paging totals only when a page was started before
     * the call.
     */
    Page<OutPatientOrderRecordResVo> selectByOrderRecordReqVo(OutPatientOrderRecordReqVo reqVo);

    Integer getOrderRecordCount(@Param("organCode") String organCode);

    /**
     * Primitive int returns make MyBatis throw if the statement yields NULL, unlike the
     * wrapper-typed totals below.
     */
    int getOrderCount(OutPatientOrderRecordReqVo reqVo);

    int getPaidCount(OutPatientOrderRecordReqVo reqVo);

    String getPaidAmount(OutPatientOrderRecordReqVo reqVo);

    List<OutPatientOrderRecordResVo> newSelectByOrderRecordReqVo(DowOutPatientOrderReqVo reqVO);

    /**
     * Each of these binds its argument, named hospitalCode in Java, as organCode.
     */
    Double selectTotleMoneyCount(@Param("organCode") String hospitalCode);

    Double selectReturnMoneyCount(@Param("organCode") String hospitalCode);

    Double selectNoMoneyCount(@Param("organCode") String hospitalCode);

    Integer getOrderNoCount(@Param("organCode") String hospitalCode);

    Integer getOrderRealCount(@Param("organCode") String hospitalCode);

    Integer getRefundCount(@Param("organCode") String hospitalCode);

    Double selectRefundMoney(@Param("organCode") String hospitalCode);

    /**
     * 根据门诊订单号更新支付回调ID
     */
    int updateReceiptIdByOutPatientId(@Param("outPatientId") String outPatientId, @Param("receiptId") String receiptId);
}
