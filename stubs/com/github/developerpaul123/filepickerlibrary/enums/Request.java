/*
 * Replacement for the file picker library (not served by any registry): what the picker is asked
 * to pick.
 */
package com.github.developerpaul123.filepickerlibrary.enums;

public enum Request {
    FILE
}
