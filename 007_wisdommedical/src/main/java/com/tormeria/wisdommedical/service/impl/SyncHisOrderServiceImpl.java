/*
 * Spring service behind SyncHisOrderService that takes a hospital code and card number for syncing
 * HIS appointment orders. Appointment, pay-order and hospital-area mappers and a snowflake id
 * worker are injected for its use. syncHisOrder is declared @Transactional, so when it is called
 * through the Spring proxy, all mapper writes made inside it commit or roll back together.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.HospitalAreaRecordMapper;
import com.tormeria.wisdommedical.service.SyncHisOrderService;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import his.pojo.vo.appoint.AppointRecordItem;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SyncHisOrderServiceImpl implements SyncHisOrderService {

    private static Logger logger = LoggerFactory.getLogger(SyncHisOrderServiceImpl.class);

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private AppointmentRecordMapper recordMapper;
    @Autowired
    private AppointmentPayorderMapper payorderMapper;
    @Autowired
    private HospitalAreaRecordMapper hospitalAreaRecordMapper;



    @Override
    @Transactional
    public void syncHisOrder(String hospitalCode, String cardNo) {

    }

    /**
     * Groups HIS appointment items into lists keyed by a string.
     */
    private Map<String, List<AppointRecordItem>> groupOrder(List<AppointRecordItem> itemList) {
        return null;
    }

    /**
     * Fetches the HIS appointment items for one hospital code and card number.
     */
    private List<AppointRecordItem> getHisOrder(String hospitalCode, String cardNo) {
        return null;
    }
}
