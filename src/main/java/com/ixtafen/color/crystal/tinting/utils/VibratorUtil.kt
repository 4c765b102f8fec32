/*
 * Checks whether the device has a vibrator and gives a single 100 ms buzz. The buzz happens only
 * when the user has vibration enabled, the VIBRATE permission is granted and the device reports a
 * vibrator.
 */
package com.ixtafen.color.crystal.tinting.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

import androidx.core.content.ContextCompat

object VibratorUtil {
    /**
     * 是否支持震动
     */
    fun hasVibrator(context: Context): Boolean {
        // The vibrator service is queried only when the permission is granted.
        if (ContextCompat.checkSelfPermission(context.applicationContext, android.Manifest.permission.VIBRATE) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            val vibrator = context.applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            return vibrator.hasVibrator()
        } else {
            return true
        }
    }

    /**
     * 震动一下
     */
    fun vibrator(context: Context) {
        // The double-bang throws if the setting yields null.
        val isOpenVibrator: Boolean = GameConfigUtil.IS_OPEN_VIBRATE.value<Boolean>()!!
        if (isOpenVibrator) {
            if (ContextCompat.checkSelfPermission(context.applicationContext, android.Manifest.permission.VIBRATE) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                val vibrator = context.applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                if (vibrator.hasVibrator()) {
                    // Below API 26 only the duration overload is used. From API 26 a one-shot
                    // effect at the default amplitude (-1) is tried first. If building or playing
                    // it throws, the duration overload is used instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        vibrator.vibrate(100)
                    } else {
                        try {
                            vibrator.vibrate(VibrationEffect.createOneShot(100, -1))
                        } catch (e: Exception) {
                            vibrator.vibrate(100)
                        }

                    }
                }
            }
        }
    }
}
