/*
 * Carries one doctor's schedule entry for a response: hospital area, department, title, rating and
 * profile fields plus a list of that doctor's schedule slots for a day. Lombok generates the
 * accessors, equals, toString, a builder and both constructors. The natural ordering compares only
 * the sort field, so a list of entries can be passed to Collections.sort or a stream's sorted()
 * without a comparator.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import java.util.Comparator;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@ToString
public class GetScheduleVoRes implements Comparable<GetScheduleVoRes> {

    @ApiModelProperty("院区名称")
    private String hospitalArea;

    @ApiModelProperty("院区编码")
    private String hospitalAreaCode;

    @ApiModelProperty(value = "医生代码", required = true)
    private String docCode;

    @ApiModelProperty(value = "医生名字", required = true)
    private String docName;

    @ApiModelProperty( value = "科室代码", required = true)
    private String locCode;

    @ApiModelProperty(value = "科室名称", required = true)
    private String locName;

    @ApiModelProperty("就诊地址")
    private String admLocation;

    @ApiModelProperty("医生职称编码")
    private String regTitleCode;

    @ApiModelProperty("医生职称名称 医师 主治医师 副主任医生 主任医生")
    private String regTitleName;

    @ApiModelProperty("医生评分")
    private Double doctorScore;

    @ApiModelProperty("挂号人数")
    private Integer appointmentCount;

    @ApiModelProperty("医生头像")
    private String doctorHeadPortrait;

    @ApiModelProperty("医生性别")
    private String doctorGender;

    @ApiModelProperty("医生擅长")
    private String doctorSpeciality;


    @ApiModelProperty("医生一天的排班信息 ， 分上下午")
    List<ScheduleBaseInfoVo> scheduleBaseInfoVoList = new ArrayList<>();

    private String doctorRemainScore;
    private String doctorScoreStatus;
    private String doctorTotalScore;
    private String profile;
    /**
     * The ordering key read by compareTo; it may be null, and a null ranks after every numbered
     * entry.
     */
    private Integer sort;

    /**
     * 按排序号升序, 空值排在最后
     */
    @Override
    public int compareTo(GetScheduleVoRes o) {
        // Integer::compare orders non-null values numerically, and nullsLast puts null after them
        // and treats two nulls as equal; sorting entries with sort 3, null, 1 gives 1, 3, null.
        return Comparator.nullsLast(Integer::compare).compare(sort, o.sort);
    }
}
