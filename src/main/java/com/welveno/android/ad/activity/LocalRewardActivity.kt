/*
 * Plays a local reward video full screen and decides whether the host gets a reward or an invalid
 * result. launch packs a VideoBean and playback options into Intent extras; initView reads them
 * back, starts the player, wires the close button, the optional bottom image and a player state
 * listener, then starts the countdown held in CountDownViewModel. The state listener pauses and
 * resumes that countdown, while onCreate collects its flow to show the remaining seconds and the
 * close button. Each exit path below reports to LocalRewardRenderCallbackDelegate before finishing
 * the page.
 */
package com.welveno.android.ad.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bumptech.glide.Glide
import com.welveno.android.ad.core.ErrorCode
import com.welveno.android.ad.core.R
import com.welveno.android.ad.core.reward.CountDownViewModel
import com.welveno.android.ad.core.reward.LocalRewardRenderCallbackDelegate
import com.welveno.android.ad.repository.model.VideoBean
import com.welveno.android.ad.utils.AdLog
import com.welveno.android.ad.utils.JumpHelper
import com.welveno.android.ad.utils.StatusBarHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.PlayerFactoryProvider
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

internal class LocalRewardActivity : FragmentActivity() {

    private lateinit var videoView: VideoView
    private lateinit var countDownContainer: ViewGroup
    private lateinit var countDownTextView: TextView
    private lateinit var bottomImageView: ImageView
    private lateinit var imageClose: ImageView
    private val viewModel: CountDownViewModel by viewModels()

