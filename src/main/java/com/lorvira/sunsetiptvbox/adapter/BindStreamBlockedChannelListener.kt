/*
 * Coil image-load listener for a channel row. It shows the holder's secondary title when the image
 * fails and hides it on success, but only while the shared blocked flag is false.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.view.View
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlin.jvm.internal.Ref

/**
 * The flag is read through the Ref when each callback runs, so a change the caller makes before
 * the load finishes still applies.
 */
class BindStreamBlockedChannelListener(
    private val isStreamBlocked: Ref.BooleanRef,
    private val holder: MasterSearchAdapter.ViewHolder,

    ) : ImageRequest.Listener {
    override fun onError(request: ImageRequest, result: ErrorResult) {
        try {
            if (!isStreamBlocked.element) holder.tvMovieNameSecondary?.visibility =
                View.VISIBLE
        } catch (e: Exception) {

        }
    }

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        try {
            if (!isStreamBlocked.element) holder.tvMovieNameSecondary?.visibility =
                View.GONE
        } catch (e: Exception) {

        }
    }
}
