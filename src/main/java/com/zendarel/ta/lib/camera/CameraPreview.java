/*
 * Shows a live camera preview on a SurfaceView, with a footer view laid out inside it.
 * surfaceCreated binds the holder to the camera. surfaceChanged applies focus and the preview size
 * chosen in onMeasure, then starts the preview, and surfaceDestroyed stops it. The camera passed
 * in must be non-null, because setCamera reads its supported preview sizes during construction.
 */
package com.zendarel.ta.lib.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	/** 当前Camera对象 */
	public Camera camera;
	/** 支持的分辨率 */
	private List<Camera.Size> supportedSizes;
	/** 当前分辨率 */
	private Camera.Size previewSize;
	/** 是否允许预览 */
	private boolean previewEnabled = true;
	/** 当前SURFACE */
	private SurfaceHolder holder;
	private View footer;
    private Context context;

	/**
	 * 创建照相机使用的SurfaceView
	 * @param context 上下文
	 * @param camera 照相机对象
	 * @param footer 摄像头下方显示的视图
	 */

	public CameraPreview(Context context, Camera camera, View footer)
	{
		super(context);
		this.footer = footer;
        this.context = context;
		setCamera(camera);

		// install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		holder = getHolder();
		holder.addCallback(this);
		holder.setKeepScreenOn(true);
		// deprecated setting
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 启动预览
	 */
	public void startPreview()
	{
		if (camera != null)
			try
			{
				// Binding the holder again before starting lets this method restart the preview
				// after stopPreview; failures are only printed.
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	}

	/**
	 * 停止预览
	 */
	public void stopPreview()
	{
		if ( camera != null)
			camera.stopPreview();
	}

	/**
	 * 设置当前camera控制类
	 *
	 * @param camera
	 */
	private void setCamera(Camera camera)
	{
		this.camera = camera;
		// Supported sizes are read once here and reused by every later onMeasure.
		supportedSizes = this.camera.getParameters().getSupportedPreviewSizes();
		requestLayout();
	}

	/**
	 * 设置是否允许预览
	 * @param isOk
	 */
	public void setPreviewEnabled(boolean isOk)
    {
        previewEnabled = isOk;
    }

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// bind preview display
		if (camera != null)
			try
			{
				camera.setPreviewDisplay(holder);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (camera != null)
			camera.stopPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (this.holder.getSurface() != null && camera != null)
		{
			try
			{
				Camera.Parameters parameters = camera.getParameters();
				// Continuous-picture focus is only requested when the device supports it.
				List<String> focusModes = parameters.getSupportedFocusModes();
				if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                // previewSize is null when findBestSize found no match, and the camera then keeps
                // its current preview size.
                if (previewSize != null)
                {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                }
				camera.setParameters(parameters);
				// restart preview after changed
				camera.startPreview();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

		// The best size is recomputed on every measure pass, so it follows the view's current
		// dimensions.
		if (supportedSizes != null)
			previewSize = findBestSize(supportedSizes, width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (changed)
		{
			int width = r - l;
			int height = b - t;

			int previewWidth = width;
			int previewHeight = height;

			// previewWidth equals width, so this works out to height, and the footer spans the
			// whole view; for example, a 1080 by 1920 view gives the rectangle 0,0 to 1080,1920.
			int scaledChildHeight = previewHeight * width / previewWidth;
			footer.layout(0, height-scaledChildHeight, width, height);
		}
	}


	private Camera.Size findBestSize(List<Camera.Size> sizes, int width, int height)
	{
		Camera.Size target = null;
		// The axes are swapped: a size qualifies when its height equals the view width and its
		// width/height is within 0.1 of height/width. For a 1080 by 1920 view the target is 1.78,
		// and a 1920x1080 size matches; the last match in the list wins, and null is returned when
		// none match.
		double targetRatio = (double) height / width;

		for (Camera.Size size : sizes)
		{
			if (size.height == width)
			{
				double r = (double) size.width / size.height;
				if (r <= targetRatio + 0.1 && r >= targetRatio - 0.1)
				{
					target = size;
				}
			}
		}

		return target;
	}
}
