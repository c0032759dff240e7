/*
 * Renders an ad of type AD and reports results through a matching callback type.
 */
package com.welveno.android.ad.core

interface AdRenderer<AD : Ad, RenderCallback : AdRenderCallback> {
    fun render(
        ad: AD,
        renderCallback: RenderCallback
    )
}
