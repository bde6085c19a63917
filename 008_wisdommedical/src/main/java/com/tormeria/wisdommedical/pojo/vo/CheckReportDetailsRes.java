package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.util.List;

@Data
public class CheckReportDetailsRes {
    private String admType;
    private String age;
    private String authUser;
    private List<String> checkImages;
    private String reportImg;
}
