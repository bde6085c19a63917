/*
 * Manages hospitalisation-appointment departments through the injected mapper, and every method
 * wraps its result in a BaseResponse. Adding checks first for a clash on code or name. Deleting
 * and changing the listing status act by department code and report a missing department when the
 * mapper changes no row. The admin and patient lists differ only in the mapper query each one
 * calls.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.mapper.HospitalDeptMapper;
import com.tormeria.wisdommedical.model.HospitalDeptEntity;
import com.tormeria.wisdommedical.pojo.vo.UpOrDownDeptReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AddHospitalDeptReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.DeleteHospitalDeptReqVo;
import com.tormeria.wisdommedical.service.HospitalDeptService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 住院预约科室 服务实现类
 */
@Service
public class HospitalDeptServiceImpl implements HospitalDeptService {

    @Autowired
    private HospitalDeptMapper hospitalDeptMapper;

    @Override
    public BaseResponse<String> addDept(AddHospitalDeptReqVo addHospitalDeptReqVo) {
        //科室code或名称已存在时不再添加
        List<HospitalDeptEntity> exists = hospitalDeptMapper.selectByDeptCodeOrName(addHospitalDeptReqVo.getDeptCode(), addHospitalDeptReqVo.getDeptName());
        // A match on either the code or the name blocks the insert, so a new code paired with an
        // existing name is still rejected.
        if (!exists.isEmpty()) {
            return BaseResponse.error("科室已存在");
        }
        HospitalDeptEntity hospitalDeptEntity = new HospitalDeptEntity();
        hospitalDeptEntity.setDeptCode(addHospitalDeptReqVo.getDeptCode());
        hospitalDeptEntity.setDeptName(addHospitalDeptReqVo.getDeptName());
        // New departments always start with upStatus "1", whatever the request holds; the status
        // can be changed later only through upAndDownDept.
        hospitalDeptEntity.setUpStatus("1");
        hospitalDeptEntity.setCreateTime(new Date());
        hospitalDeptEntity.setUpdateTime(new Date());
        hospitalDeptMapper.insertSelective(hospitalDeptEntity);
        return BaseResponse.success();
    }

    @Override
    public BaseResponse<String> deleteDept(DeleteHospitalDeptReqVo deleteHospitalDeptReqVo) {
        // The mapper returns the number of deleted rows, and zero means no department has that
        // code.
        if (hospitalDeptMapper.deleteDept(deleteHospitalDeptReqVo.getDeptCode()) == 0) {
            return BaseResponse.error("科室不存在");
        }
        return BaseResponse.success();
    }

    @Override
    public BaseResponse<String> upAndDownDept(UpOrDownDeptReqVo upOrDownDeptReqVo) {
        // Zero updated rows is reported as a missing department code; the status value is passed
        // on unchecked.
        if (hospitalDeptMapper.updateUpStatus(upOrDownDeptReqVo.getDeptCode(), upOrDownDeptReqVo.getUpStatus()) == 0) {
            return BaseResponse.error("科室不存在");
        }
        return BaseResponse.success();
    }

    @Override
    public BaseResponse<List<HospitalDeptEntity>> selectDeptListToAdmin() {
        // Which departments the admin sees is decided entirely by the mapper query.
        return BaseResponse.success(hospitalDeptMapper.selectDeptToAdmin());
    }

    @Override
    public BaseResponse<List<HospitalDeptEntity>> selectDeptListToPatient() {
        // The patient list comes from its own mapper query, which is kept separate from the admin
        // list.
        return BaseResponse.success(hospitalDeptMapper.selectDeptToPatient());
    }
}
