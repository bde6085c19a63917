package com.tormeria.wisdommedical.mapper;

import com.tormeria.wisdommedical.pojo.vo.GetHisDeptItemRes;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * getDeptList binds its second argument as organ_code in the SQL, whatever its Java name, so
 * callers pass the organ code there.
 */
@Mapper
public interface HisDeptMapper {

    /**
     *  查询his科室列表信息
     * @param hospCode
     * @param hospName
     * @return
     */
    List<GetHisDeptItemRes> getDeptList(@Param("hosp_code") String hospCode, @Param("organ_code") String hospName);

    /**
     * his科室字典表 查询 （deptCode和hospitalCode合起来是唯一的）
     * @param organ_code
     * @param deptName
     * @param hospCode
     * @return
     */
    List<HospitalDeptVo> selectByNameAndHospitalCodeNew(@Param("organ_code") String organ_code,@Param("deptName") String deptName, @Param("hosp_code") String hospCode);

}
