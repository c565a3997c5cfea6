/*
 * Priority values for job Params; a higher value runs sooner.
 */
package com.obrefen.iops.job;

public class Priority {
    public static int LOW  = 0;
    public static int MID  = 500;
    public static int HIGH = 1000;
}
