/*
 * Reorders a map of value lists by the scheduleLevelCode of each list's first item, highest first,
 * by copying each key and its parsed code into an Entry, sorting the entries and rebuilding a
 * LinkedHashMap in that order.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.JSON;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <br>
 * 描述: 自定义map的value比较器<br>
 */
@Data
public class MapValueComparator{
    private static final Logger log = LoggerFactory.getLogger(MapValueComparator.class);

    /**
     * 按Map<String, List<GetScheduleResItems>>的value中第一个元素的scheduleLevelCode降序排列
     * @param data 待排序集合
     * @return 排好序的集合
     */
    public Map<String, List<GetScheduleResItems>> compare(Map<String, List<GetScheduleResItems>> data){

        Map<String, List<GetScheduleResItems>> entryMap = new LinkedHashMap<>();
       //新建list
        List<Entry> entryList = new ArrayList<>();
        //把Map<String, List<GetScheduleResItems>>转成为自定义的entry对象
        data.keySet().forEach(s->{
            Entry entry = new Entry();
            // Each list must be non-empty and its first code must parse as an int, or get or
            // parseInt throws and the whole call fails; later items play no part in the order.
            entry.setScheduleLevelCode(Integer.parseInt(data.get(s).get(0).getScheduleLevelCode()));
            entry.setDocCode(s);
            entryList.add(entry);
        });
        log.info("排序前的集合为:{}",JSON.toJSONString(entryList));
        //List.sort 自带排序 比较器
        entryList.sort(Comparator.<Entry,Integer>comparing(Entry::getScheduleLevelCode).reversed());
        log.info("排序后的集合为:{}",JSON.toJSONString(entryList));
        for (Entry entry : entryList) {
            entryMap.put(entry.getDocCode(),data.get(entry.docCode));
        }
        return entryMap;

    }

    /**
     * 内部类 比较时需要比较的对象
     */
    @Data
    class Entry{
        /**
         * 整型变量默认为0
         */
        private int scheduleLevelCode;
        private String docCode;
    }
}
