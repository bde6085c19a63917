/*
 * Calls three MRDS V2 endpoints (pre-order, freight query and order creation) by filling request
 * DTOs with sample values and sending them through one shared MrdsClientV2. Each method builds its
 * endpoint URL by appending a path to MRDS_HOST, passes the URL and DTO to requestMrdsServer, and
 * logs the returned Resp as JSON through fastjson. The methods share only the static client, so
 * they can run in any order. main runs only createOrder.
 */
package com.tormeria.wisdommedical.sfsdk.example;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.wisdommedical.sfsdk.client.MrdsClientV2;
import com.tormeria.wisdommedical.sfsdk.domain.ContactInfoDTO;
import com.tormeria.wisdommedical.sfsdk.domain.PreOrderDTO;
import com.tormeria.wisdommedical.sfsdk.domain.Resp;
import com.tormeria.wisdommedical.sfsdk.domain.v2.CreateOrderDTO;
import com.tormeria.wisdommedical.sfsdk.domain.v2.QueryFreightDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.RandomUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MRDS V2 接口调用示例
 */
public class MrdsSdkV2Demo {

    private static final Logger logger = LoggerFactory.getLogger(MrdsSdkV2Demo.class);

    public static final String HOSPITAL_CODE = "YOUR_HOSPITAL_CODE";

    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

    public static final String MRDS_HOST = "http://mrds-test.example:45478";

    /**
     * Built once when the class initialises, from the three constants above, and reused by every
     * demo method. Changing the host or credentials therefore means editing those constants.
     */
    public static MrdsClientV2 mrdsClient = new MrdsClientV2(MRDS_HOST, HOSPITAL_CODE, SECRET_KEY);

    /**
     * Builds a pre-order with express type "1", a monthly card number, and a list of two contacts
     * tagged contactType 1 (Shenzhen) and 2 (Jiangmen). They are added to the list in that order.
     */
    public static void preOrder() {
        PreOrderDTO preOrderDTO = new PreOrderDTO();
        preOrderDTO.setExpressTypeId("1");
        preOrderDTO.setMonthlyCard("9999999999");

        List<ContactInfoDTO> contactInfoDTOList = new ArrayList<>();
        ContactInfoDTO contactInfoDTO1 = new ContactInfoDTO();
        contactInfoDTO1.setContactType(1);
        contactInfoDTO1.setTel("13800000000");
        contactInfoDTO1.setProvince("广东省");
        contactInfoDTO1.setCity("深圳市");
        contactInfoDTO1.setCounty("南山区");
        contactInfoDTO1.setAddress("示例街道示例大");

        ContactInfoDTO contactInfoDTO2 = new ContactInfoDTO();
        contactInfoDTO2.setContactType(2);
        contactInfoDTO2.setTel("13800000000");
        contactInfoDTO2.setProvince("广东省");
        contactInfoDTO2.setCity("江门市");
        contactInfoDTO2.setCounty("江海区");
        contactInfoDTO2.setAddress("示例路1号");

        contactInfoDTOList.add(contactInfoDTO1);
        contactInfoDTOList.add(contactInfoDTO2);

        preOrderDTO.setContactInfoList(contactInfoDTOList);

        // The client receives a full URL, so the host is used both here and in the client's
        // constructor.
        String url = MRDS_HOST + "/api/open/api/v2/preOrder";
        Resp resp = mrdsClient.requestMrdsServer(url, preOrderDTO);
        logger.info("createOrder result:{}", JSONObject.toJSONString(resp));
    }

    /**
     * Asks the freight endpoint to price a parcel of weight "1" and express type "1" from Nanshan,
     * Shenzhen to Hongshan, Wuhan. Both values are strings because QueryFreightDTO declares them
     * that way.
     */
    public static void queryFreight() {
        QueryFreightDTO queryFreightDTO = new QueryFreightDTO();
        queryFreightDTO.setExpressType("1");
        queryFreightDTO.setParcelWeighs("1");
        queryFreightDTO.setSrcProvince("广东省");
        queryFreightDTO.setSrcCity("深圳市");
        queryFreightDTO.setSrcDistrict("南山区");
        queryFreightDTO.setSrcAddress("示例街道示例大厦A座10楼");
        queryFreightDTO.setDestProvince("湖北省");
        queryFreightDTO.setDestCity("武汉市");
        queryFreightDTO.setDestDistrict("洪山区");
        queryFreightDTO.setDestAddress("测试路2号测试广场5楼");

        String url = MRDS_HOST + "/api/open/api/v2/freightQuery";
        Resp resp = mrdsClient.requestMrdsServer(url, queryFreightDTO);
        logger.info("createOrder result:{}", JSONObject.toJSONString(resp));
    }

