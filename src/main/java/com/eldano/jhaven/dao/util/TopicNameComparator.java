/*
 * Orders topics by name alone in String natural order; the same reference compares equal without
 * reading names.
 */
package com.eldano.jhaven.dao.util;

import com.eldano.jhaven.dao.dt.Topic;

import java.util.Comparator;

public class TopicNameComparator implements Comparator<Topic> 
{
     public int compare(Topic t1, Topic t2) {
         int result = 0;
         if (t1 == t2)
             return 0;
         result = (t1.getName().compareTo(t2.getName()));
         return result;
     }
}
