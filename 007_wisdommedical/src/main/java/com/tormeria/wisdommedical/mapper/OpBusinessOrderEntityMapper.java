/*
 * MyBatis mapper for outpatient business order rows: primary-key insert, update and delete,
 * lookups by outpatient id, receipt id, card and user, and per-organization counts and money
 * totals for order statistics. Each method maps to a statement of the same name; @Param names are
 * what the statements see, while a lone object parameter exposes its properties by name.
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

/**
 * (OpBusinessOrderEntity)表数据库访问层
 */
public interface OpBusinessOrderEntityMapper {
    /**
     * 删除数据
     *
     * @param id 主键
     * @return 影响行数
     */
    int deleteByPrimaryKey(Long id);

    /**
     * 新增数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int insert(OpBusinessOrderEntity record);

    /**
     * 新增数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int insertSelective(OpBusinessOrderEntity record);

    /**
     * 通过主键查询单条数据
     *
     * @param id 主键
     * @return 实例对象
     */
    OpBusinessOrderEntity selectByPrimaryKey(Long id);

    /**
     * 修改数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int updateByPrimaryKeySelective(OpBusinessOrderEntity record);

    /**
     * 修改数据
     *
     * @param record 实例对象
     * @return 影响行数
     */
    int updateByPrimaryKey(OpBusinessOrderEntity record);

    /**
     * Returns null when no row matches; MyBatis throws TooManyResultsException if the statement
     * yields more than one row.
     */
    OpBusinessOrderEntity selectByOutPatientId(String outPatientId);

    /**
     * The entity serves only as a filter here; the statement reads its properties by name as query
     * criteria.
     */
    List<OpBusinessOrderEntity> selectByCardNoAndUserId(OpBusinessOrderEntity orderEntity);

    OpBusinessOrderEntity selectByReceptId(String receptId);

    /**
     * A lone List argument is exposed to the statement as list or collection, typically iterated
     * with foreach.
     */
    List<OpBusinessOrderEntity> selectByReceptIds(List<String> receptIds);

    /**
     * The endTime argument is bound under the name endDate, so the statement must refer to
     * endDate, not endTime.
     */
    List<OpBusinessOrderEntity> getByCreateTimeAndStatus(@Param("startDate") String startDate, @Param("hospitalCode") String hospitalCode, @Param("endDate") String endTime);

    List<DailyBillDetailDTO> getDetailBillByCreateTime(@Param("startDate") String startDate, @Param("hospitalCode") String hospitalCode);

    /**
     * The returned Page carries total counts only when PageHelper.startPage was called on the same
     * thread just before this query.
     */
    Page<OutPatientOrderRecordResVo> selectByOrderRecordReqVo(OutPatientOrderRecordReqVo reqVo);


    Integer getOrderRecordCount(@Param("organCode") String organCode);

    /**
     * 处方缴费总数
     * @param reqVo
     * @return
     */
    int getOrderCount(OutPatientOrderRecordReqVo reqVo);

    /**
     * 已结算处方张数
     * @param reqVo
     * @return
     */
    int getPaidCount(OutPatientOrderRecordReqVo reqVo);

    /**
     * 结算金额合计
     * @param reqVo
     * @return
     */
    String getPaidAmount(OutPatientOrderRecordReqVo reqVo);

    /**
     * Returns a plain List rather than a Page, so no paging totals come back with these rows.
     */
    List<OutPatientOrderRecordResVo> newSelectByOrderRecordReqVo(DowOutPatientOrderReqVo reqVo);

    /**
     * 总账单
     * @return
     */
    Double selectTotleMoneyCount(@Param("organCode") String organCode);

    /**
     * 已收费金额
     * @return
     */
    Double selectReturnMoneyCount(@Param("organCode") String organCode);

    /**
     * 未结算金额
     * @return
     */
    Double selectNoMoneyCount(@Param("organCode") String organCode);


    /**
     * 获取待支付处方
     */

    Integer getOrderNoCount(@Param("organCode") String organCode);

    /**
     * 已结算处方数量
     * @return
     */
    Integer getOrderRealCount(@Param("organCode") String organCode);

    /**
     * 退款数量
     */
    Integer getRefundCount(@Param("organCode") String organCode);

    /**
     * 退款金额
     * @return
     */
    Double selectRefundMoney(@Param("organCode") String organCode);
}
