/*
 * Checks each row read from an uploaded doctor spreadsheet, so that easypoi can sort rows into
 * passing and failing ones. verifyHandler starts from a passing result and runs every field check
 * without stopping at the first failure. Each problem sets success to false and adds one message.
 * The doctor code is also looked up through DoctorRecordMapper, and a code that is already stored
 * is refused.
 */
package com.tormeria.wisdommedical.interceptor;

import cn.afterturn.easypoi.excel.entity.result.ExcelVerifyHandlerResult;
import cn.afterturn.easypoi.handler.inter.IExcelVerifyHandler;
import cn.hutool.core.collection.CollectionUtil;

import com.tormeria.wisdommedical.mapper.DoctorRecordMapper;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.reqvo.UploadDocExcelReqVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ImporyDoctorVerifyHandler implements IExcelVerifyHandler<UploadDocExcelReqVo> {

    @Autowired
    private DoctorRecordMapper doctorRecordMapper;

    @Override
    public ExcelVerifyHandlerResult verifyHandler(UploadDocExcelReqVo uploadDoc) {
        ExcelVerifyHandlerResult result = new ExcelVerifyHandlerResult(true);
        List<String> msg = new ArrayList<>();
        if (StringUtils.isBlank(uploadDoc.getDocName())) {
            result.setSuccess(false);
            msg.add("医生名称不能为空");
        }
        // The uniqueness query runs only when a code is present, so a blank code yields one
        // message and no database call.
        if (StringUtils.isBlank(uploadDoc.getDocCode())) {
            result.setSuccess(false);
            msg.add("医生工号不能为空");
        }else {
            // 判断医生工号是否唯一
            DoctorRecordEntity doctorRecordEntity = doctorRecordMapper.selectByDocCode(uploadDoc.getDocCode());
            // selectByDocCode is called with the code alone, and any non-null result fails the
            // row.
            if (doctorRecordEntity != null) {
                result.setSuccess(false);
                msg.add(uploadDoc.getDocCode() + "医生工号已存在,请勿重复插入该医生");
            }
        }
        if (StringUtils.isBlank(uploadDoc.getDeptCode())) {
            result.setSuccess(false);
            msg.add("科室编码不能为空");
        }
        if (StringUtils.isBlank(uploadDoc.getDeptName())) {
            result.setSuccess(false);
            msg.add("科室名称不能为空");
        }
        if (StringUtils.isBlank(uploadDoc.getFreeLimit())) {
            result.setSuccess(false);
            msg.add("免费号限号数量不能为空");
        }
        if (StringUtils.isBlank(uploadDoc.getRegTitelName())) {
            result.setSuccess(false);
            msg.add("职称名称不能为空");
        }
        // Messages are joined with commas, so a row missing both doctor name and department code
        // reports two entries in one string.
        result.setMsg(CollectionUtil.join(msg,","));
        return result;
    }
}
