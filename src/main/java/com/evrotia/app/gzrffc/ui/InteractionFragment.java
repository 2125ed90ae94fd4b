/*
 * Offers three controls: a sound button that turns a looping cheer clip on and off, a word button
 * that opens LEDInputActivity, and a light button that toggles the camera torch. The torch needs a
 * Camera whose preview display is the SurfaceView's holder. initActions opens the camera and
 * registers this fragment as the holder's callback; surfaceCreated and each light tap bind the
 * camera to the holder, and surfaceDestroyed or onDestroy release it. isPlaying and flashlightIsOn
 * keep the current toggle states between taps.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrotia.app.gzrffc.R;

import java.io.IOException;
import java.util.List;

public class InteractionFragment extends BaseFragment implements View.OnClickListener, SurfaceHolder.Callback {
	private Button sound, word, light;
	private SurfaceView preview;
	private ImageView logo;
	private boolean isPlaying = false;
	private MediaPlayer mediaPlayer;
	private SurfaceHolder holder;
	private boolean flashlightIsOn = false;
	private Camera camera = null;

	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_interaction, container, false);
		logo = (ImageView) rootView.findViewById(R.id.interaction_bg_logo);
		sound = (Button) rootView.findViewById(R.id.interaction_sound);
		word = (Button) rootView.findViewById(R.id.interaction_word);
		light = (Button) rootView.findViewById(R.id.interaction_light);
		// setAlpha(int) takes 0 to 255, so 80 leaves the background logo at about a third of full
		// opacity.
		logo.setAlpha(80);
	}

	@Override
	protected void initListeners() {
		sound.setOnClickListener(this);
		word.setOnClickListener(this);
		light.setOnClickListener(this);
	}

	@Override
	protected void initActions() {
		initFlashLight();// 获取mCamera实例
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.interaction_sound:
			// Stopping also releases the player, so each new start builds a fresh MediaPlayer
			// through initMediaPlayer.
			if (isPlaying) {
				mediaPlayer.stop();
				releaseMediaPlayer();// 销毁 MediaPlayer
				isPlaying = false;
			} else {
				initMediaPlayer();
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
				isPlaying = true;
			}
			// The toast repeats the button's own label, which this code never changes.
			Toast.makeText(getActivity(), sound.getText().toString(), Toast.LENGTH_SHORT).show();
			break;
		case R.id.interaction_word:
			Intent word = new Intent(getActivity(), LEDInputActivity.class);
			startActivity(word);
			break;
		case R.id.interaction_light:
			// initCamera reopens the camera if an earlier tap or surfaceDestroyed released it, and
			// binds it to the current holder.
			initCamera();
			if (checkFlashLight()) {
				Camera.Parameters parameters = camera.getParameters();
				if (!flashlightIsOn) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);// 表示常亮
					camera.setParameters(parameters);
					// Torch mode is set before startPreview; switching off also releases the
					// camera and nulls it, so the next tap opens it again.
					camera.startPreview();
					flashlightIsOn = true;
				} else {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameters);
					camera.stopPreview();
					camera.release();
					camera = null;
					flashlightIsOn = false;
				}
			} else {
				Toast.makeText(getActivity(), R.string.no_flashlight_hint, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private boolean checkFlashLight() {
		Camera.Parameters parameters = camera.getParameters();
		List<String> flashModes = parameters.getSupportedFlashModes();
		// Only a null list of supported flash modes counts as no flash; any non-null list is taken
		// as having one.
		if (flashModes == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		initCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Losing the surface releases the camera, resets flashlightIsOn and clears holder.
		releaseCamera();
	}

	@Override
	public void onDestroy() {
		releaseCamera();
		releaseMediaPlayer();
		super.onDestroy();
	}

	private void initFlashLight() {
		preview = (SurfaceView) rootView.findViewById(R.id.preview);
		holder = preview.getHolder();
		holder.addCallback(this);
		// Before Honeycomb a camera preview surface had to be marked SURFACE_TYPE_PUSH_BUFFERS;
		// later releases set this on their own.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		camera = Camera.open();
	}

	private void initMediaPlayer() {
		mediaPlayer = MediaPlayer.create(getActivity(), R.raw.cheer);
		try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initCamera() {
		// Opens the camera only when none is held, so repeated calls reuse one instance; an
		// IOException from setPreviewDisplay is printed and the camera stays open.
		if (camera == null)
			camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void releaseCamera() {
		if (camera != null) { // 释放 Camera
			camera.stopPreview();
			camera.release();
			camera = null;
			flashlightIsOn = false;
		}
		// holder is cleared even when no camera was held, and stays null until surfaceCreated
		// stores a new one.
		holder = null;
	}

	private void releaseMediaPlayer() {
		if (mediaPlayer != null) { // 释放 MediaPlayer
			// Only release is called here; onClick stops playback first, while onDestroy releases
			// the player whether it is playing or not.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
