/*
 * Owns one overlay marquee view attached to an activity's decor view. Every public call is posted
 * to the main thread, so views are built and changed there in call order. setMarqueeConfig must
 * run first, since it stores the activity that setupMarqueeView(), dip2Px and getScreenWidth read.
 * The first config builds the view, and later configs push new settings to the existing one.
 * Content is parsed as HTML and queued; showMarquee reveals and starts the view, and the view
 * hides itself when a run completes and it is no longer running.
 */
package com.ixriza.sdk.widgets

import android.app.Activity
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

object MarqueeManager {
    var speed = 30.0f
    var repeatCount = 0
    /**
     * Milliseconds after configuration; setMarqueeConfig takes seconds, so 1.5 becomes 1500.
     */
    var displayInterval = 1000f
    var dismissTimeInterval = 2000f

    private var marquee: MarqueeView? = null
    private var container: LinearLayout? = null

    private var llMarquee: View? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var activity: Activity? = null
    /**
     * Vertical pixel offset of the overlay container.
     */
    var y = 0f

    fun addMarqueeMessages(content: List<String?>) {
        mainHandler.post {
            // Content added while no marquee view exists is not kept, because marquee is null.
            val list = content.map {
                Html.fromHtml(it)
            }.toMutableList()
            marquee?.addContentList(list)
        }
    }

    fun clearMarquee() {
        mainHandler.post {
            marquee?.clearContentList()
        }
    }

    fun hideMarquee() {
        mainHandler.post {
            container?.visibility = View.GONE
        }
    }

    fun setMarqueeConfig(
        activity: Activity,
        speed: Float,
        repeatCount: Int,
        y: Float,
        displayInterval: Float,
        dismissTimeInterval: Float
    ) {
        mainHandler.post {
            this.activity = activity
            // A speed of zero or less keeps the previous speed.
            if (speed > 0) {
                this.speed = speed
            }
            this.repeatCount = repeatCount

            // A y of zero or less falls back to 80dp: at density 2.0, 80*2.0+0.5=160.5 truncates
            // to 160 px.
            if (y > 0) {
                this.y = y
            } else {
                this.y = dip2Px(80).toFloat()
            }
            // Zero is accepted, but a negative value keeps the previous interval.
            if (displayInterval >= 0) {
                this.displayInterval = displayInterval * 1000
            }
            if (dismissTimeInterval >= 0) {
                this.dismissTimeInterval = dismissTimeInterval * 1000
            }

            // The first call builds the view; later calls only update the existing marquee and
            // position.
            if (container == null) {
                setupMarqueeView(activity)
            } else {
                marquee?.setSpeed(this.speed)
                marquee?.setRepeatCount(this.repeatCount)
                marquee?.setDisplayInterval(this.displayInterval.toLong())
                marquee?.setDismissInterval(this.dismissTimeInterval.toLong())
                container?.y = this.y
            }
        }
    }

    fun setupMarqueeView() {
        mainHandler.post {
            if (container == null) {
                // Relies on an activity stored by an earlier setMarqueeConfig call.
                setupMarqueeView(activity!!)
            }
        }
    }

    fun showMarquee() {
        mainHandler.post {
            container?.visibility = View.VISIBLE
            // Raises the overlay above any decor children added since it was attached.
            container?.bringToFront()
            marquee?.startIfNotRunning()
        }
    }

    private fun setupMarqueeView(activity: Activity) {
        container = LinearLayout(activity)
        // The layout and view id are resolved by name at runtime from the activity's package, so
        // the app must provide a view_marquee layout with a marquee view.
        llMarquee = LayoutInflater.from(activity).inflate(activity.resources.getIdentifier("view_marquee", "layout", activity.packageName), null)
        marquee = llMarquee?.findViewById(activity.resources.getIdentifier("marquee", "id", activity.packageName))
        marquee?.setSpeed(speed)
        marquee?.setRepeatCount(repeatCount)
        marquee?.setDisplayInterval(displayInterval.toLong())
        marquee?.setDismissInterval(dismissTimeInterval.toLong())
        marquee?.setMarqueeEventListener(object : MarqueeView.MarqueeEventListener {
            override fun onComplete() {
                Log.e("cjh", "onComplete: 跑马灯结束")
                // Hides the container only when the marquee does not report itself running.
                if (marquee?.isRunning() != true) {
                    container?.visibility = View.GONE
                }
            }
        })
        // If attaching to the decor view or reading the width throws, the method returns before
        // the marquee layout is added to the container.
        val width = try {
            val frameLayoutParam = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            frameLayoutParam.gravity = Gravity.TOP.or(Gravity.CENTER)
            (activity.window.decorView.rootView as ViewGroup).addView(container, frameLayoutParam)
            getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // Uses 70% of the full screen width, so 1080 px gives 756 px.
        val newWidth = (width * 0.7).toInt()
        try {
            val linearLayoutParams =
                LinearLayout.LayoutParams(newWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
            container?.gravity = Gravity.CENTER_HORIZONTAL
            container?.addView(llMarquee, linearLayoutParams)
            container?.bringToFront()
            container?.y = y
            // Starts hidden until showMarquee is called.
            container?.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dip2Px(dip: Int): Int {
        // Converts dp to pixels, rounding by adding 0.5 before truncation.
        return (dip * activity!!.resources.displayMetrics.density + 0.5f).toInt()
    }

    @Suppress("DEPRECATION")
    private fun getScreenWidth(): Int {
        val point = Point()
        // getRealSize reports the full display, including system bars; older versions fall back to
        // getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity!!.windowManager.defaultDisplay.getRealSize(point)
        } else {
            activity!!.windowManager.defaultDisplay.getSize(point)
        }
        return point.x
    }
}
