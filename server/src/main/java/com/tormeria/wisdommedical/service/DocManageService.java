package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.DoctorInformationEntity;
import com.tormeria.wisdommedical.pojo.vo.DelectDocReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetDocListReqVo;
import com.tormeria.wisdommedical.pojo.vo.GetDocListResVo;
import com.tormeria.wisdommedical.pojo.vo.UploadDocExcelReqVo;
import com.tormeria.wisdommedical.pojo.vo.UploadDocReqVo;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 医生管理Service.
 *
 */
public interface DocManageService {

    /**
     * 获取个人中心医生管理列表.
     *
     * @param getDocListReqVo 实体.
     * @return 执行结果
     */
    BaseResponse<GetDocListResVo> getDocList(GetDocListReqVo getDocListReqVo);

    /**
     * 医生管理-新增操作.
     *
     * @param uploadDocReqVo 实体.
     * @return 执行结果
     */
    BaseResponse<String> uploadDoc(UploadDocReqVo uploadDocReqVo);

    /**
     * 更新医生信息.
     *
     * @param doctorInformationEntity 实体.
     * @return 执行结果
     */
    BaseResponse<String> updateDocInfo(DoctorInformationEntity doctorInformationEntity);

    /**
     * 查询医生信息.
     *
     * @param id id
     * @return 执行结果
     */
    BaseResponse<UploadDocReqVo> selectDocInfo(Integer id);

    /**
     * excel批量上传.
     *
     * @param list 实体集合
     * @return 执行结果
     */
    BaseResponse<Object> importWestern(List<UploadDocExcelReqVo> list);

    /**
     * 上传头像.
     *
     * @param file 文件
     * @return 执行结果
     */
    BaseResponse<Object> insertdoctorPortraiturl(MultipartFile file);

    /**
     * oss上传.
     *
     * @param file 文件
     * @param dir 文件路径
     * @return 执行结果
     */
    BaseResponse<String> uploadOss(MultipartFile file, String dir) throws Exception;

    /**
     * 批量删除医生.
     *
     * @param delectDocReqVo 实体
     * @return 执行结果
     */
    BaseResponse<String> delectDocs(DelectDocReqVo delectDocReqVo);
}
