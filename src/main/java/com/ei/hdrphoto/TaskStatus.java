/*
 * A task moves from PENDING to RUNNING on execute and to FINISHED when its result is delivered.
 */
package com.ei.hdrphoto;

public enum TaskStatus {
    PENDING, RUNNING, FINISHED
}
