/*
 * Builds a feed ad view from a layout and fills it from a FeedBean. createView inflates the layout
 * and keeps the button, platform logo, content and owner views in fields. bindTemplate then writes
 * the bean's text, button colours, click jump and platform logo into those views. createView must
 * run first; otherwise every null-safe call in bindTemplate does nothing.
 */
package com.welveno.android.ad.core.template

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.allen.library.shape.ShapeButton
import com.welveno.android.ad.core.R
import com.welveno.android.ad.repository.model.FeedBean
import com.welveno.android.ad.utils.JumpHelper

class LocalFeedAdTemplate : AdTemplateView<FeedBean> {
    private var linkButton: ShapeButton? = null
    private var adnLogo: TextView? = null
    private var adContent: TextView? = null
    private var adOwner: TextView? = null

    override fun createView(inflater: LayoutInflater, @LayoutRes layoutRes: Int): View {
        val view = inflater.inflate(layoutRes, null)
        linkButton = view.findViewById(R.id.button_link)
        adnLogo = view.findViewById(R.id.adn_logo)
        adContent = view.findViewById(R.id.text_ad_content)
        adOwner = view.findViewById(R.id.text_ad_owner)
        return view
    }

    override fun bindTemplate(context: Context, data: FeedBean) {
        adOwner?.setContentText(data.title)
        adContent?.setContentText(data.intro)
        linkButton?.apply {
            setContentText(data.buttonText)
            setContentTextColor(data.buttonTextColor)
            customStyle {
                // A missing or unparsable colour leaves the button's existing fill or stroke as it
                // was.
                data.buttonColor.parseColorInt()?.let { v -> it.setSolid(v) }
                data.buttonBorderColor.parseColorInt()?.let { v -> it.setStroke(v) }
            }
            // Each bind replaces the listener. A click does nothing while jumpUrl is null or
            // empty, and a null jumpType is passed as an empty string.
            setOnClickListener {
                if (data.jumpUrl.isNullOrEmpty().not()) {
                    JumpHelper.jump(context, data.jumpType ?: "", data.jumpUrl.orEmpty())
                }
            }

        }

        // Only platform codes 1, 3, 5 and 7 map to a logo drawable. Any other value, including
        // null, gives -1 and hides the logo.
        val adnRes = when (data.adPlatform) {
            "1" -> R.drawable.ic_adn_csj
            "3" -> R.drawable.ic_adn_gdt
            "5" -> R.drawable.ic_adn_baidu
            "7" -> R.drawable.ic_adn_ks
            else -> -1
        }
        if (adnRes != -1) {
            adnLogo?.visibility = View.VISIBLE
            adnLogo?.setCompoundDrawablesRelativeWithIntrinsicBounds(adnRes, 0, 0, 0)
        } else {
            adnLogo?.visibility = View.GONE
        }
    }

}
