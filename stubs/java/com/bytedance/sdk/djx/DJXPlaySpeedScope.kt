// Stand-in for the short-drama SDK: how far a play speed reaches.
package com.bytedance.sdk.djx

enum class DJXPlaySpeedScope {
    DJX_VIDEO_SPEED_SCOPE_DRAMA,
    DJX_VIDEO_SPEED_SCOPE_EPISODE
}
