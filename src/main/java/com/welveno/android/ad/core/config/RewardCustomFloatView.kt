/*
 * A host-supplied overlay view: onCreateView builds a View from a LayoutInflater, and
 * onViewCreated receives a View.
 */
package com.welveno.android.ad.core.config

import android.view.LayoutInflater
import android.view.View

interface RewardCustomFloatView {
    fun onCreateView(layoutInflater: LayoutInflater): View

    fun onViewCreated(view: View)
}
