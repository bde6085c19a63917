package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.AppointmentClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.nucleic.nucleicAcidAppointmentReq;
import com.tormeria.his.model.nucleic.nucleicAcidAppointmentRes;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.IcbcPayConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.IcbcPayConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.SyncAppointRecordDTO;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.IcbcApiException;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineOrderqryRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineMerrefundResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineOrderqryResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineRefundqryResponseV1;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppointmentServiceImpl implements AppointmentService {
    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private AppointmentClient appointmentClient;

    @Autowired
    private IcbcPayConfigMapper icbcPayConfigMapper;

    /**
     * Builds a fixed order query and prints the outcome to standard output. An IcbcApiException is
     * printed and swallowed, so nothing is returned or thrown to the caller.
     */
    private static void icbcOrderQry(){
        //必须
        String APP_ID = "YOUR_APP_ID";
        String MY_PRIVATE_KEY = "YOUR_PRIVATE_KEY";
        String APIGW_PUBLIC_KEY = "YOUR_APIGW_PUBLIC_KEY";
        DefaultIcbcClient client = new DefaultIcbcClient(APP_ID, "RSA2", MY_PRIVATE_KEY, APIGW_PUBLIC_KEY);
        CardbusinessAggregatepayB2cOnlineOrderqryRequestV1 request = new CardbusinessAggregatepayB2cOnlineOrderqryRequestV1();
        request.setServiceUrl("https://apipcs3.dccnet.com.cn/api/cardbusiness/aggregatepay/b2c/online/orderqry/V1");
        CardbusinessAggregatepayB2cOnlineOrderqryRequestV1.CardbusinessAggregatepayB2cOnlineOrderqryRequestV1Biz bizContent = new CardbusinessAggregatepayB2cOnlineOrderqryRequestV1.CardbusinessAggregatepayB2cOnlineOrderqryRequestV1Biz();
        request.setBizContent(bizContent);
        bizContent.setMer_id("YOUR_MER_ID");
        bizContent.setOut_trade_no("589917352011759616");
        bizContent.setOrder_id("300251010108000522306260002132");
        bizContent.setDeal_flag("0");
        bizContent.setIcbc_appid(APP_ID);


        try {
            log.info("icbc icbcOrderQry request->{}",JSON.toJSONString(request));
            CardbusinessAggregatepayB2cOnlineOrderqryResponseV1 response = client.execute(request, System.currentTimeMillis() + "");
            // A return code of 0 is the gateway's success. Any other code prints the return
            // message as well.
            if(response.getReturnCode() == 0) {
                System.out.println("ReturnCode:" + response.getReturnCode());
                System.out.println("response:" + JSON.toJSONString(response));

            } else {
                System.out.println("response:" + JSON.toJSONString(response));
                System.out.println("ReturnCode:" + response.getReturnCode());
                System.out.println("ReturnMsg:" + response.getReturnMsg());
            }
        }catch (IcbcApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the gateway reports success. A rejected refund and an
     * IcbcApiException both come back as false, and only the logs tell them apart. Runtime
     * exceptions are not caught and reach the caller.
     */
    private static boolean sendRefund(CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz  req,IcbcPayConfigEntity icbcPayConfigEntity){
        //必须
        DefaultIcbcClient client = new DefaultIcbcClient(icbcPayConfigEntity.getIcbcAppid(),
                "RSA2",icbcPayConfigEntity.getIcbcPrivateKey(), icbcPayConfigEntity.getIcbcPublicKey());
        CardbusinessAggregatepayB2cOnlineMerrefundRequestV1 request = new CardbusinessAggregatepayB2cOnlineMerrefundRequestV1();
        request.setServiceUrl(icbcPayConfigEntity.getIcbcRefundUrl());
        request.setBizContent(req);

        try {
            log.info("icbc refund request:{}",JSONObject.toJSONString(request));
            // The second argument is built from the current time in milliseconds, so two calls in
            // the same millisecond pass the same value.
            CardbusinessAggregatepayB2cOnlineMerrefundResponseV1 response = client.execute(request, System.currentTimeMillis() + "");
            String result = JSON.toJSONString(response);
            log.info("icbc refund  response:{}",result);
            if(response.isSuccess()){
                return true;
            }
            String returnMsg = response.getReturnMsg();
            log.error("icbc refund error ReturnMsg:{}",returnMsg);
        }catch (IcbcApiException e) {
            log.error("调用工行退款接口失败:{}",e.getMessage());
        }
        return false;
    }

    /**
     * Builds a fixed refund query with the same fixed merchant and order values as the order
     * query. Results go only to standard output, and exceptions are printed and swallowed.
     */
    private static void icbcRefundQuery(){
        //必须
        String APP_ID = "YOUR_APP_ID";
        String MY_PRIVATE_KEY = "YOUR_PRIVATE_KEY";
        String APIGW_PUBLIC_KEY = "YOUR_APIGW_PUBLIC_KEY";
        DefaultIcbcClient client = new DefaultIcbcClient(APP_ID, "RSA2", MY_PRIVATE_KEY, APIGW_PUBLIC_KEY);
        CardbusinessAggregatepayB2cOnlineRefundqryRequestV1 request = new CardbusinessAggregatepayB2cOnlineRefundqryRequestV1();
        request.setServiceUrl("https://apipcs3.dccnet.com.cn/api/cardbusiness/aggregatepay/b2c/online/refundqry/V1");
        CardbusinessAggregatepayB2cOnlineRefundqryRequestV1.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1Biz  bizContent = new CardbusinessAggregatepayB2cOnlineRefundqryRequestV1.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1Biz();
        request.setBizContent(bizContent);
        //请求业务参数：
        bizContent.setMer_id("YOUR_MER_ID");
        bizContent.setOut_trade_no("589917352011759616");
        //退款外部交易流水号
        bizContent.setOuttrx_serial_no("aa623574asdaa65s4d1445");
        bizContent.setOrder_id("300251010108000522306260002132");
        bizContent.setMer_prtcl_no("YOUR_MER_PRTCL_NO");


        try {
            log.info("icbc icbcRefundQuery request:{}",JSON.toJSONString(request));
            CardbusinessAggregatepayB2cOnlineRefundqryResponseV1 response = client.execute(request, System.currentTimeMillis() + "");
            // As in the order query, a return code of 0 is success. Any other code also prints the
            // return message.
            if(response.getReturnCode() == 0) {
                System.out.println("ReturnCode:" + response.getReturnCode());
                System.out.println("response:" + JSON.toJSONString(response));

            } else {
                System.out.println("response:" + JSON.toJSONString(response));
                System.out.println("ReturnCode:" + response.getReturnCode());
                System.out.println("ReturnMsg:" + response.getReturnMsg());
            }
        }catch (IcbcApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付预留字段map转换为Json字符串
     * @param serviceCode 服务编码
     * @param payType 支付方式编码
     * @return Json字符串
     */
    public static String mapInitAndToJsonString(String serviceCode,String payType){
        // fastjson leaves out null map values by default, so a null payType drops the "m" key. For
        // example, ("A1","02") gives {"s":"A1","m":"02"}.
        HashMap<String, String> map = new HashMap<>(2);
        map.put("s", serviceCode);
        //支付方式编码

        map.put("m",payType);
        String jsonString = JSONObject.toJSONString(map);
        log.info("支付预留字段map转换Json字符串结果为:{}",jsonString);
        return jsonString;
    }

    /**
     * 工行支付单位为分 元转分
     * @param yuan 金额(元)
     * @return 金额(分)
     */
    public static String yuan2penny(BigDecimal yuan) {
        // Rounds to whole fen with HALF_UP, e.g. 12.345 yuan gives 1234.5 and then "1235". HALF_UP
        // rounds away from zero, so -0.005 gives "-1". A null amount throws NullPointerException.
        return yuan.multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 当日退号
     * @param sysAppointmentId 预约id
     * @return 退号结果
     * @throws Exception
     */
    @Override
    public BaseResponse<String> dayRefundNumber(String sysAppointmentId) throws Exception {
        //先查询工行支付配置表
        List<IcbcPayConfigEntity> icbcPayConfigEntities = icbcPayConfigMapper.selectAll();
        if(CollUtil.isEmpty(icbcPayConfigEntities)){
            return BaseResponse.error("工行支付配置为空 无法退号 退款");
        }
        // Only the first row from selectAll() is used. With several rows, which one applies
        // depends on the order the mapper returns.
        IcbcPayConfigEntity icbcPayConfigEntity = icbcPayConfigEntities.get(0);
        if(BeanUtil.isEmpty(icbcPayConfigEntity)){
            return BaseResponse.error("工行支付配置为空 无法退号 退款");
        }
        //查询预约记录后调用his退号接口
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        // A missing record is reported through success() with a failure message. A caller that
        // checks only the success flag sees no error.
        if(BeanUtil.isEmpty(appointmentRecordEntity)){
            return BaseResponse.success("退号失败!没有查询到当前订单");
        }
        nucleicAcidAppointmentReq  nucleicAcidAppointmentReq = new nucleicAcidAppointmentReq();
        nucleicAcidAppointmentReq.setTradeId(appointmentRecordEntity.getReceptId());
        //卡号
        nucleicAcidAppointmentReq.setCardNO(appointmentRecordEntity.getPatientCardNo());
        // WriteMapNullValue keeps null fields in the log, so an unset trade id or card number
        // shows up as null instead of being left out.
        log.info("请求his当日退号入参->{}",JSON.toJSONString(nucleicAcidAppointmentReq, SerializerFeature.WriteMapNullValue));
        FrontResponse<nucleicAcidAppointmentRes> nucleicAcidAppointmentResFrontResponse = appointmentClient.dayRefundNumber(nucleicAcidAppointmentReq);
        log.info("请求his当日退号出参->{}",JSON.toJSONString(nucleicAcidAppointmentResFrontResponse, SerializerFeature.WriteMapNullValue));
        // A null response from the HIS client ends here before its code is read.
        if(BeanUtil.isEmpty(nucleicAcidAppointmentResFrontResponse)){
            return BaseResponse.error("HIS退号失败");
        }
        // Only a response code equal to "0" stops here, and the HIS message is returned as the
        // error. Any other code, null included, falls through and the record is updated.
        if(String.valueOf("0").equals(nucleicAcidAppointmentResFrontResponse.getCode())){
            return BaseResponse.error(nucleicAcidAppointmentResFrontResponse.getMessage());
        }
        //更新预约表记录为 已退款
        SyncAppointRecordDTO syncAppointRecordDTO = new SyncAppointRecordDTO();
        // The update is keyed by the system appointment id passed in, not the HIS trade id sent
        // above.
        syncAppointRecordDTO.setAppointmentId(sysAppointmentId);
        syncAppointRecordDTO.setAppointStatus(new Byte("8"));
        syncAppointRecordDTO.setUpdatetime(new Date());
        syncAppointRecordDTO.setRemark("his退号成功 工商银行退款成功");
        appointmentRecordMapper.updateBySysAppointId(syncAppointRecordDTO);
        return BaseResponse.success("退号成功");
    }
}
