package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 商户配置表(ServiceMerchantConfig)表数据库访问层
 */
public interface ServiceMerchantConfigMapper {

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
     * 通过实体作为筛选条件查询
     *
     * @param serviceMerchantConfigEntity 实例对象
     * @return 对象列表
     */
    List<ServiceMerchantConfigEntity> queryAll(ServiceMerchantConfigEntity serviceMerchantConfigEntity);

    /**
     * 新增数据
     *
     * @param serviceMerchantConfigEntity 实例对象
     * @return 影响行数
     */
    int insert(ServiceMerchantConfigEntity serviceMerchantConfigEntity);

    /**
     * 修改数据
     *
     * @param serviceMerchantConfigEntity 实例对象
     * @return 影响行数
     */
    int update(ServiceMerchantConfigEntity serviceMerchantConfigEntity);

    /**
     * 通过主键删除数据
     *
     * @param id 主键
     * @return 影响行数
     */
    int deleteById(Long id);

    /**
     * 通过商户代码获取数据
     * @param merchantSeq 商户代码
     * @param bizSysSeq 业务系统代码
     * @return 实例对象
     */
    ServiceMerchantConfigEntity selectByMerSeqAndSysSeq(@Param("merchantSeq") String merchantSeq, @Param("bizSysSeq") String bizSysSeq);

}
