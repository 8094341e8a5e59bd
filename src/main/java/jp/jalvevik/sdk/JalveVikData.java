/*
 * Holds one zone's settings parsed from its config object: the ad kind and the zone id that each
 * network (GPA, maio, nend) uses for that zone, with an empty string wherever the config gives
 * none.
 */
package jp.jalvevik.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各ゾーンIDのデータを扱うクラス.
 */
class JalveVikData {

    /**
     * Stays null when the numeric type matches no AdKind ordinal, because the loop below only
     * assigns on a match.
     */
    private JalveVikDataManager.AdKind type;

    public JalveVikDataManager.AdKind getType() { return type; }

    public final String zoneId; // ゾーンID
    public final String gpaId;  // GPA:配信に利用するネットワークのゾーンID
    public final String maioId; // maio:配信に利用するネットワークのゾーンID
    public final String nendId; // nend:配信に利用するネットワークのゾーンID

    JalveVikData(final String zoneId, final JSONObject jsonObject) throws JSONException{
        // The type arrives as a string and is compared with ordinals, so "0" gives REWARD, "1"
        // INTERSTITIAL and "2" UNKNOWN; a non-numeric string makes parseInt throw
        // NumberFormatException.
        final int type = Integer.parseInt(jsonObject.getString("type"));
        for(JalveVikDataManager.AdKind mediaType : JalveVikDataManager.AdKind.values()) {
            // type
            if(type == mediaType.ordinal()) {
                this.type = mediaType;
                break;
            }
        }
        this.zoneId = zoneId;
        // isNull is true both for a missing key and for a JSON null, so either case leaves the id
        // empty rather than null.
        if(!jsonObject.isNull(JalveVikDataManager.AdNetType.GPA.getKey())) { // GPA
            gpaId = jsonObject.getString(JalveVikDataManager.AdNetType.GPA.getKey());
        } else { // null
            gpaId = "";
        }
        if(!jsonObject.isNull(JalveVikDataManager.AdNetType.MAIO.getKey())) { // maio
            maioId = jsonObject.getString(JalveVikDataManager.AdNetType.MAIO.getKey());
        } else { // null
            maioId = "";
        }
        if(!jsonObject.isNull(JalveVikDataManager.AdNetType.NEND.getKey())) { // nend
            nendId = jsonObject.getString(JalveVikDataManager.AdNetType.NEND.getKey());
        } else { // null
            nendId = "";
        }
    }
}
