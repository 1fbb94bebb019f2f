// Stand-in for the QM ad SDK (com.priteno.advlib.core) QMConfig: the SDK settings.
package com.priteno.advlib.core;

import android.content.Context;

public class QMConfig {
    public static class Builder {
        public QMConfig build(Context context) { return new QMConfig(); }
    }
}
