package com.welveno.android.ad.core.splash

/**
 * Marks the page that the app itself opens at a cold launch to show the splash ad; SplashAdManager
 * tells a cold launch from a hot one by it.
 */
interface IColdSplash
