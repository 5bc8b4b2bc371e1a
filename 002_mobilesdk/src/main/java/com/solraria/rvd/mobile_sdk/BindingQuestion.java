package com.solraria.rvd.mobile_sdk;

import java.util.Map;

/**
 * Information about binding question
 */
public class BindingQuestion {

    /**
     * Text indicating that user's answer was YES
     */
    public static final String BIDING_ANSWER_YES = "yes";

    /**
     * Text indicating that user's answer was NO
     */
    public static final String BIDING_ANSWER_NO = "no";

    /**
     * Predefined answer which should be interpreted as REPEAT
     */
    public static final String BIDING_ANSWER_REPEAT = "repeat";

    /**
     * Predefined answer which should be interpreted as BACK
     */
    public static final String BIDING_ANSWER_BACK = "back";

    /**
     * Determines the type of question from {@link BindingQuestionType}
     */
    public final BindingQuestionType questionType;

    /**
     * String value representing the question
     */
    public final String question;

    /**
     * Array of predefined answers
     */
    public final Map<String, String> answers;

    /**
     * Feedback from binding process
     */
    public final BindingFeedback feedback;

    /**
     * Leaves answers and feedback null, so readers must check them before use.
     */
    public BindingQuestion(BindingQuestionType questionType, String question) {
        this(questionType, question, null, null);
    }

    /**
     * The map and feedback are stored as given, without copying or null checks.
     */
    public BindingQuestion(BindingQuestionType questionType, String question, Map<String, String> answers, BindingFeedback feedback) {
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
