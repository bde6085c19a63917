/*
 * Spring service bean offering syncHisOrder, a transactional entry point keyed by a hospital code
 * and a card number, with an injected ID generator and three record mappers available to it.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.HospitalAreaRecordMapper;
import com.tormeria.wisdommedical.service.SyncHisOrderService;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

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
    public void syncHisOrder(String hospitalCode , String cardNo ) {

    }
}
