/*
 * Holds one leaderboard row as strings (position, username, score, diff) plus a flag marking the
 * viewing player's own row. toString turns the row into one line of text through LevelTextSetter.
 */
package it.talnovio.heroesadventurecard.Classes;

import unnamed.LevelTextSetter;

public class LadderItem {
    private String position, username, score, diff;
    private boolean isMe;

    /**
     * A new row is not the player's own, and its other fields stay null until set.
     */
    public LadderItem() {
        isMe = false;
    }

    public String getDiff() {
        return diff;
    }

    public String getPosition() {
        return position;
    }

    public String getScore() {
        return score;
    }

    public String getUsername() {
        return username;
    }

    public boolean isMe() {
        return isMe;
    }

    public void setDiff(String diff) {
        this.diff = diff;
    }

    public void setMe(boolean me) {
        isMe = me;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Both branches build the same position, username, diff and score sequence. Only the isMe
        // branch passes the arrow suffix to finishLine.
        return isMe ?
                LevelTextSetter.finishLine(LevelTextSetter.startLine("position:", position, " username:").append(username).append(" diff:").append(diff).append(" score:"), score, " <---------------------------") :
                LevelTextSetter.startLine("position:", position, " username:").append(username).append(" diff:").append(diff).append(" score:").append(score).toString();
    }
}
