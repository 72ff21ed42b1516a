package com.privoro.remix;

import android.app.Application;

import appcompat.CompatDelegate;

import app.emoji.StickerPacks;

import startup.Startup;

import analytics.AppContext;

public final class RemixApp extends Application {

	/**
	 * This runs once per process before any activity, so state set up here is ready for
	 * MainActivity.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		Startup.init(this);

		AppContext.init(getApplicationContext());

		StickerPacks.load();

		StickerPacks.refresh(StickerPacks.INSTANCE, false, 1);

		CompatDelegate.setDefaultNightMode(2);
	}
}
