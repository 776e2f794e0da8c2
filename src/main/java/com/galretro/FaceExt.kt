package com.galretro

import quavovik.api.enity.YMFace
import kotlin.math.abs

/*
 * Face checks for FaceManager (Java sees them as FaceExtKt). Rects are {x, y, w, h}; head poses
 * are {roll, pitch, yaw} in degrees.
 */

/** Head pose limit in degrees, the one FaceManager.isFaceAvailable uses. */
private const val POSE_LIMIT = 30f

/**
 * Highest blur a clear face may have. FaceLib.getFaceBlurAndBrightness gives blur in 0..1, larger
 * is blurrier: a sharp face scores about 0.1 to 0.3, a face smeared over several pixels above 0.5.
 */
private const val CLEAR_BLUR_LIMIT = 0.5f

/** The face with the largest box; the list must not be empty. */
fun findMaxFace(faces: List<YMFace>): YMFace = faces.maxBy { it.rect[2] * it.rect[3] }

/**
 * True when the face box's centre lies in the middle half of the frame along each side. The frame
 * is previewWidth x previewHeight, or previewHeight x previewWidth when widthIsWidth is false (a
 * landscape camera shown in portrait).
 */
fun faceInScreenCenter(face: YMFace, previewWidth: Int, previewHeight: Int, widthIsWidth: Boolean): Boolean {
    val rect = face.rect ?: return false
    val frameW = if (widthIsWidth) previewWidth else previewHeight
    val frameH = if (widthIsWidth) previewHeight else previewWidth
    val cx = rect[0] + rect[2] / 2
    val cy = rect[1] + rect[3] / 2
    return abs(cx - frameW / 2f) <= frameW / 4f && abs(cy - frameH / 2f) <= frameH / 4f
}

/** True when roll, pitch and yaw are each within 30 degrees. */
fun faceIsPositive(face: YMFace): Boolean {
    val pose = face.headpose ?: return false
    return pose.size >= 3 && pose.take(3).all { abs(it) <= POSE_LIMIT }
}

/** True when the face's blur (as FaceLib computes it) is below the limit. */
fun faceIsClear(face: YMFace): Boolean = face.blur < CLEAR_BLUR_LIMIT
