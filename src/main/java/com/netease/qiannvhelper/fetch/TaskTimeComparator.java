package com.netease.qiannvhelper.fetch;

import com.netease.qiannvhelper.bean.RemindBean;

import java.util.Comparator;

class TaskTimeComparator implements Comparator {
    public int compareByTime(RemindBean item1, RemindBean item2) {
        return item1.startTime > item2.startTime ? 1 : (item1.startTime < item2.startTime ? -1 : 0);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareByTime((RemindBean) obj1, (RemindBean) obj2);
    }
}
