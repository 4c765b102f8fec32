package com.zaldelia.lib.ui.view.surface

/**
 * Keeps the registered surface views by key (main thread). A render asked for a view that is away is
 * remembered and reported by its next register.
 */
class SurfaceRenderManager private constructor() {
    private val views = HashMap<String, BaseSurfaceView>()
    private val pendingRenders = HashSet<String>()

    fun register(key: String, view: BaseSurfaceView): Boolean {
        val isNew = views.put(key, view) == null
        return pendingRenders.remove(key) || isNew
    }

    fun unregister(key: String) {
        views.remove(key)
    }

    fun render(key: String) {
        val view = views[key]
        if (view != null) {
            view.renderFrame()
        } else {
            pendingRenders.add(key)
        }
    }

    fun post(key: String, task: Runnable) {
        if (views.containsKey(key)) {
            task.run()
        }
    }

    companion object {
        val instance: SurfaceRenderManager by lazy { SurfaceRenderManager() }
    }
}
