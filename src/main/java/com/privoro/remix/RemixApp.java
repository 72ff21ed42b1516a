/*
 * Runs application-wide setup when the app starts. It calls Startup.init, stores the application
 * context for the analytics package, creates the StickerPacks singleton and starts a sticker sync,
 * and sets the default night mode.
 */
package com.privoro.remix;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import app.emoji.StickerPacks;

import startup.Startup;

import analytics.AppContext;

public final class RemixApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		Startup.init(this);

		AppContext.setContext(getApplicationContext());

		StickerPacks.getInstance();

		StickerPacks.sync$default(StickerPacks.INSTANCE, false, 1);

		AppCompatDelegate.setDefaultNightMode(2);
	}
}
