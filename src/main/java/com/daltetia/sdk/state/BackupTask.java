package com.daltetia.sdk.state;

import com.daltetia.sdk.dao.model.Daltetia;

/**
 * Pairs a Daltetia with whether it is to be backed up or restored; both fields are final.
 */
public class BackupTask {

    public enum BackupMode{
        BACKUP, RESTORE
    }

    final private BackupMode mode;
    final private Daltetia daltetia;

    public BackupTask(BackupMode mode, Daltetia daltetia) {
        this.mode = mode;
        this.daltetia = daltetia;
    }

    public BackupMode getMode() {
        return mode;
    }

    public Daltetia getDaltetia() {
        return daltetia;
    }
}
