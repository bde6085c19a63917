/*
 * Contains no fields; instances differ in nothing and compare equal.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class SatisfactionListVoRes {
}
