// Stand-in for the FishBun image picker library (io.github.sangcomz:fishbun, which no registry
// serves): its entry, one shared object holding the picker's settings, the images it lists and the
// images selected. An app sets these before it starts PickerActivity.
package com.sangcomz.fishbun

import android.graphics.Color
import android.net.Uri
import com.sangcomz.fishbun.adapter.image.ImageLoader
import com.sangcomz.fishbun.glide.GlideImageLoader

class FishBun {
    var imageLoader: ImageLoader? = GlideImageLoader()
    var selectedImages = ArrayList<Uri>()
    var pickerImages: Array<Uri>? = null
    var maxCount = 10
    var messageLimitReached = ""
    var isAutomaticClose = false
    var isCamera = false
    var isUseDetailView = false
    var countCircleColor = Color.rgb(0x3F, 0x51, 0xB5)
    var countTextColor = Color.WHITE
    var countStrokeColor = Color.WHITE

    companion object {
        @JvmStatic
        val instance = FishBun()
    }
}
