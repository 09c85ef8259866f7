/*
 * Holds shared int constants, grouped in nested classes by the value they describe.
 */
package com.common.korenpine.common;

/**
 * App-wide constants.
 */
public class Constant {

    /** Course "isNew" values: 1 marks a newest course, -1 any other. */
    public static final class COURSE_OLD_NEW_STATUS {
        public static final int NEW_INTEGER = 1;
    }
}
