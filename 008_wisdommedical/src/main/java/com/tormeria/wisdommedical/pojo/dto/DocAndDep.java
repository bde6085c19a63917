package com.tormeria.wisdommedical.pojo.dto;

import lombok.Data;
import java.util.List;

@Data
public class DocAndDep {
    private List<DocAndDepList> usersInfo;
}
