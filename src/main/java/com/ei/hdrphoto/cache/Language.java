/*
 * Lists the two display languages, Simplified Chinese and English, for configuration.
 */
package com.ei.hdrphoto.cache;

public enum Language {
    /**
     * 简体中文
     */
    CN,
    /**
     * English
     */
    EN
}
