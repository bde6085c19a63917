/*
 * Maps inpatient deposit detail records with MyBatis. A deposit is found either by the core
 * platform's order sequence or by the business receipt id. Payment callbacks update its status by
 * order sequence, and a separate statement moves it to the HisPaid state. List reads serve bill
 * lookups over several receipt ids, creation-time ranges and daily bill detail.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.pojo.dto.DailyBillDetailDTO;
import com.tormeria.wisdommedical.pojo.dto.InHospDepostPayCallDTO;
import com.tormeria.wisdommedical.pojo.vo.BillRespVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface InpatientDepositDetailEntityMapper {
    int deleteByPrimaryKey(Long id);

    int insert(InpatientDepositDetailEntity record);

    int insertSelective(InpatientDepositDetailEntity record);

    InpatientDepositDetailEntity selectByPrimaryKey(Long id);


    /**
     * 更新核心支付信息
     *
     * @param record
     * @return
     */
    int updateByPrimaryKeySelective(InpatientDepositDetailEntity record);

    int updateByPrimaryKey(InpatientDepositDetailEntity record);

    /**
     * 根据核心平台交易生成的单据号查询记录
     *
     * @param orderSeq
     * @return entity
     */
    InpatientDepositDetailEntity selectByOrderSeq(@Param("orderSeq") String orderSeq);

    /**
     * 根据业务平台发起的交易单号查询记录
     *
     * @param receiptId
     * @return entity
     */
    InpatientDepositDetailEntity selectByReceiptId(@Param("receiptId") String receiptId);


    /**
     * 根据核心支付更新交易状态
     *
     * @param record
     * @return int
     */
    int updateByOrderSeq(InHospDepostPayCallDTO record);

    /**
     * 根据核心支付更新交易状态(HisPaid)
     *
     * @param record
     * @return int
     */
    int updateByOrderSeqToHisPaid(InHospDepostPayCallDTO record);

    /**
     * The receipt ids are bound as receiptIdList. Rows come back as BillRespVo rather than as
     * entities.
     */
    List<BillRespVo> findByReceiptId(@Param("receiptIdList") List<String> receiptIdList);


    /**
     * Start and end dates are strings compared inside the statement, scoped by hospital code.
     */
    List<InpatientDepositDetailEntity> selectByCreateTime(@Param("startDate") String startDate,
                                                          @Param("endDate") String endDate,
                                                          @Param("hospitalCode") String hospitalCode);

    /**
     * Takes only a start date, so the statement itself decides how far past that date it reads.
     */
    List<DailyBillDetailDTO> getDetailBillByCreateTime(@Param("startDate") String startDate,
                                                       @Param("hospitalCode") String hospitalCode);
}
