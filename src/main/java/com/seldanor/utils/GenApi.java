package com.seldanor.utils;

import java.util.UUID;

/**
 * Generic APIs
 */
public final class GenApi {
    /**
     * Get the short name for the UUID
     * @param uuid original UUID
     * @return left string before -
     */
    public static String getShortName(UUID uuid) {
        // A null UUID maps to the empty string rather than throwing.
        if (uuid == null) {
            return "";
        }

        String uuidStr = uuid.toString();
        // Keeps the first dash-separated group, 8 hex characters for a standard UUID, for example
        // "123e4567" from "123e4567-e89b-...".
        return uuidStr.substring(0, uuidStr.indexOf('-'));
    }
}
