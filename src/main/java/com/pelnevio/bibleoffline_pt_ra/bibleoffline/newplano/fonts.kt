package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.category.ui.BibleCardAdapter
import kotlin.math.abs

// Handles item clicks and swipe gestures on the plan text.
internal class fonts(private val texto: NewPlanoTexto) : BibleCardAdapter.ItemListener {
    /**
     * Built in init from the text's context; it only sees events forwarded through onItemTouch.
     */
    private val gestureDetector: GestureDetector
    override fun onItemLongClick(position: Int, v: View) {
        Log.d("Pergunta", "onItemLongClick pos = $position")
        NewPlanoTexto.selectPosition(texto, position)
    }

    override fun onItemClick(position: Int, v: View) {
        Log.d("Pergunta", "Vou clicar -1")
        Log.d("Pergunta", "onItemClick pos = $position")
        Log.d("Pergunta", "Vou clicar 0")
        NewPlanoTexto.selectPosition(texto, position)
        Log.d("Pergunta", "Vou clicar 1")
    }

    override fun onItemTouch(position: Int, v: View, event: MotionEvent) {
        gestureDetector.onTouchEvent(event)
    }

    inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            Log.d("Pergunta", "onFling")
            var result = false
            if (e1 == null) return false
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                Log.v("Pergunta", "SWIPE " + abs(diffX) + " Velo: " + abs(velocityX))
                // The larger axis decides the direction, and a swipe needs over 50 px and over 100
                // px/s on that axis.
                if (abs(diffX) > abs(diffY)) {
                    if (abs(diffX) > minDistance && abs(velocityX) > minVelocity) {
                        // A positive difference means the finger moved right, which goes to
                        // swipeRight.
                        if (diffX > 0) {
                            onRightSwipe()
                        } else {
                            onLeftSwipe()
                        }
                    }
                } else if (abs(diffY) > minDistance && abs(velocityY) > minVelocity) {
                    if (diffY > 0) {
                        onBottomSwipe()
                    } else {
                        onTopSwipe()
                    }
                }
                // True whenever no exception is thrown, even when the move was too short or slow
                // to count.
                result = true
            } catch (exception: Exception) {
            }
            return result
        }

        override fun onDown(e: MotionEvent): Boolean {
            Log.d("Pergunta", "onDown ")
            return true
        }

        private val minDistance = 50
        private val minVelocity = 100
    }

    fun onRightSwipe() {
        NewPlanoTexto.swipeRight(texto)
        Log.d("Pergunta", "right 2")
    }

    fun onLeftSwipe() {
        NewPlanoTexto.swipeLeft(texto)
        Log.d("Pergunta", "left 2")
    }

    /**
     * Vertical swipes are only logged.
     */
    fun onBottomSwipe() {
        Log.d("Pergunta", "bottom 2")
    }

    fun onTopSwipe() {
        Log.d("Pergunta", "top 2")
    }

    init {
        gestureDetector = GestureDetector(NewPlanoTexto.getTextContext(texto), SwipeGestureListener())
    }
}
