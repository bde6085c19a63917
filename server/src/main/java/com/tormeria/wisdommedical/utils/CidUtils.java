/*
 * Bean Validation constraint for identity-card numbers. Its nested Validator lets a blank value
 * pass and otherwise defers to Hutool's IdcardUtil.isValidCard, so an empty field is left to
 * @NotBlank and the message below is reported only for a non-blank number that fails the check.
 */
package com.tormeria.wisdommedical.utils;

import cn.hutool.core.util.IdcardUtil;
import cn.hutool.core.util.StrUtil;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 身份证号校验注解(空值交给 @NotBlank)
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = CidUtils.Validator.class)
public @interface CidUtils {

    String message() default "身份证号格式不正确";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class Validator implements ConstraintValidator<CidUtils, String> {
        @Override
        public boolean isValid(String value, ConstraintValidatorContext context) {
            // Null, empty and whitespace-only input all count as blank under StrUtil.isBlank and
            // pass here.
            return StrUtil.isBlank(value) || IdcardUtil.isValidCard(value);
        }
    }
}
