/*
 * Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageFilter (the renderer is not
 * served by any registry), written from the app's calls alone. This base filter leaves colours as
 * they are; a filter's colour change is an android.graphics.ColorMatrix that GPUImageView applies
 * when it draws the picture.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {

	public GPUImageFilter() {
	}

	/** The colour change of this filter: none (identity). */
	public ColorMatrix getColorMatrix() {
		return new ColorMatrix();
	}
}
