package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 商户业务系统配置表;(ServiceMerchantConfig)表数据库访问层
 */
@Mapper
public interface ServiceMerchantConfigMapper {
    //通过主键查询数据

    /**
     * 通过ID查询单条数据
     *
     * @param id 主键
     * @return 实例对象
     */
    ServiceMerchantConfigEntity queryById(Long id);

    /**
     * 查询指定行数据
     *
     * @param offset 查询起始位置
     * @param limit  查询条数
     * @return 对象列表
     */
    List<ServiceMerchantConfigEntity> queryAllByLimit(@Param("offset") int offset, @Param("limit") int limit);


    /**
     * 查询全部数据
     *
     * @return
     */
    List<ServiceMerchantConfigEntity> queryAll(ServiceMerchantConfigEntity serviceMerchantConfig );


    /**
     * 新增数据
     *
     * @param serviceMerchantConfig 实例对象
     * @return 影响行数
     */
    int insert(ServiceMerchantConfigEntity serviceMerchantConfig);

    /**
     * 修改数据
     *
     * @param serviceMerchantConfig 实例对象
     * @return 影响行数
     */
    int update(ServiceMerchantConfigEntity serviceMerchantConfig);

    /**
     * 通过主键删除数据
     *
     * @param id 主键
     * @return 影响行数
     */
    int deleteById(Long id);

    /**
     * Looks up one config by merchant and business system sequence. It returns null when absent,
     * and MyBatis throws if the pair matches more than one row.
     */
    ServiceMerchantConfigEntity selectByMerSeqAndSysSeq(@Param("merchantSeq") String merchantSeq, @Param("bizSysSeq") String bizSysSeq);
}
