package com.belnevo.util.media;

// SKELETON: to be written
public class Media {
	public String sendpath = "";
	public String name = "";
	public void startRecord() {}
	public void stopRecord() {}
	public void startPlay(String path) {}
}
