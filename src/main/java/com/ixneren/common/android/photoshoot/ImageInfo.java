/*
 * A plain data holder for one photo or video's metadata, kept for the photoshoot code: its file
 * path, face areas, time taken, bucket name, longitude and latitude, orientation, video offset and
 * media type. getPath fulfils PhotoshootMediaInfo by returning the same path as getImagePath.
 */
package com.ixneren.common.android.photoshoot;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.util.List;

/**
 * This class represents meta information of an image.
 */
public class ImageInfo implements Proguard.Keep, PhotoshootMediaInfo {
	private String imagePath;
	private List<ImageAreaOfInterest2> faceRects;
	private long dateTaken;
	private String bucketName;
	private double longitude;
	private double latitude;
	private int orientationDegrees;
	private long videoOffsetMs;
	/**
	 * This default only holds for objects made with the no-argument constructor; the full
	 * constructor overwrites it with its argument, even when that argument is null.
	 */
	private MediaType mediaType = MediaType.PHOTO;


	/**
	 * Leaves every field at its zero or null default except mediaType; face areas can be attached
	 * afterwards through setFaceRects.
	 */
	public ImageInfo(){}

	public ImageInfo(String imagePath, List<ImageAreaOfInterest2> faceRects,
					 long dateTaken, String bucketName, double longitude, double latitude,
					 int orientationDegrees, MediaType mediaType) {
		super();
		this.imagePath = imagePath;
		// The caller's list is stored by reference, so later changes to it show through
		// getFaceRects.
		this.faceRects = faceRects;
		this.dateTaken = dateTaken;
		this.bucketName = bucketName;
		this.longitude = longitude;
		this.latitude = latitude;
		this.orientationDegrees = orientationDegrees;
		this.mediaType = mediaType;
	}

	public void setFaceRects(List<ImageAreaOfInterest2> faceAreas) {
		this.faceRects = faceAreas;
	}

	public String getImagePath() {
		return imagePath;
	}

	/**
	 * Returns the same field as getImagePath, so both accessors always agree.
	 */
	@Override
	public String getPath() {
		return imagePath;
	}

	public List<ImageAreaOfInterest2> getFaceRects() {
		return faceRects;
	}

	public long getDateTaken() {
		return dateTaken;
	}

	public String getBucketName() {
		return bucketName;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public int getOrientationDegrees() {
		return orientationDegrees;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public long getVideoOffsetMs() {
		return videoOffsetMs;
	}

	@Override
	public String toString() {
		return "ImageInfo{" +
				"imagePath='" + imagePath + '\'' +
				", faceRects=" + faceRects +
				", dateTaken=" + dateTaken +
				", bucketName='" + bucketName + '\'' +
				", longitude=" + longitude +
				", latitude=" + latitude +
				", orientationDegrees=" + orientationDegrees +
				", videoOffsetMs=" + videoOffsetMs +
				", mediaType=" + mediaType +
				'}';
	}

	public enum MediaType implements Proguard.Keep {
		PHOTO, VIDEO
	}
}
