/*
 * Declares the outpatient fee operations. These cover finding visits and payable items for a card,
 * fetching charge details, and listing payment orders with their paid details. They also cover
 * starting a payment, reading paid info by outpatient id, refunding an order and reading a nucleic
 * acid pay item. Every input and output is a request or response value object, and the interface
 * holds no state shared between calls.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.pojo.vo.ReponseCostDetailVo;
import com.tormeria.wisdommedical.pojo.vo.ReponseFeeDetailRecordVo;
import com.tormeria.wisdommedical.pojo.vo.ReponseFeeRegVo;
import com.tormeria.wisdommedical.pojo.vo.RequestCardNoDateVo;
import com.tormeria.wisdommedical.pojo.vo.RequestCardNoVo;
import com.tormeria.wisdommedical.pojo.vo.RequestCostDetailVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetPayItemRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderDetailRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PaySuccessInfoRespVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentReqVO;

import java.util.List;

/**
 * The first three methods return FrontResponse wrappers. Starting a payment and refunding return
 * BaseResponse<String>, and the rest return plain value objects or a list. All methods except
 * queryPaymentDetails and outPatientRefund declare the checked OutpatientPaymentException, so
 * callers of those seven must catch or rethrow it.
 */
public interface OutpatientPaymentService {
    /**
     * 根据根据就诊卡或者电子健康卡获取当前就诊卡/电子健康卡下就诊记录
     * @param admissionVO
     * @return
     */
    public FrontResponse<ReponseFeeDetailRecordVo> getAdmission(RequestCardNoDateVo admissionVO) throws OutpatientPaymentException;

    /**
     * 根据就诊卡号或电子健康卡号关联的住院号查询患者缴费信息
     * @param getPayItemVO
     * @return
     */
    public FrontResponse<ReponseFeeRegVo> getPayItem(RequestCardNoVo getPayItemVO) throws OutpatientPaymentException;

    /**
     * 根据收费项id获取收费信息
     * @param reqVo 入参
     * @return 返回费用信息
     */
    public FrontResponse<ReponseCostDetailVo> queryPaymentDetails(RequestCostDetailVo reqVo);

    /**
     * @Title: getOutpatientPaymentOrder
     * @Description: 根据根据就诊卡或者电子健康卡获取当前就诊卡/电子健康卡下就诊记录
     * @Param: cardStyle 入参
     * @Return: List<OutpatientPaymentOrderRespVO> 就诊记录
     */
    List<OutpatientPaymentOrderRespVO> getOutpatientPaymentOrder(OutpatientPaymentOrderReqVO cardStyle)throws OutpatientPaymentException;

    /**
     * @Title: getOutpatientSucssessDetail
     * @Description: 获取缴费详情信息
     * @Param: getPayinfoReqVO 入参
     * @Return: OutpatientPaymentOrderDetailRespVO 结果
     */
    OutpatientPaymentOrderDetailRespVO getOutpatientSucssessDetail(OutpatientPaymentOrderDetailReqVO getPayinfoReqVO)throws OutpatientPaymentException;

    /**
     * 门诊缴费发起缴费
     * @param reqVO
     * @return
     * @throws OutpatientPaymentException
     */
    BaseResponse<String> outpatientPayment(OutpatientPaymentReqVO reqVO)throws OutpatientPaymentException;

    /**
     * 获取支付详情
     * @param outpatientId
     * @return
     * @throws OutpatientPaymentException
     */
    PaySuccessInfoRespVO getPaySuccessInfo(String outpatientId)throws OutpatientPaymentException;

    /**
     * Takes the order id as a bare string and reports the outcome inside BaseResponse<String>
     * instead of through a checked exception.
     */
    BaseResponse<String> outPatientRefund(String orderId);

    /**
     * 获取核酸结果展示
     * @param reqVO
     * @return
     */
    GetPayItemRespVO getNucleicPayItem(GetAdmissionReqVO reqVO)throws OutpatientPaymentException;
}
