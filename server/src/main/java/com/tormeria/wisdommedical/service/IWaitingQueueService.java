package com.tormeria.wisdommedical.service;

import com.tormeria.his.pojo.vo.wait.WaitingReportResVO;
import com.tormeria.wisdommedical.exception.WaitingQueueException;
import com.tormeria.wisdommedical.pojo.vo.FetchPatientAwaitingQueueRes;

import java.util.List;

/**
 * Single lookup of one doctor's waiting queue. Failures are reported as WaitingQueueException.
 */
public interface IWaitingQueueService {

	/**
	 * 根据医生的唯一id，科室的唯一id，以及院区编号获取医生当前的候诊队列
	 * @param hospitalCode
	 * @param departmentId
	 * @param doctorId
	 * @return
	 * @throws WaitingQueueException
	 */
	public List<FetchPatientAwaitingQueueRes> getAwaitingQueue(String hospitalCode, String departmentId, String doctorId) throws WaitingQueueException;

	/**
	 * 候诊报道：按预约id向his报到
	 * @param appointId
	 * @return 失败时返回null
	 */
	public WaitingReportResVO doWaitingReport(String appointId);
}
