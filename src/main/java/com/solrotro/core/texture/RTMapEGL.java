/*
 * Sets up EGL for the GLTextureView in this package through its config chooser, context factory
 * and window surface factory interfaces. The constructor saves the buffer sizes and an optional
 * share context, then builds all three objects, which read and write this instance's public
 * fields. Configs are limited to OpenGL ES 2 and must match the requested color and sample counts
 * exactly. When no share context is supplied, the first context created spawns a second context
 * that shares with it. That second context becomes the share for every later context.
 */
package com.solrotro.core.texture;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**针对EGL对象的封装
 */
public class RTMapEGL {


	public int mRedSize;
	public int mGreenSize;
	public int mBlueSize;
	public int mAlphaSize;
	public int mDepthSize;
	public int mStencilSize;
	/**
	 * Assigned once in the constructor and given to the texture view; they keep state in the
	 * fields of this object.
	 */
	public GLTextureView.EGLConfigChooser mEGLConfigChooser= null;
	public GLTextureView.EGLContextFactory mEGLContextFactory= null;
	public GLTextureView.EGLWindowSurfaceFactory mEGLWindowSurfaceFactory= null;

	public int mSampleBuffers;
	public int mSamples;
	/**
	 * Filled only when createContext runs without a share context, that is, on the first call when
	 * the constructor got null.
	 */
	public EGL10 mEGL10=null;
	public EGLDisplay mEglDisplay=null;
	public EGLConfig mEglConfig=null;
	public EGLContext mEGLContext=null;
	/**
	 * A null argument here makes the first createContext build a context that shares with
	 * mEGLContext and store it, so later calls all share with it.
	 */
	public EGLContext mShareEGLContext=null;
	public EGLSurface mSuface=null;

	/**
	 * Added to the requested attributes so that only configs supporting OpenGL ES 2 come back.
	 */
	private static int renderableType = EGL14.EGL_OPENGL_ES2_BIT;

	RTMapEGL(final int redSize, final int greenSize, final int blueSize,
					 final int alphaSize, final int depthSize, final int stencilSize,
					 final int sampleBuffers, final int samples, EGLContext shareEGLContext) {
		mRedSize = redSize;
		mGreenSize = greenSize;
		mBlueSize = blueSize;
		mAlphaSize = alphaSize;
		mDepthSize = depthSize;
		mStencilSize = stencilSize;
		mSampleBuffers=sampleBuffers;
		mSamples=samples;
		mShareEGLContext=shareEGLContext;

		mEGLContextFactory = new GLTextureView.EGLContextFactory() {
			private int contextClientVersion = EGL14.EGL_CONTEXT_CLIENT_VERSION;

			public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {

				// Three ints, the client version key, the value 2 and the EGL_NONE terminator,
				// request an ES 2 context.
				int[] contextClientVersionAttrs = new int[3];
				contextClientVersionAttrs[0] = contextClientVersion;
				contextClientVersionAttrs[1] = 2;
				contextClientVersionAttrs[2] = EGL10.EGL_NONE;
				if(mShareEGLContext!=null){
					//后调用，共享前面的上下文
					mEGLContext = egl.eglCreateContext(display, config, mShareEGLContext, contextClientVersionAttrs);
				}else{
					//先调用，创建另一个上下文
					mEGLContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
							contextClientVersionAttrs);
					//创建另一个上下文
					mShareEGLContext = egl.eglCreateContext(display, config,mEGLContext,
							contextClientVersionAttrs);

					mEglConfig=config;
					mEglDisplay=display;
					mEGL10=egl;
				}

				return mEGLContext;
			}

			public void destroyContext(EGL10 egl, EGLDisplay display,
									   EGLContext context) {

					egl.eglDestroyContext(display, context);
			}
		};

		mEGLWindowSurfaceFactory = new GLTextureView.EGLWindowSurfaceFactory() {
			public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config,
												  Object nativeWindow) {
				// Created with a null attribute list; the field keeps only the surface from the
				// most recent call.
				mSuface = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
				return mSuface;
			}

