/*
 * Plays a bundled video as an intro screen and then moves on to Main. onCreate inflates the
 * layout, initComponent wires a touch listener and a completion listener to completeVideo, and
 * play starts playback. Either a tap or the end of the video opens Main and finishes this
 * activity.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

public class ShowTime extends Activity
{
	//控件的初始化声明
	private VideoView videoView = null; 		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.showtime);
		this.initComponent();
		this.play();
	}	
	
	//初始化控件
	private void initComponent()
	{
		//初始化控件
		this.videoView = (VideoView)this.findViewById(R.id.videoview_timeshow);		
		//视频播放区域点击
		videoView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a finger lift ends playback. Returning true consumes every touch, so the
				// VideoView's own touch handling never runs.
				if(event.getAction() == MotionEvent.ACTION_UP){
					//结束视频播放
					completeVideo();
				}
				
				return true;
			}});
		//视频播放完毕
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				//结束视频播放
				completeVideo();
			}});
	}
	
	//离开启动页
	private void completeVideo()
	{
		Intent intent = new Intent();
		
		try
		{
			intent.setClass(ShowTime.this, Main.class);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so Back from Main does not replay
			// the video.
			finish();
		}
		catch(Exception ex)
		{
			//跳转失败时忽略
		}
	}
	
	//开始播放视频
	private void play()
	{
		//应用内打包的视频资源
		Uri videoUri = Uri.parse("android.resource://mobi.pelrilio.lanhai.ylxs_s/" + R.raw.lexus);
		videoView.setVideoURI(videoUri);
		videoView.requestFocus();
		videoView.start();
	}
}
