/*
 * Scanner view that draws its viewfinder with the app's primary colour as the border, a red laser
 * and a mask, and keeps the border colour, laser colour and laser flag in public fields. The
 * constructors set defaults of 0, 0 and true, createViewFinderView replaces the colours with theme
 * values, and each setter passes its value to the base view before storing it.
 */
package com.sollezo.scan;

import android.content.Context;
import android.util.AttributeSet;

import com.sollezo.R;
import com.sollezo.utils.ColorUtils;

import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class CustomZXingScannerView extends ZXingScannerView {

    public int borderColor;
    public int laserColor;
    public boolean laserEnabled;

    public CustomZXingScannerView(Context context) {
        super(context);

        borderColor = 0;
        laserColor = 0;
        laserEnabled = true;
    }

    public CustomZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        borderColor = 0;
        laserColor = 0;
        laserEnabled = true;
    }

    @Override
    public IViewFinder createViewFinderView(Context context) {
        IViewFinder view = new ViewFinderView(context);

        // The two colours are stored in the fields before being applied, so the public fields show
        // what the viewfinder draws.
        borderColor = ColorUtils.getPrimaryColor();
        laserColor = context.getResources().getColor(R.color.red_color);

        view.setBorderColor(borderColor);
        view.setBorderStrokeWidth(10);
        view.setMaskColor(context.getResources().getColor(R.color.mask_background_color));
        view.setLaserColor(laserColor);
        // The laser flag is the one field the constructors set and this method does not replace.
        view.setLaserEnabled(laserEnabled);

        return view;
    }


    @Override
    public void setBorderColor(int borderColor) {
        // The base view is updated first and the field is then set to the same value, so callers
        // reading the field see the current setting.
        super.setBorderColor(borderColor);

        this.borderColor = borderColor;
    }


    @Override
    public void setLaserColor(int laserColor) {
        super.setLaserColor(laserColor);

        this.laserColor = laserColor;
    }


    @Override
    public void setLaserEnabled(boolean laserEnabled) {
        super.setLaserEnabled(laserEnabled);

        this.laserEnabled = laserEnabled;
    }


    /**
     *  Sets up camera.
     *
     * @param camera - {@link CameraWrapper} object of the camera that is currently set-up
     */
    @Override
    public void setupCameraPreview(CameraWrapper camera) {
        super.setupCameraPreview(camera);
    }

}
