/*
 * Shows a floating audio player as an overlay window along the right screen edge and keeps it in
 * step with PlayMusicService. Commands arrive as start intents, and onStartCommand dispatches on
 * their "action" extra: PlayMusicService sends play, start, pause, progress and secondProgress,
 * while "hide", "show" and "close" act on the window itself. initWindow inflates the view through
 * createView and attaches it, hidePopupWindow detaches it, and the initialized flag keeps those
 * two calls balanced. The listener classes share the service's fields, above all layoutParams.x,
 * which alone decides how much of the player sticks out from the right edge, and they send user
 * actions back to PlayMusicService as start intents.
 */
package com.melritix.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.application.MyApplication;
import com.melritix.util.DisplayUtil;
import com.melritix.util.PrefsUtil;

public class GeneralPlayerService extends Service { 
	
	 @Override
    public IBinder onBind(Intent intent) {  
        return null;
    }  
    
    
    @Override
    public void onCreate() { 
    	super.onCreate(); 
    	// initWindow returns early when initialized is already true; a fresh instance starts with
    	// it false, so the window is added here.
    	initWindow(this);
    	initialized=true;  
    	// hidePopupWindow clears this shared flag again when the window is detached.
    	MyApplication.isPlayerActive=true;
    	// 自动播放介绍
    	if(MyApplication.isAutoGuide){
			MyApplication.isAutoGuideMuted = false;
			Intent intent = new Intent();
			intent.setAction("com.ailvgo.playorpause");
			intent.putExtra("action", "openguide");
			sendBroadcast(intent);		
	        }
    	
    } 
  

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// A null intent, or one without an action extra, changes nothing.
    	if(intent==null)return super.onStartCommand(intent, flags, startId);
		String action = intent.getStringExtra("action");
		if(action==null)return super.onStartCommand(intent, flags, startId);
			if(action.equals("play")){
			   com.lidroid.xutils.util.LogUtils.e("action.equals");
				String title = intent.getStringExtra("playName");
				// The title goes first onto the view that is currently attached, if there is one.
				if( titleText!=null){
					if(title!=null)
						titleText.setText(title);
				}
				// After "close" the service keeps running with initialized false, so the next
				// "play" attaches a freshly inflated view here. createView empties that view's
				// title and sets no tag on its button, so the title and the pause icon with the
				// "play" tag are applied again below.
				if(!initialized){				
					 initWindow(this);
					 
					 // 自动播放介绍
					 if(MyApplication.isAutoGuide){
						MyApplication.isAutoGuideMuted = false;
						Intent i = new Intent();
						i.setAction("com.ailvgo.playorpause");
						i.putExtra("action", "openguide");
						sendBroadcast(i);		
				        }
					 if( titleText!=null){
						 if(title!=null)
							titleText.setText(title);
					 }
					 if(playButton!=null){
						playButton.setImageResource(R.drawable.player_btn_pause);
						playButton.setTag("play");
					 }
				}
				// currentPlayName starts empty, so the first titled "play" and every later change
				// of title move the player to the docked stop, where 280 dp of its 310 dp width
				// are visible. Repeating the same title leaves the player wherever the user last
				// put it.
				if(title != null && !title.equals(currentPlayName)){
					currentPlayName = title;
					
					updatePosition(this,false,1);
				}
			 
			}else if(action.equals("close")){
				// Detaches the window only; the service and any playback keep running.
				hidePopupWindow();
			}else if(action.equals("start")){
				// A "play" tag marks the player as playing, and PlayClickListener reads it to
				// choose between sending "pause" and "start".
				playButton.setImageResource(R.drawable.player_btn_pause);
				playButton.setTag("play");
			}else if(action.equals("pause")){
				playButton.setImageResource(R.drawable.player_btn_play);
				// A null tag makes the next tap on the button send "start".
				playButton.setTag(null);
			}else if(action.equals("progress")){
				int max = intent.getIntExtra("max", 0);
				int current = intent.getIntExtra("current", 0);
				// Progress is scaled to the 0..100 SeekBar range, e.g. current 30000 of max 120000
				// gives 25. A max of 0, the default when the extra is missing, shows 0. The product
				// is computed as long so long tracks do not overflow.
				progressBar.setProgress(max > 0 ? (int) ((long) current * 100 / max) : 0);	
				// Both labels use formatTime, so the elapsed and total times share one format.
				playTimeView.setText(formatTime(current));
				totalTimeView.setText(formatTime(max));
			}else if(action.equals("secondProgress")){
				// The buffering percent is already on the 0..100 scale set in createView, so it is
				// applied without scaling.
				int p = intent.getIntExtra("progress", 0);
			 	progressBar.setSecondaryProgress(p);
			}else if(action.equals("hide")){
			 // Hiding needs an attached window. The view is made GONE and its left edge is moved
			 // to the right screen edge, so none of it shows.
			 if(initialized){
				playerView.setVisibility(View.GONE);
				layoutParams.x = screenWidth;
				layoutParams.y = yPosition;
				isCollapsed = false;
				isHalfHidden = false;
				windowManager.updateViewLayout(playerView, layoutParams);
				// While isHidden is set, PlayerTouchListener leaves the position alone, and "show"
				// is the command that brings the player back.
				isHidden = true;
			 }
			}else if(action.equals("show")){
			 if(isHidden){
				if(layoutParams==null || windowManager==null || playerView==null )return super.onStartCommand(intent, flags, startId);
				// The player returns with only the overlapDp-wide handle strip visible, not at the
				// stop it had before it was hidden.
				playerView.setVisibility(View.VISIBLE);
				layoutParams.x = screenWidth - DisplayUtil.dip2px(this, overlapDp);
				layoutParams.y = yPosition;
				isCollapsed = false;
				isHalfHidden = false;
				windowManager.updateViewLayout(playerView, layoutParams);
				isHidden = false;
			}
		}
        return super.onStartCommand(intent, flags, startId);
    }
    // 毫秒转成 mm:ss
    private String formatTime(int mss){
    	// Milliseconds are truncated to whole seconds and one second is added. For example, 125400
    	// ms gives 125 + 1 = 126, shown as "02:06", and 0 ms shows "00:01". Minutes have no upper
    	// bound, so 3600000 ms gives "60:01".
    	mss = mss / 1000 + 1;
    	StringBuilder result = new StringBuilder();
    	int m = mss / 60;
    	int s = mss % 60;
    	
    	if(m<10){
    		result.append("0"+m+":");
    	}else{
    		result.append(m+":");
    	}
    	if(s<10){
    		result.append("0"+s);
    	}else{
    		result.append(s);
    	}
    	return result.toString();
    }
    
    
	/**
	 * Set in initWindow and used only to fetch the WindowManager.
	 */
	private Context appContext = null; 
	WindowManager windowManager = null;
	/**
	 * Created in initWindow. After the window is attached only x changes; y is always reset to
	 * yPosition.
	 */
	WindowManager.LayoutParams layoutParams = null;
	/**
	 * Holds the same object as popupView. The position updates and the listeners go through this
	 * reference.
	 */
	View playerView = null;
	// 手机宽高 
	int screenWidth;
	/**
	 * The screen size is read once in initWindow. screenHeight only feeds yPosition, while every x
	 * is written as screenWidth minus the number of pixels to leave showing.
	 */
	private int screenHeight;
	// 手指离屏幕左边的距离 
	int touchX = 0;
	
	/**
	 * screenHeight minus 165 dp, applied on every update, so the player only ever moves
	 * horizontally.
	 */
	int yPosition = 0;
	// 播放器高度
	private int playerHeight = 80;
	// 播放器宽度 
	int playerWidth = 310;
	// 停靠时显示的宽度
	int margin;
	// 重叠
	int overlapDp= 30;
	// 播放器是否在停靠中
	boolean isCollapsed = false;
	 ImageView playButton;
	 private SeekBar progressBar;
	 private TextView titleText;
	 private boolean isHalfHidden = false;
	 private boolean isHidden = false;
	   
	private String currentPlayName="";
	private TextView playTimeView;
	private TextView totalTimeView;
	/**
	 * createView returns playerView, so this is the same view. initWindow adds it and
	 * hidePopupWindow removes it through this field.
	 */
	private View popupView = null;
	private ImageView closeButton;
	  /**
	   * This starts false; initWindow sets it and hidePopupWindow clears it, so it tracks whether
	   * the overlay is attached. The shared flag MyApplication.isPlayerActive follows it for the screens
	   * that hide and show the player.
	   */
	  private boolean initialized = false;
    private void initWindow(Context context) {
    	// The guard keeps a second call from adding a second view while one is attached.
    	if(initialized)return;
    	appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
 
        // 手机分辨率宽度 
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        yPosition = screenHeight - DisplayUtil.dip2px(context, 165);
        // createView runs before the layout params are built; the view is attached only at the end
        // of this method.
        popupView = createView(context);
      
        // 初始播放器位置
        layoutParams = new WindowManager.LayoutParams();
        // An overlay window (TYPE_TOAST before Android 8, which refuses it since) lets the player be
        // added from a Service without an activity window. The flags keep it from taking focus or
        // blocking touches elsewhere and let it extend past the screen edge.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
       layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    		   | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
    		   | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
    		   | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
    		   | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        // The window size comes from playerWidth and playerHeight, 310 x 80 dp, converted with
        // DisplayUtil.dip2px.
        layoutParams.width = DisplayUtil.dip2px(context, playerWidth);
        layoutParams.height = DisplayUtil.dip2px(context, playerHeight);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The window starts at the docked stop. With LEFT|TOP gravity, x is measured from the left
        // screen edge, so x = screenWidth - (310 - 30) dp leaves 280 dp visible and pushes the
        // other 30 dp past the right edge.
        layoutParams.x = screenWidth - DisplayUtil.dip2px(context, playerWidth - overlapDp);
        layoutParams.y = yPosition;

        MyApplication.isPlayerActive=true;
        initialized = true;
        windowManager.addView(popupView, layoutParams);
    }
    public void hidePopupWindow() {
    	// Removal is guarded by initialized, so calling this twice, e.g. from "close" and then
    	// onDestroy, removes the view only once.
    	if(initialized){
	        if (popupView != null) {
	        	windowManager.removeView(popupView);
	        	MyApplication.isPlayerActive=false;
	        	initialized = false;
	        }
    	}
    }
    @Override
	 public void onDestroy()
	 { 
    	com.lidroid.xutils.util.LogUtils.e("onDestroy");	
    	// Runs when the service is stopped, for example by PlayMusicService.stop() through
    	// stopService, so the window does not outlive the service.
    	hidePopupWindow();
		super.onDestroy();
	 }
	/**
	 * Moves the window to one of three stops by choosing how much of it sticks out from the right
	 * edge. setHalfHidden true leaves overlapDp showing (the 30 dp handle), transformMargin 1
	 * leaves playerWidth - overlapDp (280 dp), and any other value shows the full 310 dp. Each
	 * stop resets y to yPosition and sets the two state flags to match.
	 */
	final void updatePosition(Context context,boolean setHalfHidden,int transformMargin){
		if(setHalfHidden){
			layoutParams.x = screenWidth - DisplayUtil.dip2px(context, overlapDp);
			layoutParams.y = yPosition;
			windowManager.updateViewLayout(playerView, layoutParams);
			isCollapsed = false;
		}else{
			if(transformMargin==1){
				layoutParams.x = screenWidth - DisplayUtil.dip2px(context, playerWidth - overlapDp);
				layoutParams.y = yPosition;
				isCollapsed = true;
				isHalfHidden = false;
				windowManager.updateViewLayout(playerView, layoutParams);
			}else{
				layoutParams.x = screenWidth - DisplayUtil.dip2px(context, playerWidth);
				layoutParams.y = yPosition;
				isCollapsed = true;
				isHalfHidden = true;
				windowManager.updateViewLayout(playerView, layoutParams);
			}
			
		}
	}
     
    @SuppressLint("InflateParams")
	private View createView(Context context) {
 
        // The view is inflated without a parent because the window manager, not a view hierarchy,
        // will hold it.
        playerView = LayoutInflater.from(context).inflate(R.layout.general_player, null);
        playButton = (ImageView) playerView.findViewById(R.id.general_player_play);
        progressBar = (SeekBar)playerView.findViewById(R.id.general_player_progressbar);
        // A maximum of 100 makes progress a percentage. The "progress" command scales to it,
        // buffering percents use it directly, and SeekBarListener sends it to PlayMusicService as
        // a percent to seek to.
        progressBar.setMax(100);
        titleText = (TextView) playerView.findViewById(R.id.general_player_title);
		titleText.setText("");
		progressBar.setOnSeekBarChangeListener(new SeekBarListener(this, context));
		
		// 点击切换语音
		final TextView switchText = (TextView) playerView.findViewById(R.id.general_player_switch);
		// The switch view goes into the static MyApplication.titleText field, replacing the one
		// stored by any earlier inflation.
		MyApplication.titleText = switchText;
		// The "on" drawable shows only when auto-guide is enabled and not muted; every
		// other combination shows "off".
		if(!MyApplication.isAutoGuide || MyApplication.isAutoGuideMuted)
        {
        	switchText.setBackgroundResource(R.drawable.player_switch_off);
        }
        else
        {
        	switchText.setBackgroundResource(R.drawable.player_switch_on);
        }
        switchText.setOnClickListener(new SwitchClickListener(this));
        
        
        playTimeView = (TextView) playerView.findViewById(R.id.general_player_playtime);
        totalTimeView = (TextView) playerView.findViewById(R.id.general_player_totaltime);
        
        // The player body reacts only to ACTION_OUTSIDE, which FLAG_WATCH_OUTSIDE_TOUCH delivers,
        // so it can fold the player back when the user touches elsewhere.
        playerView.setOnTouchListener(new PlayerTouchListener(this,context));
       
        playButton.setOnClickListener(new PlayClickListener(this,context));
        
		// 设置拖拽
		ImageView scrollImageView = (ImageView) playerView.findViewById(R.id.general_player_handle);

		scrollImageView.setOnTouchListener(new HandleTouchListener(this,context));

		closeButton = (ImageView) playerView.findViewById(R.id.general_player_close);
		closeButton.setOnClickListener(new CloseClickListener(this,context));

        return playerView;
    }
   
	/**
	 * 拖动进度条松手后，按百分比跳到语音的对应位置。
	 */
	private static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
		private final Context context;

		SeekBarListener(GeneralPlayerService service, Context context) {
			this.context = context;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The seek is sent only when the finger lifts, not on every progress change. The value
			// is the 0..100 percent, which PlayMusicService.seekTo converts to milliseconds.
			Intent intent = new Intent(context, PlayMusicService.class);
			intent.putExtra("action", "seekto");
			intent.putExtra("position", seekBar.getProgress());
			context.startService(intent);
		}
	}

	/**
	 * 自动讲解开关：开着就关掉，关着就打开；保存设置并广播给各个页面的开关。
	 */
	private static class SwitchClickListener implements View.OnClickListener {
		private final GeneralPlayerService service;

		SwitchClickListener(GeneralPlayerService service) {
			this.service = service;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction("com.ailvgo.playorpause");
			// Only "auto-guide on and not muted" counts as on. Every other combination, including
			// auto-guide on but muted, is switched fully on.
			if (MyApplication.isAutoGuide && !MyApplication.isAutoGuideMuted) {
				MyApplication.isAutoGuideMuted = true;
				MyApplication.isAutoGuide = false;
				PrefsUtil.putBoolean("isAutoGuide", false);
				intent.putExtra("action", "closeguide");
			} else {
				MyApplication.isAutoGuideMuted = false;
				MyApplication.isAutoGuide = true;
				PrefsUtil.putBoolean("isAutoGuide", true);
				intent.putExtra("action", "openguide");
			}
			service.sendBroadcast(intent);
		}
	}

	/**
	 * 点到播放器以外的地方时，拉出的播放器收回到屏幕右边，只露出把手。
	 */
	private static class PlayerTouchListener implements View.OnTouchListener {
		private final GeneralPlayerService service;
		private final Context context;

		PlayerTouchListener(GeneralPlayerService service, Context context) {
			this.service = service;
			this.context = context;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() != MotionEvent.ACTION_OUTSIDE) {
				return false;
			}
			// The player folds to the handle only when more than overlapDp is visible. A player
			// already at the handle stop, or one hidden by "hide", stays where it is.
			if (!service.isHidden && service.screenWidth - service.layoutParams.x > DisplayUtil.dip2px(context, service.overlapDp)) {
				service.updatePosition(context, true, 0);
			}
			// Returning true consumes the outside touch.
			return true;
		}
	}

	/**
	 * 播放/暂停按钮：按钮的tag为"play"表示正在播放。
	 */
	private static class PlayClickListener implements View.OnClickListener {
		private final GeneralPlayerService service;
		private final Context context;

		PlayClickListener(GeneralPlayerService service, Context context) {
			this.service = service;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PlayMusicService.class);
			// A non-null tag means playing, so the tap asks PlayMusicService to pause; otherwise
			// it asks it to start.
			intent.putExtra("action", service.playButton.getTag() != null ? "pause" : "start");
			context.startService(intent);
		}
	}

	/**
	 * 把手：左右拖动播放器，松手后停靠到最近的位置；点一下则拉出或收回。
	 */
	private static class HandleTouchListener implements View.OnTouchListener {
		private final GeneralPlayerService service;
		private final Context context;
		// 按下时播放器的位置
		private int startX;
		private boolean moved;

		HandleTouchListener(GeneralPlayerService service, Context context) {
			this.service = service;
			this.context = context;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// These are the three stops in pixels: overlap (handle only), docked (player width
			// minus overlap) and width (fully out).
			int overlap = DisplayUtil.dip2px(context, service.overlapDp);
			int width = DisplayUtil.dip2px(context, service.playerWidth);
			int docked = DisplayUtil.dip2px(context, service.playerWidth - service.overlapDp);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				service.touchX = (int) event.getRawX();
				// The new x is startX plus the finger's raw movement, so the drag follows the
				// finger wherever on the handle it began.
				startX = service.layoutParams.x;
				moved = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) event.getRawX() - service.touchX;
				// Movement beyond the system touch slop turns the gesture into a drag. moved then
				// stays true until the next ACTION_DOWN, so the release is handled as a drag, not
				// a tap.
				if (Math.abs(dx) > ViewConfiguration.get(context).getScaledTouchSlop()) {
					moved = true;
				}
				if (moved) {
					int x = startX + dx;
					// x is kept between screenWidth - width and screenWidth - overlap, so between
					// the handle and the full width is always visible.
					x = Math.max(service.screenWidth - width, Math.min(x, service.screenWidth - overlap));
					service.layoutParams.x = x;
					service.windowManager.updateViewLayout(service.playerView, service.layoutParams);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int visible = service.screenWidth - service.layoutParams.x;
				// A tap toggles the player: from the handle stop it opens to docked, and from
				// anywhere else it folds to the handle.
				if (!moved) {
					if (visible <= overlap) {
						service.updatePosition(context, false, 1);
					} else {
						service.updatePosition(context, true, 0);
					}
				} else if (visible < (overlap + docked) / 2) {
					service.updatePosition(context, true, 0);
				} else if (visible < (docked + width) / 2) {
					service.updatePosition(context, false, 1);
				} else {
					service.updatePosition(context, false, 2);
				}
				return true;
			default:
				// Other actions are not consumed.
				return false;
			}
		}
	}

	/**
	 * 关闭按钮：停止播放并关掉悬浮播放器。
	 */
	private static class CloseClickListener implements View.OnClickListener {
		private final GeneralPlayerService service;
		private final Context context;

		CloseClickListener(GeneralPlayerService service, Context context) {
			this.service = service;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PlayMusicService.class);
			intent.putExtra("action", "stop");
			context.startService(intent);
			// The stop command is handled by PlayMusicService later; detaching here takes the
			// window down at once.
			service.hidePopupWindow();
		}
	}
}
