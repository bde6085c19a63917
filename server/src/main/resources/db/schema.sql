-- Schema of the program's database (MariaDB): one table per mapper/entity that a built class uses.

CREATE TABLE `appointment_record` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `hospital_name` varchar(255) NULL,
  `hospital_code` varchar(255) NULL,
  `channel_code` varchar(255) NULL,
  `inner_channel_code` varchar(255) NULL,
  `appointment_id` varchar(255) NULL,
  `sys_appointment_id` varchar(255) NULL,
  `schedule_his_id` varchar(255) NULL,
  `sys_schedule_id` varchar(255) NULL,
  `his_time_arrange_id` varchar(255) NULL,
  `sys_time_arrange_id` varchar(255) NULL,
  `schedule_type` varchar(255) NULL,
  `appointment_no` varchar(255) NULL,
  `appointment_time` datetime NULL,
  `appointment_type` int NULL,
  `cancle_time` datetime NULL,
  `cancle_type` int NULL,
  `cancle_channel_code` varchar(255) NULL,
  `cancle_reason` varchar(255) NULL,
  `pay_channel_code` varchar(255) NULL,
  `pay_time` datetime NULL,
  `pay_user_code` varchar(255) NULL,
  `pay_channel` varchar(255) NULL,
  `pay_transation_id` varchar(255) NULL,
  `pay_post_id` varchar(255) NULL,
  `pay_amount` varchar(255) NULL,
  `pay_accdate` varchar(255) NULL,
  `return_transation_id` varchar(255) NULL,
  `return_amount` decimal(12,2) NULL,
  `return_post_id` varchar(255) NULL,
  `return_accdate` varchar(255) NULL,
  `keep_source` tinyint NULL,
  `service_fee` decimal(12,2) NULL,
  `reg_fee` decimal(12,2) NULL,
  `user_id` varchar(255) NULL,
  `patient_card_no` varchar(255) NULL,
  `card_id` varchar(255) NULL,
  `patient_name` varchar(255) NULL,
  `patient_sex` int NULL,
  `patient_age` int NULL,
  `patient_id` varchar(255) NULL,
  `patient_id_card` varchar(255) NULL,
  `patient_phone` varchar(255) NULL,
  `patient_index` varchar(255) NULL,
  `appoint_status` int NULL,
  `adm_date` varchar(255) NULL,
  `adm_range` int NULL,
  `adm_time_range` varchar(255) NULL,
  `adm_address` varchar(255) NULL,
  `take_time` varchar(255) NULL,
  `take_address` varchar(255) NULL,
  `doc_name` varchar(255) NULL,
  `doc_code` varchar(255) NULL,
  `dept_code` varchar(255) NULL,
  `dept_name` varchar(255) NULL,
  `recept_id` varchar(255) NULL,
  `adm_id` varchar(255) NULL,
  `auto_id` bigint NULL,
  `createtime` datetime NULL DEFAULT CURRENT_TIMESTAMP,
  `updatetime` datetime NULL,
  `remark` varchar(255) NULL,
  `reg_title_name` varchar(255) NULL,
  `schedule_level_name` varchar(255) NULL,
  `appoint_status_msg` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;


