/*
 * Initializes the ads SDK once per process, then builds the app-open ad manager and starts its
 * first load before any activity exists.
 */
package com.zalvibex.myapp

import android.app.Application

import com.google.android.gms.ads.MobileAds

import app.main.AdInitListener
import app.main.AppOpenAdManager

class MyApplication : Application() {

    lateinit var appOpenAdManager: AppOpenAdManager

    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this, AdInitListener())
        appOpenAdManager = AppOpenAdManager(this)
        appOpenAdManager.loadAd(this)
    }
}
