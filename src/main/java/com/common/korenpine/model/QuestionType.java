/*
 * Holds the string codes for question kinds: single, multiple, judge, blank and answer.
 */
package com.common.korenpine.model;

public class QuestionType {
    public static final String SINGLE = "single";
    public static final String MULTI = "multiple";
    public static final String JUDGE = "judge";
    public static final String FILLBLACK = "blank";
    public static final String ANWSER = "answer";
}