			public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
				egl.eglDestroySurface(display, surface);
			}
		};


		mEGLConfigChooser = new GLTextureView.EGLConfigChooser() {

			private int[] configValue = new int[1];
			// Snapshots of the requested sizes, taken when the constructor builds the chooser;
			// assigning mRedSize and the rest afterwards has no effect on selection.
			protected int redSize=mRedSize;
			protected int greenSize=mGreenSize;
			protected int blueSize=mBlueSize;
			protected int alphaSize=mAlphaSize;
			protected int depthSize=mDepthSize;
			protected int stencilSize=mStencilSize;
			protected int sampleBuffers=mSampleBuffers;
			protected int samples=mSamples;

			// Uses the one-element configValue array for every query and falls back to
			// defaultValue when EGL reports failure.
			private int getConfigAttrib(EGL10 egl, EGLDisplay display,
										EGLConfig config, int attribute, int defaultValue) {

				if (egl.eglGetConfigAttrib(display, config, attribute, configValue)) {
					return configValue[0];
				}

				return defaultValue;
			}

			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

				int[] eglConfigAttr = new int[] { EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE,
						greenSize, EGL10.EGL_BLUE_SIZE, blueSize, EGL10.EGL_ALPHA_SIZE,
						alphaSize, EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE,
						stencilSize,EGL10.EGL_RENDERABLE_TYPE ,renderableType,
						EGL10.EGL_SAMPLE_BUFFERS,sampleBuffers,
						EGL10.EGL_SAMPLES, samples, EGL10.EGL_NONE

				} ;

				int[] num_config = new int[1];

				// The first query, with a null array, only counts matches and throws if that fails
				// or finds none; the second fetches them into an array of that count.
				if (!egl.eglChooseConfig(display, eglConfigAttr, null, 0, num_config)) {
					throw new IllegalArgumentException("eglChooseConfig failed");
				}

				int numConfigs = num_config[0];

				if (numConfigs <= 0) {
					throw new IllegalArgumentException("No configs match configSpec");
				}

				EGLConfig[] configs = new EGLConfig[numConfigs];

				if (!egl.eglChooseConfig(display, eglConfigAttr, configs, numConfigs,
						num_config)) {
					throw new IllegalArgumentException("eglChooseConfig#2 failed");
				}

				// Selection: depth and stencil may exceed the request, but red, green, blue, alpha
				// and samples must equal it. Asking 5/6/5/0, depth 16, 0 samples accepts 5/6/5/0
				// with depth 24 and 0 samples, and rejects 8/8/8/8.
				for(EGLConfig c : configs) {
					int red = getConfigAttrib(egl, display, c, EGL10.EGL_RED_SIZE, 0);
					int green = getConfigAttrib(egl, display, c, EGL10.EGL_GREEN_SIZE, 0);
					int blue = getConfigAttrib(egl, display, c, EGL10.EGL_BLUE_SIZE, 0);
					int alpha = getConfigAttrib(egl, display, c, EGL10.EGL_ALPHA_SIZE, 0);

					// These transparency attributes feed only the printed message.
					int transparentRed = getConfigAttrib(egl, display, c,
							EGL10.EGL_TRANSPARENT_RED_VALUE, 0);
					int transparentGreen = getConfigAttrib(egl, display, c,
							EGL10.EGL_TRANSPARENT_GREEN_VALUE, 0);
					int transparentBlue = getConfigAttrib(egl, display, c,
							EGL10.EGL_TRANSPARENT_BLUE_VALUE, 0);
					int transparentType = getConfigAttrib(egl, display, c,
							EGL10.EGL_TRANSPARENT_TYPE, 0);
					int depth = getConfigAttrib(egl, display, c, EGL10.EGL_DEPTH_SIZE, 0);
					int stencil = getConfigAttrib(egl, display, c, EGL10.EGL_STENCIL_SIZE, 0);
					int configSamples = getConfigAttrib(egl, display, c, EGL10.EGL_SAMPLES, 0);
					int configSampleBuffers = getConfigAttrib(egl, display, c, EGL10.EGL_SAMPLE_BUFFERS, 0);
					if ((depth >= depthSize) && (stencil >= stencilSize)
							&& (configSamples <= samples)) {
						if ((red == redSize) && (green == greenSize) && (blue == blueSize)
								&& (alpha == alphaSize)  && (configSamples == samples)) {
							System.out.println(" r = " + red + ", g = " + green + ", b = "
									+ blue + ", a = " + alpha + " samplesbuffers = "+configSampleBuffers+" tr = "
									+ transparentRed + ", tg = " + transparentGreen
									+ ", tb = " + transparentBlue + ", tt = "
									+ transparentType);
							return c;
						}
					}
				}

				// No config met the exact match, so null is returned without throwing.
				return null;
			}
		};
	}
}
