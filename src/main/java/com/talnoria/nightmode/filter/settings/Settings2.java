/*
 * Settings2 adds no members; it is PreferenceStore under a settings-package name.
 */
package com.talnoria.nightmode.filter.settings;

import com.talnoria.nightmode.filter.settings.store.PreferenceStore;

public interface Settings2 extends PreferenceStore {
}
