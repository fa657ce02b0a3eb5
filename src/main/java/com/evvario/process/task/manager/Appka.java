/*
 * Holds one app or process entry as shown in the lists: its package name, label, memory figure,
 * icon, flags, importance, priority, pid, an optional native ad and a start time. All values are
 * fixed at construction, and selection is the only state that changes afterwards.
 */
package com.evvario.process.task.manager;

import android.graphics.drawable.Drawable;

import com.startapp.android.publish.nativead.NativeAdDetails;

public class Appka {
    private String pcgName, appName;
    private double memory;
    private Drawable icon;
    /**
     * selected starts false. When CommandExecutor.preExecute gets no app list, it collects the
     * entries whose flag is true.
     */
    private boolean system, boosted, selected = false;
    private int importance, priority, pid;
    private NativeAdDetails ad;
    private Long startTime;

    /**
     * The wrapper arguments for memory, system, importance, priority, pid and boosted are unboxed
     * into primitive fields, so null for any of them throws NullPointerException. ad and startTime
     * are kept as given.
     */
    public Appka(String pcgName, String appName, Double memory, Drawable icon, Boolean system,
                     Integer importance, Integer priority, Integer pid, Boolean boosted, NativeAdDetails ad, Long startTime) {
        this.pcgName = pcgName;
        this.appName = appName;
        this.memory = memory;
        this.icon = icon;
        this.system = system;
        this.importance = importance;
        this.priority = priority;
        this.pid = pid;
        this.boosted = boosted;
        this.ad = ad;
        this.startTime = startTime;
    }

    public NativeAdDetails getAd() {
        return ad;
    }

    public String getAppName() {
        return appName;
    }

    public Boolean getBoosted() {
        return boosted;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Integer getImportance() {
        return importance;
    }

    public double getMemory() {
        return memory;
    }

    public String getPcgName() {
        return pcgName;
    }

    public Integer getPid() {
        return pid;
    }

    public Integer getPriority() {
        return priority;
    }

    public Boolean getSelected() {
        return selected;
    }

    public Long getStartTime(){
        return  startTime;
    }

    public boolean getSystem() {
        return system;
    }


    /**
     * Unboxed into a primitive field, so a null argument throws NullPointerException.
     */
    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

}
