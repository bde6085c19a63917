package com.tormeria.wisdommedical.pojo.dto;

import lombok.Data;

@Data
public class DocAndDepList {
    private String dep_id;
    private Long id;
    private String realname;
}
