/*
 * Wraps an ImageView so tween code can read and write its position, scale, rotation and alpha;
 * everything but alpha goes through the view's image matrix. setImageView must run first, since
 * every other method uses the stored view, and it records half the bitmap size as the pivot that
 * setScaleAndPosition scales around.
 */
package com.alvovan.lib.newdrawing.tween;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * A simple container of ImageView which provide getX and getY methods compatible to view itself
 */
public class ImageViewContainer 
{
	private ImageView view;
	float px=0;
	float py=0;
	
	public ImageViewContainer() {}
	
	public void setImageView(ImageView view)
	{
		this.view = view;
		
		if (view.getDrawable() instanceof BitmapDrawable) 
		{
			Bitmap bmp = ((BitmapDrawable)view.getDrawable()).getBitmap();
			// Integer division, so an odd size rounds down: a 101-pixel-wide bitmap gives px 50. A
			// drawable that is not a BitmapDrawable leaves the pivot unchanged, which is 0 on a
			// new container.
			px=bmp.getWidth()/2;
			py=bmp.getHeight()/2;
	    }
	}

	public float getX() {
		float[] vals = new float[9];
		view.getImageMatrix().getValues(vals);
		return vals[Matrix.MTRANS_X];
	}

	public float getY() {
		float[] vals = new float[9];
		view.getImageMatrix().getValues(vals);
		return vals[Matrix.MTRANS_Y];
	}

	public void setXY(float x, float y) {
		Matrix matrix = view.getImageMatrix();
		// setTranslate replaces the whole matrix, so any scale or rotation set earlier is dropped.
		matrix.setTranslate(x, y);
		view.setImageMatrix(matrix);
		view.invalidate();
	}

	public float getAlpha() {
		return view.getAlpha();
	}

	public float getScaleX() {
		float[] vals = new float[9];
		view.getImageMatrix().getValues(vals);
		return vals[Matrix.MSCALE_X];
	}

	public float getScaleY() {
		float[] vals = new float[9];
		view.getImageMatrix().getValues(vals);
		return vals[Matrix.MSCALE_Y];
	}
	
	public void setAlpha(float alpha) {
		view.setAlpha(alpha);
	}
	
	public void setScaleAndPosition(float scale,float x, float y) 
	{
		Matrix matrix = view.getImageMatrix();
		matrix.setScale(scale, scale);

		// Keeps the bitmap centre where the unscaled image moved by x,y would put it: with px 50,
		// scale 2 and x 10, left is -40, and the centre maps to 100-40=60, which is 50+10.
		float left=px*(1-scale)+x;
		float top =py*(1-scale)+y;
		matrix.postTranslate(left,top);

		view.setImageMatrix(matrix);
		view.invalidate();
	}

	public float getAngle() {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// For a rotation by r, skew-Y holds sin r and scale-X holds cos r, each times the scale,
		// so atan2 returns r, rounded to whole degrees.
		return (float) Math.round(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]) * (180 / Math.PI));

	}

	public void setAngle(float angle) {
		Matrix matrix = view.getImageMatrix();
		// Pivots on the view's centre, not the bitmap's, and replaces any earlier scale or
		// translation.
		matrix.setRotate(angle, view.getWidth() / 2 , view.getHeight() / 2);

		view.setImageMatrix(matrix);
		view.invalidate();
	}
	
	
	public void setXYandRotation(float x, float y, float angle) {
		Matrix matrix = view.getImageMatrix();
		
		matrix.setRotate(angle);
		// Rotates about the matrix origin first and then moves, so x,y place the rotated image's
		// origin.
		matrix.postTranslate(x, y);
		view.setImageMatrix(matrix);
		view.invalidate();
	}
}
