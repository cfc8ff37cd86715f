/*
 * Orders topics by version and then by name, each through its own compareTo; the same reference
 * compares equal at once.
 */
package com.eldano.jhaven.dao.util;

import com.eldano.jhaven.dao.dt.Topic;

import java.util.Comparator;

  public class TopicAndVersionComparator implements Comparator<Topic> {

     public int compare(Topic t1, Topic t2) {
         int result = 0;
         if (t1 == t2)
             return 0;
         result = (t1.getVersion().compareTo(t2.getVersion()));
         if (result != 0)
             return result;
         result = (t1.getName().compareTo(t2.getName()));
         return result;
     }
}
