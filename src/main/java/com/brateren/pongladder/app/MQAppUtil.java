/*
 * Static navigation helpers that pack a Bundle of extras and open a screen through ActivityUtil or
 * an Intent, plus the logout routine and a status-to-label lookup. The Bundle keys are the
 * contract with each target activity, so a key renamed here must also change where that activity
 * reads it. HTTPResponseUtil reaches logout when the server rejects the token.
 */
package com.brateren.pongladder.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.account.LoginActivity;
import com.brateren.pongladder.activity.championship.ChampionshipUploadScoreActivity;
import com.brateren.pongladder.activity.championship.ChampionshipViewScoreActivity;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.model.ChampionshipDetail;
import com.brateren.pongladder.model.ChampionshipMatch;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.AlarmNoticeUtils;
import com.brateren.pongladder.util.PreferencesUtils;

public class MQAppUtil {


	/**
	 * Opens the player details screen for one user. Unlike the other page helpers, it passes 1 as
	 * an extra argument to ActivityUtil.next.
	 */
	public static void gotoPlayerDetailPage(Activity currentActivity,
			String userID,String nickName) {
		Bundle _bundle = new Bundle();
		_bundle.putString("user_id", userID);
		_bundle.putString("user_nick_name", nickName);
		ActivityUtil.next(currentActivity,
				NearByPlayerDetailsActivity.class, _bundle,
				1);
	}

	/**
	 * Forwards every argument unchanged under its own key: maxGame goes in as an int under
	 * max_count, and scores is passed as a single string.
	 */
	public static void gotoUploadScorePage(Activity currentActivity,
										   String matchId, String firstUserId, String secondUserId,
										   int maxGame, String  championshipListId,
										   boolean hasAuthority,String scores,String groupName) {
		Bundle _bundle = new Bundle();
		_bundle.putString("match_id",
				matchId);
		_bundle.putString("first_userid",
				firstUserId);
		_bundle.putString("second_userid",
				secondUserId);
		_bundle.putInt("max_count", maxGame);
		_bundle.putString("championship_list_id",
				championshipListId);
		_bundle.putBoolean("has_authority",
				hasAuthority);
		_bundle.putString("scores",
				scores);
		_bundle.putString("group_name",
				groupName);
		ActivityUtil.next(currentActivity,
				ChampionshipUploadScoreActivity.class, _bundle);

	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity forward and closes the screens above
	 * it, with gotoPos carried as current_position. isFinish is handed on to ActivityUtil.next.
	 */
	public static void gotoHomeActivity(Activity currentAct,int gotoPos,boolean isFinish){
		Bundle _bundle = new Bundle();
		_bundle.putInt("current_position", gotoPos);
		ActivityUtil.next(currentAct, HomeActivity.class,_bundle,-1, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,R.anim.in_from_left,R.anim.out_to_right,isFinish);
	}

	/**
	 * Variant for callers that hold only a Context. Android requires FLAG_ACTIVITY_NEW_TASK when
	 * an activity is started from a non-Activity Context.
	 */
	public static void gotoHomeActivity(Context context,int gotoPos){
		Intent intent = new Intent(context, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle _bundle = new Bundle();
		_bundle.putInt("current_position", gotoPos);
		intent.putExtras(_bundle);
		context.startActivity(intent);
	}

	public static void gotoViewScorePage(Activity currentActivity,
			ChampionshipDetail championshipDetail,
			ChampionshipMatch championshipMatch) {
		Bundle _bundle = new Bundle();
		_bundle.putParcelable("championship_match",
				championshipMatch);
		_bundle.putParcelable("championship_detail",
				championshipDetail);
		ActivityUtil.next(currentActivity,
				ChampionshipViewScoreActivity.class, _bundle);
	}

	/**
	 * Stored login data, the push registration keys and the ELO range are cleared, alarms are
	 * cancelled and push is stopped before the login screen starts. Then the activities held by
	 * ActivityManagers are popped, so Back cannot return to a signed-in screen.
	 */
	public static void logoutAndGotoLoginActivity(Context context) {
		
		//---------clear some info
		PreferencesUtils.clearLoginUserInfo(context);
		PreferencesUtils.clearKey(context,
				"is_success_reg_jpush");
		PreferencesUtils.clearKey(context, "jpush_reg_id");
		PreferencesUtils.clearKey(context,
				"elo_min");
		PreferencesUtils.clearKey(context,
				"elo_max");

		AlarmNoticeUtils alarmNoticeUtils = new AlarmNoticeUtils(context);
		alarmNoticeUtils.clearAllAlarm();
		JPushInterface.stopPush(context);
		//----------start login activity and finish all activities not being destroyed 
		Intent intent=new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		ActivityManagers.getAppManager().popAllActivity();
	}

	/**
	 * Statuses 1 and 2 map to the in-progress label. Statuses 3 and 4, and any other value such as
	 * 0 or 5, map to the complete label.
	 */
	public static String getStringForGroupStatus(Context context, int status) {
		String result = "";
		switch (status) {
			case 1:
				result = context.getString(R.string.game_in_progress);
				break;

			case 2:
				result = context.getString(R.string.game_in_progress);
				break;

			case 3:
				result = context.getString(R.string.game_complete);
				break;

			case 4:
				result = context.getString(R.string.game_complete);
				break;

			default:
				result = context.getString(R.string.game_complete);
		}
		return result;
	}

}
