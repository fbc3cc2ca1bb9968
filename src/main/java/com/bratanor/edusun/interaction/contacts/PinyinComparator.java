/*
 * Orders users by pinyin key, putting "@" keys before all others and "#" keys after them, with
 * equal keys comparing as 0 and the rest in plain string order.
 */
package com.bratanor.edusun.interaction.contacts;

import com.bratanor.xml.bean.UserInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<UserInfo> {

    //实现字母的比较
    public int compare(UserInfo o1, UserInfo o2) {
        if (o1.getNamePy().equals(o2.getNamePy())) {
            return 0;
        } else if (o1.getNamePy().equals("@")
                || o2.getNamePy().equals("#")) {
            return -1;
        }else if(o1.getNamePy().equals("#")
                || o2.getNamePy().equals("@")){
        	return 1;
        } else {
            return o1.getNamePy().compareTo(o2.getNamePy());
        }
    }
}
