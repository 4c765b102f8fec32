package com.ixtafen.color.crystal.tinting.game.ui.activity

import com.zaldelia.utils.AssertUtil

/**
 * Starts the scale course: either plays the scale course animation or
 * switches to the double-move mode and auto-positions the first item.
 */
internal class CourseStartTask(
    private val isFromGame: Boolean,
    private val activity: PuzzleScaleActivity,
) : () -> Unit {

    /**
     * Both branches are delayed through the game view's message queue, in milliseconds.
     */
    override fun invoke() {
        when {
            // The scale course plays when opened from the game or with mFrom "scale". Any other
            // source instead sets isDoubleMove to 2 and positions item 0.
            isFromGame || activity.mFrom == "scale" -> activity.mGameView!!.postDelayed({ delayedScaleCourseAnimation(activity) }, 1000)
            else -> {
                activity.isDoubleMove = 2
                activity.mGameView!!.postDelayed({ delayedAutoPosition(activity) }, 1200)
            }
        }
    }

    companion object {
        private fun delayedAutoPosition(activity: PuzzleScaleActivity) {
            // The callback can run after the activity has been destroyed, so the work is skipped
            // in that case.
            if (!AssertUtil.activityDestroy(activity.mContext)) {
                activity.courseAutoPosition(0)
            }
        }

        private fun delayedScaleCourseAnimation(activity: PuzzleScaleActivity) {
            if (!AssertUtil.activityDestroy(activity.mContext)) {
                activity.showScaleCourseAnimation()
            }
        }
    }

}
