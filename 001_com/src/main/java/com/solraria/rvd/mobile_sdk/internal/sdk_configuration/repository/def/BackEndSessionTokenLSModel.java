/*
 * Realm-backed record holding a back-end session: access token, refresh token, and two nullable
 * Long values for expiry and token live date. Reads and writes go through the realmGet$ and
 * realmSet$ methods so a RealmObjectProxy subclass can supply them from storage. The static update
 * copies all four values from a BackEndSessionTokenEntity into an existing record, and
 * BackEndSessionTokenDataMapper reads them back out into its domain entity.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.def;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.network.BackEndSessionTokenEntity;

import io.realm.BackEndSessionTokenLSModelRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * <p>
 * Local storage model(LS model) used for saving/retreiving {@link BackEndSessionTokenEntity}
 * </p>
 * for work with {@link io.realm.Realm}
 */
public class BackEndSessionTokenLSModel extends RealmObject implements BackEndSessionTokenLSModelRealmProxyInterface {

    private String accessToken;
    private Long expiresIn;
    private Long tokenLiveDate;
    private String refreshToken;

    /**
     * Unlike the application record, no defaults are set here, so all four fields start null; only
     * proxy instances get their context injected.
     */
    public BackEndSessionTokenLSModel() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getAccessToken() {
        return realmGet$accessToken();
    }

    public void setAccessToken(String accessToken) {
        realmSet$accessToken(accessToken);
    }

    public Long getExpiresIn() {
        return realmGet$expiresIn();
    }

    public void setExpiresIn(Long expiresIn) {
        realmSet$expiresIn(expiresIn);
    }

    public Long getTokenLiveDate() {
        return realmGet$tokenLiveDate();
    }

    public void setTokenLiveDate(Long tokenLiveDate) {
        realmSet$tokenLiveDate(tokenLiveDate);
    }

    public String getRefreshToken() {
        return realmGet$refreshToken();
    }

    public void setRefreshToken(String refreshToken) {
        realmSet$refreshToken(refreshToken);
    }

    /**
     * The label reads BackEndSessionTokenEntity although this is the storage record, and all four
     * values are printed as they are, with null shown as "null".
     */
    @Override
    public String toString() {
        return "BackEndSessionTokenEntity{" +
                "accessToken='" + realmGet$accessToken() + '\'' +
                ", expiresIn=" + realmGet$expiresIn() +
                ", tokenLiveDate=" + realmGet$tokenLiveDate() +
                ", refreshToken=" + realmGet$refreshToken() +
                '}';
    }

    /**
     * Overwrites all four fields, nulls included; on a record managed by Realm this must run
     * inside a write transaction.
     */
    public static void update(@NonNull BackEndSessionTokenLSModel realmObj, @NonNull BackEndSessionTokenEntity item) {

        realmObj.setAccessToken(item.getAccessToken());
        realmObj.setExpiresIn(item.getExpiresIn());
        realmObj.setTokenLiveDate(item.getTokenLiveDate());
        realmObj.setRefreshToken(item.getRefreshToken());
    }

    /**
     * Plain field access, used when the object is not bound through a proxy.
     */
    @Override
    public String realmGet$accessToken() {
        return accessToken;
    }

    @Override
    public void realmSet$accessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public Long realmGet$expiresIn() {
        return expiresIn;
    }

    @Override
    public void realmSet$expiresIn(Long expiresIn) {
        this.expiresIn = expiresIn;
    }

    @Override
    public Long realmGet$tokenLiveDate() {
        return tokenLiveDate;
    }

    @Override
    public void realmSet$tokenLiveDate(Long tokenLiveDate) {
        this.tokenLiveDate = tokenLiveDate;
    }

    @Override
    public String realmGet$refreshToken() {
        return refreshToken;
    }

    @Override
    public void realmSet$refreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
