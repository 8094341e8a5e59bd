/*
 * Keeps the parsed ad configuration in one process-wide instance: the app id, each network's media
 * id, the network priority order and one JalveVikData per configured zone. createDataList must run
 * before the lookups, since adNetKeys and dataList stay null until then. getMediaType reads the
 * network at the position held in mediaCount, which addMediaCount advances one step at a time
 * through the priority order. getDataFromZoneId maps a zone id of any network, or a JalveVik zone
 * id, back to its record.
 */
package jp.jalvevik.sdk;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告を呼び出すために必要なデータを管理するクラス.
 */
public class JalveVikDataManager {

    private static JalveVikDataManager instance = null; // 本クラスインスタンス

    private String appId = null; // アプリID

    private String maioId = null; // maioのアプリID
    private String gpaId = null;  // GPAのアプリID
    private String nendId = null;  // nendのアプリID

    /**
     * Maps each position in the adNetworks array to its video_adnet_key, so index 0 is the first
     * network in priority order.
     */
    private SparseArray<String> adNetKeys = null; // 配信のためのネットワーク優先順位

    private List<JalveVikData> dataList = null; // ゾーンIDごとのデータ

    /**
     * Index into adNetKeys for the current network; createDataList does not reset it.
     */
    private int mediaCount = 0; // メディア数(ネットワーク数)

    /**
     * メディア数を1足す.
     */
    public void addMediaCount() {
        mediaCount++;
    }

    /**
     * 配信に利用するネットワークタイプを返す.
     * @return ネットワークタイプ
     */
    public AdNetType getMediaType() {
        // adNetKeys is null until createDataList has run.
        if (adNetKeys == null) {
            return AdNetType.NONE;
        }
        // 最後の配信を行った
        if (adNetKeys.size() < mediaCount) {
            return AdNetType.NONE;
        }

        // With three keys, mediaCount 0 to 2 returns the matching network, 3 finds no entry so no
        // key equals it and UNKNOWN is returned, and 4 or more returns NONE above. A key matching
        // no AdNetType also yields UNKNOWN.
        for (AdNetType adNet : AdNetType.values()) {
            if (adNet.getKey().equals(adNetKeys.get(mediaCount))) {
                return adNet;
            }
        }
        return AdNetType.UNKNOWN;
    }

    /**
     * インスタンス取得.
     * @return JalveVikDataManager
     */
    public static synchronized JalveVikDataManager getInstance() {
        // Created lazily under the class lock so concurrent first calls share one instance; no
        // other method takes a lock.
        if (instance == null) {
            instance = new JalveVikDataManager();
        }
        return instance;
    }

    /**
     * アプリIDの取得.
     * @return アプリID
     */
    public String getVideoAdsAppId() {
        return appId;
    }

    /**
     * maioのアプリIDの取得.
     * @return アプリID
     */
    public String getVideoAdsMaioId() {
        return maioId;
    }

    /**
     * GPAのアプリIDの取得.
     * @return アプリID
     */
    public String getVideoAdsGpaId() {
        return gpaId;
    }

    /**
     * nendのアプリIDの取得.
     * @return アプリID
     */
    public String getVideoAdsNendId() {
        return nendId;
    }

    /**
     * NoahVideoAdsのデータのリストを取得.
     * @return 各ゾーンIDごとのデータのリスト
     */
    public List<JalveVikData> getJalveVikDataList() { return dataList; }