CREATE TABLE `hospital_area_record` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `hospital_area_code` varchar(255) NULL,
  `hospital_area_name` varchar(255) NULL,
  `hospital_code` varchar(255) NULL,
  `hospital_id` varchar(255) NULL,
  `status` int NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `appointment_payorder` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `biz_deal_seq` varchar(255) NULL,
  `biz_sys_seq` varchar(255) NULL,
  `business_by_to_day` text NULL,
  `channel_code` varchar(255) NULL,
  `deal_money` decimal(12,2) NULL,
  `deal_seq` varchar(255) NULL,
  `hospital_code` varchar(255) NULL,
  `order_status` tinyint NULL,
  `patient_id` varchar(255) NULL,
  `pay_bill_no` varchar(255) NULL,
  `payment_seq` varchar(255) NULL,
  `payment_time` datetime NULL,
  `refund_bill_no` varchar(255) NULL,
  `refund_channel_code` tinyint NULL,
  `refund_money` decimal(12,2) NULL,
  `refund_remrak` varchar(255) NULL,
  `refund_status` tinyint NULL,
  `refund_time` datetime NULL,
  `refund_type` tinyint NULL,
  `remark` varchar(255) NULL,
  `sys_appointment_id` varchar(255) NULL,
  `user_id` varchar(255) NULL,
  `merchant_id` varchar(255) NULL,
  `updatetime` datetime NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hospital_title` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `category` tinyint NULL,
  `hospital_code` varchar(255) NULL,
  `serial_number` int NULL,
  `status` tinyint NULL,
  `code` varchar(255) NULL,
  `hospital_area_code` varchar(255) NULL,
  `name` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `t_expert_national` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `doc_code` varchar(255) NULL,
  `first_dept_code` varchar(255) NULL,
  `second_dept_code` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `specialist_doctor` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `examine` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `address` varchar(255) NULL,
  `card_id` varchar(255) NULL,
  `examine` varchar(255) NULL,
  `id_no` varchar(255) NULL,
  `name` varchar(255) NULL,
  `phone` varchar(255) NULL,
  `reason` varchar(255) NULL,
  `temperature` varchar(255) NULL,
  `type` int NULL,
  `user_id` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `op_business_order` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `adm_id` varchar(255) DEFAULT NULL,
  `adm_ids` varchar(255) DEFAULT NULL,
  `adm_time` varchar(255) DEFAULT NULL,
  `adm_type` tinyint DEFAULT NULL,
  `card_id` varchar(255) DEFAULT NULL,
  `card_no` varchar(255) DEFAULT NULL,
  `channel_code` varchar(255) DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `dept_code` varchar(255) DEFAULT NULL,
  `dept_name` varchar(255) DEFAULT NULL,
  `doc_code` varchar(255) DEFAULT NULL,
  `doc_name` varchar(255) DEFAULT NULL,
  `ele_str` varchar(255) DEFAULT NULL,
  `his_yb_medorgord` varchar(255) DEFAULT NULL,
  `hospital_code` varchar(255) DEFAULT NULL,
  `id_card` varchar(255) DEFAULT NULL,
  `money` decimal(12,2) DEFAULT NULL,
  `organ_code` varchar(255) DEFAULT NULL,
  `organ_name` varchar(255) DEFAULT NULL,
  `out_patient_id` varchar(255) DEFAULT NULL,
  `patient_age` varchar(255) DEFAULT NULL,
  `patient_gender` int DEFAULT NULL,
  `patient_id` varchar(255) DEFAULT NULL,
  `patient_name` varchar(255) DEFAULT NULL,
  `patient_organ_id` varchar(255) DEFAULT NULL,
  `pay_time` datetime DEFAULT NULL,
  `receipt_id` varchar(255) DEFAULT NULL,
  `remark` varchar(255) DEFAULT NULL,
  `status` int DEFAULT NULL,
  `update_time` datetime DEFAULT NULL,
  `user_id` varchar(255) DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `op_recharge_payment_order` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `biz_sys_seq` varchar(255) DEFAULT NULL,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `deal_money` decimal(12,2) DEFAULT NULL,
  `deal_seq` varchar(255) DEFAULT NULL,
  `merchant_id` varchar(255) DEFAULT NULL,
  `merchant_seq` varchar(255) DEFAULT NULL,
  `order_type` tinyint DEFAULT NULL,
  `out_patient_id` varchar(255) DEFAULT NULL,
  `pay_bill_no` varchar(255) DEFAULT NULL,
  `pay_status` tinyint DEFAULT NULL,
  `payment_seq` varchar(255) DEFAULT NULL,
  `payment_time` datetime DEFAULT NULL,
  `refund_type` tinyint DEFAULT NULL,
  `remark` varchar(255) DEFAULT NULL,
  `update_time` datetime DEFAULT NULL,
  `user_id` varchar(255) DEFAULT NULL,
  `bank_trade_no` varchar(255) DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `op_business_order_detail` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `create_time` datetime DEFAULT CURRENT_TIMESTAMP,
  `item_id` varchar(255) DEFAULT NULL,
  `item_name` varchar(255) DEFAULT NULL,
  `item_type` varchar(255) DEFAULT NULL,
  `money` decimal(12,2) DEFAULT NULL,
  `organ_code` varchar(255) DEFAULT NULL,
  `organ_name` varchar(255) DEFAULT NULL,
  `prescription_no` varchar(255) DEFAULT NULL,
  `price` decimal(12,2) DEFAULT NULL,
  `quantity` double DEFAULT NULL,
  `remark` varchar(255) DEFAULT NULL,
  `unit` varchar(255) DEFAULT NULL,
  `update_time` datetime DEFAULT NULL,
  `out_patient_id` varchar(255) DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `payment_history` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `appcode` varchar(255) DEFAULT NULL,
  `cancelbillnol` varchar(255) DEFAULT NULL,
  `cancelserialno` varchar(255) DEFAULT NULL,
  `cashrefdamt` varchar(255) DEFAULT NULL,
  `ectoken` varchar(255) DEFAULT NULL,
  `expcontent` varchar(255) DEFAULT NULL,
  `fundrefdamt` varchar(255) DEFAULT NULL,
  `idno` varchar(255) DEFAULT NULL,
  `organcode` varchar(255) DEFAULT NULL,
  `outtradeno` varchar(255) DEFAULT NULL,
  `payordid` varchar(255) DEFAULT NULL,
  `paystatus` tinyint DEFAULT NULL,
  `psnacctrefdamt` varchar(255) DEFAULT NULL,
  `status` tinyint DEFAULT NULL,
  `totlrefdamt` varchar(255) DEFAULT NULL,
  `tradeno` varchar(255) DEFAULT NULL,
  `type` tinyint DEFAULT NULL,
  `update_time` datetime DEFAULT NULL,
  `username` varchar(255) DEFAULT NULL,
  `apprefdsn` varchar(255) DEFAULT NULL,
  `apprefdtime` varchar(255) DEFAULT NULL,
  `designatedrefundasset` varchar(255) DEFAULT NULL,
  `payauthno` varchar(255) DEFAULT NULL,
  `refdtype` varchar(255) DEFAULT NULL,
  `refundreason` varchar(255) DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `service_pay_bill` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `app_code` varchar(255) DEFAULT NULL,
  `apply_code` varchar(255) DEFAULT NULL,
  `bill_type` int DEFAULT NULL,
  `deal_amount` double DEFAULT NULL,
  `deal_trade_no` varchar(255) DEFAULT NULL,
  `goods_info` varchar(255) DEFAULT NULL,
  `order_amount` double DEFAULT NULL,
  `organ_id` varchar(255) DEFAULT NULL,
  `out_trade_no` varchar(255) DEFAULT NULL,
  `pay_channel` varchar(255) DEFAULT NULL,
  `remark` varchar(255) DEFAULT NULL,
  `service_code` varchar(255) DEFAULT NULL,
  `status` int DEFAULT NULL,
  `trade_no` varchar(255) DEFAULT NULL,
  `trade_status` varchar(255) DEFAULT NULL,
  `trade_time` datetime DEFAULT NULL,
  `work_service_code` varchar(255) DEFAULT NULL,
  `out_refund_no` varchar(255) DEFAULT NULL,
  `refund_amount` double DEFAULT NULL,
  `refund_no` varchar(255) DEFAULT NULL,
  `refund_time` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `service_merchant_config` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `app_code` varchar(255) DEFAULT NULL,
  `apply_key` varchar(255) DEFAULT NULL,
  `biz_sys_seq` varchar(255) DEFAULT NULL,
  `merchant_seq` varchar(255) DEFAULT NULL,
  `organ_name` varchar(255) DEFAULT NULL,
  `organ_id` varchar(255) DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `schedule_record` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `adm_location` varchar(255) NULL,
  `auto_id` bigint NULL,
  `available_count` int NULL,
  `dept_category_code` varchar(255) NULL,
  `dept_category_name` varchar(255) NULL,
  `dept_code` varchar(255) NULL,
  `dept_name` varchar(255) NULL,
  `diag_fee` decimal(12,2) NULL,
  `doc_code` varchar(255) NULL,
  `doc_name` varchar(255) NULL,
  `hospital_area` varchar(255) NULL,
  `hospital_area_name` varchar(255) NULL,
  `hospital_code` varchar(255) NULL,
  `hospital_name` varchar(255) NULL,
  `is_append` varchar(255) NULL,
  `is_precise` tinyint NULL,
  `reg_fee` decimal(12,2) NULL,
  `reg_titel_code` varchar(255) NULL,
  `reg_titel_name` varchar(255) NULL,
  `replace_schedule_his_id` varchar(255) NULL,
  `schedule_date` datetime NULL,
  `schedule_his_id` varchar(255) NULL,
  `schedule_level` varchar(255) NULL,
  `schedule_level_code` varchar(255) NULL,
  `schedule_level_order` int NULL,
  `schedule_range` tinyint NULL,
  `schedule_type` tinyint NULL,
  `service_fee` decimal(12,2) NULL,
  `start_no` varchar(255) NULL,
  `status` tinyint NULL,
  `sys_schedule_id` varchar(255) NULL,
  `total_count` int NULL,
  `update_status` tinyint NULL,
  `updatetime` datetime NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_schedule_record_his` (`hospital_code`, `schedule_his_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `schedule_detail_record` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `avaliable` varchar(255) NULL,
  `booked_nos` varchar(255) NULL,
  `createtime` datetime NULL,
  `end_no` int NULL,
  `end_time` varchar(255) NULL,
  `his_time_arrange_id` varchar(255) NULL,
  `start_no` varchar(255) NULL,
  `start_time` varchar(255) NULL,
  `total` varchar(255) NULL,
  `update_status` tinyint NULL,
  `updatetime` datetime NULL,
  `his_schedule_id` varchar(255) NULL,
  `hospital_code` varchar(255) NULL,
  `sys_schedule_id` varchar(255) NULL,
  `sys_time_arrange_id` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `doctor_record` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `createtime` datetime NULL,
  `dept_code` varchar(255) NULL,
  `doc_avatar` varchar(255) NULL,
  `doc_code` varchar(255) NULL,
  `doc_good_at` varchar(255) NULL,
  `doc_introduce` varchar(255) NULL,
  `doc_name` varchar(255) NULL,
  `doctor_id` varchar(255) NULL,
  `free_limit` int NULL,
  `hospital_code` varchar(255) NULL,
  `reg_titel_name` varchar(255) NULL,
  `status` tinyint NULL,
  `updatetime` datetime NULL,
  `reg_titel_code` varchar(255) NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_doctor_record_code` (`hospital_code`, `doc_code`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `dept_record` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `address` varchar(255) NULL,
  `createtime` datetime NULL,
  `dept_code` varchar(255) NULL,
  `dept_name` varchar(255) NULL,
  `dept_type` tinyint NULL,
  `first_dept_id` varchar(255) NULL,
  `hospital_area_code` varchar(255) NULL,
  `hospital_code` varchar(255) NULL,
  `introduction` varchar(255) NULL,
  `status` tinyint NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_dept_record_code` (`hospital_code`, `dept_code`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `his_doctor` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `hosp_code` varchar(255) NULL,
  `his_doct_code` varchar(255) NULL,
  `doct_id` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `his_dept` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `his_dept_id` varchar(255) NULL,
  `his_dept_code` varchar(255) NULL,
  `his_dept_name` varchar(255) NULL,
  `hosp_code` varchar(255) NULL,
  `organ_code` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `dept_doctor_relation` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `inpatient_payorder` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `biz_sys_seq` varchar(255) NULL,
  `create_time` datetime NULL,
  `deal_money` decimal(12,2) NULL,
  `deal_seq` varchar(255) NULL,
  `inpatient_deposit_id` bigint NULL,
  `merchant_id` varchar(255) NULL,
  `merchant_seq` varchar(255) NULL,
  `order_type` tinyint NULL,
  `pay_bill_no` varchar(255) NULL,
  `pay_status` tinyint NULL,
  `payment_seq` varchar(255) NULL,
  `payment_time` varchar(255) NULL,
  `refund_type` tinyint NULL,
  `remark` varchar(255) NULL,
  `update_time` datetime NULL,
  `user_id` varchar(255) NULL,
  `bank_trade_no` varchar(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `inpatient_deposit_detail` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `admission_no` varchar(255) NULL,
  `card_id` varchar(255) NULL,
  `card_no` varchar(255) NULL,
  `channel` varchar(255) NULL,
  `create_time` datetime NULL,
  `hospital_code` varchar(255) NULL,
  `in_hospital_produce_money` decimal(12,2) NULL,
  `inpatient_date` datetime NULL,
  `money` decimal(12,2) NULL,
  `order_seq` varchar(255) NULL,
  `organ_code` varchar(255) NULL,
  `organ_name` varchar(255) NULL,
  `patient_id` varchar(255) NULL,
  `patient_name` varchar(255) NULL,
  `patient_organ_id` varchar(255) NULL,
  `pay_time` varchar(255) NULL,
  `pre_money_balance` decimal(12,2) NULL,
  `pre_money_total_money` decimal(12,2) NULL,
  `receipt_id` varchar(255) NULL,
  `remark` varchar(255) NULL,
  `status` tinyint NULL,
  `update_time` datetime NULL,
  `user_id` varchar(255) NULL,
  `visit_id` varchar(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `inpatient_record` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `inpatient_fee_record_detail` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `inpatient_fee_record` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `inpatient_prepay_detail` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `deposit_set` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `moneys` varchar(255) NULL,
  `organ_code` varchar(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `inpatient_check_record` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `organ_code` varchar(255) NULL,
  `organ_name` varchar(255) NULL,
  `in_hosp_no` varchar(255) NULL,
  `create_time` datetime NULL,
  `open_id` varchar(255) NULL,
  `phone` varchar(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `card_pay_order` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `sys_id` varchar(255) NULL,
  `patient_name` varchar(255) NULL,
  `deal_seq` varchar(255) NULL,
  `deal_money` decimal(12,2) NULL,
  `refund_money` decimal(12,2) NULL,
  `order_status` int NULL,
  `payment_time` datetime NULL,
  `refund_time` datetime NULL,
  `create_time` datetime NULL,
  `update_time` datetime NULL,
  `appointment_id` varchar(255) NULL,
  `outpatient_id` varchar(255) NULL,
  `patient_card_no` varchar(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `card` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `cred_no` varchar(255) NULL,
  `card_user_id` varchar(255) NULL,
  `user_id` varchar(255) NULL,
  `card_no` varchar(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hospital_dept` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `dept_code` varchar(255) NULL,
  `dept_name` varchar(255) NULL,
  `up_status` varchar(255) NULL,
  `create_time` datetime NULL,
  `update_time` datetime NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hospital_appointment` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `appointment_id` varchar(255) NULL,
  `hospital_code` varchar(255) NULL,
  `hospital_name` varchar(255) NULL,
  `patient_name` varchar(255) NULL,
  `patient_card_no` varchar(255) NULL,
  `patient_phone` varchar(255) NULL,
  `patient_id_card` varchar(255) NULL,
  `patient_sex` tinyint NULL,
  `patient_address` varchar(255) NULL,
  `patient_address_detail` varchar(255) NULL,
  `diagnosis` varchar(255) NULL,
  `dept_code` varchar(255) NULL,
  `dept_name` varchar(255) NULL,
  `expect_hospital_time` varchar(255) NULL,
  `medical_voucher` varchar(255) NULL,
  `contact_name` varchar(255) NULL,
  `contact_phone` varchar(255) NULL,
  `contact_relation` varchar(255) NULL,
  `status_code` varchar(255) NULL,
  `status_remark` varchar(255) NULL,
  `in_hospital_time` varchar(255) NULL,
  `in_hospital_remark` varchar(255) NULL,
  `cancel_remark` varchar(255) NULL,
  `failure_remark` varchar(255) NULL,
  `create_time` datetime NULL DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  `user_id` varchar(255) NULL,
  `channel_code` varchar(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hospital_phrase` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `type` varchar(255) NULL,
  `content` varchar(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `medical_appointment_order` (
  `adm_date` varchar(255) NULL,
  `adm_id` varchar(64) NOT NULL,
  `adm_range` tinyint NULL,
  `adm_time_range` varchar(255) NULL,
  `appointment_id` varchar(255) NULL,
  `appointment_time` varchar(255) NULL,
  `cancle_reason` varchar(255) NULL,
  `cancle_time` varchar(255) NULL,
  `card_id` varchar(255) NULL,
  `dept_code` varchar(255) NULL,
  `dept_name` varchar(255) NULL,
  `hospital_name` varchar(255) NULL,
  `is_cancel` tinyint(1) NULL,
  `main_order_id` varchar(255) NULL,
  `modality` varchar(255) NULL,
  `num` int NULL,
  `order_id` varchar(255) NULL,
  `order_name` varchar(255) NULL,
  `order_status` tinyint NULL,
  `patient_card_no` varchar(255) NULL,
  `patient_id_card` varchar(255) NULL,
  `patient_name` varchar(255) NULL,
  `patient_phone` varchar(255) NULL,
  `patient_sex` tinyint NULL,
  `remark` varchar(255) NULL,
  `req_date` varchar(255) NULL,
  `req_dept_code` varchar(255) NULL,
  `req_dept_name` varchar(255) NULL,
  `req_doc_code` varchar(255) NULL,
  `req_doc_name` varchar(255) NULL,
  `room_id` varchar(255) NULL,
  `room_name` varchar(255) NULL,
  `user_id` varchar(255) NULL,
  `his_time_arrange_id` varchar(255) NULL,
  PRIMARY KEY (`adm_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `escort_cert` (
  `audit_time` varchar(255) NULL,
  `in_hosp_no` varchar(255) NULL,
  `order_id` varchar(64) NOT NULL,
  `remark` varchar(255) NULL,
  `state` tinyint NULL,
  `operator` varchar(255) NULL,
  `user_id` varchar(255) NULL,
  PRIMARY KEY (`order_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `nucleic_acid_order` (
  `nucleicacid` varchar(255) NULL,
  `pay_amount` varchar(255) NULL,
  `test_address` varchar(255) NULL,
  `time` varchar(255) NULL,
  `package_name` varchar(255) NULL,
  `address` varchar(255) NULL,
  `card_no` varchar(255) NULL,
  `cbm` varchar(255) NULL,
  `identity` varchar(255) NULL,
  `patient_name` varchar(255) NULL,
  `phone` varchar(255) NULL,
  `sex` varchar(255) NULL,
  `id` bigint NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `outpatient_day_report` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `create_time` varchar(255) NULL,
  `update_time` varchar(255) NULL,
  `outp_report_unique_number` varchar(255) NULL,
  `patient_id` varchar(255) NULL,
  `patient_name` varchar(255) NULL,
  `payment_date` varchar(255) NULL,
  `payment_time` varchar(255) NULL,
  `payment_amount` varchar(255) NULL,
  `payment_type` varchar(255) NULL,
  `receipt_number` varchar(255) NULL,
  `check_out_time` varchar(255) NULL,
  `outpatient_payment_type` varchar(255) NULL,
  `payment_method` varchar(255) NULL,
  `sys_appointment_id` varchar(255) NULL,
  `tr_order_number` varchar(255) NULL,
  `tr_serial_number` varchar(255) NULL,
  `his_serial_number` varchar(255) NULL,
  `medical_individual_account` varchar(255) NULL,
  `medical_myself_payment` varchar(255) NULL,
  `medical_overall_planning_fee` varchar(255) NULL,
  `status` varchar(255) NULL,
  `field1` varchar(255) NULL,
  `field2` varchar(255) NULL,
  `field3` varchar(255) NULL,
  `field4` varchar(255) NULL,
  `field5` varchar(255) NULL,
  `field6` varchar(255) NULL,
  `field7` varchar(255) NULL,
  `field8` varchar(255) NULL,
  `field9` varchar(255) NULL,
  `field10` varchar(255) NULL,
  `field11` varchar(255) NULL,
  `field12` varchar(255) NULL,
  `field13` varchar(255) NULL,
  `field14` varchar(255) NULL,
  `field15` varchar(255) NULL,
  `field16` varchar(255) NULL,
  `field17` varchar(255) NULL,
  `field18` varchar(255) NULL,
  `field19` varchar(255) NULL,
  `field20` varchar(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hospital_day_report` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `create_time` varchar(255) NULL,
  `update_time` varchar(255) NULL,
  `hospital_report_unique_number` varchar(255) NULL,
  `sys_appointment_id` varchar(255) NULL,
  `tr_order_number` varchar(255) NULL,
  `tr_serial_number` varchar(255) NULL,
  `his_serial_number` varchar(255) NULL,
  `registration_no` varchar(255) NULL,
  `admission_number` varchar(255) NULL,
  `patient_id` varchar(255) NULL,
  `patient_name` varchar(255) NULL,
  `ward` varchar(255) NULL,
  `payment_date` varchar(255) NULL,
  `payment_time` varchar(255) NULL,
  `payment_amount` varchar(255) NULL,
  `payment_type` varchar(255) NULL,
  `outpatient_payment_type` varchar(255) NULL,
  `receipt_number` varchar(255) NULL,
  `payment_method` varchar(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hospital_fee_detail` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `create_time` varchar(255) NULL,
  `update_time` varchar(255) NULL,
  `hospital_report_unique_number` varchar(255) NULL,
  `alipay_amount` varchar(255) NULL,
  `we_chat_amount` varchar(255) NULL,
  `other_amount` varchar(255) NULL,
  `medical_rece_amount` varchar(255) NULL,
  `medical_card_amount` varchar(255) NULL,
  `medical_nat_card_amount` varchar(255) NULL,
  `medical_coor_amount` varchar(255) NULL,
  `medical_nat_coor_amount` varchar(255) NULL,
  `medical_income_amount` varchar(255) NULL,
  `bed_fee_amount` varchar(255) NULL,
  `nurse_fee_amount` varchar(255) NULL,
  `chemical_amount` varchar(255) NULL,
  `inspect_amount` varchar(255) NULL,
  `operation_amount` varchar(255) NULL,
  `special_materials_amount` varchar(255) NULL,
  `blood_fee_amount` varchar(255) NULL,
  `examine_fee_amount` varchar(255) NULL,
  `treatment_fee_amount` varchar(255) NULL,
  `western_medicine_amount` varchar(255) NULL,
  `chinese_patent_drug_amount` varchar(255) NULL,
  `chinese_herbal_medicine_amount` varchar(255) NULL,
  `special_service_medicine_amount` varchar(255) NULL,
  `other2_amount` varchar(255) NULL,
  `advance_medical_payment_amount` varchar(255) NULL,
  `hospital_advance_payment_amount` varchar(255) NULL,
  `total_debit` varchar(255) NULL,
  `total_credit` varchar(255) NULL,
  `field1` varchar(255) NULL,
  `field2` varchar(255) NULL,
  `field3` varchar(255) NULL,
  `field4` varchar(255) NULL,
  `field5` varchar(255) NULL,
  `field6` varchar(255) NULL,
  `field7` varchar(255) NULL,
  `field8` varchar(255) NULL,
  `field9` varchar(255) NULL,
  `field10` varchar(255) NULL,
  `field11` varchar(255) NULL,
  `field12` varchar(255) NULL,
  `field13` varchar(255) NULL,
  `field14` varchar(255) NULL,
  `field15` varchar(255) NULL,
  `field16` varchar(255) NULL,
  `field17` varchar(255) NULL,
  `field18` varchar(255) NULL,
  `field19` varchar(255) NULL,
  `field20` varchar(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `outpatient_fee_details` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `create_time` varchar(255) NULL,
  `update_time` varchar(255) NULL,
  `outp_report_unique_number` int NULL,
  `alipay_amount` varchar(255) NULL,
  `we_chat_amount` varchar(255) NULL,
  `other_amount` varchar(255) NULL,
  `medical_rece_amount` varchar(255) NULL,
  `medical_card_amount` varchar(255) NULL,
  `medical_nat_card_amount` varchar(255) NULL,
  `medical_coor_amount` varchar(255) NULL,
  `medical_nat_coor_amount` varchar(255) NULL,
  `other_rece_amount` varchar(255) NULL,
  `consultation_discount_amount` varchar(255) NULL,
  `other2_amount` varchar(255) NULL,
  `medical_income_amount` varchar(255) NULL,
  `material_amount` varchar(255) NULL,
  `radiate_dept_amount` varchar(255) NULL,
  `register_amount` varchar(255) NULL,
  `observation_bed_amount` varchar(255) NULL,
  `chemical_amount` varchar(255) NULL,
  `inspect_amount` varchar(255) NULL,
  `operation_amount` varchar(255) NULL,
  `transfusion_fee_amount` varchar(255) NULL,
  `oxygen_therapy_amount` varchar(255) NULL,
  `physical_fee_amount` varchar(255) NULL,
  `examine_fee_amount` varchar(255) NULL,
  `treatment_fee_amount` varchar(255) NULL,
  `western_medicine_amount` varchar(255) NULL,
  `chinese_patent_drug_amount` varchar(255) NULL,
  `chinese_herbal_medicine_amount` varchar(255) NULL,
  `other3_amount` varchar(255) NULL,
  `total_debit` varchar(255) NULL,
  `total_credit` varchar(255) NULL,
  `field1` varchar(255) NULL,
  `field2` varchar(255) NULL,
  `field3` varchar(255) NULL,
  `field4` varchar(255) NULL,
  `field5` varchar(255) NULL,
  `field6` varchar(255) NULL,
  `field7` varchar(255) NULL,
  `field8` varchar(255) NULL,
  `field9` varchar(255) NULL,
  `field10` varchar(255) NULL,
  `field11` varchar(255) NULL,
  `field12` varchar(255) NULL,
  `field13` varchar(255) NULL,
  `field14` varchar(255) NULL,
  `field15` varchar(255) NULL,
  `field16` varchar(255) NULL,
  `field17` varchar(255) NULL,
  `field18` varchar(255) NULL,
  `field19` varchar(255) NULL,
  `field20` varchar(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `investigation` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `hospital_code` varchar(255) NULL,
  `create_time` datetime NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `satis_fact` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `sex` varchar(255) NULL,
  `age_range` varchar(255) NULL,
  `adm_time` varchar(255) NULL,
  `cause` varchar(255) NULL,
  `registration_method` varchar(255) NULL,
  `create_time` datetime NULL DEFAULT CURRENT_TIMESTAMP,
  `update_time` datetime NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  `choose_doctor` varchar(255) NULL,
  `smooth_to_dept` varchar(255) NULL,
  `privacy_protect` varchar(255) NULL,
  `diagnosis_is_detailed` varchar(255) NULL,
  `is_check` varchar(255) NULL,
  `respect_will` varchar(255) NULL,
  `delay_medical_treat` varchar(255) NULL,
  `get_phone` varchar(255) NULL,
  `is_end` varchar(255) NULL,
  `help_others` varchar(255) NULL,
  `help_olds` varchar(255) NULL,
  `suggest` varchar(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `medical_consortium` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `create_time` varchar(255) NULL,
  `token` varchar(255) NULL,
  `user_id` varchar(255) NULL,
  `identitycard` varchar(255) NULL,
  `hospital_code` varchar(255) NULL,
  `username` varchar(255) NULL,
  `certificate_type` varchar(255) NULL,
  `sex` varchar(255) NULL,
  `mobile_zone` varchar(255) NULL,
  `telecom` varchar(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `uc_docter` (
  `id` varchar(64) NOT NULL,
  `empl_code` varchar(255) NULL,
  `dept_code` varchar(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `card_service` (
  `patient_id` varchar(64) NOT NULL,
  `card_no` varchar(255) NULL,
  PRIMARY KEY (`patient_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `dept_category` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `dept_category_code` varchar(255) NULL,
  `dept_category_name` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `dept_category_relation` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `dept_code` varchar(255) NULL,
  `doc_id` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `op_guide` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `create_time` datetime NULL,
  `guide_info` text NULL,
  `guide_info_id` varchar(255) NULL,
  `update_time` datetime NULL,
  `adm_id` varchar(255) NULL,
  `card_id` varchar(255) NULL,
  `card_no` varchar(255) NULL,
  `organ_code` varchar(255) NULL,
  `organ_name` varchar(255) NULL,
  `out_patient_id` varchar(255) NULL,
  `patient_id` varchar(255) NULL,
  `patient_organ_id` varchar(255) NULL,
  `user_id` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hospital_config` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `hospital_code` varchar(255) NULL,
  `today_is_cancel` tinyint(1) NULL,
  `today_is_back` tinyint(1) NULL,
  `today_back_time` varchar(255) NULL,
  `today_appoint_time` varchar(255) NULL,
  `today_appoint_tips` text NULL,
  `today_image_code` tinyint NULL,
  `appoint_back_day` int NULL,
  `appoint_auto_cancel_min` int NULL,
  `appoint_tips` text NULL,
  `appoint_allow_days` int NULL,
  `appoint_allow_time` varchar(255) NULL,
  `apoint_last_day_allow_time` varchar(255) NULL,
  `appoint_is_return` tinyint NULL,
  `appoint_image_code` tinyint NULL,
  `status` tinyint NULL,
  `createtime` datetime NULL,
  `updatetime` datetime NULL,
  `appoint_is_back` tinyint(1) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `business_result` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `business_type` tinyint NULL,
  `channel_code` varchar(255) NULL,
  `error_code` varchar(255) NULL,
  `error_msg` text NULL,
  `his_request` text NULL,
  `his_response` text NULL,
  `platform_response` text NULL,
  `status` tinyint NULL,
  `transation_id` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `jq_yb_config` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `field10` text NULL,
  `field8` varchar(255) NULL,
  `field9` text NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `icbc_pay_config` (
  `id` int NOT NULL AUTO_INCREMENT,
  `icbc_appid` varchar(255) NULL,
  `icbc_private_key` text NULL,
  `icbc_public_key` text NULL,
  `icbc_pay_url` varchar(255) NULL,
  `icbc_refund_url` varchar(255) NULL,
  `icbc_mer_id` varchar(255) NULL,
  `pay_mode` varchar(255) NULL,
  `access_type` varchar(255) NULL,
  `mer_prtcl_no` varchar(255) NULL,
  `shop_appid` varchar(255) NULL,
  `icbc_order_qry` varchar(255) NULL,
  `icbc_refund_query_url` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `guidance_info` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `symptom` varchar(255) NULL,
  `organ_id` varchar(255) NULL,
  `sex` int NULL,
  `body_parts` varchar(255) NULL,
  `dept_code` varchar(255) NULL,
  `dept_name` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `doctor_information` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `doctor_id` varchar(255) NULL,
  `doc_code` varchar(255) NULL,
  `doc_name` varchar(255) NULL,
  `doctor_title_code` varchar(255) NULL,
  `doctor_title_name` varchar(255) NULL,
  `hospital_code` varchar(255) NULL,
  `status` varchar(255) NULL,
  `createtime` datetime NULL,
  `updatetime` datetime NULL,
  `dept_code` varchar(255) NULL,
  `dept_name` varchar(255) NULL,
  `doctor_portrait_address` varchar(255) NULL,
  `areas_expertise` text NULL,
  `doctor_profile` text NULL,
  `sort` int NULL DEFAULT 0,
  `affiliated_hospital` varchar(255) NULL,
  `doctor_remain_score` varchar(255) NULL,
  `doctor_score_status` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `his_business_config` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `organ_code` varchar(255) NULL,
  `business_code` varchar(255) NULL,
  `business_desc` varchar(255) NULL,
  `business_method` varchar(255) NULL,
  `his_config` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `his_business_url` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `organ_code` varchar(255) NULL,
  `organ_name` varchar(255) NULL,
  `organ_desc` varchar(255) NULL,
  `his_front_url` varchar(255) NULL,
  `status` tinyint NULL,
  `remark` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `icbc_refund_record` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `remark` varchar(255) NULL,
  `sys_appointment_id` varchar(255) NULL,
  `refund_amount` varchar(255) NULL,
  `refund_type` int NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `payment_callback` (
  `callback_id` varchar(255) NOT NULL,
  `callback_str` text NULL,
  `remark` varchar(255) NULL,
  `status` int NULL,
  `amount` decimal(12,2) NULL,
  `order_id` varchar(255) NULL,
  `payment_channel` varchar(255) NULL,
  PRIMARY KEY (`callback_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `medical_appointment_info` (
  `id` int NOT NULL AUTO_INCREMENT,
  `createtime` datetime NULL,
  `updatetime` datetime NULL,
  `patientCardNo` varchar(255) NULL,
  `patientName` varchar(255) NULL,
  `patientIdCard` varchar(255) NULL,
  `patientPhone` varchar(255) NULL,
  `inpatientDept` varchar(255) NULL,
  `inpatientNo` varchar(255) NULL,
  `dischargeTime` varchar(255) NULL,
  `appointmentMethod` varchar(255) NULL,
  `addressee` varchar(255) NULL,
  `region` varchar(255) NULL,
  `detailedAddress` varchar(255) NULL,
  `addresseePhone` varchar(255) NULL,
  `aboveMyIdUrl` varchar(255) NULL,
  `belowMyIdUrl` varchar(255) NULL,
  `agentAdoveIdUrl` varchar(255) NULL,
  `agentBelowIdUrl` varchar(255) NULL,
  `agentName` varchar(255) NULL,
  `agentId` varchar(255) NULL,
  `agentPhone` varchar(255) NULL,
  `patientRelationship` varchar(255) NULL,
  `handlingPackageId` varchar(255) NULL,
  `printNumber` varchar(255) NULL,
  `orderPayTime` varchar(255) NULL,
  `orderClearTime` varchar(255) NULL,
  `orderNumber` varchar(255) NULL,
  `orderPayAmount` decimal(12,2) NULL,
  `transactionId` varchar(255) NULL,
  `remarks` varchar(255) NULL,
  `auditStatus` varchar(255) NULL,
  `reviewRemarks` varchar(255) NULL,
  `orderRemarks` varchar(255) NULL,
  `express` varchar(255) NULL,
  `expressNumber` varchar(255) NULL,
  `orderStatus` varchar(255) NULL,
  `packageContent` varchar(255) NULL,
  `openId` varchar(255) NULL,
  `channelCode` varchar(255) NULL,
  `hospitalName` varchar(255) NULL,
  `userRemark` varchar(255) NULL,
  `patientHoldingPhotoUrl` varchar(255) NULL,
  `agentHoldingPhotoUrl` varchar(255) NULL,
  `copyPages` int NULL,
  `copyFee` decimal(12,2) NULL,
  `expressFee` decimal(12,2) NULL,
  `organ_id` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wechat_pay_bill` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `currency` varchar(255) NULL,
  `is_all_refund` varchar(255) NULL,
  `payer` text NULL,
  `scene_info` text NULL,
  `total` int NULL,
  `transactions_affiliated` text NULL,
  `transaction_no` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wechat_merchant_config` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `apply_id` varchar(255) NULL,
  `mchid` varchar(255) NULL,
  `business_type` int NULL,
  `status` int NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `medical_record_package` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `deletePackage` varchar(255) NULL,
  `packageContent` varchar(255) NULL,
  `package_content1` varchar(255) NULL,
  `packageName` varchar(255) NULL,
  `packageNo` varchar(255) NULL,
  `packageStatus` varchar(255) NULL,
  `createtime` datetime NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `t_dept_category` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `hospitalCode` varchar(255) NULL,
  `deptCategoryCode` varchar(255) NULL,
  `deptCategoryName` varchar(255) NULL,
  `deptCategoryOrder` tinyint NULL,
  `useStatus` tinyint NULL,
  `createtime` datetime NULL,
  `updatetime` datetime NULL,
  `deptIcon` varchar(255) NULL,
  `hospitalAreaCode` varchar(255) NULL,
  `hospitalAreaName` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `t_hospital_config` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `organ_code` varchar(255) NULL,
  `how_many_days` varchar(255) NULL,
  `expiration_time` varchar(255) NULL,
  `tips_info` text NULL,
  `signal_source_type` tinyint NULL,
  `doctor_photo` tinyint NULL,
  `doctor_name` tinyint NULL,
  `doctor_title` tinyint NULL,
  `register_count` tinyint NULL,
  `doctor_reas_expertise` tinyint NULL,
  `create_time` datetime NULL,
  `update_time` datetime NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `t_report_info` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `report_id` varchar(255) NULL,
  `patient_name` varchar(255) NULL,
  `report_name` varchar(255) NULL,
  `patient_no` varchar(255) NULL,
  `sex` varchar(255) NULL,
  `age` varchar(255) NULL,
  `dept_name` varchar(255) NULL,
  `doctor_name` varchar(255) NULL,
  `wardName` varchar(255) NULL,
  `bed` varchar(255) NULL,
  `room` varchar(255) NULL,
  `spec_name` varchar(255) NULL,
  `rec_time` varchar(255) NULL,
  `rec_user` varchar(255) NULL,
  `auth_time` varchar(255) NULL,
  `auth_user` varchar(255) NULL,
  `col_time` varchar(255) NULL,
  `print` varchar(255) NULL,
  `patient_DOB` varchar(255) NULL,
  `adm_type` varchar(255) NULL,
  `diagnosis` varchar(255) NULL,
  `t_itm_code` varchar(255) NULL,
  `t_itm_eng` varchar(255) NULL,
  `t_itm_name` varchar(255) NULL,
  `t_itm_type` varchar(255) NULL,
  `t_report_image` varchar(255) NULL,
  `t_itm_res` varchar(255) NULL,
  `t_itm_unit` varchar(255) NULL,
  `t_itm_ranges` varchar(255) NULL,
  `t_itm_crises` varchar(255) NULL,
  `t_ant_code` varchar(255) NULL,
  `t_ant_name` varchar(255) NULL,
  `t_mic` varchar(255) NULL,
  `t_sense` varchar(255) NULL,
  `checkDate` varchar(255) NULL,
  `check_desc` text NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `t_execution_process` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `t_report_list` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `report_type` varchar(255) NULL,
  `patient_name` varchar(255) NULL,
  `report_name` varchar(255) NULL,
  `patient_no` int NULL,
  `auth_timet` varchar(255) NULL,
  `ts_name` varchar(255) NULL,
  `ts_code` varchar(255) NULL,
  `report_no` varchar(255) NULL,
  `patient_id` varchar(255) NULL,
  `report_date` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `t_dept_record` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `deptCategoryId` bigint NULL,
  `deptName` varchar(255) NULL,
  `deptCode` varchar(255) NULL,
  `deptOrder` tinyint NULL,
  `deptIntroduction` text NULL,
  `deptType` tinyint NULL,
  `address` varchar(255) NULL,
  `hospitalCode` varchar(255) NULL,
  `useStatus` tinyint NULL,
  `createtime` datetime NULL,
  `updatetime` datetime NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `inspection_info` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `patient_name` varchar(255) NULL,
  `report_name` varchar(255) NULL,
  `patient_no` varchar(255) NULL,
  `sex` varchar(255) NULL,
  `age` varchar(255) NULL,
  `dept_name` varchar(255) NULL,
  `doctor_name` varchar(255) NULL,
  `ward_name` varchar(255) NULL,
  `bed` varchar(255) NULL,
  `room` varchar(255) NULL,
  `spec_name` varchar(255) NULL,
  `rec_time` varchar(255) NULL,
  `rec_user` varchar(255) NULL,
  `auth_time` varchar(255) NULL,
  `auth_user` varchar(255) NULL,
  `col_time` varchar(255) NULL,
  `print` varchar(255) NULL,
  `patient_DOB` varchar(255) NULL,
  `adm_type` varchar(255) NULL,
  `diagnosis` varchar(255) NULL,
  `itm_code` varchar(255) NULL,
  `itm_eng` varchar(255) NULL,
  `itm_name` varchar(255) NULL,
  `itm_type` varchar(255) NULL,
  `itm_res` varchar(255) NULL,
  `itm_unit` varchar(255) NULL,
  `itm_ranges` varchar(255) NULL,
  `itm_crises` varchar(255) NULL,
  `ant_code` varchar(255) NULL,
  `ant_name` varchar(255) NULL,
  `mic` varchar(255) NULL,
  `sense` varchar(255) NULL,
  `report_no` varchar(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE `check_info` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `patient_name` varchar(255) NULL,
  `report_name` varchar(255) NULL,
  `report_no` varchar(255) NULL,
  `patient_no` varchar(255) NULL,
  `sex` varchar(255) NULL,
  `age` varchar(255) NULL,
  `dept_name` varchar(255) NULL,
  `doctor_name` varchar(255) NULL,
  `ward_name` varchar(255) NULL,
  `bed` varchar(255) NULL,
  `room` varchar(255) NULL,
  `auth_time` varchar(255) NULL,
  `auth_user` varchar(255) NULL,
  `rec_user` varchar(255) NULL,
  `check_date` varchar(255) NULL,
  `print` varchar(255) NULL,
  `patient_DOB` varchar(255) NULL,
  `adm_type` varchar(255) NULL,
  `diagnosis` varchar(255) NULL,
  `check_desc` text NULL,
  `check_result` text NULL,
  `check_images` text NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- The hospital's own area (CacheLoader copies the active ones into Redis at the start).
INSERT INTO `hospital_area_record` (`hospital_area_code`, `hospital_area_name`, `hospital_code`, `hospital_id`, `status`)
VALUES ('A01', '本院区', 'H0001', 'H0001', 1);

-- The HIS front machine of H0001 is the stand-in server: URL = his_front_url + his_config.
INSERT INTO `his_business_url` (`organ_code`, `organ_name`, `his_front_url`, `status`)
VALUES ('H0001', '示例医院', 'http://127.0.0.1:18080/hisfront/', 1);
INSERT INTO `his_business_config` (`organ_code`, `business_code`, `his_config`)
SELECT 'H0001', code, code FROM (SELECT 'getDocScheduleInfo' AS code UNION ALL SELECT 'getSchedule'
  UNION ALL SELECT 'getTimeInfo' UNION ALL SELECT 'confirmAppointment' UNION ALL SELECT 'confirmAppointmentPay'
  UNION ALL SELECT 'dayRegistrationPay' UNION ALL SELECT 'cancelAppointment' UNION ALL SELECT 'cancelRegister'
  UNION ALL SELECT 'returnPay' UNION ALL SELECT 'outPay' UNION ALL SELECT 'patientPaymentDetails'
  UNION ALL SELECT 'getAdmission' UNION ALL SELECT 'inpatientDoPrePay' UNION ALL SELECT 'queryPayOrder') codes;

-- The payment platform's merchant of each business (apply_key signs requests and notices).
INSERT INTO `service_merchant_config` (`app_code`, `apply_key`, `biz_sys_seq`, `merchant_seq`, `organ_name`, `organ_id`)
SELECT 'WISDOM_MEDICAL', 'stub-apply-key', seq, 'M0001', '示例医院', 'H0001' FROM (SELECT 'ZHYL' AS seq
  UNION ALL SELECT 'ZHYLFY' UNION ALL SELECT 'ZHJYJF' UNION ALL SELECT 'ZHJYZY' UNION ALL SELECT 'ZHJYGH'
  UNION ALL SELECT 'ZHJYBF' UNION ALL SELECT 'ZHJYTK') seqs;

-- Schedules area: the HIS front machine's departments-with-schedules query (SynchroHisServiceImpl.getHisDeptSchedule).
INSERT INTO `his_business_config` (`organ_code`, `business_code`, `his_config`) VALUES ('H0001', 'getDeptSchedule', 'getDeptSchedule');

-- Pay platforms: ICBC at the stand-in, the WeChat pay merchant of each business type, the Alipay
-- app of the bill download (field8 app id, field9 the program's private key, field10 the gateway's public key).
INSERT INTO `icbc_pay_config` (`icbc_appid`, `icbc_private_key`, `icbc_public_key`, `icbc_pay_url`, `icbc_refund_url`,
  `icbc_mer_id`, `pay_mode`, `access_type`, `mer_prtcl_no`, `shop_appid`, `icbc_order_qry`, `icbc_refund_query_url`)
VALUES ('10000000000000001', 'stub-icbc-private-key', 'stub-icbc-public-key', 'http://127.0.0.1:18080/icbc/pay',
  'http://127.0.0.1:18080/icbc/refund', '020001', '9', '7', '0200010001', 'wx0000000000000000',
  'http://127.0.0.1:18080/icbc/orderqry', 'http://127.0.0.1:18080/icbc/refundqry');
INSERT INTO `wechat_merchant_config` (`apply_id`, `mchid`, `business_type`, `status`)
VALUES ('APPLY12', 'MCH12', 12, 1), ('APPLY14', 'MCH14', 14, 1);
INSERT INTO `jq_yb_config` (`field8`, `field9`, `field10`)
VALUES ('2021000000000001', 'MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC3lZ8T3rly3yDoUOjlBtKYSEHA1WNxK0Or4QoUmxsJmtvbbNCL4dQalSdzwuSih/rC8xsQsrWqxjp2c5Pnq/bHJriLS96DlMOgXqjje98PGA62ETHaUjKHZgiKF1zxB3aS87dn8Vr0v7bh0xT9+OMaetntEPbLC/F7PUV7l+LSGgL3EbYmpcWzXiNvy8/4La0D9YG4b525eIaLmSX2JDqd3/FEwMOA27QAQc8V6VRx2iVibsHt22q1zx53qLbQ2V/QccVb2fFv7+2zkucqb064ugG7qemBCiTm+ld96+qouuhutIBSTYTkE+D8QoveIu0dELFT36mZL+VPc3he2LxhAgMBAAECggEAUTeyyEYdEgpPkyeUWRpDGdbBrC9bToo+5m/pF0OlWwL1KCaEPpY6UUZSTV7X6mWxFQUbILCHOVV4MMYiFXiY9PMW6p02hEzQnQazvewjuxhADeEehoEd1JPZzEnYttM/7HRA3A3FWQjlvhM1ssQkqKbX+Y6rOBoBC64IKsz/rkXMWCsSsEXspZBFJgz40Jgho0ZtqYhaGYogut7+XPpuiHmaDp37mvGKZ3WRr5C0aDTpzI8HFaZrhkoAxpEo2VX9EKli51hF2BTcfpmUMTMoFbeZ+H+jBTcuim54F+iW+IdBabhSM6lHyUnK04relA5U4Bt82rNr3V0YhbzH4aMyBwKBgQD++EbBRfZ057Y6H+AaYPQ4hwTfSyLquoLQSprneOjHfYDmgCqmnljQ/erP18IsKYqxLkMEHsUzJe8uPRkmRCevT0wlkMkBfUgmjYdDpLJDw8BERDq6magZhwJj9dxTmSF87KtxJ38N8XSqigTSvH0c3AbVjzfy5z5iR0ftWRQQhwKBgQC4U4JAMfpGYHKz2csYF7+A4ZQq23mMPVENKKyu7xdeGqTjV4uZacmqeBGvBUT6vYdifxCUl0itLKS463PwC7jZ4yfTm4Rz7Lc3O0Dg4qvD5vGX2gmblFWwiitceNHHn1w7SRZIPv/30s7tOD8t0bgHjLxPCVehALQXCNjn9pgN1wKBgQC8xANeQ/XbR1FaZw77eJxW3V92EaKgNcVzgEh+5r0wNHKiNHFfOgx3bgXSKuLO31KXKrDi9AT7gTI7AXEFK6BV4ld12GN4ftBT+qQSKHTyRpKp9/mi/O+/Nn1GlFeybMSmQHINLDickg7V06kOfA4Et8E3ivjZFOrSyAMwbaq1MQKBgAYsbdlekyZWRqE1czLsYLKdW4wP68NBrnxFV3tIcLzrIYinvvo1a9a0zMrS31uSi31GCjUf2ARM0XuMD0cD7X4GuKfCtq33SK+l4Wdm0B/wlTjjyZyXXENcbVVcipIoCTvHF+L1kTcorVuOnbcYJhTCpu/yvSecUWvQFQu326HjAoGAMrHFQxg7dntsgs8JNdKf11G2PQ1gr3zD7l1sNRa0IJDt+uGrjtt5HMXXUX+lFXV7N4wbKSN+w6x5E6JfqSAzCflnkQVNgaFBfg/oX8Qt2uw0KGwjZkAOAdfsv6tzv8Jus/Peb3S2iPmVBDwYWv+9VHJcK0ufuQ45Wj8Ft8z8WFU=',
  'MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAr1w1/ULDNVlZtdS30n4ou+sitfitVOC+kkqPo/asDNVYcgD0wZyw1oeZNWN0I0FuEmMffr+ufkSEEN+CiDDmXa8lB+FxL1vMbxVLtd5VXsopPv5+MFCN8amxPHuUYgoGFngZ3HfCRDTMC4R9us7WQR9sTtHX+lH4nuaM2rJ/EahVllDysNN6SSa3LAWRyi6aHRMqC/ASHnucRT+uf6oxu52Rqr/YFtNKeQpyxgLf5rbqFy3sJLBr53Hv1cWnc3NT5BUJtrM7t/6WZB1Nb9zSR/3r3eaHSeCKGz4BfQ6zOMAFHT3PCiCE0jY6S5ew6LPjb0nlV4YIzXjWih6Nc4tmZQIDAQAB');

-- The hospital's inpatient deposit amounts (getMoneysList reads them; setDeposit updates the row of the organ code).
INSERT INTO `deposit_set` (`moneys`, `organ_code`) VALUES ('500,1000,2000,5000', 'H0001');
