/*
 * Represents a domino tile with two pip values and a selection flag, and converts it to and from
 * strings and JSON. The string readers split the input by character position and pass -1 as the
 * fallback to Utils.stringToInt. JSON uses the keys n1 and n2. A list of tiles is written as a
 * JSONArray and read back as a copy-on-write list.
 */
package dranovio.reznic.net.core;

import dranovio.reznic.net.utils.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Domino {
    private int n1;
    private int n2;
    private boolean selected;

    public Domino() {
    }

    public Domino(int n1, int n2) {
        this.n1 = n1;
        this.n2 = n2;
    }

    public static Domino reverseClone(Domino d) {
        return new Domino(d.n2, d.n1);
    }

    public Domino reverseClone() {
        return new Domino(n2, n1);
    }

    public int getSum() {
        return n1 + n2;
    }

    public boolean canMove(int n) {
        return n == n1 || n == n2;
    }

    /**
     * True when any end of d matches any end of this tile, so 2|6 and 6|1 match while 2|6 and 4|4
     * don't.
     */
    public boolean canMove(Domino d) {
        return d.getN1() == n1 || d.getN1() == n2 ||
                d.getN2() == n1 || d.getN2() == n2;
    }

    public int getN1() {
        return n1;
    }

    public void setN1(int n1) {
        this.n1 = n1;
    }

    public int getN2() {
        return n2;
    }

    public void setN2(int n2) {
        this.n2 = n2;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Order matters, so 3|5 does not equal 5|3. The selected flag is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof Domino))
            return false;

        Domino d = (Domino) o;
        if (n1 != d.getN1() || n2 != d.getN2())
            return false;
        return true;
    }

    /**
     * Reversed tiles share a hash because the hash comes from the sum. Tiles that are equal always
     * have equal sums, so this agrees with equals.
     */
    @Override
    public int hashCode() {
        return (n1 + n2) * 31;
    }

    @Override
    public Domino clone() {
        return new Domino(n1, n2);
    }

    @Override
    public String toString() {
        return "" + n1 + '|' + n2;
    }

    /**
     * Takes the first character as n1 and everything from index 2 on as n2, skipping one
     * separator, so "3:5" gives 3 and 5. Input shorter than two characters makes substring throw.
     */
    public static Domino fromExternal(String input) {
        if (input == null)
            throw new NullPointerException("input data is null");

        Domino res = new Domino();

        res.n1 = Utils.stringToInt(input.substring(0, 1), -1);
        res.n2 = Utils.stringToInt(input.substring(2), -1);

        return res;
    }

    /**
     * Unlike fromExternal this expects no separator, so "35" gives 3 and 5.
     */
    public void readExternal(String input) {
        if (input == null)
            throw new NullPointerException("input data is null");

        this.n1 = Utils.stringToInt(input.substring(0, 1), -1);
        this.n2 = Utils.stringToInt(input.substring(1), -1);
    }

    /**
     * Formats d, not this instance. A null d returns null.
     */
    public String writeExternal(Domino d) {
        if (d == null)
            return null;

        return "" + d.n1 + ':' + d.n2;
    }

    public String writeExternal() {
        return "" + n1 + ':' + n2;
    }

    public static JSONArray getJSONArray(List<Domino> list) throws JSONException {
        JSONArray res = new JSONArray();
        for (Domino d : list)
            res.put(d.getJSON());

        return res;
    }

    /**
     * Entries that are not objects come back from parceJSON as null and are added to the list as
     * nulls.
     */
    public static CopyOnWriteArrayList<Domino> getJSONArray(JSONArray ar) throws JSONException {
        CopyOnWriteArrayList<Domino> res = new CopyOnWriteArrayList<Domino>();
        int length = ar.length();
        for (int i = 0; i < length; i++)
            res.add(parceJSON(ar.get(i)));

        Utils.logI(Domino.class, "getJSONArray" + res.toString());
        return res;
    }

    public JSONObject getJSON() throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("n1", n1);
        obj.put("n2", n2);
        return obj;
    }

    /**
     * Returns null for a missing value, a JSON null or a value that is not an object. getInt
     * throws JSONException if a key is absent or not numeric.
     */
    public static Domino parceJSON(Object obj) throws JSONException {
        if (obj == null || JSONObject.NULL.equals(obj) || !(obj instanceof JSONObject))
            return null;

        JSONObject json = (JSONObject) obj;

        int n1 = json.getInt("n1");
        int n2 = json.getInt("n2");

        return new Domino(n1, n2);
    }

}
