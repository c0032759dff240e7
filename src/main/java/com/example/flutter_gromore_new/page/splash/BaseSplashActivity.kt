package com.example.flutter_gromore_new.page.splash

import com.welveno.android.ad.core.PrivacyDialogBlockChain
import com.welveno.android.ad.core.splash.SplashAdLauncherActivity
import unnamed.GromoreAdPlugin

/**
 * The splash page that initAdForSplash opens: it shows the splash ad once the ad SDK is ready,
 * then tells Dart "startHome" on the work-flow channel and closes.
 */
class BaseSplashActivity : SplashAdLauncherActivity() {

    override fun showPrivacyDialog(chain: PrivacyDialogBlockChain, strictMode: Boolean) {
        // The privacy dialog is Dart's (it answers "receive-splash-privacy"), and Dart cannot show
        // it over this page: without the agreement there is no splash ad, the home comes next.
        launchMain()
    }

    override fun launchMain() {
        GromoreAdPlugin.instance?.get()?.workFlowSink?.success("startHome")
        finish()
    }
}