    public static void createOrder() {
        CreateOrderDTO createOrderDTO = new CreateOrderDTO();
        // commons-lang3 RandomUtils.nextLong returns a non-negative long, so the merchant order
        // number is "testV2-" followed by digits. It is very unlikely to repeat across runs of the
        // demo.
        long aa = RandomUtils.nextLong();
        createOrderDTO.setMerchantOrderNo("testV2-" + aa);
        createOrderDTO.setExpressType("1");
        createOrderDTO.setPayMethod(1);
        createOrderDTO.setMonthlyCard("9999999999");
        createOrderDTO.setCallFlag("0");
        // The send start time is passed as a string in yyyy-MM-dd HH:mm:ss form, not as a date
        // object.
        createOrderDTO.setSendStartTime("2023-05-20 15:59:11");
        createOrderDTO.setStatementValue(12311L);
        createOrderDTO.setInsureType("IN02");
        createOrderDTO.setPackagesNo(1);
        createOrderDTO.setProductCode("CHINESE_HERBAL");
        createOrderDTO.setNeedHandover(0);
        createOrderDTO.setRemark("运单备注测试");
        createOrderDTO.setAttach("运单附加数据测试");

        // 患者信息
        CreateOrderDTO.PatientInfoDTO patientInfo = new CreateOrderDTO.PatientInfoDTO();
        // Each nested DTO is attached to the request before its own fields are filled, here and in
        // the four blocks below. Fields set afterwards reach the request only because the setter
        // keeps the same object rather than a copy.
        createOrderDTO.setPatientInfo(patientInfo);
        patientInfo.setPatientName("张三");
        patientInfo.setPatientPhone("13800000000");
        patientInfo.setPatientIdentityCardNo("110101199001010000");
        patientInfo.setPrescriptionNos("666666");
        patientInfo.setTakeMedicineIdentityName("处方号");
        patientInfo.setTakeMedicineIdentityValue("1892731");

        //联系人信息
        CreateOrderDTO.ContactInfoDTO contactInfo = new CreateOrderDTO.ContactInfoDTO();
        createOrderDTO.setContactInfo(contactInfo);
        contactInfo.setSrcName("张三");
        contactInfo.setSrcPhone("13800000000");
        contactInfo.setSrcProvince("广东省");
        contactInfo.setSrcCity("深圳市");
        contactInfo.setSrcDistrict("南山区");
        contactInfo.setSrcAddress("示例街道示例大厦A座10楼");
        contactInfo.setDestName("李四");
        contactInfo.setDestPhone("13800000001");
        contactInfo.setDestProvince("湖北省");
        contactInfo.setDestCity("武汉市");
        contactInfo.setDestDistrict("洪山区");
        contactInfo.setDestAddress("测试路2号测试广场5楼");

        //货物信息
        CreateOrderDTO.CargoDetailDTO cargoDetail = new CreateOrderDTO.CargoDetailDTO();
        createOrderDTO.setCargoDetail(cargoDetail);
        cargoDetail.setParcelWeighs("1.0");
        cargoDetail.setDepositumInfo("手机");
        cargoDetail.setDepositumNo("1");

        //微派参数
        CreateOrderDTO.WeiPaiParamsDTO weiPaiParams = new CreateOrderDTO.WeiPaiParamsDTO();
        createOrderDTO.setWeiPaiParams(weiPaiParams);
        // The task flag is an int and the task code and verify code are strings, matching the
        // setter types this call uses.
        weiPaiParams.setOrderTaskFlag(0);
        weiPaiParams.setOrderTaskCode("asdhioas");
        weiPaiParams.setVerifyCode("6666");

        //增值服务
        CreateOrderDTO.ServiceDTO service = new CreateOrderDTO.ServiceDTO();
        createOrderDTO.setService(service);
        // Only signFlag is a boolean; the other service options here are strings, ints or Longs.
        service.setSignFlag(false);
        service.setCollectionNo("9999999999");
        service.setCollectionMoney(10L);
        service.setEsignPictureType(13);
        service.setNeedReturnTrackingNumber("1");
        service.setPackIndividuationMoney(100L);
        // Sends the fully assembled order, with all five nested DTOs, to the createOrder endpoint.
        String url = MRDS_HOST + "/api/open/api/v2/createOrder";
        Resp resp = mrdsClient.requestMrdsServer(url, createOrderDTO);
        logger.info("createOrder result:{}", JSONObject.toJSONString(resp));
    }

    /**
     * Only createOrder runs; preOrder and queryFreight must be called here to try those endpoints.
     */
    public static void main(String[] args) {
        createOrder();
    }

}
