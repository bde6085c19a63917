/*
 * Declares department operations for a hospital: listing departments, a fuzzy department search
 * with a history of recent searches, reordering departments in category scan records, and a
 * department info query. Every search-history method is keyed by hosCode plus identityCode, so
 * saving, reading and deleting one person's history in one hospital must pass the same pair. Seven
 * of the nine methods declare AppointmentException; updateDepartOrder and queryDeptInfo declare
 * none.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.model.VO.DeptCategoryRecordVO;
import com.tormeria.wisdommedical.model.VO.QueryDeptInfoVo;
import com.tormeria.wisdommedical.pojo.vo.GetDeptListVoRes;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;

import java.util.List;

/**
 * 科室管理.
 *
 */
public interface DepartmentService {

    /**
     * 获取科室信息.
     *
     * @param :hospitalCode,appNo,identityCode
     * @return :
     */
    List<GetDeptListVoRes> getDeptList(String hospitalCode, String appNo, String identityCode) throws AppointmentException;

    /**
     * Shares the appNo and identityCode parameters, the result type and the exception of
     * getDeptList, but its first argument is named code instead of hospitalCode.
     */
    List<GetDeptListVoRes> getDeptListNew(String code, String appNo, String identityCode) throws AppointmentException;

    /**
     * 保存最近查询数据.
     *
     * @param :hosCode,identityCode,name
     * @return :
     */
    void saveSearchRecord(String hosCode, String identityCode, String name) throws AppointmentException;

    /**
     * 执行模糊查询.
     *
     * @param :hosCode,identityCode,name
     * @return :
     */
    List<HospitalDeptVo> searchDept(String hosCode, String identityCode, String name) throws AppointmentException;

    /**
     * 获取最近查询数据.
     *
     * @param :hosCode,identityCode
     * @return :
     */
    List<String> getRecentSearchDeptList(String hosCode, String identityCode) throws AppointmentException;

    /**
     * 删除某一条查询数据.
     *
     * @param :hosCode,identityCode, deptCode
     * @return :
     */
    void deleteOneSearchRecord(String hosCode, String identityCode, String deptCode) throws AppointmentException;

    /**
     * 清空我的查询记录.
     *
     * @param :hosCode,identityCode
     * @return :
     */
    void deleteAllSearchRecords(String hosCode, String identityCode) throws AppointmentException;

    /**
     * 更新科室分类扫描记录表的科室顺序.
     *
     * @param ：科室的code、科室的排序。
     * @return void
     */
    void updateDepartOrder(DeptCategoryRecordVO deptCategoryRecordVO);

    /**
     * 科室信息查询.
     *
     * @param :QueryDeptInfoVo queryDeptInfoVo
     * @return :BaseResponse
     */
    BaseResponse queryDeptInfo(QueryDeptInfoVo queryDeptInfoVo);
}
