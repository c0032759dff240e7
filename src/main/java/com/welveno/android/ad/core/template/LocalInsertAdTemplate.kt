/*
 * Builds an ad view from a layout and fills it from an InsertBean. createView keeps the button,
 * platform logo, title, content and image views in fields. bindTemplate writes text, button
 * colours, the click jump and the platform logo into them, and also loads the bean's logo image.
 * createView must run first.
 */
package com.welveno.android.ad.core.template

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.allen.library.shape.ShapeButton
import com.bumptech.glide.Glide
import com.welveno.android.ad.core.R
import com.welveno.android.ad.repository.model.InsertBean
import com.welveno.android.ad.utils.JumpHelper

class LocalInsertAdTemplate : AdTemplateView<InsertBean> {
    private var linkButton: ShapeButton? = null
    private var adnLogo: TextView? = null
    private var adContent: TextView? = null
    private var adTitle: TextView? = null
    private var adImage: ImageView? = null

    override fun createView(inflater: LayoutInflater, @LayoutRes layoutRes: Int): View {
        // The view is inflated with no parent, so the layout root's layout_* attributes are
        // dropped and the caller sets its size when attaching it.
        val view = inflater.inflate(layoutRes, null)
        linkButton = view.findViewById(R.id.button_link)
        adnLogo = view.findViewById(R.id.adn_logo)
        adContent = view.findViewById(R.id.ad_content)
        adTitle = view.findViewById(R.id.ad_title)
        adImage = view.findViewById(R.id.image_ad_logo)
        return view
    }

    override fun bindTemplate(context: Context, data: InsertBean) {
        adTitle?.setContentText(data.title)
        adContent?.setContentText(data.intro)
        linkButton?.apply {
            setContentText(data.buttonText)
            setContentTextColor(data.buttonTextColor)
            customStyle {
                data.buttonColor.parseColorInt()?.let { v -> it.setSolid(v) }
                data.buttonBorderColor.parseColorInt()?.let { v -> it.setStroke(v) }
            }
            setOnClickListener {
                // The listener uses the bean passed to this bind. A click does nothing while
                // jumpUrl is null or empty.
                if (data.jumpUrl.isNullOrEmpty().not()) {
                    JumpHelper.jump(context, data.jumpType ?: "", data.jumpUrl.orEmpty())
                }
            }
        }

        // Codes 1, 3, 5 and 7 pick a drawable. Anything else gives -1, which hides the logo view.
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

        // A null or empty logoUrl hides the image. Otherwise Glide loads the URL into the view,
        // scaled with centerCrop and tied to that view's lifecycle.
        if (data.logoUrl.isNullOrEmpty()) {
            adImage?.visibility = View.GONE
        } else {
            adImage?.visibility = View.VISIBLE
            adImage?.let {
                Glide.with(it).load(data.logoUrl).centerCrop().into(it)
            }
        }
    }
}
