/*
 * Builds display names and database beans for game artwork. getThemeName picks a localized theme
 * name from a JSON map keyed by the language code from getMyStandardLanguage. getSvgInfoBean fills
 * a new SvgInfoBean with a random code, a preview image path and an unlock type derived from
 * ExtrasInfo.
 */
package com.ixtafen.color.crystal.tinting.utils

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.ixtafen.color.crystal.tinting.R
import com.ixtafen.color.crystal.tinting.base.MainApplication
import com.ixtafen.color.crystal.tinting.database.obj.SvgInfoBean
import com.ixtafen.color.crystal.tinting.model.ExtrasInfo
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

object GameResUtil {
    const val DEFAULT_THEME_NAME = "default"

    fun getThemeName(context: Context, themeName: String, languageJson: String): String {
        val language = getMyStandardLanguage(context)
        try {
            // This one theme uses a string resource instead of the JSON. Malformed languageJson
            // falls back to the raw name with underscores turned into spaces.
            return if ("2018_World_Cup" == themeName) {
                context.getString(R.string.football)
            } else {
                val jsonObject = JSONObject(languageJson)
                if (!jsonObject.has(language)) {
                    themeName.replace("_", " ")
                } else {
                    jsonObject.getString(language).replace("_", " ")
                }
            }
        } catch (e: Exception) {
            return themeName.replace("_", " ")
        }
    }


    fun getSvgInfoBean(
        svgPath: String,
        preImg: String?,
        groupCode: String,
        extrasInfo: ExtrasInfo,
        newShowTime: Long = 0
    ): SvgInfoBean {
        val bean = SvgInfoBean()
        bean.code = UUID.randomUUID().toString()
        bean.name = extrasInfo.name
        bean.path = svgPath
        // With no preImg, the path comes from EWPathUtil.getGameResImagePath for the new random
        // code plus .png.
        bean.indexPath =
            if (TextUtils.isEmpty(preImg)) EWPathUtil.getGameResImagePath(
                MainApplication.CONTEXT,
                AppUtil.getRealSvgCode(bean.code) + ".png"
            ) else preImg
        // Free takes priority over video: a free item is 0, a video-unlockable one is 2 and any
        // other is 1.
        bean.type = if (extrasInfo.isFree) {
            0
        } else if (extrasInfo.isCanVideo) {
            2
        } else {
            1
        }
        bean.state = 0
        bean.showAt = extrasInfo.createdAt
        bean.version = extrasInfo.version
        bean.changeTime = extrasInfo.createdAt.toString()
        bean.groupCode = groupCode
        bean.newShowTime = newShowTime
        // A nonzero newShowTime marks the bean as already shown.
        bean.isShowed = newShowTime != 0L
        return bean
    }

    /**
     * zh with country CN, and any yue, map to cn; other zh locales map to zh; every other language
     * passes through, e.g. fr stays fr.
     */
    private fun getMyStandardLanguage(context: Context): String {
        val locale: Locale
        // Before API 24 there is only the single deprecated locale; from API 24 the first entry of
        // the locale list is used.
        locale = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            context.resources.configuration.locale
        } else {
            context.resources.configuration.locales[0]
        }
        val language = locale.language
        return if ("zh" == language || "yue" == language) {
            if (locale.country.equals("CN", ignoreCase = true) || "yue" == language) {
                "cn"
            } else {
                "zh"
            }
        } else {
            language
        }

    }
}
