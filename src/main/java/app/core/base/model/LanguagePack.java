package app.core.base.model;

/**
 * The credentials of one downloadable language pack: the API key the download-key request is
 * signed with, and the secret the decrypted download token must match.
 */
public class LanguagePack {
    private String apiKey;
    private String secret;

    /**
     * Both values are kept as passed, null included; nothing is checked here.
     */
    public LanguagePack(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSecret() {
        return secret;
    }
}
