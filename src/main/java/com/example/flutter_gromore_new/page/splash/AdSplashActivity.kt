package com.example.flutter_gromore_new.page.splash

import com.welveno.android.ad.core.PrivacyDialogBlockChain
import com.welveno.android.ad.core.splash.SplashAdLauncherActivity
import unnamed.GromoreAdPlugin

class AdSplashActivity : SplashAdLauncherActivity() {

    /**
     * This starts true and is only cleared in onPause.
     */
    private var isActive = true
    private var privacyChain: PrivacyDialogBlockChain? = null

    override fun showPrivacyDialog(
        chain: PrivacyDialogBlockChain,
        strictMode: Boolean,
    ) {
        // The chain is stored. This class shows no dialog of its own, so it leaves for the home,
        // where Dart asks for the agreement, as BaseSplashActivity does.
        privacyChain = chain
        launchMain()
    }

    override fun onPause() {
        this.isActive = false
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        println("cqw\$1111")
        if(!isActive){
            privacyChain?.onAccept { }
        }
        super.onResume()
    }

    override fun launchMain() {
        // If either lookup is null, the event is dropped, but finish still runs.
        GromoreAdPlugin.instance?.get()?.workFlowSink?.success("startHome")
        finish()
    }
}
