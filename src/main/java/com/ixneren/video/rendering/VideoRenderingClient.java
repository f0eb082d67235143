package com.ixneren.video.rendering;

import android.content.Context;

import com.ixneren.common.Callbacks;

/**
 * A screen's connection to the rendering service, bound while the screen shows.
 */
public class VideoRenderingClient {
	/**
	 * What the service is doing.
	 */
	public class Status {
		public boolean isBusy() {
			return service != null && service.isRendering();
		}
	}

	private VideoRenderingService service;

	/**
	 * @param onBound gets the service once bound; may be null
	 */
	public void bind(Context context, Callbacks.Callback<VideoRenderingService> onBound) {
		service = VideoRenderingService.getInstance();
		if (onBound != null && service != null) {
			onBound.onResult(service);
		}
	}

	public void unbind(Context context) {
		service = null;
	}

	/**
	 * Null while not bound.
	 */
	public VideoRenderingService getRenderingService() {
		return service;
	}

	public Status getStatus() {
		return new Status();
	}
}
