/*
 * A lazily created singleton that hands the sampler two configuration keys and asks it about each
 * finished entry.
 */
package com.zaltatro.apmlib.apm;

import com.zaltatro.apmlib.common.ConfigKey;

/**
 * Decides by the configured sampling rate whether a finished APM entry is uploaded.
 */
public class ApmPicker extends ApmSampler {
    private static volatile ApmPicker instance;

    public static ApmPicker getInstance() {
        // Double-checked locking; the volatile field lets other threads see a fully built
        // instance.
        if (instance == null) {
            synchronized (ApmPicker.class) {
                if (instance == null) {
                    instance = new ApmPicker();
                }
            }
        }
        return instance;
    }

    private ApmPicker() {
        super(new ConfigKey("apm_sample"), new ConfigKey("apm_sample_scaled"));
    }

    public boolean isPicked(ApmBean bean) {
        // A null entry is never picked. Otherwise the entry's type, as a decimal string, is the id
        // that is checked.
        return bean != null && isIdPicked(String.valueOf(bean.type));
    }
}
