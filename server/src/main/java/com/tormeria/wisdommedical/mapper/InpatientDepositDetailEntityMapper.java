/*
 * Declares the MyBatis mapper for inpatient deposit detail rows: primary-key CRUD, single-row
 * lookups by orderSeq or receiptId, orderSeq-keyed updates driven by an InHospDepostPayCallDTO,
 * and date-filtered reads per hospital code. With no SQL annotations, each method binds by its
 * name to a MyBatis mapped statement, so renaming a method breaks that binding.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.pojo.dto.DailyBillDetailDTO;
import com.tormeria.wisdommedical.pojo.dto.InHospDepostPayCallDTO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.BillRespVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface InpatientDepositDetailEntityMapper {
    int deleteByPrimaryKey(Long id);

    int insert(InpatientDepositDetailEntity record);

    int insertSelective(InpatientDepositDetailEntity record);

    InpatientDepositDetailEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(InpatientDepositDetailEntity record);

    int updateByPrimaryKey(InpatientDepositDetailEntity record);

    /**
     * Single-row result; MyBatis throws TooManyResultsException when more than one row matches,
     * and returns null when none does.
     */
    InpatientDepositDetailEntity selectByOrderSeq (@Param("orderSeq")String orderSeq);

    InpatientDepositDetailEntity selectByReceiptId (@Param("receiptId")String receiptId);

    /**
     * Returns the number of affected rows, which is 0 when no row has this orderSeq.
     */
    int updateByOrderSeq(InHospDepostPayCallDTO inHospDepostPayCallDTO);

    int updateByOrderSeqToHisPaid(InHospDepostPayCallDTO inHospDepostPayCallDTO);

    /**
     * Inside the SQL the list is referenced as receiptIdList.
     */
    List<BillRespVo>  findByReceiptId(@Param("receiptIdList") List<String> receiptIdList);


    /**
     * Dates travel as Strings, so callers must send them in the format the SQL compares against.
     */
    List<InpatientDepositDetailEntity> selectByCreateTime(@Param("startDate") String startDate,
                                                              @Param("endDate") String endDate,
                                                              @Param("hospitalCode") String hospitalCode);

    /**
     * Only a start date is passed; there is no end-date parameter, unlike selectByCreateTime.
     */
    List<DailyBillDetailDTO> getDetailBillByCreateTime(@Param("startDate") String startDate,
                                                      @Param("hospitalCode") String hospitalCode);
    /**
     * Returns void, so callers cannot tell whether any row matched, unlike updateByOrderSeq.
     */
    void updateSysAppointId(@Param("orderNo")String orderNo,@Param("orderSeq")String orderSeq);
}
