/*
 * Serves electronic report lookups over HTTP. Four POST endpoints under /api/v1/report each take a
 * JSON request body, pass it unchanged to NetReportService and return that service's FrontResponse
 * as the reply. Two endpoints use the Lis request and response types, one for a list and one for a
 * detail. The other two use the Pacs types in the same list-and-detail way. The only state is the
 * injected service, so the calls are independent and need no particular order.
 */
package com.tormeria.wisdommedical.controller.netreport;

import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.wisdommedical.pojo.vo.ReponseLisListVo;
import com.tormeria.wisdommedical.pojo.vo.ReponseLisResultVo;
import com.tormeria.wisdommedical.pojo.vo.ReponsePacsListVo;
import com.tormeria.wisdommedical.pojo.vo.ReponsePacsResultVo;
import com.tormeria.wisdommedical.pojo.vo.RequestLisListVo;
import com.tormeria.wisdommedical.pojo.vo.RequestLisResultVo;
import com.tormeria.wisdommedical.pojo.vo.RequestPacsListVo;
import com.tormeria.wisdommedical.pojo.vo.RequestPacsResultVo;
import com.tormeria.wisdommedical.service.NetReportService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "电子报告api")
@RequestMapping("/api/v1/report")
public class NetReportController {
  @Resource
  private NetReportService netReportService;


  /**
   * 检查检验列表
   * @param requestLisListVo
   * @return
   */
  @ApiOperation(value = "检查检验列表" )
  @RequestMapping(value = "/list/getReport" , method = RequestMethod.POST)
  public FrontResponse<ReponseLisListVo> queryReportHosList(@RequestBody RequestLisListVo requestLisListVo) {
    // @RequestBody binds the JSON body into the request object. Nothing is checked here, so any
    // rule about missing or bad fields has to be enforced by the service.
    return netReportService.queryReportHosList(requestLisListVo);
  }


  /**
   * 查询检验详情信息
   * @param requestLisResultVo
   * @return
   */
  @ApiOperation(value = "查询检验报告详情")
  @RequestMapping(value = "/detail/inspect" , method = RequestMethod.POST)
  public FrontResponse<ReponseLisResultVo> queryReportDetail(@RequestBody RequestLisResultVo requestLisResultVo) {
    // Same pattern as the list call: the detail response, including any failure status, comes
    // straight from the service.
    return netReportService.queryReportDetail(requestLisResultVo);
  }

  /**
   * 查询检查报告列表
   * @param param 参数
   * @return 返回参数
   */
  @ApiOperation(value = "查询检查报告详情")
  @RequestMapping(value = "/list/check" , method = RequestMethod.POST)
  public FrontResponse<ReponsePacsListVo> queryCheckReportList(@RequestBody RequestPacsListVo param) {
    // Takes a Pacs list request and adds nothing to it, so any filtering rules live in the
    // service.
    return netReportService.queryCheckReportList(param);

  }

  /**
   * 查询检查报告详情
   * @param param 参数
   * @return 返回参数
   */
  @ApiOperation(value = "查询检查报告详情")
  @RequestMapping(value = "/detail/check" , method = RequestMethod.POST)
  public FrontResponse<ReponsePacsResultVo> queryCheckReportDetail(@RequestBody RequestPacsResultVo param) {
    // The service result goes back as it is; this layer does not wrap or translate it.
    return netReportService.queryCheckReportDetail(param);
  }
}
