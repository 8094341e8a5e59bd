package jp.jalvevik.sdk;

/**
 * One nend video ad and the zone it was loaded for.
 */
class NendWrapperObj {
    Object ad;
    String subId;
    int spotId;
    String zoneId;
    JalveVikDataManager.AdKind adKind;
}
