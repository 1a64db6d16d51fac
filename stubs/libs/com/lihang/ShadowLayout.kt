// Stand-in for com.lihang.ShadowLayout (the library is not served by any registry here): a plain FrameLayout
// that holds its children and draws no shadow. The callers (RelatedMoviesAdapter, PosterAdapterSub) only
// use the type.
package com.lihang

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class ShadowLayout : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
