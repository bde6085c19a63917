package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.util.List;

@Data
public class ReportDetailRes {
    private String age;
    private List<ReportDetailData> datas;
    private String patientDOB;
    private String reportImg;
}
