package com.lanradex.promusicplayer.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Bottom sheet behavior of the queue and lyrics sheets, set from the layout through the
 * (Context, AttributeSet) constructor.
 */
class CustomBottomSheetBehavior(context: Context, attrs: AttributeSet?) : BottomSheetBehavior<View>(context, attrs)
