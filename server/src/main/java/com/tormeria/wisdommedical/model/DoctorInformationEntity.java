/*
 * Holds one doctor's profile row from the doctor_information table, with MyBatis-Plus mapping each
 * field to a column and Lombok generating the accessors; compareTo orders doctors by their sort
 * value.
 */
package com.tormeria.wisdommedical.model;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.util.Date;

@Data
@ApiModel("医生个人信息")
@TableName("doctor_information")
public class DoctorInformationEntity implements Comparable<DoctorInformationEntity>{
    /**
     * 主键id
     */
    @TableId
    private long   id;
    private String doctorId;
    private String docCode;
    private String docName;
    private String doctorTitleCode;
    private String doctorTitleName;
    private String hospitalCode;
    private String status;
    private Date   createtime;
    private Date   updatetime;
    private String deptCode;
    private String deptName;
    /**
     * 医生头像
     */
    private String doctorPortraitAddress;

    /**
     * 擅长领域
     */
    private String areasExpertise;

    private String doctorProfile;

    /**
     * The position that compareTo reads, where a smaller value comes first. Both entities being
     * compared need a non-null value, because it is unboxed to int.
     */
    private Integer sort;

    /**
     * 所属医院
     */
    private String affiliatedHospital;


    /**
     * 医生医保支付剩余评分
     */
    @ApiModelProperty("医生医保支付剩余评分")
    private String doctorRemainScore;

    /**
     * 医生评分状态 评分状态 0正常 1暂停 2终止
     */
    @ApiModelProperty("医生评分状态 评分状态 0正常 1暂停 2终止")
    private String doctorScoreStatus;

    @Override
    public int compareTo(DoctorInformationEntity o) {

        // a sort value of 0 is treated as 100, on both sides, without changing either entity
        int sort = this.getSort() == 0 ? 100 : this.getSort();
        int otherSort = o.getSort() == 0 ? 100 : o.getSort();

        // The order is ascending by the adjusted value. For sorts 0 and 50, 100 > 50 gives 1, so
        // the zero-sort doctor comes after. For 0 against 100, the result is 0, a tie.
        if(sort < otherSort){
            return -1;
        }else if(sort == otherSort){
           return 0;
        }else {
            return 1;
        }
    }
}
