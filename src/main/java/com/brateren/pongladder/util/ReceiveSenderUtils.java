/*
 * Turns a JSON array of invitations into ReceiveInvitation objects and saves the batch through
 * ReceiveInvitationDao. Each one is marked as sent or received by comparing its creator with the
 * stored user id. The objects are then split into sent and received lists. The split happens
 * lazily on the first getter call and uses what has been parsed in memory, or all stored rows when
 * nothing has been parsed. So `getSentInvitedData` must run before the first getter call for fresh
 * data to appear. After the first call, later parsing does not change the lists that are returned.
 */
package com.brateren.pongladder.util;

import android.content.Context;
import android.text.TextUtils;

import com.brateren.pongladder.database.ReceiveInvitationDao;
import com.brateren.pongladder.model.Elo;
import com.brateren.pongladder.model.ReceiveInvitation;
import com.brateren.pongladder.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiveSenderUtils {

    /**
     * Grows with each call to `getSentInvitedData` on this instance, and is cleared only in
     * `init`.
     */
    private List<ReceiveInvitation> mReceiveInvitations = null;
    /**
     * Stays null until `separate` runs; after that it is reused and not rebuilt.
     */
    private List<ReceiveInvitation> mSenderLists = null;
    private List<ReceiveInvitation> mReceiveLists = null;

    private ReceiveInvitationDao mReceiveInvitationDao = null;
    private String mUserId = null;
    private Context context = null;

    public ReceiveSenderUtils(Context context){
        init(context);
    }

    /**
     * Reads required keys from each element. A missing key or a value of the wrong type throws,
     * and this stops the loop. Elements added before that stay in memory, but the DAO insert for
     * the batch is skipped.
     */
    public void getSentInvitedData(String jsonData){
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                ReceiveInvitation receiveInvitation = new ReceiveInvitation();

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                receiveInvitation.setId(jsonObject.getString("id"));
                // `updated_at` is kept as the raw minute value and also formatted into the show
                // time.
                receiveInvitation.setMinute(jsonObject.getString("updated_at"));
                receiveInvitation.setInvitationId(jsonObject.getString("invitation"));

                UserProfile userProfileSender = new UserProfile();
                receiveInvitation.setmUserProfileSender(userProfileSender);

                JSONObject jsonProfileSender = jsonObject.getJSONObject("creator_profile");
                String avatar = jsonProfileSender.getString("avatar");
                // `getString` on a JSON null yields the text "null", so that text and an empty
                // string both get the default avatar name.
                if (TextUtils.isEmpty(avatar) || avatar.equalsIgnoreCase("null")) {
                    avatar = "default_avatar.png";
                }
                userProfileSender.setAvatar(avatar);
                userProfileSender.setGender(jsonProfileSender.getBoolean("gender"));
                userProfileSender.setCellPhone(jsonProfileSender.getString("cell_phone"));
                userProfileSender.setNickName(jsonProfileSender.getString("nick_name"));
                userProfileSender.setSortLetters(StringUtils.getSortLetter(userProfileSender.getNickName()));
                userProfileSender.setUserId(jsonProfileSender.getString("user"));

                JSONObject jsonEloSender = jsonProfileSender.getJSONObject("elo");
                Elo eloSender = new Elo();
                eloSender.set_id(userProfileSender.getUserId());
                // A null sender `elo_rates` becomes 0. The elo id is the user id.
                eloSender.setEloRates(jsonEloSender.isNull("elo_rates")? 0 : jsonEloSender.getInt("elo_rates"));

                userProfileSender.setElo(eloSender);

                receiveInvitation.setmUserProfileSender(userProfileSender);
                receiveInvitation.setShowTime(DateUtils.getShowTime(context, receiveInvitation.getMinute()));

                UserProfile userProfileInvited = new UserProfile();
                receiveInvitation.setmUserProfileInvited(userProfileInvited);

                JSONObject jsonProfileInvited = jsonObject.getJSONObject("invited_user_profile");
                String avatarInvited;
                // For the invited user, only a JSON null avatar gets the default name. An empty
                // string is kept as it is.
                if (jsonProfileInvited.isNull("avatar")) {
                    avatarInvited = "default_avatar.png";
                } else{
                    avatarInvited = jsonProfileInvited.getString("avatar");
                }

                userProfileInvited.setAvatar(avatarInvited);
                userProfileInvited.setGender(jsonProfileInvited.getBoolean("gender"));
                userProfileInvited.setCellPhone(jsonProfileInvited.getString("cell_phone"));
                userProfileInvited.setNickName(jsonProfileInvited.getString("nick_name"));
                userProfileInvited.setSortLetters(StringUtils.getSortLetter(userProfileInvited.getNickName()));
                userProfileInvited.setUserId(jsonProfileInvited.getString("user"));

                JSONObject jsonEloInvited = jsonProfileInvited.getJSONObject("elo");
                Elo eloInvited = new Elo();
                eloInvited.set_id(userProfileInvited.getUserId());
                eloInvited.setEloRates(jsonEloInvited.getInt("elo_rates"));

                userProfileInvited.setElo(eloInvited);

                receiveInvitation.setmUserProfileInvited(userProfileInvited);

                // The send status means the current user created the invitation, and the invited
                // status means they received it. mUserId is read from the "user_id" preference in
                // init.
                if (this.mUserId.equals(userProfileSender.getUserId())){
                    receiveInvitation.setStatus(ReceiveInvitation.SEND_STATUS);
                }else{
                    receiveInvitation.setStatus(ReceiveInvitation.INVITED_STATUS);
                }

                mReceiveInvitations.add(receiveInvitation);
            }
            // The whole list is inserted, including invitations parsed by earlier calls on this
            // instance.
            mReceiveInvitationDao.insertReceiveInvitationList(mReceiveInvitations);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 存放从服务器获取的邀请数据
     */
    private void init(Context mContext){
        // The context is kept for formatting show times, and `mUserId` decides sent or received
        // status during parsing.
        context = mContext;
        if (mReceiveInvitations == null) {
            mReceiveInvitations = new ArrayList<>();
        }else{
            mReceiveInvitations.clear();
        }
        if (mReceiveInvitationDao == null) {
            // The DAO gets the application context, not the passed context.
            mReceiveInvitationDao = new ReceiveInvitationDao(mContext.getApplicationContext());
        }
        mUserId = PreferencesUtils.getString(mContext, "user_id");
    }

    /**
     * 当前用户接收方和发送方数据分离
     */
    private void separate(){
        // Both lists are rebuilt here, so one getter call fills both the sent and the received
        // list.
        mSenderLists = new ArrayList<>();
        mReceiveLists = new ArrayList<>();

        // Invitations parsed in memory take priority; the database is read only when nothing has
        // been parsed. Any status other than INVITED_STATUS counts as sent.
        if (mReceiveInvitations != null && mReceiveInvitations.size() > 0) { // 从网络更新中取数据
            for (int i = 0; i < mReceiveInvitations.size(); i++) {
                ReceiveInvitation receiveInvitation = mReceiveInvitations.get(i);
                if (receiveInvitation.getStatus() == ReceiveInvitation.INVITED_STATUS) {
                    mReceiveLists.add(receiveInvitation);
                } else {
                    mSenderLists.add(receiveInvitation);
                }
            }
        }else{ // 从本地取数据
            final List<ReceiveInvitation> receiveInvitationLists = mReceiveInvitationDao.searchAllReceiveInvitation();
            for (int i = 0; i < receiveInvitationLists.size(); i++) {
                ReceiveInvitation receiveInvitation = receiveInvitationLists.get(i);

                // Stored rows get their show time computed again from their minute value.
                receiveInvitation.setShowTime(DateUtils.getShowTime(this.context, receiveInvitation.getMinute()));

                if (receiveInvitation.getStatus() == ReceiveInvitation.INVITED_STATUS) {
                    mReceiveLists.add(receiveInvitation);
                } else {
                    mSenderLists.add(receiveInvitation);
                }
            }
        }
    }

    public List<ReceiveInvitation> getSenderLists(){
        // Built once; later calls return the same list even after a new parse.
        if (mSenderLists == null) { // 分离并取数据
            separate();
        }
        return mSenderLists;
    }

    /**
     * Parses the invitation JSON, then returns the id of the last invitation in it that the
     * current user sent to the given user, or null when there is none.
     */
    public String getSentInvitationIdTo(String jsonData, String invitedUserId){
        // Parses first, but if the sender list was already built by an earlier getter call, the
        // new invitations are not in it.
        getSentInvitedData(jsonData);
        String invitationId = null;
        for (ReceiveInvitation receiveInvitation : getSenderLists()) {
            // A later match overwrites an earlier one. For example, sent invitations to users A, B
            // and A with ids 1, 2 and 3 give "3" for A.
            if (invitedUserId.equals(receiveInvitation.getmUserProfileInvited().getUserId())) {
                invitationId = receiveInvitation.getInvitationId();
            }
        }
        return invitationId;
    }

    public List<ReceiveInvitation> getReceiveLists(){
        if (mReceiveLists == null) { // 分离并取数据
            separate();
        }
        return mReceiveLists;
    }

    /**
     * 释放资源
     */
    public void releaseResource(){
        // Drops every reference, including the DAO, so the objects can be collected. `System.gc`
        // is only a hint to the runtime.
        mReceiveInvitations = null;
        mSenderLists = null;
        mReceiveLists = null;
        mReceiveInvitationDao = null;
        mUserId = null;
        System.gc();
    }
}
