/*
 * Mutable bean for one seed slot or seed candidate, serialized whole when it is handed between
 * screens. Ordering, and the 0 result that means "same player", rest only on userId. Nickname,
 * avatar, position and the selection flag play no part in compareTo.
 */
package com.brateren.pongladder.model;

import java.io.Serializable;

/**
 * A seed slot or a seed candidate. Passed between the seed screens as a Serializable extra.
 */
public class ChooseKeyPlayer implements Serializable, Comparable<ChooseKeyPlayer> {

    /**
     * A fixed serial version lets a serialized player be read back by this class as long as its
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * "" marks an empty slot.
     */
    private String userId = "";

    private String userNickName;

    /**
     * Avatar file name; "" or "null" means an empty slot or the default avatar.
     */
    private String userHead;

    /**
     * Index in the list it is shown in, used to redraw its row.
     */
    private int position;

    /**
     * Selection mark for the row. It is written through setIsChoosed and read through isChoosed.
     */
    private boolean isChoosed;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserHead() {
        return userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isChoosed() {
        return isChoosed;
    }

    public void setIsChoosed(boolean isChoosed) {
        this.isChoosed = isChoosed;
    }

    /**
     * Compares by user id, so 0 means the same player.
     */
    @Override
    public int compareTo(ChooseKeyPlayer another) {
        // A null id is treated like "" (an empty slot), so null and "" compare as equal. Both sort
        // before any non-empty id.
        String _mine = userId == null ? "" : userId;
        String _other = another.userId == null ? "" : another.userId;
        return _mine.compareTo(_other);
    }
}
