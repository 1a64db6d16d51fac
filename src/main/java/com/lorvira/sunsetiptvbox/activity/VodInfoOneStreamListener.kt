/*
 * Defines a Coil image-request listener for the start, success, error and cancel callbacks, none
 * of which adds handling of its own.
 */
package com.lorvira.sunsetiptvbox.activity

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

/**
 * Every override only forwards to the inherited default, so behaviour matches ImageRequest.Listener unchanged.
 */
class VodInfoOneStreamListener : ImageRequest.Listener {
    override fun onCancel(request: ImageRequest) {
        // The qualified super call explicitly picks the ImageRequest.Listener default body.
        super<ImageRequest.Listener>.onCancel(request)
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        // The ErrorResult is passed on unchanged.
        super<ImageRequest.Listener>.onError(request, result)
    }

    override fun onStart(request: ImageRequest) {
        super<ImageRequest.Listener>.onStart(request)
    }

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        super<ImageRequest.Listener>.onSuccess(request, result)
    }
}
