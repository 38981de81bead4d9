/*
 * Orders RemindBean objects by ascending startTime, using comparisons rather than subtraction so
 * large long differences cannot overflow the int result.
 */
package com.netease.qiannvhelper.fetch;

import com.netease.qiannvhelper.bean.RemindBean;

import java.util.Comparator;

class TaskTimeComparator implements Comparator {
    public int compareByTime(RemindBean first, RemindBean second) {
        return first.startTime > second.startTime ? 1 : (first.startTime < second.startTime ? -1 : 0);
    }

    @Override
    public int compare(Object first, Object second) {
        return compareByTime((RemindBean) first, (RemindBean) second);
    }
}
