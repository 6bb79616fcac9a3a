package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import app.category.ui.BibleCardAdapter
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_ko.R
import java.io.BufferedInputStream
import java.io.OutputStream
import kotlin.math.abs
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MainNewFragment: Fragment() {

	/**
	 * Posiciona a lista no versículo atual; nas versões NTLH e MSGPT procura
	 * para trás o primeiro versículo visível.
	 */
	private val scrollToVerseTask = object : Runnable {
		override fun run() {
			var position = 0
			doAsync {
				// The layout manager is used only inside this block, on the main thread.
				uiThread {
					try {
						if (versionAbbr.contentEquals("ntlh") || versionAbbr.contentEquals("msgpt")) {
							for (verse in currentVerse downTo 1) {
								// Verse numbers are 1-based and list indexes are 0-based. A
								// visibilidade of 0 counts as shown, and a null list also yields
								// 0, so the current verse is taken. If no verse qualifies,
								// position stays 0.
								if ((verseList?.get(verse - 1)?.visibilidade ?: 0) == 0) {
									smoothScroller?.targetPosition = verse - 1
									position = verse - 1
									break
								}
							}
						} else {
							smoothScroller?.targetPosition = currentVerse - 1
							position = currentVerse - 1
						}
						(mainView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager)
							.scrollToPositionWithOffset(position, 0)
					} catch (e: Exception) {
					}
				}
			}
		}
	}

	/**
	 * Scroller que alinha o item no topo da lista
	 */
	private fun initSmoothScroller() {
		smoothScroller = object : LinearSmoothScroller(requireActivity()) {
			// Aligns the target item's top with the list's top rather than with the nearest edge.
			override fun getVerticalSnapPreference(): Int = SNAP_TO_START
		}
	}

	/**
	 * Copia [input] para [output] usando [buffer] até ao fim do stream
	 */
	private fun copyStream(input: BufferedInputStream, output: OutputStream, buffer: ByteArray) {
		var count = 0
		// Kotlin assignments are not expressions, so the lambda stores and returns the byte count;
		// -1 marks the end of the stream.
		while ({ count = input.read(buffer); count }() != -1) {
			output.write(buffer, 0, count)
		}
	}

	/**
	 * Interface for clicking, tapping and swipe methods of the RecyclerView
	 */
	private fun createItemListener(): BibleCardAdapter.ItemListener = object : BibleCardAdapter.ItemListener {

		// There is one detector per listener, so touch events from every item feed the same
		// gesture state.
		private var gestureDetector = GestureDetector(mContext, FlingGestureListener())

		override fun onItemClick(position: Int, v: View) {
			Log.d("Pergunta", "Vou clicar -1")
			Log.d("Pergunta", "onItemClick pos = $position")
			Log.d("Pergunta", "Vou clicar 0")
			highlightVerse(position)
			Log.d("Pergunta", "Vou clicar 1")
		}

		override fun onItemLongClick(position: Int, v: View) {
			Log.d("Pergunta", "onItemLongClick pos = $position")
			highlightVerse(position)
		}

		override fun onItemTouch(position: Int, v: View, motionEvent: MotionEvent) {
			gestureDetector.onTouchEvent(motionEvent)
		}

		/**
		 * Swipe Handler: detects horizontal and vertical flings
		 */
		inner class FlingGestureListener: GestureDetector.SimpleOnGestureListener() {
			/**
			 * These limits are in pixels and pixels per second, and a fling must pass both on its
			 * axis.
			 */
			private val minDistance = 50
			private val minVelocity = 100
			override fun onDown(e: MotionEvent): Boolean {
				Log.d("Pergunta","onDown ")
				// Returning true claims the gesture; with false, GestureDetector drops the rest of
				// it and onFling never fires.
				return true
			}
			override fun onFling(e1: MotionEvent,
								 e2: MotionEvent,
								 velocityx: Float,
								 velocityy: Float): Boolean {
				Log.d("Pergunta","onFling")
				return try {
					val diffY = e2.y - e1.y
					val diffX = e2.x - e1.x

					Log.v("Pergunta","SWIPE ${abs(diffX)} Velo: ${abs(velocityx)}")

					// The larger displacement picks the axis: diffX 80 with diffY -60 is
					// horizontal, and counts as a right swipe only if velocityx exceeds 100.
					if (abs(diffX) > abs(diffY)) {
						if (abs(diffX) > minDistance && abs(velocityx) > minVelocity) {
							if (diffX > 0) {
								onRightSwipe()
							}
							else {
								onLeftSwipe()
							}
						}
					} else if (abs(diffY) > minDistance && abs(velocityy) > minVelocity
					) {
						if (diffY > 0) {
							onBottomSwipe()
						} else {
							onTopSwipe()
						}
					}
					true
				} catch (exception: Exception) {
					false
				}

			}
		}
		fun onRightSwipe() {
			updatePlayButtons()
			Log.d("Pergunta","right 2")
		}
		fun onLeftSwipe() {
			refreshFragment()
			Log.d("Pergunta","left 2")
		}
		fun onBottomSwipe() {
			Log.d("Pergunta","bottom 2")
		}
		fun onTopSwipe() {
			Log.d("Pergunta","top 2")
		}
	}

	/**
	 * Desloca a lista até [position] na thread da UI
	 */
	private fun scrollToAudioPosition(position: Int) {
		doAsync {
			uiThread {
				Log.v("audioscroll", "vou me mexer $position")
				mainView.findViewById<RecyclerView>(R.id.recyclerView).smoothSnapToPosition(position)
			}
		}
	}

	/**
	 * Desloca suavemente até [position], alinhando o item conforme [snapMode]
	 */
	private fun RecyclerView.smoothSnapToPosition(position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {
		val scroller = object : LinearSmoothScroller(this.context) {
			override fun getVerticalSnapPreference(): Int = snapMode
			override fun getHorizontalSnapPreference(): Int = snapMode
		}
		scroller.targetPosition = position
		// With no layout manager attached, nothing scrolls.
		layoutManager?.startSmoothScroll(scroller)
	}


}
