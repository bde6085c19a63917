/*
 * Manages doctor records and the "append registration" QR-code flow for a hospital scheduling
 * backend. Plain CRUD, paging, Excel import and zipped avatar upload all go through
 * DoctorRecordMapper, with images stored via OSSClientUtil. getDocAppendInfo merges HIS doctor
 * data from ScheduleClient with the local record. generateDocAppendInfoQrcode checks the monthly
 * free quota, inserts a one-slot schedule and caches the request JSON in Redis for 300 seconds.
 * getDocAppendInfoQrcode must be called inside that window: it reads the JSON back, applies the
 * time-of-day fee rule and sums the fees.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.entity.ImportParams;
import cn.afterturn.easypoi.excel.entity.result.ExcelImportResult;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.tormeria.api.ScheduleClient;
import com.tormeria.framework.page.PageResult;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.hkdhisfront.appoint.GetRegDoctInfoVo;
import com.tormeria.hkdhisfront.appoint.RequestRegDoctInfoVo;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.exception.DoctorScheduleException;
import com.tormeria.wisdommedical.interceptor.ImporyDoctorVerifyHandler;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.DoctorRecordMapper;
import com.tormeria.wisdommedical.mapper.HospitalAreaRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.model.HospitalAreaRecordEntity;
import com.tormeria.wisdommedical.model.ScheduleRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.DocAppendInfoQrcodeDTO;
import com.tormeria.wisdommedical.pojo.dto.ScheduleDoctorDTO;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoReq;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoRes;
import com.tormeria.wisdommedical.pojo.vo.repsvo.DocAppendInfoResVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetDocListReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.UploadDocExcelReqVo;
import com.tormeria.wisdommedical.service.DoctorService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.OSSClientUtil;
import com.tormeria.wisdommedical.util.RemoveBlank;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.tormeria.wisdommedical.util.UnZipUtils;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import redis.clients.jedis.JedisCluster;

@Service
public class DoctorServiceImpl implements DoctorService {

    private static final Logger log = LoggerFactory.getLogger(DoctorServiceImpl.class);

    @Autowired
    private DoctorRecordMapper doctorRecordMapper;

    @Autowired
    private HospitalAreaRecordMapper hospitalAreaRecordMapper;

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    /**
     * Supplies the configured organ code, which is used as the hospital code for imported doctors,
     * doctor-id lookups and new append schedules.
     */
    @Autowired
    private ProPropertiesConstant proPropertiesConstant;

    /**
     * Passed to the Excel importer as its verify handler, so rows it rejects land in the import's
     * fail list and are not inserted.
     */
    @Autowired
    private ImporyDoctorVerifyHandler imporyDoctorVerifyHandler;

    @Autowired
    private ScheduleClient scheduleClient;

    /**
     * Produces the ids for append schedules. One id is shared by the schedule's three schedule-id
     * fields, and a second id becomes its autoId.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * Holds the cached append-QR payloads under keys of the form YSJH_QRCODE_ plus the schedule
     * id.
     */
    @Autowired
    private JedisCluster jedisCluster;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Override
    public DoctorRecordEntity getDoctorRecordEntity(String doctorId, String hospitalCode) {
        return doctorRecordMapper.selectByDoctorIdAndHospitalCode(doctorId, hospitalCode);
    }

    @Override
    public List<DoctorRecordEntity> getDoctorIdList(List<String> doctorCodes,String organId){
        return doctorRecordMapper.getDoctorIdList(doctorCodes,organId);
    }

    @Override
    public DoctorRecordEntity getDoctorRecordByDoctorCodeAndHosCode(String doctorCode,String organCode){
        return doctorRecordMapper.getDoctorRecordByDoctorCodeAndHosCode(doctorCode,organCode);
    }

    /**
     * Looks the doctor up before updating. When no record matches the hospital and doctor code,
     * nothing is written and no error is raised.
     */
    @Override
    public void updateDoctorIdByDoctorCode(String doctorId, String doctorCode, String hospitalCode) {
        DoctorRecordEntity doctorRecordEntity = doctorRecordMapper.selectOneByDocCodeAndHospitalCode(hospitalCode, doctorCode);
        if (doctorRecordEntity != null) {
            doctorRecordMapper.updateDoctorIdByDoctorCode(doctorId, doctorCode, hospitalCode);
        }
    }

    @Override
    public List<Long> getDoctorCodeListBydoctorIds(String doctorIds) {
        // The whole doctorIds string goes to the mapper as one argument, together with the
        // configured organ code rather than a caller-supplied one.
        List<DoctorRecordEntity> doctorCodeList = doctorRecordMapper.getDoctorCodeList(doctorIds, proPropertiesConstant.getOrganCode());
        List<Long> doctorIdList = doctorCodeList.stream().map(doctorRecordEntity -> {
            // A blank doctorId maps to 0L, so the result keeps one entry per returned row. A
            // non-numeric id makes Long.valueOf throw NumberFormatException.
            if (StringUtils.isNotBlank(doctorRecordEntity.getDoctorId())) {
                return Long.valueOf(doctorRecordEntity.getDoctorId());
            }
            return 0L;
        }).collect(Collectors.toList());
        return doctorIdList;
    }

    /**
     * @Description 根据科室查询医生
     * @ Param [scheduleDoctorVoReq]
     * @Return java.util.List<com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoRes>
     */
    @Override
    public List<ScheduleDoctorVoRes> getScheduleDoctor(ScheduleDoctorVoReq scheduleDoctorVoReq) {
        HospitalAreaRecordEntity hospitalAreaRecordEntity = hospitalAreaRecordMapper.selectByHospitalId(scheduleDoctorVoReq.getOrganId());
        // An unknown organ id gives an empty list rather than null, so callers can iterate without
        // a check.
        if (null == hospitalAreaRecordEntity) {
            return new ArrayList<>();
        }
        List<ScheduleDoctorDTO> scheduleDoctorDTOS = scheduleRecordMapper.selectByHospitalCodeAndDeptCode(hospitalAreaRecordEntity.getHospitalCode(), scheduleDoctorVoReq.getDeptCode());
        List<ScheduleDoctorVoRes> scheduleDoctorVoResList = new ArrayList<>();
        for (ScheduleDoctorDTO scheduleDoctorDTO : scheduleDoctorDTOS) {
            // Rows without a doctor id are dropped because Long.valueOf cannot parse a blank
            // string, so the result can be shorter than the schedule rows.
            if (StringUtils.isNotBlank(scheduleDoctorDTO.getDoctorId())) {
                ScheduleDoctorVoRes scheduleDoctorVoRes = new ScheduleDoctorVoRes();
                scheduleDoctorVoRes.setDoctorId(Long.valueOf(scheduleDoctorDTO.getDoctorId()));
                scheduleDoctorVoRes.setDoctorCode(scheduleDoctorDTO.getDoctorCode());
                scheduleDoctorVoRes.setDoctorName(scheduleDoctorDTO.getDoctorName());
                scheduleDoctorVoRes.setDeptCode(scheduleDoctorDTO.getDeptCode());
                scheduleDoctorVoRes.setDeptName(scheduleDoctorDTO.getDeptName());
                scheduleDoctorVoResList.add(scheduleDoctorVoRes);
            }
        }
        return scheduleDoctorVoResList;
    }

    @Override
    public PageResult<DoctorRecordEntity> getDocInfoList(GetDocListReqVo getDocListReqVo) {
        // PageHelper applies the page to the next mapper query on this thread, so startPage must
        // stay directly before getDocInfoList.
        PageHelper.startPage(getDocListReqVo.getPageNum(), getDocListReqVo.getPageSize());
        Page<DoctorRecordEntity> page1 = doctorRecordMapper.getDocInfoList(getDocListReqVo.getSearchParam(), getDocListReqVo.getHospAreaCode());
        PageResult<DoctorRecordEntity> result = new PageResult<>(page1.getPageNum(), page1.getPageSize());
        // The total count is a long in Page and is narrowed to int here.
        result.setTotal((int) page1.getTotal());
        result.setTotalPages(page1.getPages());
        result.setContent(page1.getResult());
        return result;
    }

    @Override
    public int deleteDoctorRecord(Long id) {
        return doctorRecordMapper.deleteByPrimaryKey(id);
    }

    @Override
    public int updateDoctorRecord(DoctorRecordEntity doctorRecordEntity) {
        return doctorRecordMapper.updateByPrimaryKeySelective(doctorRecordEntity);
    }

    @Override
    public int addDoctorRecord(DoctorRecordEntity doctorRecordEntity) throws Exception {
        // The duplicate check matches on docCode alone, not on hospital. An existing record aborts
        // with DoctorScheduleException and nothing is inserted.
        DoctorRecordEntity doctorRecord = doctorRecordMapper.selectByDocCode(doctorRecordEntity.getDocCode());
        if (doctorRecord != null) {
            throw new DoctorScheduleException("医生已存在,请勿重复添加！");
        }
        return doctorRecordMapper.insertSelective(doctorRecordEntity);
    }

    @Override
    public DoctorRecordEntity getDoctorRecord(Long id) {
        return doctorRecordMapper.selectByPrimaryKey(id);
    }

    @Override
    public BaseResponse<Object> importWestern(MultipartFile excelfile) {
        List<UploadDocExcelReqVo> uploadDocList = null;
        List<UploadDocExcelReqVo> failList = null;
        ImportParams importParams = new ImportParams();
        // One header row is skipped, and verification is on, so each row is checked by the verify
        // handler and split into valid and failed lists.
        importParams.setHeadRows(1);
        importParams.setNeedVerify(true);
        importParams.setVerifyHandler(imporyDoctorVerifyHandler);
        try (InputStream in = excelfile.getInputStream()) {
            ExcelImportResult<UploadDocExcelReqVo> result = ExcelImportUtil.importExcelMore(in, UploadDocExcelReqVo.class, importParams);
            uploadDocList = result.getList();
            failList = result.getFailList();
        } catch (Exception e) {
            // Any failure reading or parsing the upload surfaces as a RuntimeException carrying a
            // fixed message.
            throw new RuntimeException("excel文件解析失败，请检查文件是否完整！");
        }
        // When no row passes verification, an error is returned even if the fail list has rows,
        // and nothing is inserted.
        if (CollectionUtil.isEmpty(uploadDocList)) {
            return BaseResponse.error("excel文件为空，请检查文件是否完整！");
        }
        for (UploadDocExcelReqVo uploadDoc : uploadDocList) {
            // String attributes are trimmed before copying. Each row then gets the configured
            // organ code and status 1 and is inserted individually, with no duplicate check like
            // the one in addDoctorRecord.
            RemoveBlank.beanAttributeValueTrim(uploadDoc);
            DoctorRecordEntity doctorRecordEntity = BeanUtil.copyProperties(uploadDoc, DoctorRecordEntity.class);
            doctorRecordEntity.setHospitalCode(proPropertiesConstant.getOrganCode());
            doctorRecordEntity.setStatus(Byte.valueOf("1"));
            doctorRecordMapper.insertSelective(doctorRecordEntity);
        }
        // The response reports the inserted rows and failed rows along with their counts, e.g. 8
        // valid and 2 rejected rows give success 8 and failed 2.
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("list", uploadDocList);
        resultMap.put("success", uploadDocList.size());
        resultMap.put("failList", failList);
        resultMap.put("failed", failList.size());
        return BaseResponse.success(resultMap);
    }

    @Override
    public BaseResponse<DocAppendInfoResVO> getDocAppendInfo(String doctorCode) {
        // 调用his接口获取医生基本信息
        FrontRequest<RequestRegDoctInfoVo> frontRequest = new FrontRequest<>();
        RequestRegDoctInfoVo requestRegDoctInfoVo = new RequestRegDoctInfoVo(doctorCode);
        frontRequest.setBody(requestRegDoctInfoVo);
        FrontResponse<List<GetRegDoctInfoVo>> frontResponse = scheduleClient.getDoctorInfo(frontRequest);
        // Only HIS code "1" counts as success; a null response or any other code returns an error
        // before the body is read.
        if (Objects.isNull(frontResponse) || !"1".equals(frontResponse.getCode())) {
            log.error("【获取医生信息】his接口返回为空");
            return BaseResponse.error("调用his获取医生信息基础信息失败，请重试");
        }
        List<GetRegDoctInfoVo> bodyList = frontResponse.getBody();
        if (CollectionUtil.isEmpty(bodyList)) {
            log.error("【获取医生信息】his接口返回数据为空");
            return BaseResponse.error("调用his获取医生信息基础信息为空，请重试");
        }
        // Each HIS row adds one department entry, while the doctor-level fields (code, name, fees,
        // level) are taken from the first row only.
        List<DocAppendInfoResVO.DeptInfo> deptInfoList = new ArrayList<>();
        for (GetRegDoctInfoVo getRegDoctInfoVo : bodyList) {
            deptInfoList.add(DocAppendInfoResVO.DeptInfo.builder()
                    .deptCode(getRegDoctInfoVo.getDeptCode())
                    .deptName(getRegDoctInfoVo.getDeptName())
                    .build());
        }
        DocAppendInfoResVO docAppendInfoResVO = DocAppendInfoResVO.builder()
                .docCode(bodyList.get(0).getEmplCode())
                .docName(bodyList.get(0).getEmplName())
                .diagFee(bodyList.get(0).getDiagFee())
                .regFee(bodyList.get(0).getRegFee())
                .regLevelCode(bodyList.get(0).getReglevlCode())
                .regLevelName(bodyList.get(0).getLevlName())
                .deptInfoList(deptInfoList)
                .build();
        // The local record adds introduction, avatar and specialty. Without one, these fields stay
        // unset and the HIS data is still returned.
        DoctorRecordEntity doctorRecordEntity = doctorRecordMapper.selectByDocCode(doctorCode);
        if (Objects.nonNull(doctorRecordEntity)) {
            docAppendInfoResVO.setDocIntroduce(doctorRecordEntity.getDocIntroduce());
            docAppendInfoResVO.setDocAvatar(doctorRecordEntity.getDocAvatar());
            docAppendInfoResVO.setDocGoodAt(doctorRecordEntity.getDocGoodAt());
        }
        // Both the free and the charged fee types are always offered, whatever the doctor or
        // department.
        List<DocAppendInfoResVO.FeeTypeEnum> feeTypeEnums= new ArrayList<>();
        feeTypeEnums.add(DocAppendInfoResVO.FeeTypeEnum.FREE);
        feeTypeEnums.add(DocAppendInfoResVO.FeeTypeEnum.CHARGE);
        docAppendInfoResVO.setFeeTypeEnums(feeTypeEnums);

        return BaseResponse.success(docAppendInfoResVO);
    }

    @Override
    public BaseResponse<String> generateDocAppendInfoQrcode(DocAppendInfoQrcodeDTO req) {
        // 免费号加号次数校验
        if (StringUtils.equals(req.getFeeType(), DocAppendInfoResVO.FeeTypeEnum.FREE.getCode()) && !StringUtils.equals("4092", req.getDeptCode())) {
            // The default of 30 applies only when the doctor has no local record; otherwise the
            // record's freeLimit replaces it.
            Integer limitNum = 30;
            DoctorRecordEntity doctorRecordEntity = doctorRecordMapper.selectByDocCode(req.getDocCode());
            if (Objects.nonNull(doctorRecordEntity)) {
                limitNum = doctorRecordEntity.getFreeLimit();
            }
            // The count window is the current calendar month, e.g. any day in March gives the
            // start and end dates of 1 March and 31 March, formatted as dates.
            Date startDate = DateUtil.beginOfMonth(new Date());
            Date endDate = DateUtil.endOfMonth(new Date());
            Integer count = appointmentRecordMapper.selectAppendRegistCount(req.getDocCode(), DateUtil.formatDate(startDate), DateUtil.formatDate(endDate));
            // The limit is inclusive: with a limit of 30, the 30th existing append this month
            // already blocks a new one.
            if (count >= limitNum) {
                return BaseResponse.error("当前医生免费号加号已上限"+limitNum);
            }
        }
        // Department 4002 always gets emergency pricing (registration fee 0, diagnosis fee 21,
        // level 100), whatever the request carried.
        if ("4002".equals(req.getDeptCode())) {
            req.setRegFee("0");
            req.setDiagFee("21");
            req.setRegLevelCode("100");
            req.setRegLevelName("急诊");
        }
        // Building the schedule also copies the hospital area code and name into req, so it must
        // happen before req is serialized to Redis.
        ScheduleRecordEntity scheduleRecordEntity = buildNewScheduleRecored(req);
        // 加号要保存排班
        scheduleRecordMapper.insertSelective(scheduleRecordEntity);
        // The new schedule id doubles as the QR id, and it is stored in req so that the cached
        // JSON carries it.
        req.setScheduleId(scheduleRecordEntity.getSysScheduleId());
        String key = "YSJH_QRCODE_" + scheduleRecordEntity.getSysScheduleId();
        jedisCluster.set(key, JSON.toJSONString(req));
        // The payload expires 300 seconds after creation; after that, getDocAppendInfoQrcode
        // throws.
        jedisCluster.expire(key, 300);
        return BaseResponse.success(scheduleRecordEntity.getSysScheduleId());
    }

    @Override
    public DocAppendInfoQrcodeDTO getDocAppendInfoQrcode(String qrcodeId) {
        // The key prefix must match the one used in generateDocAppendInfoQrcode.
        String key = "YSJH_QRCODE_" + qrcodeId;
        String result = jedisCluster.get(key);
        if (StringUtils.isNotBlank(result)) {
            // The fee rule runs at read time, so the price depends on when the code is scanned,
            // not on when it was generated.
            DocAppendInfoQrcodeDTO docAppendInfoQrcodeDTO = JSON.parseObject(result, DocAppendInfoQrcodeDTO.class);
            // 收费规则
            feeRule(docAppendInfoQrcodeDTO);
            // 挂号费加诊疗费金额数
            BigDecimal payMount = new BigDecimal(docAppendInfoQrcodeDTO.getRegFee()).add(new BigDecimal(docAppendInfoQrcodeDTO.getDiagFee()));
            // The pay amount is registration fee plus diagnosis fee, e.g. "0" + "21" gives "21".
            // toPlainString keeps the amount out of exponent notation.
            docAppendInfoQrcodeDTO.setPayAmount(payMount.toPlainString());
            return docAppendInfoQrcodeDTO;
        }
        // A missing or expired key ends in this exception; no empty DTO is returned.
        throw new RuntimeException("二维码已失效，请重新生成二维码");
    }

    @Override
    public BaseResponse<Object> insertDoctorPortraiturl(MultipartFile file) {
        try {
            // 医生编码  和  url 地址组装map
            Map<String, String> mapUrl = new HashMap<>();
            // The upload is a zip archive, and each extracted entry is processed as its own file.
            List<MultipartFile> multipartFiles = UnZipUtils.unZip(file);
            String docUrlStr = "";
            String doctorFileName = "";
            String doctorSignUrl = "";
            for (MultipartFile multipartFile : multipartFiles) {
                // 获取文件名文件路径
                docUrlStr = multipartFile.getName();
                // Entries are kept when their name contains jpg, png or jpeg anywhere, not only as
                // the extension.
                if (docUrlStr.contains("jpg") || docUrlStr.contains("png") || docUrlStr.contains("jpeg")) {
                    // Names containing "/._" are skipped, so such entries are never uploaded or
                    // matched to a doctor.
                    if (docUrlStr.contains("/._")) {
                        continue;
                    }
                    // The doctor code is the file name after the last slash with the extensions
                    // removed, e.g. "avatars/1001.jpg" gives "1001".
                    String replace = docUrlStr.replace(".jpg", "").replace(".png", "").replace(".jpeg", "");
                    String docCode = replace.substring(replace.lastIndexOf("/") + 1, replace.length());
                    // The image is uploaded and its URL resolved before any doctor lookup. When
                    // two files give the same code, the later URL replaces the earlier one in the
                    // map.
                    doctorFileName = OSSClientUtil.uploadImg2OssNew(multipartFile, docCode);
                    doctorSignUrl = OSSClientUtil.getUrl(doctorFileName);
                    //将oss地址放入map中
                    mapUrl.put(docCode, doctorSignUrl);
                }
            }
            StringBuilder msg = new StringBuilder();
            msg.append("不存在医生编码为");
            //成功失败标志
            Boolean flag = true;
            // Each code's doctor is looked up. Missing codes are appended to the message separated
            // by "|", and the remaining doctors get their avatar updated.
            for (String docCode : mapUrl.keySet()) {
                DoctorRecordEntity doctorRecordEntity = doctorRecordMapper.selectByDocCode(docCode);
                if (Objects.isNull(doctorRecordEntity)) {
                    msg.append(docCode + "|");
                    flag = false;
                    continue;
                }
                doctorRecordEntity.setDocAvatar(mapUrl.get(docCode));
                doctorRecordMapper.updateByPrimaryKeySelective(doctorRecordEntity);
            }
            msg.append("的医生,其他正常插入");
            // The response is a success either way. The plain message is used only when every code
            // matched; otherwise the message lists the unknown codes.
            if (flag) {
                return BaseResponse.success("插入成功");
            }
            return BaseResponse.success(msg.toString());
        } catch (Exception e) {
            // Any exception becomes an error response. Uploads and avatar updates already done
            // before the failure stay in place.
            return BaseResponse.error("批量插入头像异常" + e.getMessage());
        }
    }

    /**
     * Builds a same-day append schedule from the request, with one available slot, fees parsed
     * from the request strings, and the isAppend flag set to "1".
     */
    private ScheduleRecordEntity buildNewScheduleRecored(DocAppendInfoQrcodeDTO req) {
        ScheduleRecordEntity scheduleRecord = new ScheduleRecordEntity();
        long schduleId = snowflakeIdWorker.nextId();
        scheduleRecord.setAdmLocation(req.getDeptName());
        // The available count is 1 while the total count is 5.
        scheduleRecord.setAvailableCount(1);
        scheduleRecord.setDeptCategoryCode(req.getDeptCode());
        scheduleRecord.setDeptCategoryName(req.getDeptName());
        scheduleRecord.setDeptCode(req.getDeptCode());
        scheduleRecord.setDeptName(req.getDeptName());
        scheduleRecord.setDocCode(req.getDocCode());
        scheduleRecord.setDocName(req.getDocName());
        // The campus is chosen by the department name: a name containing 洛龙 gives LLYQ, anything
        // else gives YBB, and the area name follows that code.
        String areaCode = req.getDeptName().contains("洛龙") ? "LLYQ":"YBB";
        scheduleRecord.setHospitalArea(areaCode);
        scheduleRecord.setHospitalAreaName(Objects.equals("LLYQ",areaCode)?"洛龙院区":"样例综合诊疗中心本部");
        scheduleRecord.setHospitalCode(proPropertiesConstant.getOrganCode());
        scheduleRecord.setHospitalName("样例综合诊疗中心");
        scheduleRecord.setIsPrecise((byte) 0);
        // new BigDecimal throws NumberFormatException if regFee is null-free but non-numeric, such
        // as an empty string.
        scheduleRecord.setRegFee(new BigDecimal(req.getRegFee()));
        scheduleRecord.setReplaceScheduleHisId(Convert.toStr(schduleId));
        // The schedule is dated today, since the append is for the current day.
        scheduleRecord.setScheduleDate(DateUtils.getCurrentDate());
        scheduleRecord.setScheduleHisId(Convert.toStr(schduleId));
        scheduleRecord.setScheduleLevel(req.getRegLevelName());
        scheduleRecord.setScheduleLevelCode(req.getRegLevelCode());
        scheduleRecord.setScheduleLevelOrder(1);
        scheduleRecord.setScheduleRange(new Byte("2"));
        scheduleRecord.setScheduleType(new Byte("1"));
        scheduleRecord.setServiceFee(new BigDecimal("0.0"));
        scheduleRecord.setStatus(new Byte("1"));
        scheduleRecord.setTotalCount(5);
        scheduleRecord.setRegTitelCode(req.getRegLevelCode());
        scheduleRecord.setRegTitelName(req.getRegLevelName());
        scheduleRecord.setUpdatetime(new Date());
        scheduleRecord.setUpdateStatus((byte) 1);
        scheduleRecord.setSysScheduleId(Convert.toStr(schduleId));
        scheduleRecord.setAutoId(snowflakeIdWorker.nextId());
        scheduleRecord.setDiagFee(new BigDecimal(req.getDiagFee()));
        scheduleRecord.setIsAppend("1");
        // Writes the chosen campus back into req, so the cached QR payload and the schedule row
        // agree on the area.
        req.setHospitalArea(scheduleRecord.getHospitalArea());
        req.setHospitalAreaName(scheduleRecord.getHospitalAreaName());
        return scheduleRecord;
    }

    /**
     * Rewrites the DTO's fee fields in place according to the current time and the department
     * name; it returns nothing.
     */
    private void feeRule(DocAppendInfoQrcodeDTO docAppendInfoQrcodeDTO) {
        // 收费规则：8:00-12:00;14:00-17:30 之外按急诊诊查费收取；儿科仅 18:00-第二天8:00 按急诊诊查费收取
        LocalDateTime now = LocalDateTime.now();
        // Only the clock time is compared against the day windows; the full date-time is needed
        // for the evening check across days.
        LocalTime currentTime = now.toLocalTime();
        // 定义时间段
        LocalTime startTime1 = LocalTime.of(8, 0);
        // The checks use strict isAfter/isBefore, so exactly 8:00, 12:00, 14:00 and 17:30 count as
        // outside the normal windows.
        LocalTime endTime1 = LocalTime.of(12, 0);
        LocalTime startTime2 = LocalTime.of(14, 0);
        LocalTime endTime2 = LocalTime.of(17, 30);
        // 第三个时间段跨天处理
// 今天 18:00
        LocalDateTime todayStartTime3 = now.toLocalDate().atTime(LocalTime.of(18, 0));

// 明天 8:00
        LocalDateTime tomorrowEndTime3 = now.toLocalDate().plusDays(1).atTime(LocalTime.of(8, 0));

        // 判断当前时间是否命中第一或第二个时间段
        if ((currentTime.isAfter(startTime1) && currentTime.isBefore(endTime1)) ||
                (currentTime.isAfter(startTime2) && currentTime.isBefore(endTime2))) {
            // 当前时间在给定的时间范围内，不需要处理
        } else {
            // Outside the normal windows, pediatrics is switched to emergency pricing only before
            // 8:00 or after 18:00. Because now is always earlier than tomorrow's 8:00, the first
            // clause reduces to being after 18:00 today. For example, pediatrics at 17:45 keeps
            // normal fees, and at 18:01 pays emergency fees.
            if (docAppendInfoQrcodeDTO.getDeptName().contains("儿科")) {
                // 判断是否在跨天的时间范围内（即大于 18:00 且小于 明天8:00，或今天 8:00 之前）
                if (now.isAfter(todayStartTime3) && now.isBefore(tomorrowEndTime3) || currentTime.isBefore(startTime1)) {
                    // 改成急诊诊查费
                    docAppendInfoQrcodeDTO.setRegFee("0");
                    // The emergency values here match the department 4002 override, except that
                    // the level name is 急诊诊查费 instead of 急诊.
                    docAppendInfoQrcodeDTO.setDiagFee("21");
                    docAppendInfoQrcodeDTO.setRegLevelCode("100");
                    docAppendInfoQrcodeDTO.setRegLevelName("急诊诊查费");
                }
            } else {
                // 改成急诊诊查费
                docAppendInfoQrcodeDTO.setRegFee("0");
                // Every non-pediatric department outside the two windows, e.g. at 12:30 or 20:00,
                // pays emergency pricing.
                docAppendInfoQrcodeDTO.setDiagFee("21");
                docAppendInfoQrcodeDTO.setRegLevelCode("100");
                docAppendInfoQrcodeDTO.setRegLevelName("急诊诊查费");
            }
        }
    }
}
