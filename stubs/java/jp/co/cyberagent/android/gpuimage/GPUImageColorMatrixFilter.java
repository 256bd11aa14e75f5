/*
 * Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter (the
 * renderer is not served by any registry), written from the app's calls alone.
 *
 * colorMatrix holds 16 values, row by row: row i gives output channel i (red, green, blue, alpha)
 * as colorMatrix[i * 4 + j] times input channel j, summed over j. intensity mixes the original
 * colour (0) with the changed one (1).
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageColorMatrixFilter extends GPUImageFilter {

	private final float intensity;
	private final float[] colorMatrix;

	public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
		this.intensity = intensity;
		this.colorMatrix = colorMatrix;
	}

	@Override
	public ColorMatrix getColorMatrix() {
		// android.graphics.ColorMatrix is 4 x 5: four factors and an offset per output channel.
		float[] m = new float[20];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				float identity = i == j ? 1f : 0f;
				m[i * 5 + j] = intensity * colorMatrix[i * 4 + j] + (1f - intensity) * identity;
			}
		}
		return new ColorMatrix(m);
	}
}
