/*
 * Probes the GPU by attaching a 1x1 GLSurfaceView to the activity and reading the GL renderer name
 * once its surface is created. The view then removes itself, and the callback receives true unless
 * the name contains one of the listed substrings.
 */
package com.ixtafen.color.crystal.tinting.game.utils

import android.app.Activity
import android.opengl.GLSurfaceView
import android.view.View
import android.view.ViewGroup
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

object PolyRotaUtil {

    /**
     * Matched with contains against the upper-cased renderer name, so any renderer whose name
     * includes one of these counts.
     */
    private val SUPPORT_NOT_WELL = setOf("SGX544", "GC1000")

    fun checkPlay(activity: Activity, result: (Boolean) -> Unit) {
        val view = GLSurfaceView(activity)
        view.setRenderer(object : GLSurfaceView.Renderer {
            override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
                // A null gl or renderer string leaves notWell false, so the callback reports true.
                val glStr = gl?.glGetString(GL10.GL_RENDERER)?.uppercase()
                var notWell = false
                glStr?.let {
                    loop@ for (item in SUPPORT_NOT_WELL) {
                        if (it.contains(item)) {
                            notWell = true
                            break@loop
                        }
                    }
                }
                // onSurfaceCreated runs on the GL thread, so removing the view and invoking the
                // callback are posted to the UI thread.
                activity.runOnUiThread {
                    view.visibility = View.GONE
                    (view.parent as? ViewGroup)?.removeView(view)
                    result.invoke(!notWell)
                }
            }

            override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            }

            override fun onDrawFrame(gl: GL10?) {
            }
        })
        // The renderer callbacks only fire after the view is attached to the window.
        activity.addContentView(view, ViewGroup.LayoutParams(1, 1))
    }
}
