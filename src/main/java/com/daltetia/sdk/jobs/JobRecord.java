package com.daltetia.sdk.jobs;

import java.io.Serializable;

/**
 * Pairs an AddDaltetiaJob with a tag. Because this is Serializable, the job must be serializable
 * too.
 */
public class JobRecord implements Serializable {

    private AddDaltetiaJob job;
    private String tag;

    public JobRecord(AddDaltetiaJob job, String tag) {
        this.job = job;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public AddDaltetiaJob getJob() {
        return job;
    }

}
