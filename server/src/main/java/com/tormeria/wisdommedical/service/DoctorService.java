package com.tormeria.wisdommedical.service;

import com.tormeria.framework.page.PageResult;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.DocAppendInfoQrcodeDTO;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoReq;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoRes;
import com.tormeria.wisdommedical.pojo.vo.repsvo.DocAppendInfoResVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetDocListReqVo;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * @description : DoctorService
 **/
public interface DoctorService {
    /**
     * Looks up a doctor record by doctor code together with hospital code. Both arguments are
     * passed, so a lookup is always for one hospital. getDoctorRecordByDoctorCodeAndHosCode takes
     * the same pair of arguments.
     */
    DoctorRecordEntity getDoctorRecordEntity(String doctorCode, String hospitalCode);

    /**
     * 通过医生编号获取医生Id
     * @param docCodeList
     * @param hospitalCode
     * @return
     */
    List<DoctorRecordEntity> getDoctorIdList(List<String> docCodeList, String hospitalCode);

    /**
     * 通过医生编号获取医生Id
     * @param doctorCode
     * @param hospCode
     * @return
     */
    DoctorRecordEntity getDoctorRecordByDoctorCodeAndHosCode(String doctorCode, String hospCode);

    /**
     * 根据医生编号更新医生id
     * @param doctorId
     * @param hospCode
     * @param sourceId
     */
    void updateDoctorIdByDoctorCode(String doctorId, String hospCode, String sourceId);

    /**
     * Takes a single doctorId string but returns a list of Long values. One id can therefore map
     * to several entries, and an empty list is a possible result.
     */
    List<Long> getDoctorCodeListBydoctorIds(String doctorId);


    /**
     * 主页面获取专家列表
     * @param vo
     * @return
     */
    List<ScheduleDoctorVoRes> getScheduleDoctor(ScheduleDoctorVoReq vo);


    /**
     * 获取专家列表
     * @param vo
     * @return
     */
    public PageResult<DoctorRecordEntity> getDocInfoList(GetDocListReqVo vo);

    /**
     * 删除专家信息
     *
     * @param id
     * @return
     */
    int deleteDoctorRecord(Long id);

    /**
     * 修改专家信息
     * @return
     */
    int updateDoctorRecord(DoctorRecordEntity doctor);

    /**
     * 添加专家信息
     * @param doctor
     * @return
     * @throws Exception
     */
    int addDoctorRecord(DoctorRecordEntity doctor) throws Exception;

    /**
     * 查询单个专家的详细信息
     * @param id
     * @return
     */
    DoctorRecordEntity getDoctorRecord(Long id);


    /**
     * 导入专家excel
     * @param file
     * @return
     */
    BaseResponse<Object> importWestern(MultipartFile file);

    /**
     * 获取专家附加信息
     * @param doctorId
     * @return
     */
    BaseResponse<DocAppendInfoResVO> getDocAppendInfo(String doctorId);

    /**
     * 生成专家附加信息二维码
     * @param docAppendInfoQrcodeDTO
     * @return
     */
    BaseResponse<String> generateDocAppendInfoQrcode(DocAppendInfoQrcodeDTO docAppendInfoQrcodeDTO);

    /**
     * 获取专家附加信息二维码
     * @param doctorId
     * @return
     */
    DocAppendInfoQrcodeDTO getDocAppendInfoQrcode(String doctorId);

    /**
     * 导入专家头像信息
     * @param file
     * @return
     */
    BaseResponse<Object> insertDoctorPortraiturl(MultipartFile file);
}
