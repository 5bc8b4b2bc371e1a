/*
 * Immutable question shown during binding, holding its EBindingQuestionType, the question text, an
 * optional map of answers and optional BindingFeedback. All four fields are public and final, and
 * the constructor sets them once.
 */
package com.solraria.rvd.mobile_sdk;

import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.BindingFeedback;

import java.util.Map;

public class BindingQuestion {
    /**
     * Fixed answer strings for yes, no, repeat and back.
     */
    public static final String BIDING_ANSWER_YES = "yes";
    public static final String BIDING_ANSWER_NO = "no";
    public static final String BIDING_ANSWER_REPEAT = "repeat";
    public static final String BIDING_ANSWER_BACK = "back";

    public final EBindingQuestionType questionType;
    public final String question;
    public final Map<String, String> answers;
    public final BindingFeedback feedback;

    public BindingQuestion(EBindingQuestionType questionType, String question) {
        // Short form for questions without answers or feedback; both fields are then null, so
        // readers must check before use.
        this(questionType, question, null, null);
    }

    public BindingQuestion(EBindingQuestionType questionType, String question, Map<String, String> answers, BindingFeedback feedback) {
        this.questionType = questionType;
        this.question = question;
        this.answers = answers;
        this.feedback = feedback;
    }

    @Override
    public String toString() {
        return "BindingQuestion{" +
                "questionType=" + questionType +
                ", question='" + question + '\'' +
                ", answers=" + answers +
                ", feedback=" + feedback +
                '}';
    }
}
