/*
 * Manages doctor records for the admin side: paged listing, single create, update and lookup, bulk
 * import from spreadsheet rows, bulk portrait upload from a zip archive, generic object-storage
 * upload and batch delete. Reads and writes go through the injected doctor mapper, and uploads go
 * through OSSClientUtil, whose returned file name is then turned into a URL. Create, update and
 * import share one uniqueness rule: no two records may have the same department code, doctor code
 * and affiliated hospital. Most methods catch exceptions and return an error BaseResponse instead
 * of throwing, but importWestern has no catch.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.mapper.DoctorInformationMapper;
import com.tormeria.wisdommedical.model.DoctorInformationEntity;
import com.tormeria.wisdommedical.pojo.vo.DelectDocReqVo;
import com.tormeria.wisdommedical.pojo.vo.DoctorUrlReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetDocListReqVo;
import com.tormeria.wisdommedical.pojo.vo.GetDocListResItem;
import com.tormeria.wisdommedical.pojo.vo.GetDocListResVo;
import com.tormeria.wisdommedical.pojo.vo.UploadDocExcelReqVo;
import com.tormeria.wisdommedical.pojo.vo.UploadDocReqVo;
import com.tormeria.wisdommedical.service.DocManageService;
import com.tormeria.wisdommedical.util.OSSClientUtil;
import com.tormeria.wisdommedical.util.RemoveBlank;
import com.tormeria.wisdommedical.util.UnZipUtils;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring service bean; although it extends MyBatis-Plus ServiceImpl, every query here goes through
 * its own doctorInformationMapper field.
 */
@Service
public class DocManageServiceImpl extends ServiceImpl<DoctorInformationMapper, DoctorInformationEntity> implements DocManageService {
    private static final Logger log = LoggerFactory.getLogger(DocManageServiceImpl.class);
    /**
     * Set once by the setter below when Spring injects it; every data method in this class depends
     * on it.
     */
    private DoctorInformationMapper doctorInformationMapper;

    @Autowired
    public void setDoctorInformationMapper(DoctorInformationMapper doctorInformationMapper) {
        this.doctorInformationMapper = doctorInformationMapper;
    }

