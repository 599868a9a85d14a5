package com.ixnoria.context.core;

import android.content.Context;
import android.content.Intent;

/**
 * Entry point of the SDK.
 */
public final class AppRegistry {

    /**
     * Starts the SDK, that is its core service.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, AcxCoreService.class));
    }
}
