package com.tormeria.wisdommedical.pojo.medicalInsurance.req;

import lombok.Data;
import lombok.ToString;

/**
 * @description: 获取医保会员基本信息请求类
 *
 */
@Data
@ToString
public class FetchMedicalInsuranceMemberBasicInfoReq {
    private String userId;	   //用户编码
    private String hospId;		//医院编码
    private String ip;         //IP地址
    private String mac;        //MAC地址
    private String opterType;  //经办人类别
    private String admReasonDr; //就诊原因代码
    private String mdtrtCertType;	//就诊凭证类型
    private String mdtrtCertNo;    //就诊凭证编号
    private String psnCertType;  //人员证件类型
    private String certNo;      //证件号码
    private String psnName;      //人员姓名
    private String insuplcadmdvs; //参保地
}
