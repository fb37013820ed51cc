package com.zalnevik.aar.features.collapse.ui

import android.view.View
import android.widget.TextView

/** [CollapseCloseUiBinder] 가 반환하는 닫기 버튼 / 카운트다운 View 핸들. */
internal data class CollapseCloseViews(
    val closeButton: View?,
    val countdownView: TextView?
)
