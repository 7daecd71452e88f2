/*
 * Holds one participant's name, id, seat index, server index, two running scores, online flag and
 * hand of dominoes, and converts them to and from JSON. setFromJSONObject and getJSONObject use
 * the keys na, pi, id, sp and sg, with the hand under doms handled by Domino's list helpers.
 * serverIndex and online are not written to JSON. They keep their current values when JSON is
 * read, so a Player built from JSON has -1 and true.
 */
package dranovio.reznic.net.core;

import dranovio.reznic.net.objects.User;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Player {
    private String name;
    private long id;
    /**
     * Both indexes start at -1 until they are set.
     */
    private int index = -1;
    private int serverIndex = -1;
    private int matchScore;
    private int score;
    private boolean online = true;
    /**
     * A copy-on-write list can be iterated while tiles are added or removed, because each
     * iteration sees a snapshot.
     */
    private CopyOnWriteArrayList<Domino> dominoes = new CopyOnWriteArrayList<Domino>();

    public Player() {
    }

    public Player(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Only id and name are copied, so index stays -1 and both scores stay 0.
     */
    public Player(User user) {
        this.id = user.getId();
        this.name = user.getName();
    }


    public Player(JSONObject json) throws JSONException {
        this.setFromJSONObject(json);
    }

    public Player(long id, String name, int index) {
        this(id, name);
        this.index = index;
    }

    public Player(long id, String name, int index, int score) {
        this(id, name, index);
        this.score = score;
    }

    public CopyOnWriteArrayList<Domino> getDominoes() {
        return dominoes;
    }

    /**
     * Replaces the list reference, so code holding the old list no longer sees this player's hand.
     */
    public void setDominoes(CopyOnWriteArrayList<Domino> dominoes) {
        this.dominoes = dominoes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Adds to the score rather than replacing it; a negative value subtracts.
     */
    public void incScore(int score) {
        this.score += score;
    }

    public void incMatchScore(int matchScore) {
        this.matchScore += matchScore;
    }

    public void addDomino(Domino d) {
        dominoes.add(d);
    }

    @Override
    public String toString() {
        return "index[" + index + "] sindex[" + serverIndex + "] name[" + name + "] id[" + id + "] " +
                "match[" + matchScore + "] score[" + score + "]] dominoes[" + dominoes + "] online[" + online + "]";
    }

    public int getMatchScore() {
        return matchScore;
    }

    public void setMatchScore(int matchScore) {
        this.matchScore = matchScore;
    }

    public int getServerIndex() {
        return serverIndex;
    }

    public void setServerIndex(int serverIndex) {
        this.serverIndex = serverIndex;
    }

    /**
     * A missing key throws partway through and leaves earlier fields changed. For example, a
     * missing sg leaves name, index, id and matchScore already updated.
     */
    public void setFromJSONObject(JSONObject object) throws JSONException {
        this.name = object.getString("na");
        this.index = object.getInt("pi");
        this.id = object.getLong("id");
        this.matchScore = object.getInt("sp");
        this.score = object.getInt("sg");
        this.dominoes = Domino.getJSONArray(object.getJSONArray("doms"));
    }

    /**
     * sp carries matchScore and sg carries score. The hand is written as objects with n1 and n2.
     */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("pi", index);
        obj.put("na", name);
        obj.put("id", id);
        obj.put("sp", matchScore);
        obj.put("sg", score);
        obj.put("doms", Domino.getJSONArray(dominoes));
        return obj;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }
}
