/*
 * Updates shared player and guide views held as static fields of MyApplication when a broadcast
 * reports a state change. The state is read from the intent's "action" string extra, which must be
 * present because it is compared without a null check. "openguide" and "closeguide" switch the
 * guide toggle's look, "start" shows pause icons, "pause" shows play icons, and "close" changes
 * nothing. Every view is null-checked, so views not currently set are skipped.
 */
package com.melritix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.melritix.R;
import com.melritix.application.MyApplication;
import com.sdk.api.client.core.Logger;

public class SynchronizationPlayerReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        if(action.equals("openguide")){
            // Guide switched on: the toggle background turns on and the tip button is shown
            // pressed in the theme colour.
            if(MyApplication.titleText!=null){MyApplication.titleText.setBackgroundResource(R.drawable.player_switch_on);}
            if(MyApplication.tipText!=null){
                MyApplication.tipText.setBackgroundResource(R.drawable.r_btn_guide_down);
                MyApplication.tipText.setTextColor(context.getResources().getColor(R.color.theme_select_color));
            }
        }else if(action.equals("closeguide")){
            // Guide switched off: the same views return to their off and normal look with grey
            // text.
            if(MyApplication.titleText!=null){MyApplication.titleText.setBackgroundResource(R.drawable.player_switch_off);}
            if(MyApplication.tipText!=null){
                MyApplication.tipText.setBackgroundResource(R.drawable.r_btn_guide_nor);
                MyApplication.tipText.setTextColor(context.getResources().getColor(R.color.light_grey));
            }
        }else if(action.equals("close")){

        }else if(action.equals("start")){
            // On start, homeIcon, searchIcon and tabCheckedText change only when their tag equals
            // MyApplication.userId, so their tags must hold Long values for the cast; messageIcon
            // only needs a non-null tag.
            if(MyApplication.homeIcon!=null && MyApplication.homeIcon.getTag()!=null && MyApplication.userId!=null && MyApplication.userId.equals((Long)MyApplication.homeIcon.getTag())){
            	Logger.e("start");
                MyApplication.homeIcon.setImageResource(R.drawable.mask_pause_down);
            }
            if(MyApplication.messageIcon!=null && MyApplication.messageIcon.getTag()!=null){
            	MyApplication.messageIcon.setImageResource(R.drawable.mask_pause_nor);
            }
            if(MyApplication.searchIcon!=null && MyApplication.searchIcon.getTag()!=null && MyApplication.userId!=null && MyApplication.userId.equals((Long)MyApplication.searchIcon.getTag())){
            	MyApplication.searchIcon.setImageResource(R.drawable.player_btn_pause);
            }
            if(MyApplication.tabCheckedText!=null && MyApplication.tabCheckedText.getTag()!=null && MyApplication.userId!=null && MyApplication.userId.equals((Long)MyApplication.tabCheckedText.getTag())){
            	Drawable drawable = context.getResources().getDrawable(R.drawable.broadcast_icon_stop_nor);
            	MyApplication.tabCheckedText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
            
        }else if(action.equals("pause")){
            // On pause, every non-null view switches to its play icon, with no tag or user check.
            if(MyApplication.homeIcon!=null){
            	Logger.e("pause");
                MyApplication.homeIcon.setImageResource(R.drawable.mask_play_down);
            }
            if(MyApplication.messageIcon!=null){
            	MyApplication.messageIcon.setImageResource(R.drawable.mask_play_nor);
            }
            if(MyApplication.searchIcon!=null){
            	MyApplication.searchIcon.setImageResource(R.drawable.player_btn_play);
            }
            if(MyApplication.tabCheckedText!=null){
            	Drawable drawable = context.getResources().getDrawable(R.drawable.broadcast_icon_nor);
            	MyApplication.tabCheckedText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
        }
    }

}