    companion object {
        private const val ExtraVideoUrl = "videoUrl"
        private const val ExtraJumpType = "jumpType"
        private const val ExtraJumpUrl = "jumpUrl"
        private const val ExtraImageUrl = "imageUrl"
        private const val COUNTDOWN_TIME = "countdown_time"
        private const val LOOP_PLAYER = "loop_player"
        private const val IS_MUTE = "is_mute"

        private const val MAX_TIME = 10
        // Starts the page from any Context; the bean's fields travel as separate string extras, so
        // initView must read them with the same keys.
        fun launch(
            context: Context,
            adBean: VideoBean,
            loopPlay: Boolean = true,
            mute: Boolean = false,
            /**奖励倒计时时长（秒）*/
            countDownTimeInSeconds: Int = 10,
        ) {
            // The defaults given here match the fallbacks initView uses when an extra is missing:
            // loop on, sound on, 10 seconds.
            val intent = Intent(context, LocalRewardActivity::class.java).apply {
                putExtra(LOOP_PLAYER, loopPlay)
                putExtra(IS_MUTE, mute)
                putExtra(COUNTDOWN_TIME, countDownTimeInSeconds)
                putExtra(ExtraVideoUrl, adBean.videoUrl)
                putExtra(ExtraJumpType, adBean.jumpType)
                putExtra(ExtraJumpUrl, adBean.jumpUrl)
                putExtra(ExtraImageUrl, adBean.imgUrl)
            }
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.translucent(this)
        setContentView(R.layout.activity_local_reward)
        initView()
        // Collection stops when the page leaves RESUMED and restarts on return, so the views are
        // touched only while the page is in front.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.countDownFlow.collectLatest { value ->
                    if (value > 0) {
                        // 如果倒计时未结束，则显示倒计时
                        countDownContainer.visibility = View.VISIBLE
                        // The close button first appears with a positive value and is never hidden
                        // again here, so it stays on after the countdown reaches zero. For
                        // example, a value of 3 shows the 3-second text with both views visible; a
                        // value of 0 hides only the text container.
                        imageClose.visibility = View.VISIBLE
                        countDownTextView.text =
                            "奖励将于${value}s后发放"
                    } else {
                        // 倒计时结束，隐藏倒计时
                        countDownTextView.text = ""
                        countDownContainer.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun initView() {
        // Views are bound before the URL check because onDestroy and onResume use videoView even
        // when the page closes at once.
        videoView = findViewById(R.id.videoView)
        countDownContainer = findViewById(R.id.ll)
        countDownTextView = findViewById(R.id.tv_reward_time)
        bottomImageView = findViewById(R.id.iv_bottom)
        imageClose = findViewById(R.id.iv_close)

        val videoUrl = intent.getStringExtra(ExtraVideoUrl)
        // After this early return nothing below runs, so no listeners are set and the countdown is
        // never started.
        if (videoUrl.isNullOrEmpty()) {
            // 没有视频地址，直接回调无效并关闭
            dispatchInvalidAndFinish(ErrorCode.ErrorRewardAdVideoError)
            return
        }

        val isLoopPlay = intent.getBooleanExtra(LOOP_PLAYER, true)
        val isMute = intent.getBooleanExtra(IS_MUTE, false)
        val countDownTime = intent.getIntExtra(COUNTDOWN_TIME, 10)
        val jumpType = intent.getStringExtra(ExtraJumpType)
        val jumpUrl = intent.getStringExtra(ExtraJumpUrl)
        val imageUrl = intent.getStringExtra(ExtraImageUrl)

        // A player setup failure is only logged; the page stays open, and the close button and
        // countdown then depend on which player states the listener receives.
        try {
            // 播放视频
            videoView.setPlayerFactory(PlayerFactoryProvider.createPlayerFactory())
            videoView.setUrl(videoUrl)
            videoView.setLooping(isLoopPlay)
            videoView.setMute(isMute)
            videoView.start()
        } catch (e: Exception) {
            AdLog.e("CJAdSdk.AdLoad.Reward", e, "Local Reward Play error.")
        }
        //默认不显示倒计时and不显示关闭按钮
        countDownContainer.visibility = View.GONE
        imageClose.visibility = View.GONE


        // Before the countdown completes, closing pauses both the video and the countdown and asks
        // the user, showing the remaining seconds; after it completes, closing grants the reward
        // directly.
        imageClose.setOnClickListener {
            if (!viewModel.isCountDownCompleted()) {
                videoView.pause()
                viewModel.pauseCountDown()
                showLeaveDialog(viewModel.getRemaining(), {
                    dispatchInvalidAndFinish(ErrorCode.ErrorRewardAdInvalid)
                }, {
                    viewModel.resumeCountDown()
                    videoView.resume()
                })
            } else {
                dispatchRewardAndFinish()
            }
        }

        videoView.setOnStateChangeListener(object : BaseVideoView.OnStateChangeListener {
            override fun onPlayStateChanged(playerState: Int) {
                // The countdown advances only while the player reports playing. Error, idle and
                // paused states hold it, so paused or broken playback never earns the reward.
                when (playerState) {
                    VideoView.STATE_ERROR -> {
                        // 播放错误
                        viewModel.pauseCountDown()
                        // Before the reward is earned, this reports the same -2 code as a missing
                        // video URL and closes the page; after it, close still gives the reward.
                        if (!viewModel.isCountDownCompleted()) dispatchInvalidAndFinish(ErrorCode.ErrorRewardAdVideoError)
                    }

                    VideoView.STATE_IDLE, VideoView.STATE_PAUSED -> {
                        // 空闲、暂停
                        viewModel.pauseCountDown()
                    }

                    VideoView.STATE_PLAYING -> {
                        // 播放中
                        viewModel.resumeCountDown()
                    }
                }
            }

            // Only play states matter; player mode changes are ignored.
            override fun onPlayerStateChanged(playerState: Int) {}
        })


        // The bottom image and its click are set up only when an image URL was passed; the load
        // waits one second after layout posting.
        if (!imageUrl.isNullOrEmpty()) {
            // 使用延时来初始化图片
            bottomImageView.postDelayed({
                Glide.with(bottomImageView)
                    .load(imageUrl)
                    .into(bottomImageView)
            }, 1_000)
            bottomImageView.setOnClickListener {
                // Missing jump type or URL are passed as empty strings rather than null.
                JumpHelper.jump(this, jumpType.orEmpty(), jumpUrl.orEmpty())
            }
        }

        // An enabled callback with an empty body swallows the back key, so the close button is the
        // only way out.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {}
        })


        // Called last, after the close and state listeners are attached, so the countdown they
        // control exists in a known state before it begins.
        viewModel.startCountDown(countDownTime)
    }

    /**
     * Reward is reported before finish so the delegate hears the result while this page is still
     * alive.
     */
    private fun dispatchRewardAndFinish() {
        LocalRewardRenderCallbackDelegate.onReward()
        finish()
    }

    /**回调无效并关闭页面，不发放奖励*/
    private fun dispatchInvalidAndFinish(code: Int) {
        LocalRewardRenderCallbackDelegate.onInvalid(code)
        finish()
    }

    /**
     * Returns the shown dialog; the caller only relies on its two callbacks. The title shows the
     * time passed in, which is the remaining count at the moment close was tapped.
     */
    private fun showLeaveDialog(
        time: Int,
        giveUpBack: () -> Unit,
        continueBack: () -> Unit,
    ): Dialog {
        val dialog = Dialog(this, R.style.NormalDialogStyle)

        val dialogView: View =
            LayoutInflater.from(this).inflate(R.layout.dialog_close_confirm, null)
        val titleTv = dialogView.findViewById<TextView>(R.id.tv_tip)
        val giveUpBtn = dialogView.findViewById<View>(R.id.tv_give_up)
        val continueBtn = dialogView.findViewById<View>(R.id.tv_continue)
        titleTv.text = "观看视频${time}s后即可获得奖励"

        // dismiss() does not fire the cancel listener set below, so each button invokes exactly
        // its own callback once.
        giveUpBtn.setOnClickListener {
            dialog.dismiss()
            giveUpBack.invoke()
        }

        continueBtn.setOnClickListener {
            dialog.dismiss()
            continueBack.invoke()
        }

        dialog.setContentView(dialogView)

        // The window is stretched to match the screen in both directions so the dialog style's
        // layout covers the whole page.
        val window = dialog.window
        if (window != null) {
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = params
        }

        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        // Cancelling by an outside touch or back continues like the continue button.
        dialog.setOnCancelListener { continueBack.invoke() }
        dialog.show()
        return dialog
    }

    /**
     * Passing 0 for both animations drops the exit transition, for every path that closes the
     * page.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * The player is released here rather than in onPause, so it survives the page going to the
     * background and is freed only when the page is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        videoView.release()
    }

    /**
     * Pausing the video here leads the state listener to pause the countdown, so time spent
     * outside the page does not count toward the reward.
     */
    override fun onPause() {
        super.onPause()
        videoView.pause()
    }

    /**
     * Resuming the video lets the listener restart the countdown once the player reports playing
     * again.
     */
    override fun onResume() {
        super.onResume()
        videoView.resume()
    }
}
