/*
 * Declares the inpatient operations. They cover querying admission fee items and deposit recharge
 * details, listing hospital order items, creating a deposit order and paying for it, and applying
 * a deposit from a stored deposit record together with a payment notification. Two lookups return
 * a list of strings for a given money string and the create-order result for an order id.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.hospitalization.DepositRes;
import com.tormeria.his.model.hospitalization.items.GetInpAdmissionResItems;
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

public interface InHospitalService {

    /**
     * 查询住院缴费项目
     *
     * @Title: GetInpAdmission
     * @return
     */
    List<GetInpAdmissionResItems> getInpAdmissionItems(GetInpAdmissionReqVO getInpAdmissionReqVO) throws InHospitalException;

    /**
     * 住院押金明细
     *
     * @Title: getRechargeDetail
     * @param inHospitalRechargeDetailReqVO
     * @return
     */
    InHospitalRechargeDetailResVO getRechargeDetail(InHospitalRechargeDetailReqVO inHospitalRechargeDetailReqVO) throws InHospitalException;

    public GetIhHospitalOrderItemsResVo getIhHospitalOrderItems(GetIhHospitalOrderItemsReqVo getIhHospitalOrderItemsReqVo) throws InHospitalException;

    public InHospDepositCreateOrderResVO inHospDepositCreateOrder(InHospDepositCreateOrderReqVO inHospDepositCreateOrderReqVO) throws InHospitalException;

    /**
     * Unlike the other methods, this one returns a BaseResponse and declares no checked
     * InHospitalException, so failures must be reported inside the response.
     */
    public BaseResponse<String> InHospDepositPay(InHospDepositPayReqVO inHospDepositPayReqVO);

    /**
     * Takes both the stored deposit detail and the payment notification, so it is the step that
     * runs after payment is notified.
     */
    public DepositRes InHospDeposit(InpatientDepositDetailEntity inpatientDepositDetailEntity ,ResponseNotifyRestVo notifyVo) throws InHospitalException;

    /**
     * Takes a single amount string and returns several strings; the format of either is not fixed
     * by this interface.
     */
    public List<String> getMoneyList(String money);

    /**
     * Returns the same result type as inHospDepositCreateOrder, looked up by order id instead of a
     * new request.
     */
    public InHospDepositCreateOrderResVO getInHospDepositCreateOrderRes(String orderId);
}
