/*
 * Turns its arguments into a JSON string with prefix under "type"; width and height join only when
 * size is non-null, so a null size omits both keys.
 */
package com.velvovik.internal.mediation

import ads.AdSize
import org.json.JSONObject

class RemoteFieldRequest {
    fun build(
        prefix: String,
        adType: Int,
        size: AdSize?,
        networkCanComply: Boolean,
        requireInstall: Boolean
    ): String {
        val json = JSONObject()
            .put("type", prefix)
            .put("adType", adType)
            .put("networkCanComply", networkCanComply)
            .put("requireInstall", requireInstall)
        if (size != null) {
            json.put("width", size.width).put("height", size.height)
        }
        return json.toString()
    }
}