    /**
     * Configを解析し、各ゾーンID毎のデータに変換し、管理するリストを作成.
     * @param appId アプリID
     * @param zoneId ゾーンIDリスト
     * @param adNetworks 配信優先順位のリスト
     * @param data config
     * @throws JSONException JSONExceptionが発生することがある
     */
    public void createDataList(final String appId, final List<String> zoneId,  final JSONArray adNetworks, final JSONObject data) throws JSONException {
        this.appId = appId;

        // 優先順位を設定
        adNetKeys = new SparseArray<>();
        // Each entry's media_id goes into the field for its network; a repeated key overwrites the
        // earlier id, and keys other than gpa, maio and nend only enter the priority order.
        for(int i = 0; i < adNetworks.length(); i++) {
            JSONObject jObj = adNetworks.getJSONObject(i);
            // GPA
            if(jObj.getString("video_adnet_key").equals(AdNetType.GPA.getKey())) {
                gpaId = jObj.getString("media_id");
            // maio
            } else if(jObj.getString("video_adnet_key").equals(AdNetType.MAIO.getKey())) {
                maioId = jObj.getString("media_id");
            // nend
            } else if(jObj.getString("video_adnet_key").equals(AdNetType.NEND.getKey())) {
                nendId = jObj.getString("media_id");
            }
            adNetKeys.put(i, jObj.getString("video_adnet_key"));
        }

        // 各ゾーンIDごとのデータを設定
        dataList = new ArrayList<>();
        // Zones absent from data get no record, so dataList can be shorter than zoneId while
        // keeping its order.
        for(int i = 0; i < zoneId.size(); i++) {
            if(data.has(zoneId.get(i))) {
                JalveVikData videoAdsData = new JalveVikData(zoneId.get(i), data.getJSONObject(zoneId.get(i)));
                dataList.add(videoAdsData);
            }
        }
    }

    /**
     * コンストラクタ.
     */
    private JalveVikDataManager() {
    }

    /**
     * 各ゾーンID毎のデータを取得する.
     * @param zoneId ゾーンID
     * @param type ゾーンID判定方法を表す
     * @return 各ゾーンID毎のデータ
     */
    public JalveVikData getDataFromZoneId(final String zoneId,  final ZoneIdMethodType type) {
        // -1 marks no match. Each case scans in list order and stops at the first record whose
        // chosen id equals zoneId, so an empty zoneId matches the first record that has no id for
        // that network. dataList must already exist, and a null zoneId throws NullPointerException
        // once the list is non-empty.
        int id = -1;
        switch (type) {
            case GPA: // GPAゾーンIDで検索
                for (int i = 0; i < dataList.size(); i++) {
                    if (zoneId.equals(dataList.get(i).gpaId)) {
                        id = i;
                        break;
                    }
                }
                break;
            case MAIO: // maioゾーンIDで検索
                for (int i = 0; i < dataList.size(); i++) {
                    if (zoneId.equals(dataList.get(i).maioId)) {
                        id = i;
                        break;
                    }
                }
                break;
            case NEND:
                for (int i = 0; i < dataList.size(); i++) {
                    if (zoneId.equals(dataList.get(i).nendId)) {
                        id = i;
                        break;
                    }
                }
                break;
            case JALVEVIK: // NoahVideoAdsゾーンIDで検索
                for (int i = 0; i < dataList.size(); i++) {
                    if (zoneId.equals(dataList.get(i).zoneId)) {
                        id = i;
                        break;
                    }
                }
                break;
        }

        if (id == -1) {
            return null;
        }
        return dataList.get(id);
    }

    /**
     * ネットワークのタイプ.
     */
    enum AdNetType {
        /**
         * Keys must equal the video_adnet_key values in the config and the per-zone key names read
         * by JalveVikData. UNKNOWN and NONE are results of getMediaType.
         */
        GPA("gpa"),
        MAIO("maio"),
        NEND("nend"),
        UNKNOWN("unknown"),
        NONE("none");

        private final String key;

        AdNetType(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }

    /**
     * 広告のタイプ.
     */
    enum AdKind {
        /**
         * JalveVikData matches the config's numeric type against these ordinals, so REWARD is 0,
         * INTERSTITIAL 1 and UNKNOWN 2; reordering changes how configs are read.
         */
        REWARD, // 報酬あり
        INTERSTITIAL, // 報酬なし
        UNKNOWN
    }

    /**
     * ZoneIdの判定方法を表す.
     */
    enum ZoneIdMethodType {
        /**
         * Chooses which JalveVikData id field getDataFromZoneId compares.
         */
        GPA,
        MAIO,
        NEND,
        JALVEVIK,
    }
}
