/*
 * Plain holder for an int id and two boolean cancel flags, each with a simple getter and setter.
 * All fields start as false or 0.
 */
package com.lorrirex.common.file.entity;

public class TaskBean {
    private boolean cancleException;// 是否取消任务异常情况线程中止
    private boolean cancleTask;// 是否取消任务
    private int id;

    public void setCancleException(boolean cancleException) {
        this.cancleException = cancleException;
    }

    public boolean isCancleException() {
        return cancleException;
    }

    public void setCancleTask(boolean cancleTask) {
        this.cancleTask = cancleTask;
    }

    public boolean isCancleTask() {
        return cancleTask;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
