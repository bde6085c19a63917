/*
 * Declares the MyBatis mapper for business order rows. Rows are read and written by primary key,
 * and queried by outpatient id, by card number with user, by receipt id or a list of receipt ids,
 * and by creation date with hospital code. Methods with several arguments name each one with
 * @Param so the SQL can refer to startDate, hospitalCode, endDate or organCode.
 * selectByOrderRecordReqVo returns a PageHelper Page, which is a List that also carries paging
 * totals when PageHelper paging was started before the call.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.pojo.dto.DailyBillDetailDTO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutPatientOrderRecordResVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutPatientOrderRecordReqVo;
import com.github.pagehelper.Page;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 业务订单表（用户挂号相关）Mapper
 *
 */
@Mapper
public interface OpBusinessOrderEntityMapper {
    /**
     * Returns the number of rows deleted; 0 means the id matched nothing.
     */
    int deleteByPrimaryKey(Long id);

    int insert(OpBusinessOrderEntity record);

    int insertSelective(OpBusinessOrderEntity record);

    /**
     * MyBatis yields null when no row has this id, so callers must check before use.
     */
    OpBusinessOrderEntity selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(OpBusinessOrderEntity record);

    int updateByPrimaryKey(OpBusinessOrderEntity record);


    /**
     * 使用门诊号查询业务订单
     * @param outPatientId
     * @return
     */
    OpBusinessOrderEntity selectByOutPatientId(String outPatientId);

    /**
     * 使用患者就诊卡和用户查询业务单
     * @param entity
     * @return
     */
    List<OpBusinessOrderEntity> selectByCardNoAndUserId(OpBusinessOrderEntity entity);

    /**
     * 根据挂号单号查询挂号状态
     *
     * @param receptId
     * @return
     */
    OpBusinessOrderEntity selectByReceptId(String receptId);

    /**
     * 根据挂号单号集合查询批量查询挂号状态
     *
     * @param receptIds
     * @return
     */
    List<OpBusinessOrderEntity> selectByReceptIds(List<String> receptIds);

    /**
     * 根据时间查询订单
     *
     * @param startDate    开始日期
     * @param hospitalCode 医疗机构编码
     * @param endDate      结束日期
     * @return
     */
    List<OpBusinessOrderEntity> getByCreateTimeAndStatus(@Param("startDate") String startDate, @Param("hospitalCode") String hospitalCode, @Param("endDate") String endDate);

    /**
     * 根据时间查询挂号带退费日账单明细
     *
     * @param startDate    查询日期
     * @param hospitalCode 医疗机构编码
     * @return
     */
    List<DailyBillDetailDTO> getDetailBillByCreateTime(@Param("startDate") String startDate, @Param("hospitalCode") String hospitalCode);

    /**
     * 订单记录表查询条件
     * @param outPatientOrderRecordReqVo
     * @return
     */
    Page<OutPatientOrderRecordResVo> selectByOrderRecordReqVo(OutPatientOrderRecordReqVo outPatientOrderRecordReqVo);

    /**
     * 获取订单总数
     * @param organCode
     * @return
     */
    Integer getOrderRecordCount(@Param("organCode") String organCode);
}
