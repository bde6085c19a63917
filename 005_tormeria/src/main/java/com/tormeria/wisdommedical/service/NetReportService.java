package com.tormeria.wisdommedical.service;

import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.wisdommedical.pojo.vo.ReponseLisListVo;
import com.tormeria.wisdommedical.pojo.vo.ReponseLisResultVo;
import com.tormeria.wisdommedical.pojo.vo.ReponsePacsListVo;
import com.tormeria.wisdommedical.pojo.vo.ReponsePacsResultVo;
import com.tormeria.wisdommedical.pojo.vo.RequestLisListVo;
import com.tormeria.wisdommedical.pojo.vo.RequestLisResultVo;
import com.tormeria.wisdommedical.pojo.vo.RequestPacsListVo;
import com.tormeria.wisdommedical.pojo.vo.RequestPacsResultVo;

/**
 * Lis methods cover test reports (检验) and Pacs methods cover examination reports (检查). Each list
 * call has a matching detail call that looks up by report number. Results come wrapped in
 * FrontResponse, and no method declares a checked exception.
 */
public interface NetReportService {

    /**
     * 根据患者信息查询他所在医院的所有检验报告单
     *
     * @param reqVo 入参
     * @return 返回结果
     */
    FrontResponse<ReponseLisListVo> queryReportHosList(RequestLisListVo reqVo);

    /**
     * 根据报告单号查询详细的检验结果
     * @param reqVo 入参
     * @return 返回结果
     */
    FrontResponse<ReponseLisResultVo> queryReportDetail(RequestLisResultVo reqVo);

    /**
     * 根据患者信息查询他所在医院的所有检查报告单
     *
     * @param reqVo 入参
     * @return 返回结果
     */
    FrontResponse<ReponsePacsListVo> queryCheckReportList(RequestPacsListVo reqVo);

    /**
     * 根据报告单号查询详细的检查结果
     * @param reqVo 入参
     * @return 返回结果
     */
    FrontResponse<ReponsePacsResultVo> queryCheckReportDetail(RequestPacsResultVo reqVo);

}
