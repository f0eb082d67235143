package com.ixneren.common.android.video;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.ixneren.common.android.RemoteConfigProviderFactory;

/**
 * Whether this device can make videos: Android 4.3 (API 18) or later with media-codec rendering,
 * unless the remote config turns video rendering off.
 */
public class VideoSupportVerifier {
	private static final String disableKey = "disable_media_codec_video_rendering";
	private static VideoSupportVerifier instance;

	public static synchronized VideoSupportVerifier getInstance() {
		if (instance == null) {
			instance = new VideoSupportVerifier();
		}
		return instance;
	}

	public static String[] getRemoteConfigDefaultValues() {
		return new String[]{disableKey, "false"};
	}

	public boolean isSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !RemoteConfigProviderFactory.getProvider().getBoolean(disableKey);
	}

	/**
	 * Whether the device has an HEVC (H.265) video encoder.
	 */
	public boolean isHevcSupported() {
		MediaCodecInfo[] infos;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
		} else {
			infos = new MediaCodecInfo[MediaCodecList.getCodecCount()];
			for (int i = 0; i < infos.length; i++) {
				infos[i] = MediaCodecList.getCodecInfoAt(i);
			}
		}
		for (MediaCodecInfo info : infos) {
			if (info.isEncoder()) {
				for (String type : info.getSupportedTypes()) {
					if (type.equalsIgnoreCase("video/hevc")) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
