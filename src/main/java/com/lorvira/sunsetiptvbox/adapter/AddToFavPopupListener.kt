/*
 * Coil image-load listener that shows the secondary title label when the image fails to load and
 * hides it when the load succeeds, leaving the label untouched when isStreamBlocked is true.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.view.View
import android.widget.TextView
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

/**
 * isStreamBlocked is copied at construction, so a later change to the caller's flag does not reach
 * this listener.
 */
class AddToFavPopupListener(private val isStreamBlocked: Boolean, private val tvMovieNameSecondary: TextView) : ImageRequest.Listener{
    override fun onError(request: ImageRequest, result: ErrorResult) {
        try {
            if (!isStreamBlocked) tvMovieNameSecondary.visibility =
                View.VISIBLE
        } catch (e: Exception) {

        }
    }

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        try {
            if (!isStreamBlocked) tvMovieNameSecondary.visibility =
                View.GONE
        } catch (e: Exception) {

        }
    }
}
