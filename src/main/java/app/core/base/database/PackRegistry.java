package app.core.base.database;

import java.util.HashMap;
import java.util.Map;

import app.core.base.model.LanguagePack;

/**
 * The downloadable language packs and their credentials, keyed by the lower-case pack name without
 * spaces ("oldenglish"); PackDownloadTask signs its key request with the pack's API key and checks
 * the returned token against the pack's secret.
 *
 * The credentials are issued with the pack server and are not part of this source, so no pack is
 * listed here. PackDownloadTask then sends its key request without a valid client key, which the
 * server refuses, and nothing is downloaded.
 */
public class PackRegistry {

    /**
     * Empty and mutable: a lookup by pack name returns null until an entry is put, and every
     * reader shares the same map.
     */
    public static final Map<String, LanguagePack> packs = new HashMap<>();

    /**
     * Private so the class only serves as a holder of the static map.
     */
    private PackRegistry() {
    }
}
