/*
 * Keeps the current user's relations (whom they follow, who follows them, whom they blocked) in
 * memory and in a local database, and serves them as three UserProfile maps keyed by user id.
 * resolveToFriendData turns server relation records into FriendShips objects and replaces the
 * user's stored rows with them. The getters split either those parsed objects or, when none are
 * held, the stored rows into friends, followers and blocked users. The block, unblock, follow and
 * unfollow methods rebuild the maps, write the change to the database and then adjust the maps by
 * hand. Calling prepareRetrieveData before a parse makes the getters rebuild from the fresh
 * result.
 */
package com.brateren.pongladder.util;

import android.content.Context;
import android.text.TextUtils;

import com.brateren.pongladder.database.FriendShipsDao;
import com.brateren.pongladder.model.FriendShips;
import com.brateren.pongladder.model.UserProfile;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleFriendShipUtils {

    /**
     * Direction of one relation record: whether the current user is the record's "user" side or
     * the other side.
     */
    private interface  WeplayRelationType{
        /** i follow the other, type is 0*/
        int TYPE_WE_RELATE_PLAYER=0;

        /** the other follow me, type is 1*/
        int TYPE_PLAYER_RELATE_ME=1;
    }

    /**
     * Parsed relations, keyed by the current user's id followed by the other user's id; "u1" and
     * "u2" give "u1u2". Records for both directions of one pair share a single entry.
     */
    private HashMap<String,FriendShips> mFriendsShips=null;
    /**
     * Read from preferences under "user_id". It serves as the owner key for database queries and
     * tells which side of a record is the current user.
     */
    private String mUserId=null;
    private HashMap<String,UserProfile> mFriendMap=null;
    private HashMap<String,UserProfile> mFollowedMeMap=null;
    private HashMap<String,UserProfile> mBlockedMap=null;
    private FriendShipsDao mFriendShipsDao=null;
    public HandleFriendShipUtils(Context context){
        init(context);
    }

    /**
     * Initial data
     * @param mContext Context
     */
    private void init(Context mContext){
        if(mFriendsShips==null){
            mFriendsShips=new HashMap<>();
        }else{
            mFriendsShips.clear();
        }
        if(mUserId==null){
            mUserId= PreferencesUtils.getString(mContext,"user_id");
        }
        // Built from the application context, not from the Context passed to the constructor.
        if(mFriendShipsDao==null){
            mFriendShipsDao= new FriendShipsDao(mContext.getApplicationContext());
        }
    }

    /**
     * 1.Initial HashMap
     * 2.Seprate friends, wefollowed, blocked.
     */
    private void separateFriFllowBlock(){
        // The three maps are cleared in place, so maps returned earlier by the getters are emptied
        // and refilled as well.
        if(mFriendMap==null){
            mFriendMap=new HashMap<>();
        }else{
            mFriendMap.clear();
        }
        if(mFollowedMeMap==null){
            mFollowedMeMap=new HashMap<>();
        }else{
            mFollowedMeMap.clear();
        }
        if(mBlockedMap==null){
            mBlockedMap=new HashMap<>();
        }else{
            mBlockedMap.clear();
        }
        // In-memory data from the last parse wins. The database is read when nothing has been
        // parsed since the last prepareRetrieveData.
        if(mFriendsShips!=null&&mFriendsShips.size()>0){
            seprateFromInternet();
        }else{
            queryFromSqlSeprate();
        }
    }

    /**
     * Get relationship from the data from internet
     */
    private void seprateFromInternet(){
        for(String key: mFriendsShips.keySet()){
            FriendShips _weplayFriend=mFriendsShips.get(key);
            // A blocked relation goes only into the blocked map. Otherwise it can land in both the
            // followers map and the friends map: with isFollowed and isFollowedMe both true, the
            // profile is put in each. isBlockedMe is not consulted.
            if(_weplayFriend.isBlocked()){
                UserProfile _userProfile=_weplayFriend.getmFriendUserProfile();
                mBlockedMap.put(_userProfile.getUserId(),_userProfile);
            }else{
                if(_weplayFriend.isFollowedMe()){
                    UserProfile _userProfile=_weplayFriend.getmFriendUserProfile();
                    mFollowedMeMap.put(_userProfile.getUserId(),_userProfile);
                }
                if(_weplayFriend.isFollowed()){
                    UserProfile _userProfile=_weplayFriend.getmFriendUserProfile();
                    mFriendMap.put(_userProfile.getUserId(),_userProfile);
                }
            }
        }
    }

    /**
     * Get relationship from the data from sql
     */
    private void queryFromSqlSeprate(){
        // Uses the same placement rules as seprateFromInternet, applied to the rows stored for the
        // current user.
        List<FriendShips> _friendShips=mFriendShipsDao.searchAll(mUserId);
        for(int i=0;i<_friendShips.size();i++){
            FriendShips _weplayFriend=_friendShips.get(i);
            if(_weplayFriend.isBlocked()){
                UserProfile _userProfile=_weplayFriend.getmFriendUserProfile();
                mBlockedMap.put(_userProfile.getUserId(),_userProfile);
            }else{
                if(_weplayFriend.isFollowedMe()){
                    UserProfile _userProfile=_weplayFriend.getmFriendUserProfile();
                    mFollowedMeMap.put(_userProfile.getUserId(),_userProfile);
                }
                if(_weplayFriend.isFollowed()){
                    UserProfile _userProfile=_weplayFriend.getmFriendUserProfile();
                    mFriendMap.put(_userProfile.getUserId(),_userProfile);
                }
            }

        }
    }

    /**
     * Resolve the data from internet to friends model
     * @param json data from internet
     */
    public void resolveToFriendData(String json){
        // Both the in-memory relations and the user's stored rows are dropped before parsing. The
        // cached getter maps are left untouched.
        mFriendsShips.clear();
        mFriendShipsDao.deleteAllFriendShipsById(mUserId);
        try {
            JSONArray _jsonArray=new JSONArray(json);
            for(int i=0;i<_jsonArray.length();i++){
                JSONObject _relationJson = _jsonArray.getJSONObject(i);
                String _userId = _relationJson.getString("user");
                int typeRelation;
                JSONObject _userProfileJson;
                // If the current user is the record's "user", this is the current user's own
                // relation to "friend". Otherwise it is another user's relation to the current
                // user, and that record's "user" is the other party.
                if (mUserId.equals(_userId)) {
                    typeRelation = WeplayRelationType.TYPE_WE_RELATE_PLAYER;
                    _userId = _relationJson.getString("friend");
                    _userProfileJson = _relationJson.getJSONObject("friend_profile");
                } else {
                    typeRelation = WeplayRelationType.TYPE_PLAYER_RELATE_ME;
                    _userProfileJson = _relationJson.getJSONObject("user_profile");
                }
                // When a record for the opposite direction of the same pair was seen earlier, that
                // object is reused and keeps the profile taken from the first record.
                FriendShips _friendShips=mFriendsShips.get(mUserId+_userId);
                if(_friendShips==null) {
                    _friendShips=new FriendShips();
                    _friendShips.set_id(mUserId+_userId);
                    UserProfile _userProfile = new UserProfile();
                    _friendShips.setmFriendUserProfile(_userProfile);
                    _userProfile.setUserId(_userId);
                    //friend profile
                    _userProfile.setNickName(_userProfileJson.getString("nick_name"));
                    _userProfile.setSortLetters(StringUtils.getSortLetter(_userProfile.getNickName()));
                    _userProfile.setDataOfBirthday(_userProfileJson.getString("date_of_birth"));
                    String _avatar=_userProfileJson.getString("avatar");
                    if(TextUtils.isEmpty(_avatar)||_avatar.equalsIgnoreCase("null")){
                        _avatar="default_avatar.png";
                    }
                    _userProfile.setAvatar(_avatar);
                    _userProfile.setCellPhone(_userProfileJson.getString("cell_phone"));
                    _userProfile.setGender(_userProfileJson.getBoolean("gender"));
                }
                // Outgoing records set only isFollowed and isBlocked, and incoming records set
                // only isFollowedMe and isBlockedMe. A pair seen in both directions therefore ends
                // up with all four flags set.
                switch (typeRelation){
                    case  WeplayRelationType.TYPE_WE_RELATE_PLAYER:
                        _friendShips.setIsFollowed(_relationJson.getBoolean("is_friend"));
                        _friendShips.setIsBlocked(_relationJson.getBoolean("is_blocked"));
                        break;
                    case WeplayRelationType.TYPE_PLAYER_RELATE_ME:
                        _friendShips.setIsFollowedMe(_relationJson.getBoolean("is_friend"));
                        _friendShips.setIsBlockedMe(_relationJson.getBoolean("is_blocked"));
                        break;
                }
                if(!mFriendsShips.containsKey(_friendShips.get_id())){
                    mFriendsShips.put(_friendShips.get_id(),_friendShips);
                }
            }
            // Runs only after the whole array has parsed. A JSONException skips it, so the rows
            // deleted above are not written back, while mFriendsShips keeps the records read
            // before the failure.
            mFriendShipsDao.addFriendships(mFriendsShips);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The function is responsible for getting the basic information about friends
     * @return Friends basic information
     */
    public HashMap<String,UserProfile> getmFriendMap(){
        // Each of the three getters rebuilds all three maps when its own map is null.
        if(mFriendMap==null){
            separateFriFllowBlock();
        }
        return mFriendMap;
    }

    /**
     * Reads through the DAO's searchAllExpectSpecialList with the given ids, drops blocked
     * relations and keeps followed ones. Returns a new map on each call and leaves the cached maps
     * alone.
     */
    public HashMap<String,UserProfile> getExceptSpecialFriendsMap(List<String> userIds){
        List<FriendShips> _friendShips=mFriendShipsDao.searchAllExpectSpecialList(mUserId,userIds);
        HashMap<String,UserProfile> _friendMaps=new HashMap<>();
        for(int i=0;i<_friendShips.size();i++){
            FriendShips _wePlayFriend=_friendShips.get(i);
            if(_wePlayFriend.isBlocked()){
                continue;
            }
            if(_wePlayFriend.isFollowed()){
                UserProfile _userProfile=_wePlayFriend.getmFriendUserProfile();
                _friendMaps.put(_userProfile.getUserId(),_userProfile);
            }
        }
        return _friendMaps;
    }

    /**
     * The function is responsible for getting the basic information about followed me
     * @return Others followed me 's basic information
     */
    public HashMap<String,UserProfile> getmFollowedMeMap(){
        if(mFollowedMeMap==null){
            separateFriFllowBlock();
        }
        return mFollowedMeMap;
    }

    /**
     * The function is responsible for getting the basic information about blocked users
     * @return Blocked users basic information
     */
    public HashMap<String,UserProfile> getmBlockedMap(){
        if(mBlockedMap==null){
            separateFriFllowBlock();
        }
        return mBlockedMap;
    }

    /**
     * Replaces the contents of the cached followers map with the DAO's searchAllFollowedMe rows,
     * without the blocked check the split applies. A map returned earlier by getmFollowedMeMap
     * changes as well.
     */
    public HashMap<String,UserProfile> getMFollowedMeMapFromSql(){
        if(mFollowedMeMap==null){
            mFollowedMeMap=new HashMap<>();
        }
        mFollowedMeMap.clear();
        List<FriendShips> friendShipsList=mFriendShipsDao.searchAllFollowedMe(mUserId);
        for(FriendShips _friendships:friendShipsList){
            UserProfile _userProfile=_friendships.getmFriendUserProfile();
            mFollowedMeMap.put(_userProfile.getUserId(),_userProfile);
        }
        return mFollowedMeMap;
    }

    /**
     * prepare to retrieve data from internet
     * 1. Set Friends,others followed me,Blocked to null
     */
    public void prepareRetrieveData(){
        // The next getter call rebuilds all three maps from the database, where other screens
        // record their changes, unless a new parse comes first.
        mFriendsShips.clear();
        mFriendMap=null;
        mFollowedMeMap=null;
        mBlockedMap=null;
    }

    /**
     * release resource
     */
    public void releaseResource(){
        // Every field is nulled, so later calls on this instance that use the DAO or the maps
        // throw NullPointerException. System.gc only requests a collection.
        mFriendsShips=null;
        mUserId=null;
        mFriendMap=null;
        mFollowedMeMap=null;
        mUserId=null;
        mBlockedMap=null;
        mFriendShipsDao=null;
        System.gc();
    }

    /**
     * Block a user
     * @param friendShips
     */
    public void blockUser(FriendShips friendShips){
        // Rebuilds all three maps from the current source first, then applies the block to the
        // stored row and moves the profile into the blocked map by hand.
        separateFriFllowBlock();
        String _id=friendShips.get_id();
        // A stored row for the pair takes precedence over the passed object. Without one, the
        // passed object is marked and inserted.
        FriendShips _friendShips=mFriendShipsDao.queryFriendShips(_id);
        if(_friendShips!=null){
            _friendShips.setIsBlocked(true);
            mFriendShipsDao.updateFriendShips(_friendShips);
            UserProfile _userProfile=_friendShips.getmFriendUserProfile();
            mBlockedMap.put(_userProfile.getUserId(),_userProfile);
            mFriendMap.remove(_userProfile.getUserId());
        }else{
            friendShips.setIsBlocked(true);
            mFriendShipsDao.addFriendships(friendShips);
            UserProfile _userProfile=friendShips.getmFriendUserProfile();
            mBlockedMap.put(_userProfile.getUserId(),_userProfile);
        }
    }

    /**
     * Unblock user
     * @param friendShips
     */
    public void unblockUser(FriendShips friendShips){
        separateFriFllowBlock();
        FriendShips _friendShip=mFriendShipsDao.queryFriendShips(friendShips.get_id());
        if(_friendShip!=null){
            _friendShip.setIsBlocked(false);
            mFriendShipsDao.updateFriendShips(_friendShip);
        }else{
            _friendShip=friendShips;
            friendShips.setIsBlocked(false);
            mFriendShipsDao.addFriendships(friendShips);
        }
        // After unblocking, the profile returns to whichever of the friends and followers maps its
        // flags call for.
        UserProfile _profile=_friendShip.getmFriendUserProfile();
        mBlockedMap.remove(_profile.getUserId());
        if(_friendShip.isFollowed()){
            mFriendMap.put(_profile.getUserId(),_profile);
        }
        if(_friendShip.isFollowedMe()){
            mFollowedMeMap.put(_profile.getUserId(),_profile);
        }
    }

    /**
     * Follow the user
     * @param friendShips
     */
    public void followUser(FriendShips friendShips){
        separateFriFllowBlock();
        FriendShips _friendShip=mFriendShipsDao.queryFriendShips(friendShips.get_id());
        if(_friendShip!=null){
            _friendShip.setIsFollowed(true);
            mFriendShipsDao.updateFriendShips(_friendShip);
        }else{
            _friendShip=friendShips;
            friendShips.setIsFollowed(true);
            mFriendShipsDao.addFriendships(friendShips);
        }
        UserProfile _profile=_friendShip.getmFriendUserProfile();
        // A blocked relation keeps the follow flag in the database but stays out of the friends
        // and followers maps, remaining only in the blocked map.
        if(!_friendShip.isBlocked()){
            mFriendMap.put(_profile.getUserId(),_profile);
            if(_friendShip.isFollowedMe()){
                mFollowedMeMap.put(_profile.getUserId(),_profile);
            }
        }else{
            mBlockedMap.put(_profile.getUserId(),_profile);
            mFriendMap.remove(_profile.getUserId());
            mFollowedMeMap.remove(_profile.getUserId());
        }
    }

    /**
     * Unfollow a user
     * @param friendShips
     */
    public void unfollowUser(FriendShips friendShips){
        separateFriFllowBlock();
        FriendShips _friendShip=mFriendShipsDao.queryFriendShips(friendShips.get_id());
        if(_friendShip!=null){
            _friendShip.setIsFollowed(false);
            mFriendShipsDao.updateFriendShips(_friendShip);
        }else{
            _friendShip=friendShips;
            friendShips.setIsFollowed(false);
            mFriendShipsDao.addFriendships(friendShips);
        }
        UserProfile _profile=_friendShip.getmFriendUserProfile();
        // Only the friends map changes. The followers map reflects the other user's direction and
        // is left as it is.
        mFriendMap.remove(_profile.getUserId());
    }
}
