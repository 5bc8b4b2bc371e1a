/*
 * Declares the Realm accessor pairs for a stored back-end session token and its refresh token.
 */
package io.realm;

public interface BackEndSessionTokenLSModelRealmProxyInterface {
    public String realmGet$accessToken();
    public void realmSet$accessToken(String value);
    /**
     * Both time values are boxed Long, so they can hold null.
     */
    public Long realmGet$expiresIn();
    public void realmSet$expiresIn(Long value);
    public Long realmGet$tokenLiveDate();
    public void realmSet$tokenLiveDate(Long value);
    public String realmGet$refreshToken();
    public void realmSet$refreshToken(String value);
}
