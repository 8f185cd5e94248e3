/*
 * Parses a server JSON payload of group members into GroupMember objects, each carrying a
 * UserProfile and an Elo, and keeps them in a map keyed by member id. resolveToMemberData fills
 * the map. getPlayerMembers and getCandidateMembers build both the player list and the candidate
 * list from that map the first time either list is null. A new parse does not rebuild the lists,
 * so call prepareRetrieveData after resolveToMemberData for the getters to show the new data.
 */
package com.brateren.pongladder.util;

import android.text.TextUtils;

import com.brateren.pongladder.model.Elo;
import com.brateren.pongladder.model.GroupMember;
import com.brateren.pongladder.model.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberUtils {
    /**
     * Keyed by member id, so a later entry with the same id replaces an earlier one.
     */
    private HashMap<String,GroupMember> mGroupMemberMap=null;
    private List<GroupMember> mPlayerMembers=null;
    private List<GroupMember> mCandidateMembers=null;
    public GroupMemberUtils(){
        mGroupMemberMap=new HashMap<>();
    }

    /**
     * Data is retrieved from network and resolve to fellow model
     * @param json Retrieved data from network
     */
    public void resolveToMemberData(String json){
        // The map is cleared first so that members missing from the new payload disappear. On a
        // JSONException, members parsed before the failing entry stay in the map, and the failing
        // entry and all later ones are dropped.
        mGroupMemberMap.clear();
        try {
            JSONArray _jsonArray=new JSONObject(json).getJSONArray("members");
            for(int i=0;i<_jsonArray.length();i++){
                JSONObject _memberJson=_jsonArray.getJSONObject(i);
                GroupMember _groupMember=new GroupMember();
                UserProfile _userProfile=new UserProfile();
                _groupMember.setmUserprofile(_userProfile);
                _groupMember.setId(_memberJson.getString("id"));
                _groupMember.setMemberId(_memberJson.getString("member"));
                _groupMember.setIsJoined(_memberJson.getBoolean("has_joined"));
                _groupMember.setMemberType(_memberJson.getInt("member_type"));

                //profile
                JSONObject _profileJson=_memberJson.getJSONObject("profile");
                _userProfile.setUserId(_groupMember.getMemberId());
                String _avatar=_profileJson.getString("avatar");
                // An empty avatar, or the literal text "null" in any letter case, falls back to
                // the default avatar file name.
                if(TextUtils.isEmpty(_avatar)||_avatar.equalsIgnoreCase("null")){
                    _avatar="default_avatar.png";
                }
                _userProfile.setAvatar(_avatar);
                _userProfile.setNickName(_profileJson.getString("nick_name"));
                _userProfile.setCellPhone(_profileJson.getString("cell_phone"));
                _userProfile.setDataOfBirthday(_profileJson.getString("date_of_birth"));
                _userProfile.setGender(_profileJson.getBoolean("gender"));
                _userProfile.setSortLetters(StringUtils.getSortLetter(_userProfile.getNickName()));
                //Elo
                JSONObject _eloJson=_profileJson.getJSONObject("elo");
                Elo _elo=new Elo();
                _userProfile.setElo(_elo);
                _elo.set_id(_groupMember.getMemberId());
                // The rate is read as a double and truncated toward zero, so 1523.9 becomes 1523.
                _elo.setEloRates((int)_eloJson.getDouble("elo_rates"));
                _elo.setJoinActivities(_eloJson.getInt("joined_activities"));
                _elo.setJoinMatches(_eloJson.getInt("joined_matches"));
                _elo.setTotalActivities(_eloJson.getInt("total_activities"));
                _elo.setTotalMatches(_eloJson.getInt("total_matches"));
                _elo.setWinMathches(_eloJson.getInt("win_matches"));
                mGroupMemberMap.put(_groupMember.getMemberId(),_groupMember);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seprate members to Players and Candidates
     * 1. get data from internet
     */
    private void sepratePlayerCandidate(){
        // Both lists are reset and refilled together, so a call to either getter fills both.
        if(mPlayerMembers==null){
            mPlayerMembers=new ArrayList<>();
        }else {
            mPlayerMembers.clear();
        }
        if(mCandidateMembers==null){
            mCandidateMembers=new ArrayList<>();
        }else {
            mCandidateMembers.clear();
        }
        seprateFromInternet();
    }

    /**
     * Seprate the data from the internet
     */
    private void seprateFromInternet(){
        // List order follows HashMap iteration, not the server's order. Types other than player and
        // candidate go into neither list.
        for(String _key:mGroupMemberMap.keySet()){
            GroupMember _groupMember=mGroupMemberMap.get(_key);
            switch (_groupMember.getMemberType()){
                case GroupMember.MEMBER_GROUP_PLAYER:
                    mPlayerMembers.add(_groupMember);
                    break;
                case GroupMember.MEMBER_GROUP_CANDIDATE:
                    mCandidateMembers.add(_groupMember);
                    break;
            }
        }
    }

    /**
     * If PlayerMembers and CandidateMemnbers is null get data first
     * @return PlayerMembers
     */
    public List<GroupMember> getPlayerMembers(){
        // Only this list's own null state is checked. After prepareRetrieveData both lists are
        // null, so the first getter call rebuilds both from the current map.
        if(mPlayerMembers==null){
            sepratePlayerCandidate();
        }
        return mPlayerMembers;
    }


    /**
     * If PlayerMembers and CandidateMemnbers is null get data first
     * @return CandidateMembers
     */
    public List<GroupMember> getCandidateMembers(){
        if(mCandidateMembers==null){
            sepratePlayerCandidate();
        }
        return mCandidateMembers;
    }

    /**
     * prepare to retrieve data from internet
     * 1. Set PlayerMembers,CandidateMembers to null
     */
    public void prepareRetrieveData(){
        // Nulling the lists, rather than clearing them, is what makes the next getter call rerun
        // the split over the current map.
        mPlayerMembers=null;
        mCandidateMembers=null;
    }

    /**
     * release resource
     */
    public void releaseResource(){
        // After this the map is null, so resolveToMemberData throws NullPointerException, and so
        // does a getter whose list needs rebuilding. System.gc only asks the VM to collect.
        mGroupMemberMap=null;
        mPlayerMembers=null;
        mCandidateMembers=null;
        System.gc();
    }
}
