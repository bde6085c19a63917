/*
 * Declares the contract for inpatient billing and deposit top-up. It covers looking up payable
 * admission items, the account balance with recharge options, and insurance settlement items. It
 * then covers a deposit flow that creates an order, starts payment, handles the payment callback,
 * looks an order up by its order number, and posts a confirmed third-party payment to HIS. Every
 * operation exchanges request and response value objects, and the interface declares no shared
 * state.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.hospitalization.DepositRes;
import com.tormeria.his.pojo.vo.hospitalization.items.GetInpAdmissionResItems;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetIhHospitalOrderItemsResVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.InHospDepositCreateOrderResVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.InHospitalRechargeDetailResVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetIhHospitalOrderItemsReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetInpAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositCreateOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospDepositPayReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.InHospitalRechargeDetailReqVO;

import java.util.List;

/**
 * Failure reporting differs across the nine methods. Six declare the checked InHospitalException.
 * InHospDepositPay instead returns its outcome as a BaseResponse of String, and getMoneyList and
 * getInHospDepositCreateOrderRes declare no checked exception, so a caller cannot rely on a catch
 * block for those three.
 */
public interface InHospitalService {
    /**
     * 获取住院收费缴费项目列表
     *
     * @param getInpAdmissionReqVO
     * @return
     */
    List<GetInpAdmissionResItems> getInpAdmissionItems(GetInpAdmissionReqVO getInpAdmissionReqVO) throws InHospitalException;

    /**
     * 查询 住院账户余额 以及住院押金充值方式
     *
     * @param inHospitalRechargeDetailReqVO
     * @return
     */
    InHospitalRechargeDetailResVO getRechargeDetail(InHospitalRechargeDetailReqVO inHospitalRechargeDetailReqVO) throws InHospitalException;
    /**
     * 获取住院医保精算项目列表
     * @param ihBillItemsReq
     * @return
     */
    GetIhHospitalOrderItemsResVo getIhHospitalOrderItems(GetIhHospitalOrderItemsReqVo ihBillItemsReq) throws InHospitalException;
    /**
     * 住院押金创建订单
     *
     * @param inHospDepositCreateOrderReqVO
     * @return InHospDepositCreateOrderResVO
     * @throws InHospitalException
     */
    InHospDepositCreateOrderResVO inHospDepositCreateOrder(InHospDepositCreateOrderReqVO inHospDepositCreateOrderReqVO) throws InHospitalException;
    /**
     * 住院押金调起支付
     *
     * @param inHospDepositPayReqVO
     * @return
     */
    BaseResponse<String> InHospDepositPay(InHospDepositPayReqVO inHospDepositPayReqVO);
    /**
     * 住院押金回调
     *
     */
    DepositRes InHospDeposit(InpatientDepositDetailEntity inpatientDepositDetailEntity , ResponseNotifyRestVo baseResponse) throws InHospitalException;

    /**
     * 根据住院号查询预缴金额列表
     * @param hospitalizationNo
     * @return
     */
    List<String> getMoneyList(String hospitalizationNo);

    /**
     * 住院预缴回调查询订单列表
     */
    InHospDepositCreateOrderResVO getInHospDepositCreateOrderRes(String orderNo);

    /**
     * 住院预交金第三方支付成功（主动查询确认）后向his充值
     */
    void paySuccessToInHospDeposit(ResponseNotifyRestVo responseNotifyRestVo) throws InHospitalException;
}
