package com.zaldelia.utils;

import android.graphics.Matrix;

public class MatrixUtils {

    public static float getMatrixValue(Matrix matrix, int index) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    /**
     * Sets matrix to fit a box of box[0] x box[1] into (0, 0, width, height), centred, keeping its
     * aspect ratio.
     */
    public static void setAdapterMatrix(Matrix matrix, float[] box, float width, float height) {
        float scale = Math.min(width / box[0], height / box[1]);
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - box[0] * scale) / 2f, (height - box[1] * scale) / 2f);
    }

    /**
     * As {@link #setAdapterMatrix(Matrix, float[], float, float)}, then scaled by viewScale about
     * the centre.
     */
    public static void setAdapterMatrix(Matrix matrix, float viewScale, float[] box, float width, float height) {
        setAdapterMatrix(matrix, box, width, height);
        matrix.postScale(viewScale, viewScale, width / 2f, height / 2f);
    }
}
