/*
 * Linear searches over answer and measure sets, by name for a single Answer or Measure and by
 * question code or row ID for subsets of answers. Single lookups return the first match the set's
 * iteration yields, or null. Subset lookups return a new set, which is empty when nothing matches.
 */
package com.eldano.jhaven.dao.util;

import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.Measure;

import java.util.HashSet;
import java.util.Set;

public class TopicDAOUtil 
{
    public static Answer getAnswer (String name, Set<Answer> daoAnswers)
    {
        for (Answer answer: daoAnswers) {
            if (answer.getName() != null && answer.getName().equals(name))
                return answer;
        }
        return null;
    }
    
    public static Measure getMeasure (String name, Set<Measure> daoMeasures)
    {
        for (Measure measure: daoMeasures) {
            // Measure names must be non-null here, unlike getAnswer, which skips answers without a
            // name.
            if (measure.getName().equals(name))
                return measure;
        }
        return null;
    }

    public static Set<Answer> getAnswerForQuestion (String questionCode, Set<Answer> daoAnswers)
    {
        Set<Answer> results = new HashSet<Answer> ();
        for (Answer answer: daoAnswers) {
            if (answer.getQuestionCode().equalsIgnoreCase(questionCode))
                results.add(answer);
        }
        return results;
    }

    public static Set<Answer> getChildAnswerForQuestion (String questionCode, Set<Answer> daoAnswers)
    {
        Set<Answer> results = new HashSet<Answer> ();
        for (Answer answer: daoAnswers) {
            // The match is case-sensitive, unlike getAnswerForQuestion, and answers with a null
            // question code are skipped. The code passed in must be non-null.
            if (questionCode.equals(answer.getQuestionCode()))
                results.add(answer);
        }
        return results;
    }

    public static Set<Answer> getAnswerForRow (int rowId, Set<Answer> daoAnswers)
    {
        Set<Answer> results = new HashSet<Answer> ();
        for (Answer answer: daoAnswers) {
            if (answer.getRowId() == rowId)
                results.add(answer);
        }
        return results;
    }

}
