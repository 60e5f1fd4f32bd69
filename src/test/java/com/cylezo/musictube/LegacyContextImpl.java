/*
 * Lets a service intent that names no component start or bind a service instead of being rejected.
 */
package com.cylezo.musictube;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The device as the app targets it (SDK 20): a service may be started by an implicit intent, which
 * Robolectric refuses whatever the app's target.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class LegacyContextImpl extends ShadowContextImpl {

    /**
     * The empty body drops the check that throws for implicit intents; every other
     * ShadowContextImpl method is left as it is.
     */
    @Override
    protected void validateServiceIntent(Intent service) {
    }
}
