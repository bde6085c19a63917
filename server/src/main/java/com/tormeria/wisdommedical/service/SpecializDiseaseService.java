/*
 * Declares the specialist-disease operations that use the bdvo request and response types. These
 * cover red-point reminders, inspection order queries, department lists, doctor conversation
 * staff, package details, patient message counts, doctor application page info, and pushing or
 * updating orders. Each query takes a dedicated request VO, or plain organ, patient or department
 * ids, and returns its result inside a wrapper: BaseResponse for most, and BaiduCommonResVo for
 * getBaiduOrders. Order pushes report only success as a boolean. orderSend and orderUpdate return
 * nothing and share OrderCenterPushReqVo, so one request shape serves both creating and updating
 * an order.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.exception.BdHealthException;
import com.tormeria.wisdommedical.pojo.bdvo.BaiduCommonResVo;
import com.tormeria.wisdommedical.pojo.bdvo.DoctorListUrlReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.DoctorListUrlResVo;
import com.tormeria.wisdommedical.pojo.bdvo.GetBaiduOrderReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.GetBaiduOrderResVo;
import com.tormeria.wisdommedical.pojo.bdvo.GetDocConsReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.GetDocConsResVo;
import com.tormeria.wisdommedical.pojo.bdvo.GetDocPackageReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.GetDocPackageResVo;
import com.tormeria.wisdommedical.pojo.bdvo.MessageSendReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.MessageSendResVo;
import com.tormeria.wisdommedical.pojo.bdvo.OrderCenterPushReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.PatientMsgCountResVo;
import com.tormeria.wisdommedical.pojo.bdvo.PushOrderInfoReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.UpdateOrderInfoReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.ZbDepartListResVo;
import com.tormeria.wisdommedical.pojo.bdvo.ZbGuideRedPointReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.ZbGuideRedPointResVo;

/**
 * Six of the twelve methods declare the checked BdHealthException: zbGuideRedPoint, zbDepartList,
 * getDocCons, getDocPackage, patientMsgCount and doctorListUrl. Callers of those six must handle
 * it. The remaining methods can signal failure only through their return value (false, or the
 * BaseResponse contents) or unchecked exceptions, and the void order methods have no return value
 * at all.
 */
public interface SpecializDiseaseService {
    /**
     * 重复段文红点提醒
     * @param reqVO
     * @return
     * @throws BdHealthException
     */
    BaseResponse<ZbGuideRedPointResVo> zbGuideRedPoint(ZbGuideRedPointReqVo reqVO) throws BdHealthException;

    /**
     * 检验服务查询
     * @param getBaiduOrderReqVo
     * @return
     */
    BaiduCommonResVo<GetBaiduOrderResVo> getBaiduOrders(GetBaiduOrderReqVo getBaiduOrderReqVo);

    /**
     * 科室列表
     * @param organId
     * @param firstStandDeptId
     * @return
     * @throws BdHealthException
     */
    BaseResponse<ZbDepartListResVo> zbDepartList(String organId, String firstStandDeptId) throws BdHealthException;

    /**
     * 获取医生会话服务人员列表
     * @param getDocConsReqVo
     * @return
     * @throws BdHealthException
     */
    BaseResponse<GetDocConsResVo> getDocCons(GetDocConsReqVo getDocConsReqVo) throws BdHealthException;

    /**
     * 获取套餐详情
     * @param getDocPackageReqVo
     * @return
     */
    BaseResponse<GetDocPackageResVo> getDocPackage(GetDocPackageReqVo getDocPackageReqVo) throws BdHealthException;

    /**
     * 患者消息列表统计接口
     * @param patientId
     * @param organId
     * @return
     */
    BaseResponse<PatientMsgCountResVo> patientMsgCount(String patientId, String organId) throws BdHealthException;

    /**
     * 医生申请页信息查询
     * @param doctorListUrlReqVo
     * @return
     * @throws BdHealthException
     */
    BaseResponse<DoctorListUrlResVo> doctorListUrl(DoctorListUrlReqVo doctorListUrlReqVo) throws BdHealthException;

    /**
     * orderNo推送
     */
    boolean pushOrderInfo(PushOrderInfoReqVo pushOrderInfoReqVo);

    /**
     * 修改订单信息
     */
    boolean updateOrderInfo(UpdateOrderInfoReqVo updateOrderInfoReqVo);

    /**
     * 监听订单微服务的群聊开启
     */
    BaseResponse<MessageSendResVo> messageSend(MessageSendReqVo messageSendReqVO);

    /**
     * 订单推送
     */
    void orderSend(OrderCenterPushReqVo req);

    /**
     * 订单更新
     */
    void orderUpdate(OrderCenterPushReqVo req);
}
