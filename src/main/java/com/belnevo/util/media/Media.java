package com.belnevo.util.media;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音和播放: records an AMR voice note into sendpath/name and plays a recording's path.
 */
public class Media {
	/** 录音存放目录 (no trailing slash: callers join it with "/" and name) */
	public String sendpath = new File(ImgAudioConstant.SAVED_AUDIO_DIR_PATH).getPath();
	/** 当前录音文件名 */
	public String name = "";
	private MediaRecorder recorder = null;
	private MediaPlayer player = null;

	/**
	 * 开始录音
	 */
	public void startRecord() {
		new File(sendpath).mkdirs();
		name = System.currentTimeMillis() + ".amr";
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(sendpath + "/" + name);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {
		recorder.stop();
		recorder.release();
		recorder = null;
	}

	/**
	 * 播放录音
	 * @param path 录音文件路径
	 */
	public void startPlay(String path) {
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
