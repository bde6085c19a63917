/*
 * MyBatis mapper for InpatientDepositDetailEntity rows keyed by a Long depositId, with lookups by
 * orderSeq or receiptId and queries over creation dates.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.pojo.dto.DailyBillDetailDTO;
import com.tormeria.wisdommedical.pojo.dto.InHospDepostPayCallDTO;
import com.tormeria.wisdommedical.pojo.vo.BillRespVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * @desc InpatientDepositDetailMapper 住院预交金缴费记录mapper
 */
public interface InpatientDepositDetailEntityMapper {
    int deleteByPrimaryKey(Long depositId);

    int insert(InpatientDepositDetailEntity record);

    int insertSelective(InpatientDepositDetailEntity record);

    InpatientDepositDetailEntity selectByPrimaryKey(Long depositId);

    int updateByPrimaryKeySelective(InpatientDepositDetailEntity record);

    int updateByPrimaryKey(InpatientDepositDetailEntity record);

    InpatientDepositDetailEntity selectByOrderSeq(@Param("orderSeq") String orderSeq);

    InpatientDepositDetailEntity selectByReceiptId(@Param("receiptId") String receiptId);

    /**
     * updateByOrderSeq and updateByOrderSeqToHisPaid take the same InHospDepostPayCallDTO, so
     * which one the caller picks decides the update. The int is the affected-row count, and zero
     * means nothing matched.
     */
    int updateByOrderSeq(InHospDepostPayCallDTO payCallDTO);

    int updateByOrderSeqToHisPaid(InHospDepostPayCallDTO payCallDTO);

    /**
     * Takes a list of receipt ids bound as receiptIdList and returns BillRespVo views, not
     * entities.
     */
    List<BillRespVo> findByReceiptId(@Param("receiptIdList") List<String> receiptIdList);

    List<InpatientDepositDetailEntity> selectByCreateTime(@Param("startDate")String startDate,@Param("endDate")String endDate,
                                                          @Param("hospitalCode")String hospitalCode);
    /**
     * Unlike selectByCreateTime, this takes only a start date, and it returns DailyBillDetailDTO
     * rows.
     */
    List<DailyBillDetailDTO> getDetailBillByCreateTime(@Param("startDate")String startDate, @Param("hospitalCode")String hospitalCode);
}
