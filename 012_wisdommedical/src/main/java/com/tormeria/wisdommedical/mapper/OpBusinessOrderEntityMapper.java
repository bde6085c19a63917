/*
 * Declares the MyBatis mapper for outpatient business orders: inserts, updates and deletes by
 * primary key, lookups by several identifiers, and per-organisation order and money statistics.
 * MyBatis binds each method to a mapped statement by its name, so renaming a method breaks that
 * binding. A single argument is reachable in SQL directly, while multi-argument methods expose
 * only the names given in @Param.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.pojo.dto.DailyBillDetailDTO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutPatientOrderRecordResVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.DowOutPatientOrderReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutPatientOrderRecordReqVo;
import com.github.pagehelper.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface OpBusinessOrderEntityMapper {


    int deleteByPrimaryKey(Long id);

    int insert(OpBusinessOrderEntity record);

    int insertSelective(OpBusinessOrderEntity record);

    OpBusinessOrderEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(OpBusinessOrderEntity record);

    int updateByPrimaryKey(OpBusinessOrderEntity record);


    /**
     * 根据门诊缴费订单id查询
     *
     * @param tradeId
     * @return
     */
    OpBusinessOrderEntity selectByOutPatientId(String tradeId);

    OpBusinessOrderEntity selectByHisYbMedorgord(String out_trade_no);

    //select by userId or cardNo


    List<OpBusinessOrderEntity> selectByCardNoAndUserId(OpBusinessOrderEntity opBusinessOrderEntity);

    OpBusinessOrderEntity selectByReceptId(String receptId);

    List<OpBusinessOrderEntity> selectByReceptIds(List<String> receptIds);


    //获取时间段内的单据
    List<OpBusinessOrderEntity> getByCreateTimeAndStatus(@Param("startDate") String billTime, @Param("hospitalCode") String organId, @Param("endDate") String endDate);

    //查询自助机每天缴纳 所对应的缴费单据
    List<DailyBillDetailDTO> getDetailBillByCreateTime(@Param("startDate") String billTime, @Param("hospitalCode") String organId);


    /**
     * Paging and the total count are filled in only when PageHelper.startPage runs on the same
     * thread right before this call.
     */
    Page<OutPatientOrderRecordResVo> selectByOrderRecordReqVo(OutPatientOrderRecordReqVo reqVo);

    Integer getOrderRecordCount(@Param("organCode") String organCode);

    int getOrderCount(OutPatientOrderRecordReqVo reqVo);

    int getPaidCount(OutPatientOrderRecordReqVo reqVo);

    String getPaidAmount(OutPatientOrderRecordReqVo reqVo);

    List<OutPatientOrderRecordResVo> newSelectByOrderRecordReqVo(DowOutPatientOrderReqVo reqVo);


    /**
     * These organisation statistics return boxed Double and Integer values, which come back null
     * when the query yields no value, so callers must handle null before unboxing.
     */
    Double selectTotleMoneyCount(@Param("organCode")String organCode);

    Double selectReturnMoneyCount(@Param("organCode")String organCode);

    Double selectNoMoneyCount(@Param("organCode")String organCode);

    Integer getOrderNoCount(@Param("organCode") String organCode);

    Integer getOrderRealCount(@Param("organCode") String organCode);

    Integer getRefundCount(@Param("organCode") String organCode);

    Double selectRefundMoney(@Param("organCode") String organCode);
}
