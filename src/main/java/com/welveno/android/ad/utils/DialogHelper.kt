/*
 * Builds the two bottom dialogs of an ad feedback flow. showAdFeedbackDialog opens the close
 * dialog. There, any of the seven reason rows dismisses it and runs onClose, while the suggestion
 * row dismisses it and opens the suggestion dialog instead. That second dialog shows a
 * remaining-character count in its tip view and runs onClose only from its submit view. It also
 * lifts the tip above the soft keyboard through a global layout listener that calls
 * adjustLayoutForKeyboard.
 */
package com.welveno.android.ad.utils

import android.app.Activity
import android.app.Dialog
import android.content.res.Resources
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.welveno.android.ad.core.R

object DialogHelper {

    /**
     * Moves the tip view up by the keyboard height, or back down to 0, by changing its bottom
     * margin. The cast assumes the tip's parent is a RelativeLayout and throws ClassCastException
     * otherwise. Reassigning layoutParams is what requests the new layout.
     */
    private fun adjustLayoutForKeyboard(isVisible: Boolean, tvTip: TextView, keyboardHeight: Int) {
        if (isVisible) {
            val params = tvTip.layoutParams as RelativeLayout.LayoutParams
            params.bottomMargin = keyboardHeight
            tvTip.layoutParams = params
        } else {
            val params = tvTip.layoutParams as RelativeLayout.LayoutParams
            params.bottomMargin = 0
            tvTip.layoutParams = params
        }
    }

    /**
     * Shows and returns the reason-picking dialog. close runs only after a reason row is tapped,
     * and suggestionCallBack only after the suggestion row, each after dismissing. Cancelling by
     * back or an outside touch runs neither.
     */
    private fun showCloseDialog(
        activity: Activity,
        close: () -> Unit,
        suggestionCallBack: () -> Unit
    ): Dialog {
        val bottomDialog = Dialog(activity, R.style.FeedCloseDialogStyle)
        val contentView = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_close_feed, null)
        val tv1 = contentView.findViewById<TextView>(R.id.tv1)
        val tv2 = contentView.findViewById<TextView>(R.id.tv2)
        val tv3 = contentView.findViewById<TextView>(R.id.tv3)
        val tv4 = contentView.findViewById<TextView>(R.id.tv4)
        val tv5 = contentView.findViewById<TextView>(R.id.tv5)
        val tv6 = contentView.findViewById<TextView>(R.id.tv6)
        val tv7 = contentView.findViewById<TextView>(R.id.tv7)
        val tvSuggestion = contentView.findViewById<TextView>(R.id.tv_suggestion)
        tv1.setOnClickListener {
            bottomDialog.dismiss()
            close.invoke()
        }
        // The other six rows forward to tv1, so every reason ends in the same dismiss-then-close
        // path, and changing tv1's listener changes them all.
        tv2.setOnClickListener { tv1.performClick() }
        tv3.setOnClickListener { tv1.performClick() }
        tv4.setOnClickListener { tv1.performClick() }
        tv5.setOnClickListener { tv1.performClick() }
        tv6.setOnClickListener { tv1.performClick() }
        tv7.setOnClickListener { tv1.performClick() }
        tvSuggestion.setOnClickListener {
            bottomDialog.dismiss()
            suggestionCallBack.invoke()
        }
        bottomDialog.setContentView(contentView)
        val dialogWindow = bottomDialog.window
        // The window can be null, in which case the default size stays. The attributes copy is
        // written back so that full width and content height take effect.
        dialogWindow?.apply {
            val lp = attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = lp
        }
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.setCancelable(true)
        bottomDialog.show()
        return bottomDialog
    }

    /**
     * Shows and returns the free-text dialog. close runs only on submit, and the close icon
     * dismisses without it.
     */
    internal fun showSuggestionDialog(activity: Activity, close: () -> Unit): Dialog {
        val bottomDialog = Dialog(activity, R.style.FeedSuggestionDialogStyle)
        val contentView = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_other_suggestion, null)
        val ivClose = contentView.findViewById<View>(R.id.iv_close)
        val tvSubmit = contentView.findViewById<View>(R.id.tv_submit)
        val et = contentView.findViewById<EditText>(R.id.et)
        val tvTip = contentView.findViewById<TextView>(R.id.tv_tip)
        // The keyboard listener registered below, removed again when the dialog closes.
        lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener
        ivClose.setOnClickListener {
            bottomDialog.dismiss()
            contentView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
        // The typed text is not read here; submit only dismisses, runs close and detaches the
        // keyboard listener.
        tvSubmit.setOnClickListener {
            bottomDialog.dismiss()
            close.invoke()
            contentView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Shows 50 minus the current length, so 12 typed characters display 38.
                    tvTip.text = (50 - s.length).toString()
                }
            }
        })
        bottomDialog.setContentView(contentView)
        val dialogWindow = bottomDialog.window
        dialogWindow?.apply {
            val lp = attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.BOTTOM
            attributes = lp
        }
        // Runs on every global layout pass of the content. The also block stores it in
        // layoutListener before show, so the click handlers can remove it.
        contentView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            private val visibleFrame = Rect()
            // Remembers the last seen keyboard state, so the margin is set once per opening, while
            // the hidden branch resets it to 0 on every pass.
            private var wasOpened = false
            override fun onGlobalLayout() {
                contentView.getWindowVisibleDisplayFrame(visibleFrame)
                val screenHeight: Int = Resources.getSystem().displayMetrics.heightPixels
                val keyboardHeight = screenHeight - visibleFrame.bottom//获取键盘高度
                // For example, a 2000 px screen with a visible frame bottom of 1200 gives 800,
                // which is above 300, so the tip's margin becomes 800.
                if (keyboardHeight > screenHeight * 0.15) { //屏幕高度的百分之15
                    if (wasOpened) {
                        // Handle only  when the keyboard's state was changed
                        return
                    }
                    // Keyboard is shown
                    wasOpened = true
                    adjustLayoutForKeyboard(true, tvTip, keyboardHeight)
                } else {
                    // Keyboard is hidden
                    wasOpened = false
                    adjustLayoutForKeyboard(false, tvTip, keyboardHeight)
                }
            }
        }.also { layoutListener = it })
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.setCancelable(true)
        bottomDialog.show()
        return bottomDialog
    }

    fun showAdFeedbackDialog(activity: Activity, onClose: () -> Unit) {
        // The returned dialogs are dropped. onClose runs at most once per flow: after a reason is
        // picked or after a suggestion is submitted.
        showCloseDialog(activity, { onClose() }, { showSuggestionDialog(activity) { onClose() } })
    }

}
