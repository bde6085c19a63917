/*
 * Declares the inpatient service contract covering admission lookup, recharge details, order
 * items, and creating, paying, posting and status-checking deposit orders. Callers depend only on
 * this interface, so any implementation must keep these signatures. Most lookup and order methods
 * declare the checked InHospitalException. The two payment methods and the status query declare no
 * checked exception and return a BaseResponse<String> instead.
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
 * 住院查询 充值 外联接口
 */
public interface InHospitalService {

    /**
     * 获取住院列表
     *
     * @param getInpAdmissionReqVO
     * @return
     */
    List<GetInpAdmissionResItems> getInpAdmissionItems(GetInpAdmissionReqVO getInpAdmissionReqVO) throws InHospitalException;

    /**
     * 获取住院充值细节
     *
     * @param inHospitalRechargeDetailReqVO
     * @return
     */
    InHospitalRechargeDetailResVO getRechargeDetail(InHospitalRechargeDetailReqVO inHospitalRechargeDetailReqVO) throws InHospitalException;

    /**
     * Has no doc comment. It maps a GetIhHospitalOrderItemsReqVo to a GetIhHospitalOrderItemsResVo
     * and, like the lookups above, declares InHospitalException.
     */
    GetIhHospitalOrderItemsResVo getIhHospitalOrderItems(GetIhHospitalOrderItemsReqVo inHospitalRechargeDetailReqVO) throws InHospitalException;

    /*
     * 住院预交金缴费下单
     */
    InHospDepositCreateOrderResVO inHospDepositCreateOrder(InHospDepositCreateOrderReqVO inHospDepositCreateOrderReqVO) throws InHospitalException;
    /*
     * 住院预交金缴费
     */

    BaseResponse<String> InHospDepositPay(InHospDepositPayReqVO inHospDepositPayReqVO);

    /**
     * Takes a stored deposit detail entity together with a notification result object, returns a
     * DepositRes from the his package, and may throw InHospitalException.
     */
    DepositRes InHospDeposit(InpatientDepositDetailEntity inpatientDepositDetailEntity, ResponseNotifyRestVo result) throws InHospitalException;

    /**
     * Turns one string into a list of strings and declares no checked exception.
     */
    List<String> getMoneyList(String str);

    /**
     * Returns the same response type as inHospDepositCreateOrder, but is looked up by an order id
     * string rather than built from a request object.
     */
    InHospDepositCreateOrderResVO getInHospDepositCreateOrderRes(String orderId);

    /*
     * 新增-查询住院支付状态
     * */
    BaseResponse<String> QueryInHospDepositPayStatus(InHospDepositPayReqVO inHospDepositPayReqVO);

    /*
     * 新增- 住院预交金缴费
     */
    BaseResponse<String> inHospDepositPayNew(InHospDepositPayReqVO inHospDepositPayReqVO);
}
