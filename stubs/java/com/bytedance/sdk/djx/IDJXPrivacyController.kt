// Stand-in for the short-drama SDK: the host's privacy answers.
package com.bytedance.sdk.djx

abstract class IDJXPrivacyController {
    open fun isOnlyICPNumber(): Boolean = false

    open fun isTeenagerMode(): Boolean = false
}
