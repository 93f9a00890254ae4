/*
 * Carries one activity-behaviour report. Scene, activity id, action and progress are fixed at
 * construction, and the rank is optional and set afterwards.
 */
package com.fensatec.analysis;

/**
 * 活动行为上报信息（reportActivityBehavior）。
 */
public class FNActInfo {
    private final String scene;
    private final String activityId;
    private final String activityAction;
    private final String progress;
    /**
     * 活动档位/排名
     */
    private int activityRank;

    public FNActInfo(String scene, String activityId, String activityAction, String progress) {
        this.scene = scene;
        this.activityId = activityId;
        this.activityAction = activityAction;
        this.progress = progress;
    }

    public void setActivityRank(int activityRank) {
        this.activityRank = activityRank;
    }

    public String getScene() {
        return scene;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityAction() {
        return activityAction;
    }

    public String getProgress() {
        return progress;
    }

    public int getActivityRank() {
        return activityRank;
    }
}
