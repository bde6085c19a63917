/*
 * For each appointment record the mapper returns for today's date, builds a registration push
 * request marked with a closed order status and posts it as JSON to a configured push URL. The
 * morning and afternoon entry points differ only in the bounds they pass to the mapper and in a
 * field they set before pushing. Both feed each record into one shared builder. A failure on one
 * record is logged and does not stop the rest.
 */
package com.tormeria.wisdommedical.task;

import cn.hutool.core.date.DateUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.push.enums.MedicalPushOrderStatusEnum;
import com.tormeria.push.pojo.miniapp.AlibabaMedicalPushReqVO;
import com.tormeria.push.pojo.miniapp.RegistrationPushReqVo;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class AppointmentMessagesClosedTask {
    private static final Logger log = LoggerFactory.getLogger(AppointmentMessagesClosedTask.class);
    /**
     * Source of the records to push; both public methods query it before any push is built.
     */
    @Autowired
    AppointmentRecordMapper appointmentRecordMapper;

    /**
     * Supplies the URL that every push is posted to.
     */
    @Autowired
    ProPropertiesConstant propertiesConstant;

    /**
     * 推送当天上午就诊订单的关闭状态
     */
    public void orderCloseAm() throws Exception{
       // DateUtil.today() gives today's date as a yyyy-MM-dd string, and the mapper gets the
       // bounds 7 and 12 with it.
       List<AppointmentRecordEntity> appointmentRecordEntities = appointmentRecordMapper.selectDayOrderByTakeTime(7,12, DateUtil.today());
        // If a push throws, the error is logged and the loop goes on with the next record.
        for (AppointmentRecordEntity appointmentRecordEntity : appointmentRecordEntities) {
            try {
                appointmentCancelMsgPush(appointmentRecordEntity);
            } catch (Exception e) {
                log.error("appointmentCancelMsgPush failed, sysAppointmentId->{}", appointmentRecordEntity.getSysAppointmentId(), e);
            }
        }
    }

    /**
     * 推送当天下午就诊订单的关闭状态
     */
    public void orderClosePm() throws Exception{
        // Same query as the morning method, but with the bounds 13 and 18.
        List<AppointmentRecordEntity> appointmentRecordEntities = appointmentRecordMapper.selectDayOrderByTakeTime(13,18, DateUtil.today());
        for (AppointmentRecordEntity appointmentRecordEntity : appointmentRecordEntities) {
            // This is set on the in-memory entity only. The builder does not read it, so it
            // appears just in the entity JSON the builder logs first.
            appointmentRecordEntity.setScheduleLevelName("7");
            // Exceptions here include HTTP failures and the errors thrown by date parsing or by a
            // time range without a dash.
            try {
                appointmentCancelMsgPush(appointmentRecordEntity);
            } catch (Exception e) {
                log.error("appointmentCancelMsgPush failed, sysAppointmentId->{}", appointmentRecordEntity.getSysAppointmentId(), e);
            }
        }
    }

    /**
     * 挂号订单关闭状态推送
     */
    private void appointmentCancelMsgPush(AppointmentRecordEntity appointmentRecordEntity) {
        // The entity is logged before its admDate is overwritten further down, so this log shows
        // the stored date.
        log.info("appointmentRecordEntity->{}", JSON.toJSONString(appointmentRecordEntity));
        RegistrationPushReqVo registrationPushReqVo = new RegistrationPushReqVo();
        AlibabaMedicalPushReqVO<RegistrationPushReqVo> alibabaMedicalPushReqVO = new AlibabaMedicalPushReqVO();
        alibabaMedicalPushReqVO.setData(registrationPushReqVo);
        //挂号
        alibabaMedicalPushReqVO.setType("1");
        // Type and client code are fixed, so every record pushed by this class carries the same
        // values.
        alibabaMedicalPushReqVO.setClientCode("ALI_CAYY");
        // The merchant order number, trade number and medical order id all use sysAppointmentId,
        // while the skuId further down uses appointmentId.
        alibabaMedicalPushReqVO.setOutBizNo(appointmentRecordEntity.getSysAppointmentId());
        String orderCreateTime = DateUtil.format(appointmentRecordEntity.getCreatetime(), "yyyy-MM-dd HH:mm:ss");
        log.info("订单创建时间格式化之后->{}", orderCreateTime);
        alibabaMedicalPushReqVO.setOrderCreateTime(orderCreateTime);
        log.info("推送对象set创建时间之后内容->{}", alibabaMedicalPushReqVO.getOrderCreateTime());
        //订单修改时间
        alibabaMedicalPushReqVO.setOrderModifiedTime(DateUtil.now());
        //订单实际支付金额
        alibabaMedicalPushReqVO.setAmount(String.valueOf(appointmentRecordEntity.getReturnAmount()));
        //订单实际支付金额
        alibabaMedicalPushReqVO.setPayAmount(String.valueOf(appointmentRecordEntity.getReturnAmount()));
        //订单商家流水号
        alibabaMedicalPushReqVO.setTradeNno(appointmentRecordEntity.getSysAppointmentId());
        //商品名称
        alibabaMedicalPushReqVO.setItemName(appointmentRecordEntity.getDocName());
        //商品数量
        alibabaMedicalPushReqVO.setQuantity(1);
        alibabaMedicalPushReqVO.setSkuId(appointmentRecordEntity.getAppointmentId());
        //商品价格
        alibabaMedicalPushReqVO.setUnitPrice(String.valueOf(appointmentRecordEntity.getReturnAmount()));
        //就诊科室
        alibabaMedicalPushReqVO.setDepartment(appointmentRecordEntity.getDeptName());
        //就诊科室编码
        alibabaMedicalPushReqVO.setDeptNum(appointmentRecordEntity.getDeptCode());
        //就诊科室位置
        alibabaMedicalPushReqVO.setDeptLoc(appointmentRecordEntity.getDeptName());
        alibabaMedicalPushReqVO.setNavigation("alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID");
        //就诊医生
        alibabaMedicalPushReqVO.setDoctor(appointmentRecordEntity.getDocName());
        //就诊医生职称
        alibabaMedicalPushReqVO.setDoctorRank(null);
        //就诊医生编号
        alibabaMedicalPushReqVO.setDoctorId(appointmentRecordEntity.getDocCode());
        //就诊医生头像
        alibabaMedicalPushReqVO.setDoctorAvatar(null);
        //就诊患者
        alibabaMedicalPushReqVO.setPatient(appointmentRecordEntity.getPatientName());
        //预约时间：就诊日期加时段结束时间，23:59按23:00计
        String format = DateUtil.format(DateUtil.parse(appointmentRecordEntity.getAdmDate(), "yyyy-MM-dd"), "yyyy-MM-dd");
        // The date is parsed and reformatted to yyyy-MM-dd, and the end of the time range is
        // appended. For example, "14:00-17:30" gives "<date> 17:30", and "23:30-23:59" gives
        // "<date> 23:00". This overwrites the entity's admDate. A range with no dash throws, and
        // the caller's loop catches it.
        appointmentRecordEntity.setAdmDate(format + " " + (appointmentRecordEntity.getAdmTimeRange().split("-")[1].equals("23:59") ? "23:00" : appointmentRecordEntity.getAdmTimeRange().split("-")[1]));
        // Appending ":00" adds seconds, so "17:30" becomes "17:30:00".
        alibabaMedicalPushReqVO.setScheduledTime(appointmentRecordEntity.getAdmDate() + ":00");
        //取号地址
        alibabaMedicalPushReqVO.setTakeNumUrl(null);
        // 取号口令/暗号
        alibabaMedicalPushReqVO.setTakeNumPassword(null);
        //就诊调用地址
        alibabaMedicalPushReqVO.setCallNumUrl(null);
        // 医院商户侧订单标识
        alibabaMedicalPushReqVO.setMedicalOrderId(appointmentRecordEntity.getSysAppointmentId());
        //就诊号
        alibabaMedicalPushReqVO.setMedicalNum(appointmentRecordEntity.getAppointmentNo());
        //预约挂号详情页跳转链接
        alibabaMedicalPushReqVO.setMerchantOrderLinkPage("alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID&page=wisdomTreatment%2Fpages%2Fregister%2FmyRegister%2Findex");
        //订单状态
        alibabaMedicalPushReqVO.setMerchantOrderStatus(MedicalPushOrderStatusEnum.getDisplay(8));
        // This default serialization drops null fields. The next log line keeps them, so it
        // matches the body that is actually sent.
        log.info("alibabaMedicalPushReqVO->{}", JSON.toJSONString(alibabaMedicalPushReqVO));
        log.info("挂号推送入参->{}", JSON.toJSONString(alibabaMedicalPushReqVO, SerializerFeature.WriteMapNullValue));
        // WriteMapNullValue sends the fields set to null, such as doctorRank and takeNumUrl, as
        // explicit JSON nulls instead of omitting them.
        String post = HttpUtil.post(propertiesConstant.getSmartMdicalNewsPushUrl(), JSON.toJSONString(alibabaMedicalPushReqVO,
                SerializerFeature.WriteMapNullValue));
        // The response body is only logged and is not parsed here.
        log.info("推送返回值->{}", post);
    }
}
