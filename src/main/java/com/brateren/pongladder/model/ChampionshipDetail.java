/*
 * Holds one championship's details, builds that object from the server's JSON reply, and passes it
 * between Android components as a Parcelable. resolveJsonToEntity creates a fresh instance and
 * fills it through the setters, which rewrite timestamps. It also turns the current user's
 * organizer and player roles into a MemberType code and sorts the knockout rounds. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order, so a field added to
 * one needs the same position in the other. getKnockoutRoundWithId then searches the parsed
 * knockout rounds by id.
 */
package com.brateren.pongladder.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChampionshipDetail implements android.os.Parcelable {

    /**
     * Integer codes stored on the current user's ChampionshipMyProfile. resolveJsonToEntity picks
     * at most one of them from the organizer type and the player type.
     */
    public static interface MemberType {
        public static final int MEMBER_TYPE_MANAGER = 1;  //管理员
        public static final int MEMBER_TYPE_MEMBER = 2;  //参加比赛的队员
        public static final int MEMBER_TYPE_REFEREES = 3;  //裁判
        public static final int MEMBER_TYPE_NOT_JOIN = 4;  //不加入
        public static final int MEMBER_TYPE_NOT_PLAYER = 5;  //非队员
    }
    private String id = null;
    /**
     * Ids stay as strings, and the three time fields hold the space-separated form produced by
     * their setters.
     */
    private String createTime = null;
    private String name = null;
    private String country = null;
    private String city = null;
    private String summaryLocation = null;  //详细地址简介
    private String address = null;  //这是个详细地址
    private String description = null;
    private String startTime = null;
    private String endTime = null;
    private int maxMembers = 0;
    private int type = 0;
    private List<UserProfile> previewPlayers = null;  //队员
    private List<UserProfile> previewReferees = null;  //裁判员
    /**
     * These counts come from the JSON "joined_players" and "joined_referees" values, not from the
     * size of the preview lists.
     */
    private int joinedPlayerCount = 0;
    private int joinedRefereesCount = 0;
    private LatLng latLng = null;  //经纬度
    /**
     * The state starts at the default constant, so a new instance does not hold a null state.
     * writeToParcel calls name() on this field and needs it to stay non-null.
     */
    private ChampionshipStates state = ChampionshipStates.CHAMPIONSHIP_STATES_DEFAULT;  //比赛状态
    private boolean hasGroupState = false;
    /**
     * Filled from the JSON "group_round" array, with one profile per entry rather than one group
     * object per entry.
     */
    private List<UserProfile> groupRoundList = null;
    /**
     * Filled from "final_rounds" and sorted by resolveJsonToEntity; getKnockoutRoundWithId
     * searches this list.
     */
    private List<KnockoutRound> knockoutRoundList = null;
    private ChampionshipMyProfile mySelfUserInfo = null;  //自身简介
    private String mDiscussionId = null;  //讨论ID
    private String mCreatorId = null;  //创建者ID


    public ChampionshipDetail() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch shifts every later
     * read and gives wrong values or a crash. The state is restored from its enum constant name,
     * so a name missing from ChampionshipStates throws IllegalArgumentException.
     */
    protected ChampionshipDetail(Parcel in) {
        id = in.readString();
        createTime = in.readString();
        name = in.readString();
        country = in.readString();
        city = in.readString();
        summaryLocation = in.readString();
        address = in.readString();
        description = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        maxMembers = in.readInt();
        type = in.readInt();
        previewPlayers = in.createTypedArrayList(UserProfile.CREATOR);
        previewReferees = in.createTypedArrayList(UserProfile.CREATOR);
        joinedPlayerCount = in.readInt();
        joinedRefereesCount = in.readInt();
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        state = ChampionshipStates.valueOf(in.readString());
        // The boolean travels as one byte: 1 for true, 0 for false.
        hasGroupState = in.readByte() != 0;
        groupRoundList = in.createTypedArrayList(UserProfile.CREATOR);
        knockoutRoundList = in.createTypedArrayList(KnockoutRound.CREATOR);
        mySelfUserInfo = in.readParcelable(ChampionshipMyProfile.class.getClassLoader());
        mDiscussionId = in.readString();
        mCreatorId = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Every 'T' and every 'Z' in the value becomes a space, so a value shaped like dateTtimeZ is
     * stored as date, space, time and a trailing space. The argument must be non-null because
     * replaceAll is called on it.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime.replaceAll("T|Z", " ");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSummaryLocation() {
        return summaryLocation;
    }

    public void setSummaryLocation(String summaryLocation) {
        this.summaryLocation = summaryLocation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Applies the same T/Z-to-space rewrite as setCreateTime and likewise needs a non-null
     * argument.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime.replaceAll("T|Z", " ");
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Applies the same T/Z-to-space rewrite as setCreateTime and likewise needs a non-null
     * argument.
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime.replaceAll("T|Z", " ");
    }

    public int getMaxMembers() {
        return maxMembers;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<UserProfile> getPreviewPlayers() {
        return previewPlayers;
    }

    public void setPreviewPlayers(List<UserProfile> previewPlayers) {
        this.previewPlayers = previewPlayers;
    }

    public List<UserProfile> getPreviewReferees() {
        return previewReferees;
    }

    public void setPreviewReferees(List<UserProfile> previewReferees) {
        this.previewReferees = previewReferees;
    }

    public int getJoinedPlayerCount() {
        return joinedPlayerCount;
    }

    public void setJoinedPlayerCount(int joinedPlayerCount) {
        this.joinedPlayerCount = joinedPlayerCount;
    }

    public int getJoinedRefereesCount() {
        return joinedRefereesCount;
    }

    public void setJoinedRefereesCount(int joinedRefereesCount) {
        this.joinedRefereesCount = joinedRefereesCount;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public ChampionshipStates getState() {
        return state;
    }

    public void setState(ChampionshipStates state) {
        this.state = state;
    }

    public boolean isHasGroupState() {
        return hasGroupState;
    }

    public void setHasGroupState(boolean hasGroupState) {
        this.hasGroupState = hasGroupState;
    }

    public List<UserProfile> getGroupRoundList() {
        return groupRoundList;
    }

    public void setGroupRoundList(List<UserProfile> groupRoundList) {
        this.groupRoundList = groupRoundList;
    }

    public List<KnockoutRound> getKnockoutRoundList() {
        return knockoutRoundList;
    }

    public void setKnockoutRoundList(List<KnockoutRound> knockoutRoundList) {
        this.knockoutRoundList = knockoutRoundList;
    }

    public ChampionshipMyProfile getMySelfUserInfo() {
        return mySelfUserInfo;
    }

    public void setMySelfUserInfo(ChampionshipMyProfile mySelfUserInfo) {
        this.mySelfUserInfo = mySelfUserInfo;
    }

    public String getmDiscussionId() {
        return mDiscussionId;
    }

    public void setmDiscussionId(String mDiscussionId) {
        this.mDiscussionId = mDiscussionId;
    }

    public String getmCreatorId() {
        return mCreatorId;
    }

    public void setmCreatorId(String mCreatorId) {
        this.mCreatorId = mCreatorId;
    }

    @Override
    public String toString() {
        return "ChampionshipDetail{" +
                "id='" + id + '\'' +
                ", createTime='" + createTime + '\'' +
                ", name='" + name + '\'' +
                ", country='" + country + '\'' +
                ", city='" + city + '\'' +
                ", summaryLocation='" + summaryLocation + '\'' +
                ", address='" + address + '\'' +
                ", description='" + description + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", maxMembers=" + maxMembers +
                ", type=" + type +
                ", previewPlayers=" + previewPlayers +
                ", previewReferees=" + previewReferees +
                ", joinedPlayerCount=" + joinedPlayerCount +
                ", joinedRefereesCount=" + joinedRefereesCount +
                ", latLng=" + latLng +
                ", state=" + state +
                ", hasGroupState=" + hasGroupState +
                ", groupRoundList=" + groupRoundList +
                ", knockoutRoundList=" + knockoutRoundList +
                ", mySelfUserInfo=" + mySelfUserInfo +
                ", mDiscussionId='" + mDiscussionId + '\'' +
                ", mCreatorId='" + mCreatorId + '\'' +
                '}';
    }

    /**
     * Reports no special contents, such as file descriptors, inside the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here defines the layout that the Parcel constructor reads back. Lists go
     * through writeTypedList so the constructor can rebuild them with the matching CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(createTime);
        dest.writeString(name);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(summaryLocation);
        dest.writeString(address);
        dest.writeString(description);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(maxMembers);
        dest.writeInt(type);
        dest.writeTypedList(previewPlayers);
        dest.writeTypedList(previewReferees);
        dest.writeInt(joinedPlayerCount);
        dest.writeInt(joinedRefereesCount);
        dest.writeParcelable(latLng, flags);
        // Written by constant name rather than ordinal, so reordering the enum does not change
        // what is read back.
        dest.writeString(state.name());
        dest.writeByte((byte) (hasGroupState ? 1 : 0));
        dest.writeTypedList(groupRoundList);
        dest.writeTypedList(knockoutRoundList);
        dest.writeParcelable(mySelfUserInfo, flags);
        dest.writeString(mDiscussionId);
        dest.writeString(mCreatorId);
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<ChampionshipDetail> CREATOR = new Creator<ChampionshipDetail>() {
        @Override
        public ChampionshipDetail createFromParcel(Parcel in) {
            return new ChampionshipDetail(in);
        }

        @Override
        public ChampionshipDetail[] newArray(int size) {
            return new ChampionshipDetail[size];
        }
    };

    /**
     * 比赛详情转换为实体
     *
     * @param message 比赛详情json
     * @return 比赛详情实体
     */
    public static ChampionshipDetail resolveJsonToEntity(String message) {
        // The object is created before parsing, so a JSONException still returns it. Every field
        // set before the failing key keeps its value, and the rest stay at their defaults. The
        // exception is only printed and never reaches the caller.
        ChampionshipDetail championshipDetail = new ChampionshipDetail();
        try {
            JSONObject _jsonObject = new JSONObject(message);

            championshipDetail.setId(_jsonObject.getString("id"));
            // isNull is true both for a missing key and for an explicit JSON null; either case
            // leaves the discussion id null.
            championshipDetail.setmDiscussionId(
                    _jsonObject.isNull("discussion_id") ? null : _jsonObject.getString("discussion_id"));
            // The basic descriptive fields sit under "details". The player lists, counts,
            // location, state and round data are read from the top-level object.
            JSONObject _detailsJson = _jsonObject.getJSONObject("details");
            championshipDetail.setCreateTime(_detailsJson.getString("created_at"));
            championshipDetail.setName(_detailsJson.getString("name"));

            championshipDetail.setCountry(_detailsJson.getString("country"));
            championshipDetail.setCity(_detailsJson.getString("city"));
            // The JSON "address" key feeds summaryLocation, and "address1" feeds address.
            championshipDetail.setSummaryLocation(_detailsJson.getString("address"));
            championshipDetail.setAddress(_detailsJson.getString("address1"));

            championshipDetail.setDescription(_detailsJson.getString("description"));
            championshipDetail.setStartTime(_detailsJson.getString("start_at"));
            championshipDetail.setEndTime(_detailsJson.getString("until"));
            championshipDetail.setMaxMembers(_detailsJson.getInt("max_members"));

            championshipDetail.setType(_detailsJson.getInt("type"));
            championshipDetail.setmCreatorId(_detailsJson.getString("created_by"));

            JSONArray _previewPlayersJson = _jsonObject.getJSONArray("preview_players");
            List<UserProfile> _previewPlayers = new ArrayList<>();
            // The list is attached before it is filled, so if an entry fails to parse, the entity
            // keeps the players read up to that point.
            championshipDetail.setPreviewPlayers(_previewPlayers);
            for (int i = 0; i < _previewPlayersJson.length(); i++) {
                JSONObject _playerJson =
                        _previewPlayersJson.getJSONObject(i).getJSONObject("user_profile");
                UserProfile _userProfile = new UserProfile();
                _userProfile.setUserId(_playerJson.getString("user"));
                _userProfile.setNickName(_playerJson.getString("nick_name"));
                String _avatar = _playerJson.getString("avatar");
                // Android's JSONObject.getString turns a JSON null into the text "null". That
                // text, in any letter case, is replaced by the default avatar file name.
                if (null == _avatar
                        || "null".equalsIgnoreCase(_avatar)) {
                    _avatar = "default_avatar.png";
                }
                _userProfile.setAvatar(_avatar);
                _userProfile.setGender(_playerJson.getBoolean("gender"));
                _previewPlayers.add(_userProfile);
            }

            // Referees are parsed with the same steps as preview players, including the default
            // avatar substitution.
            JSONArray _previewRefereesJson = _jsonObject.getJSONArray("preview_referees");
            List<UserProfile> _previewReferees = new ArrayList<>();
            championshipDetail.setPreviewReferees(_previewReferees);
            for (int i = 0; i < _previewRefereesJson.length(); i++) {
                JSONObject _playerJson =
                        _previewRefereesJson.getJSONObject(i).getJSONObject("user_profile");
                UserProfile _userProfile = new UserProfile();
                _userProfile.setUserId(_playerJson.getString("user"));
                _userProfile.setNickName(_playerJson.getString("nick_name"));
                String _avatar = _playerJson.getString("avatar");
                if (null == _avatar
                        || "null".equalsIgnoreCase(_avatar)) {
                    _avatar = "default_avatar.png";
                }
                _userProfile.setAvatar(_avatar);
                _userProfile.setGender(_playerJson.getBoolean("gender"));
                _previewReferees.add(_userProfile);
            }

            championshipDetail.setJoinedPlayerCount(_jsonObject.getInt("joined_players"));
            championshipDetail.setJoinedRefereesCount(_jsonObject.getInt("joined_referees"));

            // The location object and both coordinates are required; if any is missing, the rest
            // of the parse is abandoned.
            JSONObject _locationJson = _jsonObject.getJSONObject("location");
            double _latitude = _locationJson.getDouble("latitude");
            double _longitude = _locationJson.getDouble("longitude");
            LatLng _latlng = new LatLng(_latitude, _longitude);
            championshipDetail.setLatLng(_latlng);
            int _state = _jsonObject.getInt("state");
            // The integer state is mapped through ChampionshipStates, whose lookup decides what an
            // unknown value becomes.
            championshipDetail.setState(ChampionshipStates.getChampionshipStatesByValue(_state));
            championshipDetail.setHasGroupState(_jsonObject.getBoolean("has_group_stage"));
            // The profile is attached before its fields are set. Its member type is derived
            // further down from the organizer and player lookups.
            ChampionshipMyProfile _mySelfChampionUserInfo =
                    new ChampionshipMyProfile();
            championshipDetail.setMySelfUserInfo(_mySelfChampionUserInfo);
            JSONObject _myProfileJson = _jsonObject.getJSONObject("my_profile");

            if (!_myProfileJson.isNull("organizer_info")) {  //如果不为空
                JSONObject _organizerInfoJson = _myProfileJson.getJSONObject("organizer_info");
                int _organizerType = _organizerInfoJson.getInt("organizer_type");
                _mySelfChampionUserInfo.setOrganizerType(OrganizerType.getOrganizerTypesByValue(_organizerType));
            } else {  //为空者没权限
                _mySelfChampionUserInfo.setOrganizerType(OrganizerType.ORGANIZER_TYPES_NO);
            }
            // Without player info, only the player type is set, to PLAYER_TYPE_NO; isPlayer and
            // the user profile are left unset on this object.
            if (!_myProfileJson.isNull("player_info")) {
                JSONObject _playerInfoJson = _myProfileJson.getJSONObject("player_info");
                _mySelfChampionUserInfo.setIsPlayer(_playerInfoJson.getBoolean("is_player"));
                int _playerType = _playerInfoJson.getInt("type");
                _mySelfChampionUserInfo.setPlayerType(PlayerType.getPlayerTypeByValue(_playerType));
                UserProfile _userProfile = new UserProfile();
                _mySelfChampionUserInfo.setUserProfile(_userProfile);
                JSONObject _userProfileJson = _playerInfoJson.getJSONObject("user_profile");
                _userProfile.setUserId(_userProfileJson.getString("user"));
                _userProfile.setNickName(_userProfileJson.getString("nick_name"));
                String _avatar = _userProfileJson.getString("avatar");
                if (null == _avatar
                        || "null".equalsIgnoreCase(_avatar)) {
                    _avatar = "default_avatar.png";
                }
                _userProfile.setAvatar(_avatar);
                _userProfile.setGender(_userProfileJson.getBoolean("gender"));
            } else {
                _mySelfChampionUserInfo.setPlayerType(PlayerType.PLAYER_TYPE_NO);
            }

            // Branch order matters: the superuser tests come first, so a superuser who is also a
            // player gets MANAGER (1) and one who is not gets NOT_PLAYER (5). With organizer_info
            // null and a player type other than PLAYER_TYPE_NO, the user gets MEMBER (2). With
            // both objects null, the user gets NOT_JOIN (4). An organizer type that matches no
            // branch leaves the member type unset.
            if (_mySelfChampionUserInfo.getOrganizerType() == OrganizerType.ORGANIZER_TYPES_SUPERUSER &&
                    _mySelfChampionUserInfo.getPlayerType() != PlayerType.PLAYER_TYPE_NO) {  //管理员
                _mySelfChampionUserInfo.setMemberType(MemberType.MEMBER_TYPE_MANAGER);
            } else if (_mySelfChampionUserInfo.getOrganizerType() == OrganizerType.ORGANIZER_TYPES_SUPERUSER) {  //非队员
                _mySelfChampionUserInfo.setMemberType(MemberType.MEMBER_TYPE_NOT_PLAYER);
            } else if (_mySelfChampionUserInfo.getOrganizerType() == OrganizerType.ORGANIZER_TYPES_REFEREE) {  //裁判
                _mySelfChampionUserInfo.setMemberType(MemberType.MEMBER_TYPE_REFEREES);
            } else if (_mySelfChampionUserInfo.getOrganizerType() == OrganizerType.ORGANIZER_TYPES_NO && _mySelfChampionUserInfo.getPlayerType() != PlayerType.PLAYER_TYPE_NO) {  //队员
                _mySelfChampionUserInfo.setMemberType(MemberType.MEMBER_TYPE_MEMBER);
            } else if (_mySelfChampionUserInfo.getOrganizerType() == OrganizerType.ORGANIZER_TYPES_NO) {
                _mySelfChampionUserInfo.setMemberType(MemberType.MEMBER_TYPE_NOT_JOIN);
            }

            // Each group_round entry contributes only its nested user_profile, parsed the same way
            // as the preview lists.
            JSONArray _groupRoundArray = _jsonObject.getJSONArray("group_round");
            List<UserProfile> _groupRoundList = new ArrayList<>();
            championshipDetail.setGroupRoundList(_groupRoundList);
            for (int i = 0; i < _groupRoundArray.length(); i++) {
                UserProfile _userProfile = new UserProfile();
                JSONObject _userProfileJson =
                        _groupRoundArray.getJSONObject(i).getJSONObject("user_profile");
                _userProfile.setUserId(_userProfileJson.getString("user"));
                _userProfile.setNickName(_userProfileJson.getString("nick_name"));
                String _avatar = _userProfileJson.getString("avatar");
                if (null == _avatar
                        || "null".equalsIgnoreCase(_avatar)) {
                    _avatar = "default_avatar.png";
                }
                _userProfile.setAvatar(_avatar);
                _userProfile.setGender(_userProfileJson.getBoolean("gender"));
                _groupRoundList.add(_userProfile);
            }


            // Each final round carries its own nested player list and its round metadata.
            JSONArray _finalRoundsArray = _jsonObject.getJSONArray("final_rounds");
            List<KnockoutRound> _finalRoundsList = new ArrayList<>();
            championshipDetail.setKnockoutRoundList(_finalRoundsList);
            for (int i = 0; i < _finalRoundsArray.length(); i++) {
                JSONObject _finalRoundJson = _finalRoundsArray.getJSONObject(i);
                KnockoutRound _finalRounds = new KnockoutRound();
                _finalRounds.setId(_finalRoundJson.getString("id"));
                JSONArray _playerArray = _finalRoundJson.getJSONArray("players");
                List<UserProfile> _playerList = new ArrayList<>();
                // Players are attached to the round before parsing, so the round's list is not
                // null once this line runs.
                _finalRounds.setPlayers(_playerList);
                for (int j = 0; j < _playerArray.length(); j++) {
                    JSONObject _userProfileJson =
                            _playerArray.getJSONObject(j).getJSONObject("user_profile");
                    UserProfile _userProfile = new UserProfile();
                    _userProfile.setUserId(_userProfileJson.getString("user"));
                    _userProfile.setNickName(_userProfileJson.getString("nick_name"));
                    _userProfile.setAvatar(_userProfileJson.getString("avatar"));
                    _userProfile.setGender(_userProfileJson.getBoolean("gender"));
                    _playerList.add(_userProfile);
                }
                _finalRounds.setRoundName(_finalRoundJson.getString("round_name"));
                _finalRounds.setDeletedFlag(_finalRoundJson.getBoolean("deleted_flag"));
                _finalRounds.setCreateTime(_finalRoundJson.getString("created_at"));
                _finalRounds.setUpdateTime(_finalRoundJson.getString("updated_at"));
                _finalRounds.setRound(_finalRoundJson.getInt("round"));
                _finalRounds.setIndex(_finalRoundJson.getInt("index"));
                _finalRounds.setMaxGames(_finalRoundJson.getInt("max_games"));
                _finalRounds.setState(_finalRoundJson.getInt("state"));
                _finalRoundsList.add(_finalRounds);
            }
            // Sorts in KnockoutRound's natural order, so KnockoutRound must implement Comparable;
            // its compareTo decides the resulting sequence.
            Collections.sort(_finalRoundsList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return championshipDetail;
    }

    /**
     * Scans linearly and returns the first round whose id equals the argument, ignoring letter
     * case, or null when none matches. It iterates knockoutRoundList directly, so that list must
     * have been set beforehand.
     */
    public KnockoutRound getKnockoutRoundWithId(String knockoutRoundId) {
        KnockoutRound _knockoutRound = null;
        for(KnockoutRound _candidateRound : knockoutRoundList) {
            if(_candidateRound.getId().equalsIgnoreCase(knockoutRoundId)) {
                _knockoutRound = _candidateRound;
                break;
            }
        }
        return _knockoutRound;
    }
}