    /**
     * 获取医生列表
     */
    @Override
    public BaseResponse<GetDocListResVo> getDocList(GetDocListReqVo getDocListReqVo) {
        GetDocListResVo pageResult = new GetDocListResVo();
        try {
            //分页插件 参数 1.页码 2.每页条数
            PageHelper.startPage(getDocListReqVo.getPageNum(), getDocListReqVo.getPageSize());
            Page<DoctorInformationEntity> page1 = doctorInformationMapper.selectDocPageByReqVo(getDocListReqVo);
            // An empty page is reported as an error rather than as an empty success result.
            if (page1.size() <= 0) {
                return BaseResponse.error("未查询到记录-.-");
            }
            List<GetDocListResItem> items = new ArrayList<>();
            for (DoctorInformationEntity doctorInformationEntity : page1) {
                GetDocListResItem getDocListResItem = new GetDocListResItem();
                // Copies same-named properties from each entity to the response item; entity
                // properties the item lacks are dropped.
                BeanUtils.copyProperties(doctorInformationEntity, getDocListResItem);
                items.add(getDocListResItem);
            }
            pageResult.setContent(items);
            Long total = page1.getTotal();
            log.info("total: "+JSON.toJSONString(total));
            // Cast to double before dividing so the ceiling below rounds partial pages up: a total
            // of 23 with page size 10 gives 2.3, stored as 3 total pages.
            double totalPages = (double)  page1.getTotal()/ page1.getPageSize();
            pageResult.setPageSize(page1.getPageSize());
            pageResult.setTotal(total.intValue());
            pageResult.setPageNum(page1.getPageNum());
            pageResult.setTotalPages((int) Math.ceil(totalPages));
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(pageResult);
    }

    @Override
    public BaseResponse<String> uploadDoc(UploadDocReqVo uploadDocReqVo) {
        try {
            // Runs before both the copy and the duplicate query, so whatever it changes on the
            // request reaches the stored row and the uniqueness check alike.
            RemoveBlank.beanAttributeValueTrim(uploadDocReqVo);
            DoctorInformationEntity doctorInformationEntity = new DoctorInformationEntity();
            BeanUtils.copyProperties(uploadDocReqVo, doctorInformationEntity);
            QueryWrapper<DoctorInformationEntity> queryWrapper = new QueryWrapper<>();
            queryWrapper
                    .eq("dept_code",uploadDocReqVo.getDeptCode())
                    .eq("doc_code",uploadDocReqVo.getDocCode())
                    .eq("affiliated_hospital",uploadDocReqVo.getAffiliatedHospital());
            // Any existing row with the same department code, doctor code and affiliated hospital
            // blocks the insert; the same doctor code under another department or hospital is
            // allowed.
            List<DoctorInformationEntity> doctorInformationEntities = doctorInformationMapper.selectList(queryWrapper);
            if (doctorInformationEntities.size() > 0){
                return BaseResponse.error("请勿重复插入该医生");
            }
            // These are set after copyProperties, so they override any same-named values copied
            // from the request.
            doctorInformationEntity.setStatus("1");
            doctorInformationEntity.setHospitalCode("651");
            doctorInformationEntity.setCreatetime(new Date());
            doctorInformationEntity.setUpdatetime(new Date());
            doctorInformationMapper.insert(doctorInformationEntity);
        } catch (Exception e) {
            return BaseResponse.error("插入医生信息异常："+e.getMessage());
        }
        return BaseResponse.success("插入医生信息成功");
    }

    @Override
    public BaseResponse<String> updateDocInfo(DoctorInformationEntity uploadDocReqVo) {
        try {
            RemoveBlank.beanAttributeValueTrim(uploadDocReqVo);
            // The request object itself is later written with updateById, so it must carry the id
            // of an existing row; an unknown id is rejected here before any write.
            DoctorInformationEntity doctorInformationEntitie = this.doctorInformationMapper.selectById(uploadDocReqVo.getId());
            if (null == doctorInformationEntitie ){
                return BaseResponse.error("未找到该医生");
            }
            QueryWrapper<DoctorInformationEntity> queryWrapper = new QueryWrapper<>();
            queryWrapper
                    .eq("dept_code",uploadDocReqVo.getDeptCode())
                    .eq("doc_code",uploadDocReqVo.getDocCode())
                    .eq("affiliated_hospital",uploadDocReqVo.getAffiliatedHospital());
            //这里 医生在同一院区的同一科室不能存在多个信息
            List<DoctorInformationEntity> doctorInformationEntities = doctorInformationMapper.selectList(queryWrapper);
            // A match passes only when it is the row being edited: editing doctor 7 without
            // changing its keys finds row 7 itself and proceeds, while a first match with id 9
            // means another record already holds that department, doctor code and hospital.
            if (doctorInformationEntities.size() > 0 && !Objects.equals(uploadDocReqVo.getId(), doctorInformationEntities.get(0).getId())){
                return BaseResponse.error("请勿在"
                        +uploadDocReqVo.getAffiliatedHospital()+"-"
                        +uploadDocReqVo.getDeptName()+"重复插入该医生");
            }
            doctorInformationMapper.updateById(uploadDocReqVo);
        } catch (Exception e) {
            return BaseResponse.error("更新医生信息异常："+e.getMessage());
        }
        return BaseResponse.success("更新医生信息成功");
    }

    @Override
    public BaseResponse<UploadDocReqVo> selectDocInfo(Integer id) {
        UploadDocReqVo uploadDocReqVo = new UploadDocReqVo();
        try {
            DoctorInformationEntity doctorInformationEntity = this.doctorInformationMapper.selectById(id);
            // An unknown id leaves the entity null, copyProperties then throws, and the catch
            // turns that into an error response.
            BeanUtils.copyProperties(doctorInformationEntity,uploadDocReqVo);
        } catch (Exception e) {
            return BaseResponse.error("查询医生信息异常："+e.getMessage());
        }
        return BaseResponse.success(uploadDocReqVo);
    }

    /**
     * 导入医生信息
     */
    @Override
    public BaseResponse<Object> importWestern(List<UploadDocExcelReqVo> uploadDocList) {
        // All rows are checked before any insert, so one bad row rejects the whole batch and
        // nothing is written. Rows in the same batch are also checked against each other. Every
        // checked field must be non-null, or this loop throws out of the method.
        Set<List<String>> batchKeys = new HashSet<>();
        for (UploadDocExcelReqVo uploadDoc : uploadDocList) {
            RemoveBlank.beanAttributeValueTrim(uploadDoc);
            //数据校验
            if (uploadDoc.getDocName().length() > 6){
                return BaseResponse.error(uploadDoc.getDocName()+" 医生名字过长");

            }
            if (uploadDoc.getDoctorTitleName().length() > 20){
                return BaseResponse.error(uploadDoc.getDocName()+" 医生职称过长");
            }
            if (uploadDoc.getDeptName().length() > 25){
                return BaseResponse.error(uploadDoc.getDocName()+" 科室名称过长");
            }
            if (uploadDoc.getDocCode().length() > 16){
                return BaseResponse.error(uploadDoc.getDocName()+" 医生工号过长");
            }
            if (uploadDoc.getDoctorTitleCode().length() > 16){
                return BaseResponse.error(uploadDoc.getDocName()+" 职称编码过长");
            }
            if (uploadDoc.getDeptCode().length() > 16){
                return BaseResponse.error(uploadDoc.getDocName()+" 科室编码过长");
            }
            // Only the two campus names written here are accepted, compared exactly, so any other
            // spelling rejects the whole batch.
            if (!(uploadDoc.getAffiliatedHospital().equals("莲池院区") || uploadDoc.getAffiliatedHospital().equals("竞秀院区"))){
                return BaseResponse.error(uploadDoc.getAffiliatedHospital()+" -院区信息有误！");
            }
            QueryWrapper<DoctorInformationEntity> queryWrapper = new QueryWrapper<>();
            queryWrapper
                    .eq("dept_code",uploadDoc.getDeptCode())
                    .eq("doc_code",uploadDoc.getDocCode())
                    .eq("affiliated_hospital",uploadDoc.getAffiliatedHospital());

            // One database query per row; since nothing is inserted until the second loop, these
            // lookups see only rows stored before this call.
            List<DoctorInformationEntity> doctorInformationEntities = doctorInformationMapper.selectList(queryWrapper);
            if (doctorInformationEntities.size() > 0){
                return BaseResponse.error(uploadDoc.getAffiliatedHospital()+"-"+uploadDoc.getDeptName()+"-"+uploadDoc.getDocName()+"医生已存在,请勿重复插入该医生");
            }
            // The key is a list of the three values, and list equality makes two rows with the
            // same department code, doctor code and hospital collide: Set.add returns false for
            // the second one and the batch is rejected.
            if (!batchKeys.add(Arrays.asList(uploadDoc.getDeptCode(), uploadDoc.getDocCode(), uploadDoc.getAffiliatedHospital()))){
                return BaseResponse.error(uploadDoc.getAffiliatedHospital()+"-"+uploadDoc.getDeptName()+"-"+uploadDoc.getDocName()+"医生在导入文件中重复,请勿重复插入该医生");
            }
        }
        //导入
        for (UploadDocExcelReqVo uploadDoc : uploadDocList) {
            // The defaults are set before copyProperties, so if the row type has properties with
            // these names, the copied values replace the defaults, nulls included.
            DoctorInformationEntity doctorInformationEntity = new DoctorInformationEntity();
            doctorInformationEntity.setStatus("1");
            doctorInformationEntity.setHospitalCode("651");
            doctorInformationEntity.setCreatetime(new Date());
            doctorInformationEntity.setUpdatetime(new Date());
            BeanUtils.copyProperties(uploadDoc,doctorInformationEntity);

            // Rows are inserted one at a time; an exception here leaves this method uncaught and
            // reaches the caller.
            doctorInformationMapper.insert(doctorInformationEntity);
        }
        return BaseResponse.success("导入成功");
    }

    /**
     * 批量插入头像并返回连接给对应的医生
     */
    @Override
    public BaseResponse<Object> insertdoctorPortraiturl(MultipartFile file) {
        try {
            //批量上传的头像url
            List<String> urls = new ArrayList<>();
            // Each archive entry becomes one MultipartFile, and its getName value is treated below
            // as a path with "/" separators.
            List<MultipartFile> multipartFiles = UnZipUtils.unZip(file);
            String docUrlStr;
            String doctorSignUrl;
            String doctorFileName;
            for (MultipartFile multipartFile : multipartFiles) {
                docUrlStr = multipartFile.getName();
                // An entry is kept when its name contains jpg, png or jpeg anywhere, unless the
                // name contains "/._".
                if ((docUrlStr.contains("jpg") || docUrlStr.contains("png") || docUrlStr.contains("jpeg")) && (!docUrlStr.contains("/._"))){
                    // Example: an entry named "photos/D1001.jpg" loses its extension to give
                    // "photos/D1001", and the text after the last slash, "D1001", becomes the
                    // doctor code used as the storage name.
                    String replace = docUrlStr.replace(".jpg", "").replace(".png","").replace(".jpeg","");
                    String docCode = replace.substring(replace.lastIndexOf("/") + 1, replace.length());
                    doctorFileName =OSSClientUtil.uploadImg2OssNew(multipartFile,docCode);
                    doctorSignUrl = OSSClientUtil.getUrl(doctorFileName);
                    urls.add(doctorSignUrl);
                    // Logs the whole list collected so far, once per uploaded image.
                    log.info("doctorSignUrl"+urls);
                }
            }
            DoctorUrlReqVo doctorUrlReqVo = new DoctorUrlReqVo();
            doctorUrlReqVo.setUrls(urls);
            StringBuilder msg = new StringBuilder();
            msg.append("不存在医生编码为");
            Boolean flag = true;
            for (String docUrl : doctorUrlReqVo.getUrls()) {
                // The doctor code is derived again from the returned URL by removing the
                // extensions and "bdDocInfo" and taking the last path segment, so a doctor is
                // found only when that segment, after these removals, equals the code used for the
                // upload.
                String replace = docUrl.replace(".jpg", "").replace(".png","").replace("bdDocInfo","").replace(".jpeg","");
                String docCode = replace.substring(replace.lastIndexOf("/") + 1, replace.length());
                QueryWrapper<DoctorInformationEntity> queryWrapper = new QueryWrapper<>();
                // The match uses the doctor code alone, so every record with that code, in any
                // department or hospital, receives the same portrait URL.
                queryWrapper.eq("doc_code",docCode);
                List<DoctorInformationEntity> doctorInformationEntities = doctorInformationMapper.selectList(queryWrapper);
                // Codes with no record are appended with a "|" separator and skipped; their images
                // have already been uploaded by this point.
                if (doctorInformationEntities.size() <= 0){
                    msg.append(docCode+"|");
                    flag = false;
                    continue;
                }
                for (DoctorInformationEntity doc : doctorInformationEntities) {
                    doc.setDoctorPortraitAddress(docUrl);
                    doctorInformationMapper.updateById(doc);
                }
            }
            msg.append("的医生,其他正常插入");

            // Both outcomes are success responses; when codes were unknown, the message lists
            // them, such as "D1001|D1002|", between the fixed prefix and suffix.
            if (flag){
                return BaseResponse.success("插入成功");
            }

            return BaseResponse.success(msg.toString());
        } catch (Exception e) {
            return BaseResponse.error("批量插入头像异常"+e.getMessage());
        }
    }


    /**
     * 上传文件到OSS
     */
    @Override
    public BaseResponse<String> uploadOss(MultipartFile file, String path) throws Exception {
        String doctorSignUrl = "";
        try {
            // path is passed in the same argument position where the portrait import passes the
            // doctor code, so it becomes the stored object's name input.
            String doctorFileName =OSSClientUtil.uploadImg2OssNew(file,path);
             doctorSignUrl = OSSClientUtil.getUrl(doctorFileName);
        } catch (Exception e) {
            return BaseResponse.error("上传异常："+e.getMessage());
        }
        return BaseResponse.success(doctorSignUrl);
    }

    public static void main(String[] args) {
        String s = "12345";
        System.out.println(s.length());
    }


    /**
     * 删除医生信息
     */
    @Override
    public BaseResponse<String> delectDocs(DelectDocReqVo delectDocReqVo) {
        try {
            // deleteBatchIds returns the number of rows removed; if none of the ids exist it is 0
            // and an error is returned, while deleting only some of the ids still counts as
            // success.
            int i = doctorInformationMapper.deleteBatchIds(delectDocReqVo.getIds());
            if (i <= 0){
                return BaseResponse.error("删除失败");
            }
        } catch (Exception e) {
            return BaseResponse.error("删除异常："+e.getMessage());
        }
        return BaseResponse.success("删除成功");
    }

}
