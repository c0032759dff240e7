package com.alipay.sdk.app

/** Makes a payment SDK present on the test class path for IapSdkDetector. */
class OpenAuthTask
