/*
 * Declares MyBatis reads and writes for nucleic acid test orders, looked up by id, by the asId
 * barcode or by card number. Only the card-number lookup returns a list, as one card can have
 * several orders.
 */
package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.NucleicAcidOrder;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 核酸检测订单 mapper
 *
 */
@Mapper
public interface NucleicAcidOrderMapper {

    /**
     * 保存核酸订单数据
     * @param order
     * @return
     */
    int insertNucleicAcidOrder(NucleicAcidOrder order);

    /**
     * 更新
     * @return
     */
    int updateById(NucleicAcidOrder order);

    int updateBynucleicacId(NucleicAcidOrder order);

    /**
     * 根据传入条码号 查询核酸订单
     * @param asId
     * @return
     */
    NucleicAcidOrder selectByAsId(String asId);

    NucleicAcidOrder selectById(String id);

    List<NucleicAcidOrder> selectByCardNo(String cardNo);
}
