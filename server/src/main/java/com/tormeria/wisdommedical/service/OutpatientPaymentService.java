package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.HisClinicFeeYbMasterRes;
import com.tormeria.his.model.chargeitem.GetProjectPriceReq;
import com.tormeria.his.model.chargeitem.GetProjectPriceRes;
import com.tormeria.his.model.outpatient.GetYbAdmissionReq;
import com.tormeria.his.model.outpatient.items.GetAdmissionItems;
import com.tormeria.his.model.outpatient.items.GetPayRecordDetailsItem;
import com.tormeria.his.model.outpatient.items.GetPayRecordsResItems;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.pojo.dto.GetGuideInfoReqDTO;
import com.tormeria.wisdommedical.pojo.dto.GetPayRecordDetailReqDTO;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.pojo.dto.GetPayRecordListReqDTO;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetGuideInfoRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetPayItemRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderDetailRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PaySuccessInfoRespVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetPayItemReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.QueryOutPatientPayStatusReqVO;

import java.util.List;

/**
 * @ClassName: OutpatientPaymentService
 */

public interface OutpatientPaymentService {

    /**
     * 获取门诊缴费入账信息
     * @param getAdmissionReqVO
     * @return
     */
    List<GetAdmissionItems> getAdmission(GetAdmissionReqVO getAdmissionReqVO) throws OutpatientPaymentException;

    /**
     * 获取医保患者入账信息
     *
     * @param getYbAdmissionReq
     * @return
     */
    HisClinicFeeYbMasterRes getYbAdmission(GetYbAdmissionReq getYbAdmissionReq, String hospCode) throws Exception;


    /**
     * 门诊交款单
     *
     * @param getPayItemReqVO
     * @return
     */
    GetPayItemRespVO getPayItem(GetPayItemReqVO getPayItemReqVO) throws  Exception;

    /**
     * 查询门诊订单
     *
     * @param outpatientPaymentOrderReqVO
     * @return

     */
    List<OutpatientPaymentOrderRespVO> getOutpatientPaymentOrder(OutpatientPaymentOrderReqVO outpatientPaymentOrderReqVO) throws OutpatientPaymentException;

    /**
     * 缴费成功详情查询
     *
     * @param outpatientPaymentOrderDetailReqVO
     * @return

     */
    OutpatientPaymentOrderDetailRespVO getOutpatientSucssessDetail(OutpatientPaymentOrderDetailReqVO outpatientPaymentOrderDetailReqVO) throws Exception;



    /**
     * 门诊支付-统一支付接口
     * @param outpatientPaymentReqVO
     * @return
     */
    BaseResponse<String> outpatientPayment(OutpatientPaymentReqVO outpatientPaymentReqVO) throws OutpatientPaymentException;


    /**
     * 门诊查询支付成功详情
     * @param orderId
     * @return
     */
    PaySuccessInfoRespVO getPaySuccessInfo(String orderId) throws OutpatientPaymentException;


    /**
     * 门诊退款
     * @param orderId
     * @return
     */
    BaseResponse<String> outPatientRefund(String orderId);


    /**
     * 新门诊退款
     * @param orderId
     * @return
     */
    BaseResponse<String> outPatientRefundNew(String orderId,String money);


    /**
     * 保存门诊预下单数据
     * @param outpatientPaymentReqVO
     * @return
     */
    BaseResponse saveOutPatientOrder(OutpatientPaymentReqVO outpatientPaymentReqVO);

    /**
     * 获取新门诊患者 缴费记录列表
     * @param getPayRecordListReqDTO
     * @return
     */
    List<GetPayRecordsResItems> getPayRecordList(GetPayRecordListReqDTO getPayRecordListReqDTO, String hospCode);


  /**
     * 获取新门诊患者 缴费记录详情
     * @param getPayRecordDetailReqDTO
     * @return
     */
  List<GetPayRecordDetailsItem> getPayRecordDetail(GetPayRecordDetailReqDTO getPayRecordDetailReqDTO,String hospCode);

    /**
     * 获取导诊单
     * @param getGuideInfoReqDTO
     * @return
     */
    GetGuideInfoRespVO getGuideInfo(GetGuideInfoReqDTO getGuideInfoReqDTO, String hospCode);

    /**
     *
     * 常规计费服务发起公基价格查询
     * @param getProjectPriceReq
     * @return
     */
    GetProjectPriceRes  getPublicProjectPrice(GetProjectPriceReq getProjectPriceReq,String hospCode);

    /**
     * 就诊卡充值完成后向his确认门诊缴费
     */
    BaseResponse<String> queryOutPatientPayStatus(QueryOutPatientPayStatusReqVO queryOutPatientPayStatusReqVO);

    /**
     * 第三方支付成功并完成就诊卡充值后向his确认门诊缴费
     */
    void outPatientCallBackV2(OpBusinessOrderEntity opBusinessOrderEntity, ResponseNotifyRestVo responseNotifyRestVo);
}
